package listener

import androidx.fragment.app.Fragment

/** The library screen that its pages ask to show an album's, artist's or folder's songs. */
interface LibraryCallback {
    fun showMusicDetail(musicType: String, playId: Long, folderPath: String?, libraryName: String?, isShowPlayBottom: Boolean): Fragment?
}
