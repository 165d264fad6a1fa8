/*
 * Uses the application context, so every caller gets the same store, whatever context it passes.
 */
package app.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import app.video.dataStore

/** The video module's settings store (view type, sorts, shown page), the one that VideoRepository keeps. */
object DataStoreHolder {
    fun getInstance(context: Context): DataStore<Preferences> = context.applicationContext.dataStore
}
