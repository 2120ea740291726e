/*
 * Shares one lazily created Gson instance for all JSON parsing and serialization in the app.
 */
package app.media

import com.google.gson.Gson
import java.lang.reflect.Type

object GsonHelper {

    private val gson by lazy {
        Gson()
    }

    fun <T> fromJson(json: String, typeT: Type): T {
        return gson.fromJson(json, typeT)
    }

    fun toJson(obj: Any?): String {
        return gson.toJson(obj)
    }
}
