/*
 * Reads and writes go through the same private file, so a value put here is read back by get when
 * the default has the same type.
 */
package prefs

import android.content.Context

/**
 * The app's key-value settings, in one SharedPreferences file. A value is read back with the type
 * of the default that the caller passes (Boolean, Int, Long, Float, String or a Set of Strings).
 */
object PreferenceStore {
    const val FILE = "music_preferences"

    private fun prefs(context: Context) = context.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    @JvmStatic
    fun get(context: Context, key: String, default: Any?): Any? {
        val prefs = prefs(context)
        if (!prefs.contains(key)) return default
        // A String or null default falls through to all[key], which returns whatever type was
        // stored; a typed getter on a key stored with another type throws ClassCastException.
        return when (default) {
            is Boolean -> prefs.getBoolean(key, default)
            is Int -> prefs.getInt(key, default)
            is Long -> prefs.getLong(key, default)
            is Float -> prefs.getFloat(key, default)
            is Set<*> -> prefs.getStringSet(key, null)
            else -> prefs.all[key]
        }
    }

    @JvmStatic
    fun put(context: Context, key: String, value: Any?) {
        val editor = prefs(context).edit()
        @Suppress("UNCHECKED_CAST")
        when (value) {
            // null removes the key; any unlisted type, such as the Double 1.5, is stored as its
            // string "1.5".
            null -> editor.remove(key)
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            is Set<*> -> editor.putStringSet(key, value as Set<String>)
            else -> editor.putString(key, value.toString())
        }
        // apply updates memory at once and writes the file in the background, so this returns
        // before the disk write.
        editor.apply()
    }
}
