/*
 * Collects device checks and actions for the player. These cover storage and network state, title
 * look-ups that fall back to a toast, a field-by-field song copy and a jump to the app's settings
 * page.
 */
package app.music

import android.Manifest
import android.app.Activity
import android.app.SearchManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Build
import android.widget.Toast
import model.Song

object NetworkUtil {
    /** Audio may be read: READ_MEDIA_AUDIO from Android 13, READ_EXTERNAL_STORAGE before. */
    @JvmStatic fun hasStoragePermission(context: Context): Boolean {
        // On Android 13 and later only READ_MEDIA_AUDIO counts; READ_EXTERNAL_STORAGE is not
        // checked there.
        val permission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_AUDIO else Manifest.permission.READ_EXTERNAL_STORAGE
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
    }

    /** A network is up. */
    @Suppress("DEPRECATION")
    @JvmStatic fun isConnected(context: Context) =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true

    /** Shows a track that has no library entry: its title. */
    @JvmStatic fun showLocalInfo(activity: Activity, title: String?) {
        // A null title shows an empty toast.
        Toast.makeText(activity, title ?: "", Toast.LENGTH_LONG).show()
    }

    /** Looks the title up in the device's web search; without one, shows the title. */
    @JvmStatic fun showOnlineInfo(activity: Activity, title: String?) {
        try {
            // A null title is put as a null query extra; when no activity handles web search, the
            // toast is shown instead.
            activity.startActivity(Intent(Intent.ACTION_WEB_SEARCH).putExtra(SearchManager.QUERY, title))
        } catch (e: ActivityNotFoundException) {
            showLocalInfo(activity, title)
        }
    }

    /** A separate Song with the same facts, for a track queued twice. */
    @JvmStatic fun copySong(song: Song) = Song().also {
        // Fields not listed keep a new Song's defaults; object fields such as uri refer to the
        // same objects as the source.
        it.id = song.id; it.title = song.title; it.artist = song.artist; it.album = song.album
        it.artistId = song.artistId; it.albumId = song.albumId; it.duration = song.duration
        it.path = song.path; it.trackNumber = song.trackNumber; it.type = song.type; it.uri = song.uri
    }

    /** Opens the app's page in the system settings, where a denied permission can be granted. */
    @JvmStatic fun openPermissionSettings(activity: Activity) {
        // The package uri names this app, so settings open on its details page.
        activity.startActivity(Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            android.net.Uri.fromParts("package", activity.packageName, null)))
    }
}
