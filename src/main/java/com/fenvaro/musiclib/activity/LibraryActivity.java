/*
 * Music library screen: a tabbed ViewPager of library pages with a play control bar, a playback
 * marquee and song-list fragments that slide in for details and ringtones. onCreate binds views,
 * picks the starting page from the intent or the saved preference, then configures the pager and
 * registers a broadcast receiver. The MediaConnector built last is connected in onStart and
 * disconnected in onStop, and its controller is handed to the play control bar. The selected page
 * index is saved on every page change and decides which per-page view key the two menu actions
 * write. Broadcasts can close the screen, refresh the marquee or open the ringtone list, and Back
 * removes an open ringtone or detail fragment before finishing.
 */
package com.fenvaro.musiclib.activity;

import adapter.LibraryPagerAdapter;

import crash.CrashHandler;

import app.ui.musiclist.LibrarySongsFragment;
import fragment.SearchDialog;

import media.MediaConnector;

import app.music.AppInitializer;
import app.music.IntentHelper;
import app.music.PlaylistActions;
import app.music.ScreenUtils;
import app.music.ViewAnimator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.fenvaro.marquee.view.MarqueeView;
import com.fenvaro.musiclib.service.MusicService;
import com.fenvaro.musiclib.view.MyViewPager;
import com.fenvaro.musiclib.view.PlayControlBar;
import com.google.android.material.tabs.TabLayout;

import detail.DetailNavigator;

import logging.AppLog;

import net.fenvaro.android.xmlparser.FeedLoader;
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView;

import app.player.AttrIds;
import app.player.ColorIds;
import app.player.MusicApplication;
import app.player.ViewIds;
import app.player.LayoutIds;
import app.player.MenuIds;
import app.player.StringIds;

import prefs.PreferenceStore;

import app.image.MusicProvider;

import transformer.LibraryPageTransformer;

/**
 * Listens to its own pager and to media session callbacks; the page index in currentPage is the
 * state shared by paging, preferences and the menu actions.
 */
@Deprecated
public class LibraryActivity extends BaseActivity implements DetailNavigator,
        ViewPager.OnPageChangeListener, View.OnClickListener,
        MediaConnector.PlaybackCallback, MediaConnector.MetadataCallback {
    /**
     * Evaluates to "ML9_LibraryActivity".
     */
    private final String logTag = "ML9_" + LibraryActivity.class.getSimpleName();
    private Toolbar toolbar;
    private MyViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Receives the media controller in onControllerConnected and loses it in onStop.
     */
    private PlayControlBar playControlBar;
    /**
     * Hidden while the ringtone list is open and shown again when that list is dismissed.
     */
    private ViewGroup fragmentContainer;
    private MusicApplication settings;
    /**
     * Index of the shown page, 1 until initCurrentPage or onPageSelected changes it; saved under
     * key_current_pager and read by broadcastPageChange and recordPageViewsAndBroadcast.
     */
    private int currentPage = 1;

    /**
     * Singleton taken in setupPager; it may be null, so each isPlaying query is guarded.
     */
    private MusicService musicService;
    /**
     * Registered in setupPager and unregistered in onDestroy, so it keeps receiving while the
     * activity is stopped.
     */
    private PlaybackReceiver playbackReceiver;
    private ImageView blurImage, blurBottomImage;
    private MarqueeView marqueeView;
    /**
     * Hidden while a detail fragment is open and shown again when that fragment is dismissed.
     */
    private LinearLayout adLayout;
    private RelativeLayout contentLayout;
    private LibraryPagerAdapter pagerAdapter;
    /**
     * Action view of the gift menu item, taken in onPrepareOptionsMenu and released in onDestroy.
     */
    private GiftSwitchView giftSwitchView;
    /**
     * Built at the end of onCreate; onStart connects it, onStop disconnects it, and
     * onControllerConnected receives its controller.
     */
    private MediaConnector musicConnector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityLibrary);
        // Order matters: views must be bound before setupPager uses them, and currentPage must be
        // resolved before setupPager passes it to setCurrentItem.
        bindViews();
        initCurrentPage();
        setupPager();

        // 初始化MusicConnector
                musicConnector = new MediaConnector(this, this, this);
            }

    @Override
    public void onControllerConnected(MediaControllerCompat controller) {
        // The bar drives playback through this controller until onStop unbinds it.
        playControlBar.bindController(controller);
            }

    private void bindViews() {
        toolbar = findViewById(ViewIds.libraryToolbar);
        // Must come before getSupportActionBar, which returns the toolbar-backed bar only after
        // this call.
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getResources().getText(StringIds.libraryTitle));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        fragmentContainer = findViewById(ViewIds.fragmentContainer);
        playControlBar = findViewById(ViewIds.playControlBar);
        viewPager = findViewById(ViewIds.viewPager);
        tabLayout = findViewById(ViewIds.tabLayout);
        // Linked before setupPager sets the adapter, so the tab layout follows the pager's adapter
        // and selection.
        tabLayout.setupWithViewPager(viewPager);
        blurImage = findViewById(ViewIds.blurImage);
        contentLayout = findViewById(ViewIds.contentLayout);
        adLayout = findViewById(ViewIds.adLayout);
        blurBottomImage = findViewById(ViewIds.blurBottomImage);
        marqueeView = findViewById(ViewIds.marqueeView);
    }

    private void setupPager() {
        settings = MusicApplication.getInstance();
        // The default cover for the blurred background and the alpha for the bottom strip come
        // from the shared application object.
        settings.loadCoverDefault(this, blurImage);
        settings.applyAlpha(blurBottomImage);
        musicService = MusicService.getInstance();
        pagerAdapter = new LibraryPagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(pagerAdapter);
        // Keeps up to six pages on each side of the current one alive, so for pages indexed 0 to
        // 6, as the switches below handle, none is torn down while swiping.
        viewPager.setOffscreenPageLimit(6);
        // Set before the listener is added, so this initial selection does not reach
        // onPageSelected or rewrite the saved page.
        viewPager.setCurrentItem(currentPage);
        viewPager.addOnPageChangeListener(this);
        // true reverses the drawing order of pages; the receiver rebuilds the transformer with the
        // same offset when the refresh action arrives.
        viewPager.setPageTransformer(true, new LibraryPageTransformer(settings.scrollOffset));

        for (int i = 0; i < pagerAdapter.titles.length; i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setTag(i);
            tab.setText(pagerAdapter.titles[i]);
        }

        // The indicator and the selected tab text use the accent colour, and unselected text uses
        // colorLink.
        tabLayout.setSelectedTabIndicatorColor(MusicApplication.getInstance().getAccentColor());
        tabLayout.setTabTextColors(ContextCompat.getColor(this, ColorIds.colorLink), MusicApplication.getInstance().getAccentColor());
        // Registered once here; onDestroy unregisters it.
        registerPlaybackReceiver();
        updateMarqueeState();


    }

    /**
     * Passes the service's playing flag to CrashHandler.updateMarquee; nothing happens when no
     * service instance exists.
     */
    private void updateMarqueeState() {
        if  (musicService != null) {
            CrashHandler.updateMarquee(this, marqueeView, musicService.isPlaying()); // Update marquee based on playback state
        }}

    /**
     * Maps "artist" to 2 and "album" to 3. "track", or no extras at all, uses the saved page
     * (default 1), and so does a bundle without music_page. Any other value keeps 1.
     */
    private void initCurrentPage() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String type = bundle.getString("music_page");
            switch (type == null ? "track" : type) {
                case "artist":
                    currentPage = 2;
                    break;
                case "album":
                    currentPage = 3;
                    break;
                case "track":
                    currentPage = (int) PreferenceStore.get(this, "key_current_pager", 1);
                    break;
            }
        } else {
            currentPage = (int) PreferenceStore.get(this, "key_current_pager", 1);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Every selection is remembered and saved, so the next launch without a page extra reopens
        // this tab; for example, swiping to page 4 stores 4 under key_current_pager.
        currentPage = position;
        // Each case selects the index that is already selected; a position above 6 skips the
        // switch but is still saved.
        switch (position) {
            case 0:
                viewPager.setCurrentItem(0);
                break;
            case 1:
                viewPager.setCurrentItem(1);
                break;
            case 2:
                viewPager.setCurrentItem(2);
                break;
            case 3:
                viewPager.setCurrentItem(3);
                break;
            case 4:
                viewPager.setCurrentItem(4);
                break;
            case 5:
                viewPager.setCurrentItem(5);
                break;
            case 6:
                viewPager.setCurrentItem(6);
                break;
        }
        PreferenceStore.put(this, "key_current_pager", currentPage);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Opens a song list for one library item in detailContainer, tagged DetailFragmentDialog so
     * onBackPressed can find and remove it. The arguments carry the caller's type, id, folder
     * path, name and bottom-bar flag. The ad strip is hidden once the commit is accepted and shown
     * again on dismissal. If commit throws, for example after the activity state was saved, the
     * error is printed and null is returned instead of the fragment.
     */
    @Override
    public Fragment showDetailFragment(String musicType,long playId, String folderPath, String libraryName, boolean isShowPlayBottom) {

            LibrarySongsFragment musicDetailDialog = new LibrarySongsFragment();
            FragmentTransaction libraryTransaction = getSupportFragmentManager().beginTransaction();
            libraryTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            libraryTransaction.setCustomAnimations(AttrIds.navHeight,AttrIds.tabIndicator);
            Bundle bundle = new Bundle();
            bundle.putString("musicType", musicType);
            bundle.putLong("libraryPlayId", playId);
            bundle.putString("libraryFolderPath", folderPath);
            bundle.putString("libraryName", libraryName);
            bundle.putBoolean("isShowPlayBottom", isShowPlayBottom);
            musicDetailDialog.setArguments(bundle);
            // The dismiss hook is a Kotlin function type, so the lambda must return Unit.INSTANCE.
            musicDetailDialog.setOnDismiss(() -> {
                ViewAnimator.animateVisibility(adLayout, true);
                return kotlin.Unit.INSTANCE;
            });
            libraryTransaction.add(ViewIds.detailContainer, musicDetailDialog, "DetailFragmentDialog");

        try {
            libraryTransaction.commit();
            ViewAnimator.animateVisibility(adLayout, false);
            return musicDetailDialog;
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onPlaybackStateChanged(PlaybackStateCompat state) {
    }

    @Override
    public void onSessionDestroyed() {
    }

    @Override
    public void onSessionReset() {
    }

    @Override
    public void onMetadataChanged(MediaMetadataCompat metadata) {
    }

    @Override
    public void onCoverChanged(MediaMetadataCompat metadata) {
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Pairs with the disconnect in onStop, so the session link exists only while the activity
        // is started.
        if (musicConnector != null) {
            musicConnector.connect();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The bar is unbound before the connection is dropped, so it holds no controller while the
        // activity is stopped.
        playControlBar.unbindController();
        if (musicConnector != null) {
            musicConnector.disconnect();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is first passed to MusicProvider; only request 104 with result 101 then
        // sets hasMenu on the shared application object.
        MusicProvider.handleActivityResult(this, requestCode, resultCode, data);
        if (resultCode == 101 && requestCode == 104) {
            settings.hasMenu = true;
        }
    }

    /**
     * Opens the ringtone song list when the track-notify broadcast arrives, keeping at most one
     * instance: if a fragment tagged TAG_RINGTONE exists, the call only logs. Otherwise it lists
     * the folder that contains AppInitializer.rootPath, e.g. "/a/b/c" gives "/a/b", in
     * ringtoneContainer. fragmentContainer is hidden once the commit succeeds and shown again on
     * dismissal.
     */
    private void showRingtoneDialog() {
        FragmentTransaction libraryTransaction = getSupportFragmentManager().beginTransaction();
        LibrarySongsFragment musicDetailDialog =
                (LibrarySongsFragment) getSupportFragmentManager().findFragmentByTag("TAG_RINGTONE");
        if (musicDetailDialog == null) {
            AppLog.debug("detailFragmentDialog is null");
            libraryTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            libraryTransaction.setCustomAnimations(AttrIds.navHeight,AttrIds.tabIndicator);
            Bundle bundle = new Bundle();
            bundle.putString("musicType", "folder_music");
            bundle.putLong("libraryPlayId", 1);
            // A rootPath with no "/" makes lastIndexOf return -1, and substring then throws
            // StringIndexOutOfBoundsException.
            bundle.putString("libraryFolderPath", AppInitializer.rootPath.substring(0, AppInitializer.rootPath.lastIndexOf("/")));
            bundle.putString("libraryName", getResources().getString(StringIds.ringtoneFolderName));
            bundle.putBoolean("isShowPlayBottom", false);
            bundle.putInt("isExemptFiltering", 1);
            musicDetailDialog = new LibrarySongsFragment();
            musicDetailDialog.setArguments(bundle);
            musicDetailDialog.setOnDismiss(() -> {
                ViewAnimator.animateVisibility(fragmentContainer, true);
                return kotlin.Unit.INSTANCE;
            });
            // No fragment is added while the activity is finishing or already destroyed, and a
            // failing commit is printed rather than rethrown.
            if (!isFinishing() && !isDestroyed()) {
                libraryTransaction.add(ViewIds.ringtoneContainer, musicDetailDialog,
                        "TAG_RINGTONE");
                try {
                    libraryTransaction.commit();
                    ViewAnimator.animateVisibility(fragmentContainer, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            AppLog.debug("detailFragmentDialog is not null");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both gift items start hidden and onPrepareOptionsMenu then decides on actionGift;
        // search, visible, open-tab and open-page are shown, and actionHidden is hidden.
        getMenuInflater().inflate(MenuIds.libraryMenu, menu);
        menu.findItem(ViewIds.actionGift).setVisible(false);
        menu.findItem(ViewIds.actionSettingGift).setVisible(false);
        menu.findItem(ViewIds.actionSearch).setVisible(true);
        menu.findItem(ViewIds.actionVisible).setVisible(true);
        menu.findItem(ViewIds.actionHidden).setVisible(false);
        menu.findItem(ViewIds.actionOpenTab).setVisible(true);
        menu.findItem(ViewIds.actionOpenPage).setVisible(true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem giftItem = menu.findItem(ViewIds.actionGift);
        // The gift item is shown only when the app feed has loaded apps.
        // Its action view may be null, and then binding is skipped.
        if (!FeedLoader.getAppList().isEmpty()) {
            giftItem.setVisible(true);
            giftSwitchView = (GiftSwitchView) giftItem.getActionView();
            if (giftSwitchView != null) {
                FeedLoader.bindGiftMenu(this, giftItem, giftSwitchView);
            }
        } else {
            giftItem.setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up arrow goes through onBackPressed, so an open ringtone or detail fragment is
        // closed before the screen is left.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == ViewIds.actionSearch) {
            // Search opens as a dialog fragment with empty arguments, tagged SearchFragmentDialog.
            SearchDialog searchDialog = new SearchDialog();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            Bundle bundle = new Bundle();
            searchDialog.setArguments(bundle);
            searchDialog.show(fragmentTransaction, "SearchFragmentDialog");
        } else if (id == ViewIds.actionBroadcastPage) {
            broadcastPageChange();
        } else if (id == ViewIds.actionRecordViews) {
            recordPageViewsAndBroadcast();
        } else if (id == ViewIds.actionHidden) {
            // No action for this item
        } else if (id == ViewIds.actionOpenTab) {

            // Opens the activity class the application supplies, at tab 1; the custom enter
            // animation is applied only in landscape, and otherwise the default transition runs.
            Intent intent = IntentHelper.newIntent(this, MusicApplication.getInstance().getActivityClass());
            intent.putExtra("tab_position", 1);
            startActivity(intent);
            if (ScreenUtils.isLandscape(this)) {
                overridePendingTransition(AttrIds.sheetPeek, 0);
            }
        } else if (id == ViewIds.actionOpenPage) {
            Intent intent=null;
            // Nothing is started when the application instance is missing.
            if (MusicApplication.getInstance() != null) {
              intent = IntentHelper.newIntent(this, MusicApplication.getInstance().getReceiverClass());
         startActivity(intent);
        overridePendingTransition(AttrIds.chipSpacing, AttrIds.cardBackground);
        }


        }
        // Every item except Up falls through to the superclass, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Writes 1001 under the view key of the current page, e.g. currentPage 2 sets
     * key_views_artist, then sends the playlist intent action with no target package. A
     * currentPage outside 0 to 6 writes nothing but still broadcasts.
     */
    private void broadcastPageChange() {
        switch (currentPage) {
            case 0:
                PreferenceStore.put(this, "key_views_recently", 1001);
                break;
            case 1:
                PreferenceStore.put(this, "key_views_track", 1001);
                break;
            case 2:
                PreferenceStore.put(this, "key_views_artist", 1001);
                break;
            case 3:
                PreferenceStore.put(this, "key_views_album", 1001);
                break;
            case 4:
                PreferenceStore.put(this, "key_views_gener", 1001);
                break;
            case 5:
                PreferenceStore.put(this, "key_views_folder", 1001);
                break;
            case 6:
                PreferenceStore.put(this, "key_views_playlist", 1001);
                break;
        }
        Intent intent = IntentHelper.newActionIntent(this, PlaylistActions.of(MusicApplication.getInstance()).getIntentAction());
        sendBroadcast(intent);

    }

    /**
     * Works like broadcastPageChange but stores 1002, e.g. currentPage 5 sets key_views_folder,
     * and limits the broadcast to this app's own package through setPackage.
     */
    private void recordPageViewsAndBroadcast() {
        switch (currentPage) {
            case 0:
                PreferenceStore.put(this, "key_views_recently", 1002);
                break;
            case 1:
                PreferenceStore.put(this, "key_views_track", 1002);
                break;
            case 2:
                PreferenceStore.put(this, "key_views_artist", 1002);
                break;
            case 3:
                PreferenceStore.put(this, "key_views_album", 1002);
                break;
            case 4:
                PreferenceStore.put(this, "key_views_gener", 1002);
                break;
            case 5:
                PreferenceStore.put(this, "key_views_folder", 1002);
                break;
            case 6:
                PreferenceStore.put(this, "key_views_playlist", 1002);
                break;
        }
        Intent intent = IntentHelper.newActionIntent(this, PlaylistActions.of(MusicApplication.getInstance()).getIntentAction());
        intent.setPackage(MusicApplication.getInstance().getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Listens for the refresh action, the play-state action, and the track-notify action built by
     * appending action_track_current_item_notify to the package name.
     */
    private void registerPlaybackReceiver() {
        playbackReceiver = new PlaybackReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(PlaylistActions.of(MusicApplication.getInstance()).getRefreshAction());
        filter.addAction(PlaylistActions.of(MusicApplication.getInstance()).getPlayStateAction());
        filter.addAction(getPackageName() + "action_track_current_item_notify");
        // On API 33 and later the overload that takes a flag is used, with RECEIVER_EXPORTED so
        // broadcasts from other apps can reach the receiver; older versions use the two-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(playbackReceiver, filter, RECEIVER_EXPORTED);
        } else {
            registerReceiver(playbackReceiver, filter);
        }
    }

    /**
     * The isFinishing guard stops a second call, from Back or from the refresh broadcast, from
     * finishing and applying the exit animation twice.
     */
    private void finishWithAnimation() {
        if (!isFinishing()){
            finish();
            overridePendingTransition(AttrIds.cardBackground, AttrIds.cardElevation);
        }

    }

    /**
     * Back closes one layer at a time: first a visible ringtone fragment, then a visible detail
     * fragment, and only when neither is shown does the activity finish with its exit animation. A
     * fragment that exists but is not visible is ignored, and the superclass handler is never
     * called. A removal after the state is saved throws IllegalStateException, which is logged and
     * leaves the fragment in place.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        LibrarySongsFragment detailFragmentDialog =
                (LibrarySongsFragment) fragmentManager.findFragmentByTag("DetailFragmentDialog");
        LibrarySongsFragment ringtoneFragment =
                (LibrarySongsFragment) fragmentManager.findFragmentByTag("TAG_RINGTONE");
        if (ringtoneFragment != null && ringtoneFragment.isVisible()) {
            FragmentTransaction libraryTransaction = fragmentManager.beginTransaction();
            libraryTransaction.setCustomAnimations(AttrIds.navHeight,AttrIds.tabIndicator);
            try {
                libraryTransaction.remove(ringtoneFragment);
                libraryTransaction.commit();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                AppLog.error(e);
            }
        } else if (detailFragmentDialog != null && detailFragmentDialog.isVisible()) {
            FragmentTransaction libraryTransaction = fragmentManager.beginTransaction();
            libraryTransaction.setCustomAnimations(AttrIds.navHeight,AttrIds.tabIndicator);
            try {
                libraryTransaction.remove(detailFragmentDialog);
                libraryTransaction.commit();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                AppLog.error(e);
            }
        } else {
            finishWithAnimation();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the gift switch bound in onPrepareOptionsMenu and unregisters the receiver from
        // setupPager; an unregister failure is printed instead of ending teardown.
        super.onDestroy();
        if (giftSwitchView != null) {
            giftSwitchView.release();
        }
        if (playbackReceiver != null) {
            try {
                unregisterReceiver(playbackReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Dispatches on the action. Refresh rebuilds the page transformer and then finishes the
     * activity, play state refreshes the marquee from the service's playing flag, and track notify
     * opens the ringtone list.
     */
    private class PlaybackReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            AppLog.info("action=" + action);
            if (PlaylistActions.of(MusicApplication.getInstance()).getRefreshAction().equals(action)) {
                viewPager.setPageTransformer(true, new LibraryPageTransformer(settings.scrollOffset));
                finishWithAnimation();
            } else if (PlaylistActions.of(MusicApplication.getInstance()).getPlayStateAction().equals(action)) {
                if (musicService != null) {
                    AppLog.trace();
                    CrashHandler.refreshMarquee(LibraryActivity.this, marqueeView, musicService.isPlaying());
                }
            } else if (action.equals(getPackageName() + "action_track_current_item_notify")) {
                AppLog.debug("收听到音乐裁剪的广播");
                showRingtoneDialog();
            }
        }
    }


}
