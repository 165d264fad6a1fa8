/*
 * Settings screen that shows the settings fragment over a cover or solid background, with a native
 * ad for unpaid users, a playback marquee and a gift menu item. onCreate sets up the toolbar,
 * inflates a detached gift switch, binds views, fills the content and builds a MediaConnector,
 * which is connected in onStart and disconnected in onStop. Playback state changes drive the
 * marquee, and the other media callbacks do nothing. onPromotionsLoaded invalidates the menu so
 * onPrepareOptionsMenu can show the gift item once the feed has apps, and onDestroy releases the
 * ad container and the switch.
 */
package com.fenvaro.musiclib.activity;

import fragment.SettingsFragment;

import crash.CrashHandler;

import media.MediaConnector;
import media.PlaybackHelper;

import app.music.AdManager;
import util.NativeAdViewFactory;
import app.music.SubscriptionHelper;
import app.music.ScreenUtils;
import app.music.TabletUtils;
import util.ThemeHelper;

import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.fenvaro.marquee.view.MarqueeView;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;

import net.fenvaro.android.xmlparser.FeedLoader;
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView;

import app.player.AttrIds;
import app.player.ColorIds;
import app.player.DrawableIds;
import app.player.MusicApplication;
import app.player.ViewIds;
import app.player.LayoutIds;
import app.player.MenuIds;
import app.player.StringIds;

public class LibrarySettingActivity extends BaseActivity implements MediaConnector.PlaybackCallback, MediaConnector.MetadataCallback {
    private MarqueeView marqueeView;
    private ImageView backgroundImage, blurBottomImage;
    private FrameLayout adContainer;
    private LinearLayout adView;
    private GiftSwitchView giftSwitchView;
    private MediaConnector musicConnector;

    /**
     * With lyricVisible set, the background shows the default cover, plus an alpha-adjusted bottom
     * strip on phones only; otherwise the background is a solid colorTitle. A native ad view is
     * created and filled only for unpaid users and only when the factory returns one.
     */
    private void setupContent() {
        MusicApplication settings = MusicApplication.getInstance();
        if (settings.lyricVisible) {
            backgroundImage.setVisibility(View.VISIBLE);
            settings.loadCoverDefault(this, backgroundImage);
            if (ScreenUtils.isTablet(this)) {
                blurBottomImage.setVisibility(View.GONE);
            } else {
                blurBottomImage.setVisibility(View.VISIBLE);
                settings.applyAlpha(blurBottomImage);
            }
        } else {
            backgroundImage.setBackgroundColor(ContextCompat.getColor(this, ColorIds.colorTitle));
        }
        // Uses the platform fragment manager and replaces whatever the container holds, so
        // repeated calls leave a single settings fragment.
        getFragmentManager().beginTransaction().replace(ViewIds.settingFragmentContainer, new SettingsFragment()).commit();
        if (!SubscriptionHelper.isPaid()) {
            adView = NativeAdViewFactory.INSTANCE.createView(this);
            if (adView != null) {
                adContainer.addView(adView);
                AdManager.showNativeAd(this, adView, true);
            }
        }
    }

    private void bindViews() {
        marqueeView = findViewById(ViewIds.marqueeView);
        adContainer = findViewById(ViewIds.adContainer);
        backgroundImage = findViewById(ViewIds.settingBackground);
        blurBottomImage = findViewById(ViewIds.settingBlurBottom);
    }

    /**
     * Rebuilding the menu runs onPrepareOptionsMenu again, so the gift item appears once the feed
     * list is non-empty; the list argument is ignored and true is always returned.
     */
    public boolean onPromotionsLoaded(ArrayList list) {
        invalidateOptionsMenu();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // The same exit transition as the Up path in onOptionsItemSelected.
        overridePendingTransition(AttrIds.cardBackground, AttrIds.fabSize);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityLibrarySetting);
        Toolbar toolbar = findViewById(ViewIds.settingToolbar);
        AppBarLayout appBarLayout = findViewById(ViewIds.appBarLayout);
        setSupportActionBar(toolbar);


        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getResources().getText(StringIds.settingTitle));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // In landscape the toolbar gets colorLink text and a gear icon, and the status bar is made
        // light unless tablet mode is on.
        if (ScreenUtils.isLandscape(this)) {
            toolbar.setTitleTextColor(ContextCompat.getColor(this, ColorIds.colorLink));
            toolbar.setNavigationIcon(DrawableIds.iconGear);
            ThemeHelper.setLightStatusBar(this, !TabletUtils.isTabletMode(this));
        }

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // Inflated without a parent. The switch is kept only to be handed to FeedLoader.bindGiftMenu in
        // onPrepareOptionsMenu.
        View actionLayoutView = layoutInflater.inflate(LayoutIds.giftSwitchLayout, null);
        giftSwitchView = actionLayoutView.findViewById(ViewIds.giftSwitchView);
        // bindViews must run before setupContent, which uses the background images and the ad
        // container.
        bindViews();
        setupContent();
        musicConnector = new MediaConnector(this, this, this);
    }

    @Override
    public void onPlaybackStateChanged(PlaybackStateCompat state) {
        // The marquee follows each playback state change through PlaybackHelper.isStatePlaying.
        CrashHandler.updateMarquee(this, marqueeView, PlaybackHelper.instance.isStatePlaying(state));
    }

    @Override
    public void onMetadataChanged(MediaMetadataCompat metadata) {

    }

    @Override
    protected void onStart() {
        super.onStart();
        if (musicConnector != null) {
            musicConnector.connect();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (musicConnector != null) {
            musicConnector.disconnect();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.settingMenu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // adView is still null here for paid users or when no ad view could be made; the container
        // is then emptied and dropped.
        AdManager.loadBanner(adView, true);
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer = null;
        }
        if (giftSwitchView != null) {
            giftSwitchView.release();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            overridePendingTransition(AttrIds.cardBackground, AttrIds.fabSize);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The switch handed to bindGiftMenu is the one inflated in onCreate, not the item's own
        // action view.
        MenuItem giftItem = menu.findItem(ViewIds.actionSettingGift);
        if (!FeedLoader.getAppList().isEmpty()) {
            giftItem.setVisible(true);
            FeedLoader.bindGiftMenu(this, giftItem, giftSwitchView);
        } else {
            giftItem.setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Load hooks with no behaviour.
     */
    public void onLoadStart() {

    }

    public void onLoadEnd() {

    }

    @Override
    public void onCoverChanged(MediaMetadataCompat metadata) {

    }

    @Override
    public void onControllerConnected(MediaControllerCompat controller) {

    }

    @Override
    public void onSessionDestroyed() {
    }

    @Override
    public void onSessionReset() {
    }
}
