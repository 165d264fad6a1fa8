/*
 * Reads the saved page index once from DataStore and passes it, with its title, to the callback; a
 * missing key counts as 0.
 */
package function

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import app.data.DataStoreHolder
import androidx.datastore.preferences.core.intPreferencesKey
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import res.R

/** Loads which page of the video home was shown last (0 videos, 1 folders) and hands it to the callback. */
class FunctionLoader(private val activity: FragmentActivity, private val callback: Callback) {
    interface Callback {
        fun onFunctionSelected(index: Int, functionTitle: String)
    }

    fun load() {
        // The coroutine runs on the main thread and is cancelled with the activity, so a destroyed
        // activity gets no callback.
        activity.lifecycleScope.launch {
            val index = DataStoreHolder.getInstance(activity).data
                .map { it[intPreferencesKey("current_show_function")] ?: 0 }.first()
            val title = activity.getString(if (index == 0) R.string.video_library else R.string.video_folders)
            callback.onFunctionSelected(index, title)
        }
    }
}
