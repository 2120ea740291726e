package app.config

object ApiConfig {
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
