/*
 * Every public call pairs one item type with the name it is sorted by and runs it through the
 * shared letter, position and letters helpers, so the letters on the bar match the letters found
 * for positions.
 */
package letter

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import model.Album
import model.Artist
import model.Folder
import model.Genre
import model.Song
import java.io.File

/**
 * The index letters of the library's lists: an item's letter is the first letter of the name that
 * its list is sorted by ("#" for anything but A-Z), and a letter's position is its first item's.
 */
object LetterUtils {
    /**
     * Trims the name and upper-cases its first character: " beatles" gives B, while "42", "Écho"
     * or a null or blank name give #.
     */
    private fun letter(name: String?): String {
        val c = name?.trim()?.firstOrNull()?.uppercaseChar() ?: return "#"
        return if (c in 'A'..'Z') c.toString() else "#"
    }

    /**
     * Any key beginning with artist picks the artist; every other key picks the title.
     */
    private fun songName(song: Song, key: String) = if (key.startsWith("artist")) song.artist else song.title
    /**
     * A folder without a name falls back to the last part of its path, e.g. /sdcard/Music gives
     * Music.
     */
    private fun folderName(folder: Folder) = folder.name ?: folder.path?.let { File(it).name }

    private fun <T> position(list: List<T>, letter: Char, name: (T) -> String?): Int =
        list.indexOfFirst { letter(name(it)) == letter.uppercaseChar().toString() }.coerceAtLeast(0)

    /**
     * distinct keeps first-seen order, so a bar built from a sorted list is in that same order.
     */
    private fun <T> letters(list: List<T>, name: (T) -> String?): List<String> = list.map { letter(name(it)) }.distinct()

    @JvmStatic fun letterOf(song: Song, key: String) = letter(songName(song, key))
    @JvmStatic fun letterOfArtist(artist: Artist, key: String) = letter(artist.name)
    @JvmStatic fun letterOfAlbum(album: Album, key: String) = letter(if (key.startsWith("artist")) album.artist else album.title)
    @JvmStatic fun letterOfGenre(genre: Genre, key: String) = letter(genre.name)
    @JvmStatic fun letterOfFolder(folder: Folder, key: String) = letter(folderName(folder))

    @JvmStatic fun findPosition(list: MutableList<Song>, letter: Char, key: String) = position(list, letter) { songName(it, key) }
    @JvmStatic fun findArtistPosition(list: MutableList<Artist>, letter: Char, key: String) = position(list, letter) { it.name }
    @JvmStatic fun findAlbumPosition(list: MutableList<Album>, letter: Char, key: String) =
        position(list, letter) { if (key.startsWith("artist")) it.artist else it.title }
    @JvmStatic fun findGenrePosition(list: MutableList<Genre>, letter: Char, key: String) = position(list, letter) { it.name }
    @JvmStatic fun findFolderPosition(list: MutableList<Folder>, letter: Char, key: String) = position(list, letter) { folderName(it) }

    @JvmStatic fun buildLetterList(list: MutableList<Song>, key: String) = letters(list) { songName(it, key) }
    @JvmStatic fun artistLetterList(list: MutableList<Artist>, key: String) = letters(list) { it.name }
    @JvmStatic fun albumLetterList(list: MutableList<Album>, key: String) =
        letters(list) { if (key.startsWith("artist")) it.artist else it.title }
    @JvmStatic fun genreLetterList(list: MutableList<Genre>, key: String) = letters(list) { it.name }
    @JvmStatic fun folderLetterList(list: MutableList<Folder>, key: String) = letters(list) { folderName(it) }

    /** Puts the row at the top of the list. */
    @JvmStatic fun scrollToPosition(recyclerView: RecyclerView, position: Int) {
        (recyclerView.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(position, 0)
            ?: recyclerView.scrollToPosition(position)
    }

    /** The adapter position of the list's first visible row. */
    @JvmStatic fun currentPosition(recyclerView: RecyclerView): Int =
        (recyclerView.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() ?: 0
}
