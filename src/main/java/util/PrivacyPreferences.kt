/*
 * Both values are flows mapped over the app's DataStore, emitting again whenever the stored
 * preferences change. A missing lock type maps to 0, and a missing password maps to an empty
 * string.
 */
package util

import android.content.Context
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import app.data.DataStoreHolder
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** The private videos' lock: its type (0 none) and password. */
object PrivacyPreferences {
    fun getLockType(context: Context): Flow<Int> =
        DataStoreHolder.getInstance(context).data.map { it[intPreferencesKey("privacy_lock_type")] ?: 0 }

    fun getPassword(context: Context): Flow<String> =
        DataStoreHolder.getInstance(context).data.map { it[stringPreferencesKey("privacy_password")] ?: "" }
}
