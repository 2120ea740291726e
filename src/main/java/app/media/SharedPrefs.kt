/*
 * Key-value storage in a private SharedPreferences file named after the app package. init must run
 * before any put, get or remove, because the lazy prefs reads the lateinit context on first use.
 */
package app.media

import android.content.Context
import androidx.core.content.edit

object SharedPrefs {
    private lateinit var mContext: Context

    private val prefs by lazy {
        mContext.getSharedPreferences( mContext.packageName, Context.MODE_PRIVATE)
    }

    fun init(context: Context) {
        mContext = context
    }

    fun put(key: String, any: Any?) {
        prefs.edit {
            // The runtime type picks the typed setter; anything else, including null, is stored as
            // its toString text, so null becomes "null".
            when (any) {
                is Long -> putLong(key, any)
                is Int -> putInt(key, any)
                is String -> putString(key, any)
                is Boolean -> putBoolean(key, any)
                is Float -> putFloat(key, any)
                else -> putString(key, any.toString())
            }
        }
    }

    fun <T> get(key: String, default: T): T? {
        return when (default) {
            is Long -> prefs.getLong(key, default) as? T
            is Int -> prefs.getInt(key, default) as? T
            is String -> prefs.getString(key, default) as? T
            is Boolean -> prefs.getBoolean(key, default) as? T
            is Float -> prefs.getFloat(key, default) as? T
            else -> null
        }
    }

    fun remove(key: String) {
        prefs.edit { remove(key) }
    }
}
