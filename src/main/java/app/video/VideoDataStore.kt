package app.video

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/** The video store's flags (what the private-folder and recycle-bin restores have done). */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "video_store")
