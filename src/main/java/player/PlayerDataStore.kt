package player

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/** The video player's own settings: the last played video ("last_play_video_id", "last_play_encrypted_video_id"). */
val Context.playerDataStore: DataStore<Preferences> by preferencesDataStore(name = "video_player")
