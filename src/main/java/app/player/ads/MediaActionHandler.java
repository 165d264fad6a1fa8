/*
 * Implements the video module's host callbacks for the music app. Banner, native and interstitial
 * requests go to app.music.AdManager. playAsAudio turns a PlaylistPayload of videos into songs
 * that replace the music application's playlist. onVideosChanged keeps that playlist in step when
 * videos are removed or renamed, and acts only while the current song has type 7. Both playlist
 * paths announce their changes by broadcasting PlaylistActions intents built with IntentHelper,
 * and calls with no host logic delegate to VideoModuleCallback.DefaultImpls.
 */
package app.player.ads;

import consent.ConsentManager;

import promotion.AppPromotion;

import model.Song;

import kotlin.jvm.internal.Intrinsics;

import app.ids.DrawableIds;
import app.ids.IntegerIds;
import app.image.MusicProvider;
import app.music.AdManager;
import app.music.IntentHelper;
import app.music.PlaylistActions;
import app.player.MusicApplication;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.fenvaro.musiclib.service.MusicService;
import com.fenvaro.videoplayer.VideoPlayerActivity;

import app.entity.Video;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import payload.PlaylistPayload;

import videomodule.VideoModuleCallback;

/**
 * Video module host: ad calls go to AdManager, playback goes to the music player, and most other
 * calls keep the interface defaults.
 */
public class MediaActionHandler implements VideoModuleCallback {
    @Override
    public void showListBanner(Activity activity, ViewGroup viewGroup) {
        // A null argument throws at once, before any ad call is made; the same checks guard the
        // other ad methods.
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(viewGroup, "viewGroup");
        // In Kotlin's $default convention, mask 4 marks the third parameter as defaulted, so the
        // false passed here is ignored and AdManager's own default for it applies.
        AdManager.showNativeAd$default(activity, viewGroup, false, 4, null);
    }

    @Override
    public void showBanner(Activity activity, ViewGroup viewGroup) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(viewGroup, "viewGroup");
        // Same call as showListBanner: the banner slot gets a native ad, with the third argument
        // left to its default by mask 4.
        AdManager.showNativeAd$default(activity, viewGroup, false, 4, null);
    }

    @Override
    public void playVideo(Context context, Parcelable parcelable) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(parcelable, "p");
        // Any other Parcelable type is ignored without error; only a PlaylistPayload starts
        // VideoPlayerActivity.
        if (parcelable instanceof PlaylistPayload) {
            VideoPlayerActivity.Companion.start(context, (PlaylistPayload)parcelable);
        }
    }

    // Converts the videos to songs and plays them through the music player.
    @Override
    public void playAsAudio(Context context, Parcelable parcelable) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(parcelable, "p");
        // Input that is not a PlaylistPayload is ignored, leaving the current playlist and index
        // untouched.
        if (parcelable instanceof PlaylistPayload) {
            PlaylistPayload bundle = (PlaylistPayload)parcelable;
            List<Video> videoList = bundle.getVideos();
            // Exactly one song is built per video, in payload order, so bundle.getPosition() still
            // points at the same item once this list replaces the playlist.
            List<Song> songList = new ArrayList<>();
            Iterator videoIterator = videoList.iterator();

            while(videoIterator.hasNext()) {
                Video video = (Video)videoIterator.next();
                Song song = new Song();
                song.setId(video.getId());
                song.setTitle(video.getTitle());
                song.setPath(video.getPath());
                // The long duration is narrowed to int, so values above Integer.MAX_VALUE wrap
                // around.
                song.setDuration((int)video.getDuration());
                song.setSize(video.getSize());
                // A null or empty URI string leaves the song's uri unset instead of parsing an
                // empty Uri.
                if (!TextUtils.isEmpty(video.getUri())) {
                    Uri uri = Uri.parse(video.getUri());
                    Intrinsics.checkNotNullExpressionValue(uri, "parse(...)");
                    song.setUri(uri);
                }

                // A play record is saved for every video, passing 0 and the video's last position,
                // before the playlist is swapped.
                MusicProvider.savePlayRecord(context, video.getId(), 0, video.getLastPosition());
                // Every converted song gets media type 7; onVideosChanged later returns early
                // unless the current song's type is 7.
                song.setMediaType(7);
                songList.add(song);
            }

            MusicApplication.getInstance().setPlayMode(1);
            MusicService service;
            // The payload's continue-play flag is applied only if the service instance already
            // exists; otherwise it is dropped.
            if ((service = MusicService.getInstance()) != null) {
                service.setContinuePlay(bundle.getContinuePlay());
            }

            // The index is set after the new list is in place; position 2, for example, makes the
            // third converted video current.
            MusicApplication.getInstance().replacePlaylist(songList);
            MusicApplication.getInstance().currentIndex = bundle.getPosition();
            IntentHelper.Companion companion = IntentHelper.Companion;
            PlaylistActions actions = PlaylistActions.of(MusicApplication.getInstance());
            // Only an update-music-info broadcast is sent; this method itself calls no play
            // method.
            Intent intent = companion.newActionIntent(context, actions.getUpdateMusicInfoAction());
            context.sendBroadcast(intent);
        }
    }

    @Override
    public boolean isAdEnabled() {
        return VideoModuleCallback.DefaultImpls.isAdEnabled(this);
    }

    @Override
    public int getThemeMode() {
        return VideoModuleCallback.DefaultImpls.getThemeMode(this);
    }

    @Override
    public boolean isVip() {
        return VideoModuleCallback.DefaultImpls.isVip(this);
    }

    @Override
    public int getHostType() {
        // A fixed host type is reported to the video module, while the neighbouring getters defer
        // to DefaultImpls.
        return 1;
    }

    @Override
    public boolean isFirstLaunch() {
        return VideoModuleCallback.DefaultImpls.isFirstLaunch(this);
    }

    @Override
    public void resumeAd(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        AdManager.resumeAd(activity);
    }

    @Override
    public void onApplicationCreate(Application application) {
        Intrinsics.checkNotNullParameter(application, "application");
        // The consent manager is initialised before the interface's default onApplicationCreate
        // runs.
        ConsentManager.Companion.getInstance(application).init();
        VideoModuleCallback.DefaultImpls.onApplicationCreate(this, application);
    }

    @Override
    public boolean initConsent(Application application, boolean shouldShowUMPGuide) {
        Intrinsics.checkNotNullParameter(application, "application");
        // The UMP guide flag is stored on the consent manager first; the returned value comes
        // solely from the interface default.
        ConsentManager.Companion.getInstance(application).setShouldShowUMPGuide(shouldShowUMPGuide);
        return VideoModuleCallback.DefaultImpls.initConsent(this, application, shouldShowUMPGuide);
    }

    @Override
    public void showExitAd(Activity activity, ViewGroup viewGroup) {
        VideoModuleCallback.DefaultImpls.showExitAd(this, activity, viewGroup);
    }

    @Override
    public void showAdView(Activity activity, ViewGroup viewGroup, View view, Function0 adListener) {
        VideoModuleCallback.DefaultImpls.showAdView(this, activity, viewGroup, view, adListener);
    }

    @Override
    public void showNativeAd(Activity activity, ViewGroup viewGroup) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(viewGroup, "viewGroup");
        // Unlike showBanner, the third argument is passed explicitly as true instead of being
        // defaulted.
        AdManager.showNativeAd(activity, viewGroup, true);
    }

    @Override
    public void editVideo(Activity activity, String videoPath) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(videoPath, "path");
        // Source tag reported to the video editor, chosen by the host app's package
        String source;
        String packageName = activity.getPackageName();
        // A null package name falls back to the plain tag here, because switching on a null String
        // would throw NullPointerException.
        if (packageName == null) {
            source = "MusicPlayer";
        } else {
            switch (packageName) {
                case "musicplayer.eq.mp3player" -> source = "MusicPlayer9";
                case "audioplayer.musicplayer.bassboost" -> source = "MusicPlayer11";
                case "musicplayer.audio" -> source = "MusicPlayer12";
                default -> source = "MusicPlayer";
            }
        }

        // The intent carries an action and extras but no component; openOrDownload receives it
        // with the editor's package name, the source tag and the icon, title and summary resource
        // ids.
        Intent videoEditIntent = new Intent();
        videoEditIntent.setAction("com.fenvaro.videoeditor.action.MOVIE_EDIT");
        videoEditIntent.putExtra("videoPath", videoPath);
        videoEditIntent.putExtra("isNeedTransCode", true);
        AppPromotion.openOrDownload(activity, videoEditIntent, "videoeditor.effect.videomaker", source, DrawableIds.videoEditorIcon, IntegerIds.videoEditorTitle, IntegerIds.videoEditorSummary);
    }

    @Override
    public void showInterstitialAd(Activity activity, Function0 showAd) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(showAd, "showAd");
        // showAd is always invoked, synchronously, as soon as resumeAd returns.
        AdManager.resumeAd(activity);
        showAd.invoke();
    }

    @Override
    public boolean handleIntent(Context context, Intent intent) {
        return VideoModuleCallback.DefaultImpls.handleIntent(this, context, intent);
    }

    @Override
    public void showVipDialog(Activity activity, List list, Function1 showCloseVipDialog) {
        VideoModuleCallback.DefaultImpls.showVipDialog(this, activity, list, showCloseVipDialog);
    }

    @Override
    public void setAllMediaFile(boolean isAllMediaFile) {
        VideoModuleCallback.DefaultImpls.setAllMediaFile(this, isAllMediaFile);
    }

    @Override
    public void openMedia(Context context, Parcelable parcelable) {
        VideoModuleCallback.DefaultImpls.openMedia(this, context, parcelable);
    }

    // Keeps the music playlist in step with changed videos: 0 and 2 remove them, 1 updates their titles.
    @Override
    public void onVideosChanged(Context context, int optType, List operateList, List videoList) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(operateList, "operateList");
        Intrinsics.checkNotNullParameter(videoList, "videoList");
        Song currentSong;
        List playList;
        // Returns early unless a song is current and its type is 7. Later edits go to the list
        // object getPlaylist() returns, which removals then hand back through setShuffledPlaylist.
        if ((currentSong = MusicApplication.getInstance().getCurrentSong()) != null && currentSong.getType() == 7) {
            playList = MusicApplication.getInstance().getPlaylist();
            Intrinsics.checkNotNullExpressionValue(playList, "getPlaylist(...)");
        } else {
            return;
        }

        IntentHelper.Companion intentHelper;
        PlaylistActions actions;
        boolean updateCurrentSong;
        Iterator iterator;
        Object obj;
        label111:
        switch (optType) {
            // Types 0 and 2 both remove videos. The inner loops exit only through the break to
            // label111 after the broadcasts, so this case never falls into case 1.
            case 0:
            case 2:
                updateCurrentSong = false;
                iterator = operateList.iterator();

                while(true) {
                    while(true) {
                        if (iterator.hasNext()) {
                            obj = iterator.next();
                            // Entries that are not Video are skipped without affecting the index
                            // or the broadcasts.
                            if (!(obj instanceof Video)) {
                                continue;
                            }

                            long currentId = currentSong.getId();
                            if (currentId == ((Video)obj).getId()) {
                                // Removing the current song is remembered, so the broadcast after
                                // the loop becomes update-music-info instead of update-playlist.
                                updateCurrentSong = true;
                            }

                            // The index is re-read for each video, so every removal starts from
                            // the index the previous video left behind.
                            int currentIndex = MusicApplication.getInstance().currentIndex;

                            for(int index = 0; index < playList.size(); ++index) {
                                long songId = ((Song)playList.get(index)).getId();
                                if (songId == ((Video)obj).getId()) {
                                    // Each removed entry before the current one shifts it down by
                                    // one. Example: ids [A,B,C,D] with index 2 (C); removing B
                                    // makes it 1, still C. Removing C itself keeps 2, which now
                                    // holds D.
                                    if (currentIndex > index) {
                                        --currentIndex;
                                    }

                                    playList.remove(index);
                                    // Stepping back re-checks the element that slid into this
                                    // slot, so every entry with this id is removed, including
                                    // adjacent duplicates.
                                    --index;
                                }
                            }

                            // The trimmed list is stored as the shuffled playlist, and the
                            // adjusted index is copied into both the application and the service's
                            // mLastPosition.
                            MusicApplication.getInstance().setShuffledPlaylist(playList);
                            MusicApplication.getInstance().currentIndex = currentIndex;
                            if (MusicService.getInstance() != null) {
                                MusicService.getInstance().mLastPosition = currentIndex;
                            }
                            continue;
                        }

                        // Once every video is handled, one of two actions is sent:
                        // update-music-info if the current song was removed, otherwise
                        // update-playlist. A refresh action follows in either case.
                        if (updateCurrentSong) {
                            intentHelper = IntentHelper.Companion;
                            actions = PlaylistActions.of(MusicApplication.getInstance());
                            context.sendBroadcast(intentHelper.newActionIntent(context, actions.getUpdateMusicInfoAction()));
                        } else {
                            intentHelper = IntentHelper.Companion;
                            actions = PlaylistActions.of(MusicApplication.getInstance());
                            context.sendBroadcast(intentHelper.newActionIntent(context, actions.getUpdatePlaylistAction()));
                        }

                        intentHelper = IntentHelper.Companion;
                        actions = PlaylistActions.of(MusicApplication.getInstance());
                        context.sendBroadcast(intentHelper.newActionIntent(context, actions.getRefreshAction()));
                        break label111;
                    }
                }
            // For renames, every playlist song whose id matches a changed Video takes that video's
            // title; order and index are untouched.
            case 1:
                iterator = operateList.iterator();

                while(iterator.hasNext()) {
                    obj = iterator.next();
                    if (obj instanceof Video) {
                        for (Iterator songIterator = playList.iterator(); songIterator.hasNext();) {
                            Song song = (Song) songIterator.next();
                            if (song.getId() == ((Video) obj).getId()) {
                                song.setTitle(((Video) obj).getTitle());
                            }
                        }
                    }
                }

                // Four broadcasts follow in fixed order: music info, refresh, playlist update,
                // library changed. Case 1 then falls into the empty default, and any other optType
                // does nothing after the type-7 check.
                intentHelper = IntentHelper.Companion;
                actions = PlaylistActions.of(MusicApplication.getInstance());
                context.sendBroadcast(intentHelper.newActionIntent(context, actions.getUpdateMusicInfoAction()));
                intentHelper = IntentHelper.Companion;
                actions = PlaylistActions.of(MusicApplication.getInstance());
                context.sendBroadcast(intentHelper.newActionIntent(context, actions.getRefreshAction()));
                intentHelper = IntentHelper.Companion;
                actions = PlaylistActions.of(MusicApplication.getInstance());
                context.sendBroadcast(intentHelper.newActionIntent(context, actions.getUpdatePlaylistAction()));
                intentHelper = IntentHelper.Companion;
                actions = PlaylistActions.of(MusicApplication.getInstance());
                context.sendBroadcast(intentHelper.newActionIntent(context, actions.getLibraryChangedAction()));
            default:
        }

    }

    @Override
    public void hideBanner(Activity activity, ViewGroup viewGroup) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(viewGroup, "viewGroup");
        // Hiding reuses loadBanner with mask 2, which marks its second parameter as defaulted, so
        // the false passed here is ignored in favour of AdManager's default.
        AdManager.loadBanner$default(viewGroup, false, 2, null);
    }

}
