/*
 * Answers player-screen queries straight from the MusicService singleton, falling back to false or
 * 0 when no instance exists. Next and previous go out as broadcasts built from PlaylistActions.
 * The companion's show methods bring the main screen forward with a panel name under EXTRA_SHOW,
 * which HomeActivity reads in showPanel.
 */
package media

import android.app.Activity
import android.content.Intent
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import app.music.IntentHelper
import app.music.PlaylistActions
import app.player.MusicApplication
import com.fenvaro.musiclib.service.MusicService

/** What a player screen asks of the playing service; with no service, nothing plays. */
class PlaybackHelper private constructor() {
    fun isPlaying(activity: Activity?) = MusicService.getInstance()?.isPlaying ?: false
    fun getPosition(activity: Activity): Long = MusicService.getInstance()?.currentPlayProgress?.toLong() ?: 0L
    fun getDuration(activity: Activity): Long = MusicService.getInstance()?.currentPlayDuration?.toLong() ?: 0L
    fun seekTo(activity: Activity, time: Long) { MusicService.getInstance()?.float_seekTo(time) }
    fun getAudioSessionId(activity: Activity): Int = MusicService.getInstance()?.audioSessionIdFromEq ?: 0
    /**
     * With a null activity nothing is sent, and the call returns null.
     */
    fun playNext(activity: Activity?) = activity?.sendBroadcast(IntentHelper.newActionIntent(activity, PlaylistActions.of(activity).nextAction))
    fun playPrevious(activity: Activity?) = activity?.sendBroadcast(IntentHelper.newActionIntent(activity, PlaylistActions.of(activity).previousAction))
    fun hasAlbumArt(metadata: MediaMetadataCompat) = metadata.description.iconUri != null || metadata.description.iconBitmap != null
    /**
     * A null state counts as not playing.
     */
    fun isStatePlaying(state: PlaybackStateCompat?) = state?.state == PlaybackStateCompat.STATE_PLAYING
    fun getPosition(state: PlaybackStateCompat?): Int = state?.position?.toInt() ?: 0
    /**
     * A missing duration key reads as 0 through getLong.
     */
    fun getMetadataDuration(metadata: MediaMetadataCompat?): Int = metadata?.getLong(MediaMetadataCompat.METADATA_KEY_DURATION)?.toInt() ?: 0

    companion object {
        @JvmField val instance = PlaybackHelper()
        /**
         * HomeActivity matches the values "queue", "more" and "player" under this key.
         */
        const val EXTRA_SHOW = "show_panel"

        /** Opens the main screen on the play queue. */
        @JvmStatic fun showQueue(activity: Activity) = openMain(activity, "queue")

        /** Opens the main screen on the playing song's actions. */
        @JvmStatic fun showMore(activity: Activity) = openMain(activity, "more")

        /** Opens the main screen on the now-playing page. */
        @JvmStatic fun showNowPlaying(activity: Activity) = openMain(activity, "player")

        private fun openMain(activity: Activity, panel: String) {
            // CLEAR_TOP with SINGLE_TOP reuses a running main screen and delivers the intent to
            // its onNewIntent instead of creating another; the calling screen then finishes.
            activity.startActivity(Intent(activity, MusicApplication.getInstance().activityClass)
                .putExtra(EXTRA_SHOW, panel).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
            activity.finish()
        }
    }
}
