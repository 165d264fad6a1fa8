/*
 * Shows the music library as a tabbed ViewPager2 and opens song-detail views on top of it. The
 * host context must be both an AppCompatActivity and a PlaylistHost; onAttach stores it, and
 * onCreate builds a MediaConnector that is connected in onStart and disconnected in onStop.
 * onCreateView binds views, registers a broadcast receiver and builds the pager once; a
 * library-changed broadcast or a granted permission request calls the same builder again. Album,
 * artist and folder pages call back into showDetailFragment, which adds a LibrarySongsFragment and
 * hides the play bar until that fragment is dismissed.
 */
package app.library.ui

import adapter.LibraryPagerAdapter
import app.callback.PlaylistHost
import app.music.PlaylistActions
import app.music.ViewAnimator
import common.isActivityAlive
import detail.DetailNavigator
import app.image.MusicProvider
import logging.AppLog
import media.MediaConnector
import app.ui.musiclist.LibrarySongsFragment
import app.player.MusicApplication
import prefs.PreferenceStore
import app.res.AnimIds
import app.player.ColorIds
import app.res.LayoutIds
import app.res.ViewIds
import transformer.LibraryPageTransformer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.viewpager2.widget.ViewPager2

import com.fenvaro.musiclib.view.dialog.LoadingDialog
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

import java.util.ArrayList

import net.fenvaro.android.xmlparser.OnParseListener
import net.fenvaro.android.xmlparser.XmlParserUtils

/**
 * 主音乐库界面
 */
class MainLibraryFragment : Fragment(), DetailNavigator, View.OnClickListener,
    OnParseListener, MediaConnector.PlaybackCallback, MediaConnector.MetadataCallback {
    private val tag = "MainLibraryActivity"
    private var viewPager: ViewPager2? = null
    private var tabLayout: TabLayout? = null
    private var settings: MusicApplication? = null
    /**
     * Index of the selected pager page, updated by onPageSelected; it starts at 0, so bindViews on
     * a fresh fragment passes 1 to LoadingDialog.
     */
    private var currentPage = 0
    /**
     * Stays null until setupViewPager first gets past its activity check; once it is non-null,
     * later calls do not rebuild the pager.
     */
    private var pagerAdapter: LibraryPagerAdapter? = null
    private var loadingDialog: LoadingDialog? = null

    private var mediaConnector: MediaConnector? = null
    /**
     * Set in onAttach from the host context; registerReceiver and unregisterReceiver both go
     * through it, so they use the same context.
     */
    private var activity: AppCompatActivity? = null
    private var listener: PlaylistHost? = null
    private var playBottomLayout: LinearLayout? = null
    /**
     * Created only when both tabLayout and viewPager were found, and detached in onDestroy.
     */
    private var tabMediator: TabLayoutMediator? = null


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Both casts throw ClassCastException if the host does not implement PlaylistHost or is
        // not an AppCompatActivity.
        listener = context as PlaylistHost
        activity = context as AppCompatActivity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onAttach runs before onCreate, so activity is normally set here; if it is null, no
        // connector is made and onStart and onStop skip it.
        activity?.let {
            mediaConnector =
                MediaConnector(it, this, this)
        }
    }

    override fun onStart() {
        super.onStart()
        mediaConnector?.connect()
    }

    override fun onStop() {
        super.onStop()
        mediaConnector?.disconnect()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView: View = inflater.inflate(LayoutIds.fragmentMainLibrary, container, false)
        // settings must be set before setupViewPager, which reads its pageTransformerType, and
        // bindViews must run first so the pager and tab views exist.
        settings = MusicApplication.getInstance()
        bindViews(rootView)
        registerLibraryReceiver()
        setupViewPager()
        return rootView
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    private var handler: Handler? = Handler(Looper.getMainLooper())
    private fun setupViewPager() {
        // If isActivityAlive rejects the activity, the pager is left unbuilt and a later broadcast
        // or permission grant can retry.
        if (!isActivityAlive(activity)) return
        // The build runs once per fragment; after the adapter exists, calls from the receiver or
        // the permission result change nothing.
        if (pagerAdapter == null) {
            pagerAdapter = LibraryPagerAdapter(this, this)
            // The album, artist and folder pages get this fragment as DetailNavigator, so their
            // item taps reach showDetailFragment.
            pagerAdapter?.albumPage()?.setDetailNavigator(this)
            pagerAdapter?.artistPage()?.setDetailNavigator(this)
            pagerAdapter?.folderPage()?.setDetailNavigator(this)
            tabLayout?.setTabIndicatorFullWidth(true)
            viewPager?.setAdapter(pagerAdapter)
            // Keeps up to four pages on each side of the current one alive, so switching tabs does
            // not recreate them.
            viewPager?.setOffscreenPageLimit(4)
            settings?.let {
                viewPager?.setPageTransformer(
                    LibraryPageTransformer(it.pageTransformerType)
                )
            }
            viewPager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                    super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                }

                // Only the selected index is tracked; the other two callbacks just call super.
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    currentPage = position
                }

                override fun onPageScrollStateChanged(state: Int) {
                    super.onPageScrollStateChanged(state)
                }
            })
            if (tabLayout != null && viewPager != null) {
                // Each tab's tag holds its position and its text comes from TAB_TITLES at that
                // index, so TAB_TITLES needs an entry for every adapter page.
                tabMediator = TabLayoutMediator(
                    tabLayout!!, viewPager!!
                ) { tab: TabLayout.Tab, position: Int ->
                    tab.tag = position
                    tab.setText(LibraryPagerAdapter.TAB_TITLES[position])
                }
            }
            if (tabMediator != null) {
                // attach must follow setAdapter, because TabLayoutMediator requires the ViewPager2
                // to already have an adapter; it then keeps the tabs in sync with it.
                tabMediator!!.attach()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The mediator is detached, the receiver registered in onCreateView is unregistered, and
        // pending handler messages are dropped.
        tabMediator?.detach()
        activity?.unregisterReceiver(libraryChangedReceiver)
        handler?.removeCallbacksAndMessages(null)
        handler = null
    }

    /**
     * 音乐库更改广播
     */
    private val libraryChangedReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Actions are compared with the current library-changed action; a playlist-changed
            // broadcast is in the filter but matches no branch, so it is ignored.
            val action = intent.action ?: return
            when (action) {
                PlaylistActions.of(MusicApplication.getInstance()).libraryChangedAction() -> {
                    setupViewPager()
                }
            }
        }
    }

    private fun registerLibraryReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(PlaylistActions.of(MusicApplication.getInstance()).playlistChangedAction())
        intentFilter.addAction(PlaylistActions.of(MusicApplication.getInstance()).libraryChangedAction())
        // From Android 13, registerReceiver takes an explicit export flag; RECEIVER_EXPORTED is
        // passed there, and older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity?.registerReceiver(
                libraryChangedReceiver,
                intentFilter,
                Context.RECEIVER_EXPORTED
            )
        } else {
            activity?.registerReceiver(libraryChangedReceiver, intentFilter)
        }
    }

    /**
     * 初始化View
     *
     * @param rootView 本页面最外层布局
     */
    private fun bindViews(rootView: View) {
        playBottomLayout = rootView.findViewById(ViewIds.layoutPlayBottom)
        viewPager = rootView.findViewById(ViewIds.viewPager)
        tabLayout = rootView.findViewById(ViewIds.tabLayout)
        loadingDialog = LoadingDialog(activity, currentPage + 1, true)
        applyTabColors()
    }

    fun applyTabColors() {
        // The indicator colour is read from accentColor as a colour int.
        tabLayout?.setSelectedTabIndicatorColor(MusicApplication.getInstance().accentColor)
        // Text colours need a Context for ContextCompat.getColor, so they are skipped while the
        // fragment is detached; the indicator colour above is set regardless.
        val context = context
        if (context != null) {
            tabLayout?.setTabTextColors(
                /* normalColor = */
                ContextCompat.getColor(
                    context,
                    ColorIds.tabTextNormal
                ),
                /* selectedColor = */
                ContextCompat.getColor(
                    context,
                    ColorIds.tabTextSelected
                )
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // allPermissionsGranted reflects only the last result, so the len check is what proves
        // that all were granted. For example, granted and granted give len 2, equal to size 2, so
        // it proceeds.
        var allPermissionsGranted = false
        var len = 0
        if (requestCode == 1) {
            // len counts granted results less denied ones, so it reaches the count only when all
            // were granted
            for (i in permissions.indices) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    ++len
                    allPermissionsGranted = true
                } else {
                    --len
                    allPermissionsGranted = false
                }
            }
            // Example: granted, denied, granted gives len 1 and does not proceed. An empty result
            // never proceeds.
            if (allPermissionsGranted && len == permissions.size) {
                // Builds the pager if it is not built yet, then stores key_first_init as true.
                setupViewPager()
                activity?.let { PreferenceStore.put(it, "key_first_init", true) }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result, whatever its request code, goes to MusicProvider with the host activity;
        // nothing happens if activity is unset.
        activity?.let { MusicProvider.handleActivityResult(it, requestCode, resultCode, data) }
    }

    override fun onClick(v: View) {

    }

    override fun onMetadataChanged(metadata: MediaMetadataCompat) {
    }

    override fun onPlaybackStateChanged(state: PlaybackStateCompat) {
    }

    override fun onCoverChanged(metadata: MediaMetadataCompat) {
    }

    override fun onSessionDestroyed() {
    }

    override fun onSessionReset() {
    }

    override fun onControllerConnected(controller: MediaControllerCompat) {
    }

    override fun onParseFinished(arrayList: ArrayList<*>): Boolean {
        // Stores the parsed list in XmlParserUtils, then refreshes it with the host activity; it
        // always returns true.
        XmlParserUtils.setAppList(arrayList)
        XmlParserUtils.refresh(activity)
        return true
    }

    override fun showDetailFragment(
        type: String,
        libraryPlayId: Long,
        libraryFolderPath: String,
        libraryName: String,
        isShowPlayBottom: Boolean
    ): Fragment? {
        // Returns null when the fragment is not attached or when the commit throws.
        if (getActivity() != null) {
            AppLog.debug("showFragment")
            val detailFragment = LibrarySongsFragment()
            // This local shadows the activity field with getActivity(), whose
            // supportFragmentManager hosts the detail fragment.
            val activity = getActivity()
            val manager = activity?.supportFragmentManager
            val transaction = manager?.beginTransaction()
            transaction?.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)

            // The same enter and exit animations are used both when the fragment is added and when
            // it is popped.
            transaction?.setCustomAnimations(
                AnimIds.detailEnter,
                AnimIds.detailExit,
                AnimIds.detailEnter,
                AnimIds.detailExit
            )
            // Bundle用来传送数据
            val bundle = Bundle()

            // The type goes under the key musicType; the other arguments keep their own names as
            // keys.
            bundle.putString("musicType", type)
            bundle.putLong("libraryPlayId", libraryPlayId)
            bundle.putString("libraryFolderPath", libraryFolderPath)
            bundle.putString("libraryName", libraryName)
            bundle.putBoolean("isShowPlayBottom", isShowPlayBottom)
            detailFragment.arguments = bundle
            // On dismiss the play bar is shown again, undoing what is done after the commit below.
            detailFragment.setOnDismiss {
                playBottomLayout?.let { ViewAnimator.animateVisibility(it, true) }
                listener?.setPlayBarVisible(true, 0)
            }
            // The fragment is added rather than replacing anything in detailContainer, under the
            // tag DetailFragmentDialog, so the library stays underneath.
            transaction?.add(ViewIds.detailContainer, detailFragment, "DetailFragmentDialog")
            try {
                transaction?.commit()
                // The play bar is hidden only after commit returns; if commit throws, the bar
                // stays visible and null is returned.
                playBottomLayout?.let { ViewAnimator.animateVisibility(it, false) }
                listener?.setPlayBarVisible(false, 0)
                return detailFragment
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return null
    }
}
