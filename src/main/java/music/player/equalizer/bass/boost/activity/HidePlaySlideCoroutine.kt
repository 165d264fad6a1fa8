/*
 * Turns off the saved play-slide flag for the home activity.
 */
package music.player.equalizer.bass.boost.activity

import prefs.PreferenceStore

internal suspend fun HomeActivity.hidePlaySlide() {
    PreferenceStore.put(this, "show_play_slide", false)
}
