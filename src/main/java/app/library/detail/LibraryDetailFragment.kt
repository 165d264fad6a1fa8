/*
 * Shows a library detail screen with a header (back button, title, more button), a footer, and a
 * child fragment chosen by the numeric library type taken from the arguments. onCreateView binds
 * the views first, then reads the arguments, then places the child, because the child is picked
 * from libraryType and song lists copy the header title. The more button opens a MoreDialog whose
 * callback leads to a SortDialog or a ViewsDialog. Their handlers save a sort order or view mode
 * under a key chosen by libraryType, then broadcast the current playlist action intent. A
 * MediaConnector is connected from onStart to onStop, and nested song lists are pushed onto the
 * activity's back stack through showDetailFragment.
 */
package app.library.detail

import app.res.AnimIds
import app.res.LayoutIds
import app.res.ViewIds
import app.callback.PlaylistHost
import logging.AppLog
import media.MediaConnector
import app.music.IntentHelper
import app.music.PlaylistActions
import music.SortKeys
import app.music.ViewAnimator
import app.playback.PlayerCallback
import app.player.MusicApplication
import prefs.PreferenceStore
import app.ui.musiclist.BaseFragment
import app.ui.musiclist.FolderFragment
import app.ui.musiclist.GridFragment
import app.ui.musiclist.LibrarySongsFragment
import app.ui.musiclist.MusicListFragment
import android.content.Context
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.fenvaro.musiclib.view.dialog.MoreDialog
import com.fenvaro.musiclib.view.dialog.SortDialog
import com.fenvaro.musiclib.view.dialog.ViewsDialog
import detail.DetailNavigator

/**
 * Acts as the DetailNavigator for a FolderFragment child, so that child can open song lists
 * through this fragment. The playback, metadata and session callbacks all have empty bodies.
 */
class LibraryDetailFragment : BaseFragment(), PlayerCallback,
    View.OnClickListener, MediaConnector.PlaybackCallback,
    MediaConnector.MetadataCallback,
    DetailNavigator {

    private var headerLayout: LinearLayout? = null
    private var backButton: ImageView? = null
    private var titleView: TextView? = null
    private var moreButton: ImageView? = null
    private var footerLayout: LinearLayout? = null

    private var popupMenu: MoreDialog? = null
    /**
     * Stays 0 when there are no arguments, which places a MusicListFragment and hides the more
     * button.
     */
    private var libraryType = 0

    private var mediaConnector: MediaConnector? = null
    private var musicLibrary: MusicApplication? = null
    private var callbacks: PlaylistHost? = null
    /**
     * Bundle.getLong gives 0 when the key is absent. The value is passed to song-list children as
     * libraryPlayId.
     */
    private var homePlaylistId = 0L
    /**
     * Holds a single listener, so a later setOnStopListener call replaces the earlier one.
     */
    private var stopListener: OnStopListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // This is a hard cast, so attaching to a context that is not a PlaylistHost throws
        // ClassCastException.
        this.callbacks = context as PlaylistHost
    }

    override fun onClick(view: View) {
        val id = view.id
        if (id == ViewIds.back) {
            closeDetail()
        } else if (id == ViewIds.more) {
            // The menu is copied to a local so the null check and the calls use the same instance.
            // It is null until showContentFragment has run.
            val menu = this.popupMenu
            if (menu != null) {
                // The dialog's type is set again right before showing, even though the dialog was
                // built with the same libraryType.
                menu.setType(this.libraryType)
                menu.show(moreButton)
            }
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // Without an attached activity, mediaConnector stays null, and the safe calls in onStart
        // and onStop do nothing.
        activity?.let {
            mediaConnector =
                MediaConnector(it, this, this)
        }
    }

    override fun onCreateView(
        layoutInflater: LayoutInflater,
        viewGroup: ViewGroup?,
        bundle: Bundle?
    ): View? {
        val view = layoutInflater.inflate(LayoutIds.libraryDetail, viewGroup, false)
        // The order matters: readArguments writes into titleView, so the views must be bound
        // first. showContentFragment needs libraryType and the title, so the arguments must be
        // read before it.
        bindViews(view)
        readArguments()
        showContentFragment()
        return view
    }

    override fun onBackRequested() {
        closeDetail()
    }

    private fun readArguments() {
        val arguments = arguments
        if (arguments == null) {
            // With no arguments the title is cleared, while libraryType and homePlaylistId keep
            // their defaults of 0.
            titleView?.text = ""
            return
        }
        val name = arguments.getString("homePlaylistName")
        libraryType = arguments.getInt("homePlaylistType")
        homePlaylistId = arguments.getLong("homePlaylistId")
        titleView?.text = name
    }

    private fun showContentFragment() {
        val fragment: Fragment
        musicLibrary = MusicApplication.getInstance()
        // A new dialog is built on every view creation, so it always reflects the libraryType just
        // read.
        popupMenu = MoreDialog(activity, libraryType, false)
        popupMenu?.setCallback(PlaylistMenuCallback())
        // Types 0, 11 and 5 hide the more button, so the sort and views dialogs can be reached
        // only for the other types. For example, type 9 hides the footer and opens a song list
        // with musicType "playlist_music" and the id from the arguments. Types not listed here,
        // such as 3 or 4, fall to the else branch and get a GridFragment with the more button
        // shown.
        fragment = when (libraryType) {
            0 -> {
                moreButton?.visibility = View.GONE
                MusicListFragment()
            }
            11 -> {
                moreButton?.visibility = View.GONE
                ListeningFragment()
            }
            5 -> {
                moreButton?.visibility = View.GONE
                FolderFragment().apply { setDetailNavigator(this@LibraryDetailFragment) }
            }
            6 -> GridFragment()
            7 -> {
                footerLayout?.visibility = View.GONE
                LibrarySongsFragment().apply {
                    val arg = Bundle()
                    arg.putString("musicType", "favorite_music")
                    arg.putLong("libraryPlayId", homePlaylistId)
                    // By this point readArguments has set the title, so the child gets the same
                    // name the header shows.
                    arg.putString("libraryName", titleView?.text.toString())
                    arg.putBoolean("isShowPlayBottom", false)
                    arguments = arg
                }
            }
            9 -> {
                footerLayout?.visibility = View.GONE
                LibrarySongsFragment().apply {
                    val arg = Bundle()
                    arg.putString("musicType", "playlist_music")
                    arg.putLong("libraryPlayId", homePlaylistId)
                    arg.putString("libraryName", titleView?.text.toString())
                    arg.putBoolean("isShowPlayBottom", false)
                    arguments = arg
                }
            }
            10 -> {
                footerLayout?.visibility = View.GONE
                LibrarySongsFragment().apply {
                    val arg = Bundle()
                    arg.putString("musicType", "playlist_recently_added_music")
                    arg.putLong("libraryPlayId", homePlaylistId)
                    arg.putString("libraryName", titleView?.text.toString())
                    arg.putBoolean("isShowPlayBottom", false)
                    arguments = arg
                }
            }
            else -> GridFragment()
        }

        // replace swaps out any child already in the container, so a recreated view does not stack
        // children. The transaction is not added to the back stack, so back presses go through
        // onBackRequested instead.
        childFragmentManager.beginTransaction().replace(ViewIds.container, fragment).commit()
    }

    private fun bindViews(view: View) {
        // These casts throw if the layout lacks these ids or they point to other view types. The
        // footer lookup uses no cast and is typed by inference.
        headerLayout = view.findViewById<View>(ViewIds.header) as LinearLayout
        backButton = view.findViewById<View>(ViewIds.back) as ImageView
        titleView = view.findViewById<View>(ViewIds.title) as TextView
        moreButton = view.findViewById<View>(ViewIds.more) as ImageView
        backButton?.setOnClickListener(this)
        moreButton?.setOnClickListener(this)
        footerLayout = view.findViewById(ViewIds.footer)
    }

    override fun onStart() {
        super.onStart()
        // Paired with disconnect in onStop, so the connection is held only while the fragment is
        // started.
        mediaConnector?.connect()
    }

    override fun onStop() {
        super.onStop()
        mediaConnector?.disconnect()
        // The listener fires only when the fragment is not visible at stop time, for example after
        // it has been hidden or removed.
        if (!isVisible) stopListener?.onStop()
    }

    override fun onControllerConnected(controller: MediaControllerCompat) {}

    override fun onSessionDestroyed() {}

    override fun onSessionReset() {}

    override fun onMetadataChanged(metadata: MediaMetadataCompat) {}

    override fun onPlaybackStateChanged(state: PlaybackStateCompat) {}

    override fun onCoverChanged(metadata: MediaMetadataCompat) {}

    fun setOnStopListener(listener: OnStopListener) {
        stopListener = listener
    }

    override fun closeDetail() {
        val activity = activity
        // If the activity is missing, destroyed or finishing, no transaction is tried and the base
        // closeDetail is used instead.
        if (activity == null || activity.isDestroyed || getActivity() == null || getActivity()!!.isFinishing) {
            super.closeDetail()
            return
        }
        val fragmentActivity = getActivity()
        val transaction =
            fragmentActivity?.supportFragmentManager?.beginTransaction()
        // The animations are set before remove so they apply to this fragment's exit.
        transaction?.setCustomAnimations(
            AnimIds.detailEnter,
            AnimIds.detailExit
        )
        try {
            transaction?.remove(this)
            transaction?.commit()
            // popBackStack is also scheduled, and it pops the activity's most recent back stack
            // entry after the removal.
            fragmentActivity?.supportFragmentManager?.popBackStack()
        } catch (e: IllegalStateException) {
            AppLog.error(e)
            super.closeDetail()
        }
    }

    override fun showDetailFragment(
        type: String,
        libraryPlayId: Long,
        libraryFolderPath: String,
        libraryName: String,
        isShowPlayBottom: Boolean
    ): Fragment? {
        // Returns null when there is no activity or when the commit throws. Otherwise it returns
        // the added fragment.
        val activity = activity ?: return null
        val fragment = LibrarySongsFragment()
        val fragmentManager = activity.supportFragmentManager
        val beginTransaction = fragmentManager.beginTransaction()
        beginTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
        beginTransaction.setCustomAnimations(
            AnimIds.detailEnter,
            AnimIds.detailExit
        )
        val bundle = Bundle()
        bundle.putString("musicType", type)
        bundle.putLong("libraryPlayId", libraryPlayId)
        bundle.putString("libraryFolderPath", libraryFolderPath)
        bundle.putString("libraryName", libraryName)
        bundle.putBoolean("isShowPlayBottom", isShowPlayBottom)
        fragment.arguments = bundle
        // The child brings the header back when it is dismissed. The header is hidden only after
        // the commit succeeds, so a failed commit leaves it shown.
        fragment.setOnDismiss { headerLayout?.let { ViewAnimator.animateVisibility(it, true) } }
        // The child is added to the activity's mainContainer, not to this fragment's container.
        // The tag and the back stack entry share one name, so a back press removes the child.
        beginTransaction.add(ViewIds.mainContainer, fragment, "DetailFragmentDialog2")
        beginTransaction.addToBackStack("DetailFragmentDialog2")
        return try {
            beginTransaction.commit()
            headerLayout?.let { ViewAnimator.animateVisibility(it, false) }
            fragment
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    inner class PlaylistMenuCallback : MoreDialog.Callback {
        override fun onFirstItemClick(textView: TextView) {}

        override fun onSecondItemClick(textView: TextView) {}

        /**
         * The more dialog is closed first, and the sort dialog is then anchored to the same more
         * button.
         */
        override fun onSortItemClick(view: RelativeLayout) {
            if (activity == null) {
                return
            }
            popupMenu?.dismiss()
            val sortDialog = SortDialog(activity, libraryType)
            sortDialog.setCallback(SortMenuCallback())
            sortDialog.show(moreButton)
        }

        override fun onViewsItemClick() {
            if (activity == null) {
                return
            }
            popupMenu?.dismiss()
            val viewsDialog = ViewsDialog(activity)
            viewsDialog.setCallback(ViewsMenuCallback())
            viewsDialog.show(moreButton)
        }
    }

    inner class SortMenuCallback : SortDialog.Callback {
        override fun onFirstOptionClick(textView: TextView) {}

        /**
         * Each sort handler saves an order only for some types, but it always broadcasts. For
         * example, an album click on type 3 saves nothing yet still sends the intent.
         */
        override fun onAlbumClick(textView: TextView) {
            activity?.let {
                if (libraryType == 7) {
                    SortKeys.setFavoriteSortOrder(it, "album")
                }
                it.sendBroadcast(IntentHelper.newActionIntent(it, PlaylistActions.of(MusicApplication.getInstance()).currentAction()))
            }
        }

        override fun onThirdOptionClick(textView: TextView) {}

        override fun onDurationClick(textView: TextView) {
            activity?.let {
                if (libraryType == 7) {
                    SortKeys.setFavoriteSortOrder(it, "duration DESC")
                }
                it.sendBroadcast(IntentHelper.newActionIntent(it, PlaylistActions.of(MusicApplication.getInstance()).currentAction()))
            }
        }

        /**
         * Type 7 saves "year DESC" through the favorite order, and type 3 saves "minyear DESC"
         * through the album order. Other types only broadcast.
         */
        override fun onYearClick(textView: TextView) {
            activity?.let {
                if (libraryType == 7) {
                    SortKeys.setFavoriteSortOrder(it, "year DESC")
                } else if (libraryType == 3) {
                    SortKeys.setAlbumSortOrder(it, "minyear DESC")
                }
                it.sendBroadcast(IntentHelper.newActionIntent(it, PlaylistActions.of(MusicApplication.getInstance()).currentAction()))
            }
        }

        override fun onArtistClick(textView: TextView) {
            activity?.let {
                if (libraryType == 7) {
                    SortKeys.setFavoriteSortOrder(it, "artist")
                } else if (libraryType == 3) {
                    SortKeys.setAlbumSortOrder(it, "artist")
                }
                it.sendBroadcast(IntentHelper.newActionIntent(it, PlaylistActions.of(MusicApplication.getInstance()).currentAction()))
            }
        }

        /**
         * Type 4 saves "name" as the genre order, type 5 saves "_data" as the folder order, and
         * type 7 saves "title_key" as the favorite order. onNameDescClick saves the same fields
         * with DESC added.
         */
        override fun onNameClick(textView: TextView) {
            activity?.let {
                if (libraryType == 4) {
                    SortKeys.setGenreSortOrder(it, "name")
                } else if (libraryType == 5) {
                    SortKeys.setFolderSortOrder(it, "_data")
                } else if (libraryType == 7) {
                    SortKeys.setFavoriteSortOrder(it, "title_key")
                }
                it.sendBroadcast(IntentHelper.newActionIntent(it, PlaylistActions.of(MusicApplication.getInstance()).currentAction()))
            }
        }

        override fun onNameDescClick(textView: TextView) {
            if (activity == null) {
                return
            }
            activity?.let {
                if (libraryType == 4) {
                    SortKeys.setGenreSortOrder(it, "name DESC")
                } else if (libraryType == 5) {
                    SortKeys.setFolderSortOrder(it, "_data DESC")
                } else if (libraryType == 7) {
                    SortKeys.setFavoriteSortOrder(it, "title_key DESC")
                }
                it.sendBroadcast(IntentHelper.newActionIntent(it, PlaylistActions.of(MusicApplication.getInstance()).currentAction()))
            }
        }
    }

    // Stores the chosen view mode for the current library type and notifies listeners.
    inner class ViewsMenuCallback : ViewsDialog.Callback {
        /**
         * Saves 1001 under the key for type 0, 5, 7 or 6. Other types save nothing but still
         * broadcast. onGridModeClick writes 1002 to the same keys, so the two handlers overwrite
         * each other's value.
         */
        override fun onListModeClick(textView: TextView) {
            if (activity == null) {
                return
            }
            activity?.let {
                when (libraryType) {
                    0 -> PreferenceStore.put(
                        it,
                        "key_views_recently",
                        1001
                    )
                    5 -> PreferenceStore.put(
                        it,
                        "key_views_folder",
                        1001
                    )
                    7 -> PreferenceStore.put(
                        it,
                        "key_views_favorite",
                        1001
                    )
                    6 -> PreferenceStore.put(
                        it,
                        "key_views_playlist",
                        1001
                    )
                }
                it.sendBroadcast(IntentHelper.newActionIntent(it, PlaylistActions.of(MusicApplication.getInstance()).currentAction()))
            }
        }

        override fun onGridModeClick(textView: TextView) {
            if (activity == null) {
                return
            }
            activity?.let {
                when (libraryType) {
                    0 -> PreferenceStore.put(
                        it,
                        "key_views_recently",
                        1002
                    )
                    5 -> PreferenceStore.put(
                        it,
                        "key_views_folder",
                        1002
                    )
                    7 -> PreferenceStore.put(
                        it,
                        "key_views_favorite",
                        1002
                    )
                    6 -> PreferenceStore.put(
                        it,
                        "key_views_playlist",
                        1002
                    )
                }
                it.sendBroadcast(IntentHelper.newActionIntent(it, PlaylistActions.of(MusicApplication.getInstance()).currentAction()))
            }
        }
    }

    /**
     * Registered through setOnStopListener and called from onStop only when the fragment is not
     * visible.
     */
    interface OnStopListener {
        fun onStop()
    }
}
