package stubs.media

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.MediaStore
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File

/**
 * Sets a run's media up: registers the MediaStore stand-in for the "media" authority, fills it from
 * the folder that the user names, and tells Robolectric's MediaPlayer and MediaMetadataRetriever
 * the facts of each file, under its path, its file URI and its content URI.
 */
object MediaRun {
    @JvmStatic
    @JvmOverloads
    fun register(folder: File, context: Context = RuntimeEnvironment.getApplication()): List<FilledMedia> {
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, MediaStore.AUTHORITY)
        val filled = MediaFolderFiller.fill(context.contentResolver, folder)
        for (media in filled) {
            val facts = media.facts
            val info = ShadowMediaPlayer.MediaInfo(facts.durationMs.toInt(), 0)
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(facts.file.path), info)
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.fromFile(facts.file)), info)
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, media.uri), info)
            val path = facts.file.path
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, facts.durationMs.toString())
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, facts.mimeType)
            facts.title?.let { ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_TITLE, it) }
            facts.artist?.let { ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ARTIST, it) }
            facts.album?.let { ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ALBUM, it) }
        }
        return filled
    }
}
