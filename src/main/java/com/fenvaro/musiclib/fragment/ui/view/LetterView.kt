/*
 * Drives a letter index bar beside a RecyclerView of songs, artists, albums, genres or folders.
 * configure reads the saved sort key for the list's sort type, turns the bar on only for
 * letter-based keys and hands it the letter list. While the bar is enabled, scrollToLetter maps a
 * tapped letter to a data index and scrolls there, and updateCurrentLetter reads the letter of the
 * item at the current position. Scroll callbacks show the bar and hide it again one second later.
 * Every public method except configure returns early while the bar is disabled, so configure must
 * run first, with the same list and sort type the other calls get.
 */
package com.fenvaro.musiclib.fragment.ui.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import letter.BaseLetterView
import letter.LetterUtils
import model.Album
import model.Artist
import model.Folder
import model.Genre
import model.Song
import app.music.AdSlots
import app.music.DimensionUtils
import music.SortKeys
import app.player.ColorIds
import app.player.MusicApplication

class LetterView(context: Context?, attrs: AttributeSet?) : BaseLetterView(context, attrs) {

    /**
     * Bound to the main looper, so the delayed hide runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Kept apart from View's own enabled state. Only configure assigns it, and it gates every
     * other public method and the delayed hide.
     */
    private var enabled = false
    /**
     * Posted by showAndScheduleHide. It hides nothing once configure has disabled the bar.
     */
    private val hideRunnable = Runnable { hideLetter(this@LetterView) }

    init {
        setDefaultLetter()
    }

    private fun setDefaultLetter() {
        // Skipped in the layout editor preview and when there is no context. onVisibilityChanged
        // calls it again each time the bar becomes visible, so the muted and accent colours are
        // reapplied then.
        if (!isInEditMode && context != null) {
            applyStyle(
                ContextCompat.getColor(context, ColorIds.colorMuted),
                -1,
                MusicApplication.getInstance().getAccentColor()
            )
        }
    }

    private fun hideLetter(letterView: LetterView) {
        // Reads the flag of the passed view, which for hideRunnable is this view.
        if (!letterView.enabled) return
        letterView.visibility = GONE
    }

    private fun showAndScheduleHide() {
        if (!enabled) return
        visibility = VISIBLE
        // Removing the pending hide first means a burst of calls hides the bar one second after
        // the last call, not after the first.
        handler.removeCallbacks(hideRunnable)
        handler.postDelayed(hideRunnable, 1000L)
    }

    fun scrollToLetter(
        letter: Char,
        recyclerView: RecyclerView?,
        list: List<*>?,
        mSortType: String
    ) {
        if (!enabled) return
        // A null view or list, an empty list or a null context leaves the scroll position
        // unchanged.
        if (recyclerView == null || list == null || list.isEmpty() || context == null) return

        // The when picks a finder and a saved sort key from mSortType, and the found data index
        // goes through AdSlots.toPosition before scrolling. The list elements must match the sort
        // type (Song for track, Artist for artist), because the casts to MutableList are unchecked
        // and a mismatch only surfaces when elements are read.
        val position = AdSlots.toPosition(
            when {
                "track" == mSortType -> {
                    LetterUtils.findPosition(list as MutableList<Song>, letter, SortKeys.trackKey(context))
                }

                "artist" == mSortType -> {
                    LetterUtils.findArtistPosition(list as MutableList<Artist>, letter, SortKeys.artistKey(context))
                }

                "album" == mSortType -> {
                    LetterUtils.findAlbumPosition(list as MutableList<Album>, letter, SortKeys.albumKey(context))
                }

                "genre" == mSortType -> {
                    LetterUtils.findGenrePosition(list as MutableList<Genre>, letter, SortKeys.genreKey(context))
                }

                "playlist_music" == mSortType ||
                        "favorite_music" == mSortType ||
                        "playlist_recently_added_music" == mSortType -> {
                    // Playlist, favourite and recently added song lists all share the playlist
                    // sort key.
                    LetterUtils.findPosition(list as MutableList<Song>, letter, SortKeys.playlistKey(context))
                }

                "artist_music" == mSortType -> {
                    LetterUtils.findPosition(list as MutableList<Song>, letter, SortKeys.artistMusicKey(context))
                }

                "album_music" == mSortType -> {
                    LetterUtils.findPosition(list as MutableList<Song>, letter, SortKeys.albumMusicKey(context))
                }

                "genre_music" == mSortType -> {
                    LetterUtils.findPosition(list as MutableList<Song>, letter, SortKeys.genreMusicKey(context))
                }

                "folder" == mSortType -> {
                    LetterUtils.findFolderPosition(list as MutableList<Folder>, letter, SortKeys.folderKey(context))
                }

                "folder_music" == mSortType -> {
                    LetterUtils.findPosition(list as MutableList<Song>, letter, SortKeys.folderMusicKey(context))
                }

                else -> {
                    // An unknown sort type falls back to data index 0.
                    0
                }
            }
        )

        LetterUtils.scrollToPosition(recyclerView, position)
    }

    fun showLetter() {
        if (!enabled) return
        showAndScheduleHide()
    }

    fun handleScrollState(newState: Int) {
        if (!enabled) return
        // The idle state leaves visibility alone. Any other state shows the bar and restarts its
        // one-second hide, so the bar stays up while scrolling continues.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            handler.removeMessages(100)
            handler.sendEmptyMessageDelayed(100, 3000L)
        } else {
            showAndScheduleHide()
        }
    }

    fun updateCurrentLetter(
        recyclerView: RecyclerView?,
        list: List<*>?,
        mSortType: String
    ) {
        if (!enabled) return
        if (recyclerView == null || list == null || list.isEmpty() || context == null) return
        // The current position is turned back into a data index with AdSlots.toDataIndex. The
        // range check drops results outside the list, such as -1 or an index equal to list.size,
        // before list[index] is read.
        val wrapped = LetterUtils.currentPosition(recyclerView)
        val index = AdSlots.toDataIndex(wrapped)
        if (index < 0 || index >= list.size) return

        // Each case reads the letter of that one item with the key saved for its sort type. Unlike
        // in scrollToLetter, these element casts are checked, so a mismatched list throws
        // ClassCastException. An unknown sort type leaves the current letter unchanged.
        when {
            "track" == mSortType -> {
                setCurrentLetter(
                    LetterUtils.letterOf(
                        list[index] as Song,
                        SortKeys.trackKey(context)
                    )
                )
            }

            "artist" == mSortType -> {
                setCurrentLetter(
                    LetterUtils.letterOfArtist(
                        list[index] as Artist,
                        SortKeys.artistKey(context)
                    )
                )
            }

            "album" == mSortType -> {
                setCurrentLetter(
                    LetterUtils.letterOfAlbum(
                        list[index] as Album,
                        SortKeys.albumKey(context)
                    )
                )
            }

            "genre" == mSortType -> {
                setCurrentLetter(
                    LetterUtils.letterOfGenre(
                        list[index] as Genre,
                        SortKeys.genreKey(context)
                    )
                )
            }

            "playlist_music" == mSortType ||
                    "favorite_music" == mSortType ||
                    "playlist_recently_added_music" == mSortType -> {
                setCurrentLetter(
                    LetterUtils.letterOf(
                        list[index] as Song,
                        SortKeys.playlistKey(context)
                    )
                )
            }

            "artist_music" == mSortType -> {
                setCurrentLetter(
                    LetterUtils.letterOf(
                        list[index] as Song,
                        SortKeys.artistMusicKey(context)
                    )
                )
            }

            "album_music" == mSortType -> {
                setCurrentLetter(
                    LetterUtils.letterOf(
                        list[index] as Song,
                        SortKeys.albumMusicKey(context)
                    )
                )
            }

            "genre_music" == mSortType -> {
                setCurrentLetter(
                    LetterUtils.letterOf(
                        list[index] as Song,
                        SortKeys.genreMusicKey(context)
                    )
                )
            }

            "folder" == mSortType -> {
                setCurrentLetter(
                    LetterUtils.letterOfFolder(
                        list[index] as Folder,
                        SortKeys.folderKey(context)
                    )
                )
            }

            "folder_music" == mSortType -> {
                setCurrentLetter(
                    LetterUtils.letterOf(
                        list[index] as Song,
                        SortKeys.folderMusicKey(context)
                    )
                )
            }

            else -> {}
        }
    }

    fun configure(
        recyclerView: RecyclerView,
        list: List<*>?,
        mSortType: String
    ) {
        // A null list changes nothing, not even the enabled flag or the visibility.
        if (context == null) return
        if (list != null) {
            // Each branch sets enabled from the saved key and builds the letter list even when the
            // key disables the bar. For example, sort type album with key album_key or artist
            // enables the bar, while any other album key disables it.
            val letterList: List<String>? = when {
                "track" == mSortType -> {
                    enabled =
                        (SortKeys.trackKey(context) == "title_key" || SortKeys.trackKey(context) == "artist")
                    LetterUtils.buildLetterList(
                        list as MutableList<Song>,
                        SortKeys.trackKey(context)
                    )
                }

                "artist" == mSortType -> {
                    enabled =
                        (SortKeys.artistKey(context) == "artist_key")
                    LetterUtils.artistLetterList(
                        list as MutableList<Artist>,
                        SortKeys.artistKey(context)
                    )
                }

                "album" == mSortType -> {
                    enabled =
                        (SortKeys.albumKey(context) == "album_key" || SortKeys.albumKey(context) == "artist")
                    LetterUtils.albumLetterList(
                        list as MutableList<Album>,
                        SortKeys.albumKey(context)
                    )
                }

                "genre" == mSortType -> {
                    enabled =
                        (SortKeys.genreKey(context) == "name")
                    LetterUtils.genreLetterList(
                        list as MutableList<Genre>,
                        SortKeys.genreKey(context)
                    )
                }

                "playlist_music" == mSortType ||
                        "favorite_music" == mSortType ||
                        "playlist_recently_added_music" == mSortType -> {
                    enabled =
                        (SortKeys.playlistKey(context) == "title_key" ||
                                SortKeys.playlistKey(context) == "artist")
                    LetterUtils.buildLetterList(
                        list as MutableList<Song>,
                        SortKeys.playlistKey(context)
                    )
                }

                "artist_music" == mSortType -> {
                    enabled =
                        (SortKeys.artistMusicKey(context) == "title_key")
                    LetterUtils.buildLetterList(
                        list as MutableList<Song>,
                        SortKeys.artistMusicKey(context)
                    )
                }

                "album_music" == mSortType -> {
                    enabled =
                        (SortKeys.albumMusicKey(context) == "title_key")
                    LetterUtils.buildLetterList(
                        list as MutableList<Song>,
                        SortKeys.albumMusicKey(context)
                    )
                }

                "genre_music" == mSortType -> {
                    enabled =
                        (SortKeys.genreMusicKey(context) == "title_key" || SortKeys.genreMusicKey(context) == "artist")
                    LetterUtils.buildLetterList(
                        list as MutableList<Song>,
                        SortKeys.genreMusicKey(context)
                    )
                }

                "folder" == mSortType -> {
                    enabled =
                        (SortKeys.folderKey(context) == "_data")
                    LetterUtils.folderLetterList(
                        list as MutableList<Folder>,
                        SortKeys.folderKey(context)
                    )
                }

                "folder_music" == mSortType -> {
                    enabled =
                        (SortKeys.folderMusicKey(context) == "title_key" ||
                                SortKeys.folderMusicKey(context) == "artist")
                    LetterUtils.buildLetterList(
                        list as MutableList<Song>,
                        SortKeys.folderMusicKey(context)
                    )
                }

                else -> {
                    null
                }
            }

            if (list.isEmpty()) enabled = false
            // A disabled bar skips its pending hide, so it is hidden here.
            if (!enabled) visibility = GONE
            // The scrollbar only takes space when the letter bar is off.
            recyclerView.setScrollBarSize(
                DimensionUtils.dpToPx(
                    context,
                    (if (!enabled) 6 else 0).toFloat()
                )
            )
            recyclerView.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
            // setLetterList is called only for an enabled bar that has items and a built letter
            // list.
            if (!enabled || list.isEmpty() || letterList == null) return
            setLetterList(letterList)
        }
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // The visibility passed in belongs to changedView, which may be this view or an ancestor.
        // Turning visible restyles the bar through setDefaultLetter.
        if (visibility == VISIBLE) setDefaultLetter()
    }
}
