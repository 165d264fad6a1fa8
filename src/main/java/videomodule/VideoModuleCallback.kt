/*
 * Every member has a body, so an implementation overrides only what the host supports. The callers
 * that reach it through VideoLibrary.getInstance()?.getCallback() skip the call entirely when no
 * library or callback exists, rather than falling back to these defaults.
 */
package videomodule

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import app.entity.Video

/**
 * What the video module asks of the app that hosts it (ads, playback, editing, the music player's
 * queue); the app registers its implementation with library.VideoLibrary.init. Every call has a
 * plain default: no ad, not paid, the ad gate runs its action at once.
 */
interface VideoModuleCallback {
    fun showListBanner(activity: Activity, viewGroup: ViewGroup) {}
    fun showBanner(activity: Activity, viewGroup: ViewGroup) {}
    fun hideBanner(activity: Activity, viewGroup: ViewGroup) {}
    fun playVideo(context: Context, p: Parcelable) {}
    fun playAsAudio(context: Context, p: Parcelable) {}
    /**
     * The flags isAdEnabled, isVip, isFirstLaunch and isCloudMode default to false, and the
     * integer getters default to 0.
     */
    fun isAdEnabled(): Boolean = false
    fun getThemeMode(): Int = 0
    fun isVip(): Boolean = false
    fun getHostType(): Int = 0
    fun isFirstLaunch(): Boolean = false
    fun resumeAd(activity: Activity) {}
    fun onApplicationCreate(application: Application) {}
    /**
     * Returns false by default and does nothing with the application.
     */
    fun initConsent(application: Application, shouldShowUMPGuide: Boolean): Boolean = false
    fun showExitAd(activity: Activity, viewGroup: ViewGroup) {}
    fun showAdView(activity: Activity, viewGroup: ViewGroup, view: View, adListener: () -> Unit) {}
    fun showNativeAd(activity: Activity, viewGroup: ViewGroup) {}
    fun editVideo(activity: Activity, path: String) {}
    /**
     * The default runs showAd at once, so the caller's action proceeds with no ad shown first.
     */
    fun showInterstitialAd(activity: Activity, showAd: () -> Unit) = showAd()
    fun handleIntent(context: Context, intent: Intent): Boolean = false
    /**
     * The default never calls showCloseVipDialog.
     */
    fun showVipDialog(activity: Activity, list: List<*>, showCloseVipDialog: (Boolean) -> Unit) {}
    fun setAllMediaFile(isAllMediaFile: Boolean) {}
    fun openMedia(context: Context, p: Parcelable) {}
    /** optType 0 delete, 1 rename, 2 move to private, 3 moved. */
    fun onVideosChanged(context: Context, optType: Int, operateList: List<*>, videoList: List<*>) {}
    fun onVideoClick(context: Context, video: Video) {}
    fun onOpenSettings(application: Application) {}
    /**
     * The only flag whose default is true.
     */
    fun isSearchEnabled(): Boolean = true
    fun isCloudMode(): Boolean = false
    /**
     * The default hands the same list straight to delete, so every requested video is deleted.
     */
    fun onDeleteVideos(activity: Activity, videos: List<Video>, delete: (List<Video>) -> Unit) = delete(videos)
    fun stopFloatingPlayer(application: Application, release: Boolean) {}
    fun openPrivateVideo(activity: Activity, password: String, lockType: Int) {}
}
