package util

import model.Song

/** Lists of songs as the player's stores take them. */
object MusicListUtils {
    /** The songs' ids, in order. */
    @JvmStatic fun getSongIds(list: List<Song>): List<Long> = list.map { it.id }
}
