package app.config

object ApiConfig {
    /** The base URL the app talks to: the system property api.base.url when set, else getBaseUrl(). */
    val BASE_URL: String
        get() = System.getProperty("api.base.url") ?: getBaseUrl()

    /**
     * isDebug() always returns false, so this always returns the admin host.
     */
    fun getBaseUrl(): String {
        return if (isDebug()) {
            "https://back.app.example/"
        } else {
            "https://admin.app.example/"
        }
    }

    fun isDebug(): Boolean {
        return false
    }
}
