/*
 * Keeps process-wide player state: a static instance assigned in onCreate, theme and cover
 * settings, the play queue and the library. The queue is playlist, with currentIndex pointing into
 * it and shuffledPlaylist holding the same songs in shuffle order; replacePlaylist, addSongs and
 * checkMusicList rebuild that mirror from playlist and then call shuffleIfNeeded, which reorders
 * it only in play mode 4. The library is musicList, reached only through the inner MusicQueue,
 * which in cover-shuffle mode also records a cover index per song id. initLibraries reads the
 * static instance, so it belongs after onCreate.
 */
package app.player;

import app.player.ads.MediaActionHandler;
import library.VideoLibrary;

import app.music.AppInitializer;
import app.music.NetworkUtil;
import app.music.ScreenUtils;
import app.music.TabletUtils;
import model.Song;
import app.ads.AdManager;
import app.crash.CrashHandler;
import app.image.ImageConfig;
import app.image.ImageLoader;
import app.image.MusicProvider;
import logging.AppLog;
import prefs.PreferenceStore;
import lyricwindow.SettingsObserver;
import widget.WidgetRegistry;
import app.player.ads.AdPlacementHandler;
import app.player.ads.BannerAdHandler;
import app.player.ads.MusicAppDelegate;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.fenvaro.marquee.MarqueeOnePixelActivity;
import com.fenvaro.musiceffect.utils.EffectManager;
import com.fenvaro.musiceffect.utils.SoundEffectLibrary;
import com.fenvaro.musiclib.activity.ForegroundPixelActivity;
import com.fenvaro.musiclib.activity.LockScreenActivity;
import com.fenvaro.musiclib.service.MusicService;
import com.fenvaro.musiclib.utils.OutAdsInterface.MusicWidgetAdLoader;
import com.fenvaro.musiclib.utils.OutAdsInterface.SoundEffectAdLoader;
import com.fenvaro.musiclib.widget.lib.WidgetApp;
import com.fenvaro.musicwidget.activity.WidgetOnePixelActivity;
import com.fenvaro.musicwidget.utils.MusicWidgetLibrary;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fenvaro.android.xmlparser.application.AbstractApplication;

public abstract class MusicApplication extends AbstractApplication {
   public static String lyricDir;
   public static float alphaRatio = 0.85F;
   private int accentColor;
   /**
    * Index into playlist; getCurrentSong resets it to 0 when it is out of range, and
    * checkMusicList sets it to 0 after a refill.
    */
   public int currentIndex;
   /**
    * Starts at 0; setPlayMode keeps it in 1 to 4 once it is moved past 4, and only 1 and 4 change
    * shuffledPlaylist.
    */
   public int playMode;
   public List tempList;
   public int defaultCover;
   public int altCover;
   /**
    * Also used by applyAlpha as an image alpha out of 255, not only as a radius.
    */
   public int blurRadius;
   private int lyricSize;
   private int iconColor;
   private int skinColor;
   private int panelColor;
   private int customColorRes;
   private int textColor;
   private int barColor;
   private int buttonColor;
   private int progressColor;
   private int lineColor;
   private int dividerColor;
   private int customColor;
   public boolean enabled;
   public static String lyricPath = "";
   private int iconRes;
   private int titleRes;
   public boolean shuffleEnabled;
   private int normalColor;
   private int selectedColor;
   public int volumeLevel;
   public int gravity;
   public int coverSize;
   public boolean autoPlayEnabled;
   public boolean lyricVisible;
   public int scrollOffset;
   private int bgAlpha;
   public int lyricRadius;
   public int pageSize;
   public boolean hasMenu;
   /** The library pager's page effect (LibraryPageTransformer): 0 a plain slide. */
   public int pageTransformerType;
   public boolean hasHeadset;
   /**
    * Null until onCreate runs, so getInstance returns null earlier in startup.
    */
   private static MusicApplication instance = null;
   private final String logTag;
   /**
    * The library; outside the constructor only MusicQueue reads or changes it.
    */
   private final List musicList;
   public List<Song> playlist;
   /**
    * Same songs as playlist; only this list is ever reordered by shuffleIfNeeded.
    */
   public List<Song> shuffledPlaylist;
   public final MusicQueue musicQueue;
   /**
    * playedIds and playedIndices are parallel: the song id at one position goes with the cover
    * index at the same position, and only MusicQueue.refreshMusicList appends to them.
    */
   public final List playedIds;
   public final List playedIndices;
   /**
    * Created on the first refresh in cover-shuffle mode and kept afterwards; its size is the
    * modulus for cover indexes.
    */
   private ArrayList shuffleIndexes;
   private boolean repeatEnabled;
   private boolean initialized;
   private int defaultStyle = DrawableIds.iconKeep;

   /**
    * normalColor and selectedColor start as the resource id ColorIds.colorSurface, not a resolved
    * color, and -1 in customColor and customColorRes means unset to getThemeColor.
    */
   public MusicApplication() {
      this.normalColor = this.selectedColor = ColorIds.colorSurface;
      this.customColor = -1;
      this.customColorRes = -1;
      this.iconRes = ColorIds.colorPrimary;
      this.titleRes = DrawableIds.iconFolder;
      this.shuffleEnabled = false;
      this.repeatEnabled = false;
      this.musicList = new ArrayList();
      this.playlist = new ArrayList();
      this.shuffledPlaylist = new ArrayList();
      this.musicQueue = new MusicApplication.MusicQueue();
      this.playedIds = new ArrayList();
      this.playedIndices = new ArrayList();
      this.shuffleIndexes = null;
      this.pageSize = 20;
      this.blurRadius = 100;
      this.gravity = this.volumeLevel = 0;
      this.coverSize = 200;
      this.autoPlayEnabled = false;
      this.lyricVisible = false;
      this.scrollOffset = 0;
      this.lyricRadius = 110;
      this.hasMenu = false;
      this.hasHeadset = false;
      this.enabled = true;
      this.logTag = "CooApplication";
      this.initialized = true;
   }

   /** The songs of the now-playing pages: the play queue. */
   public List<Song> getBottomLists() {
      return this.playlist;
   }

   /** Where an emptied queue is filled again from: the library. */
   public MusicQueue getListSource() {
      return this.musicQueue;
   }

   public static synchronized MusicApplication getInstance() {
      return instance;
   }

   public abstract Class getActivityClass();

   public abstract Class getReceiverClass();

   public abstract Class getServiceClass();

   public abstract Class getWidgetClass();

   public abstract boolean isPlayerReady();

   /**
    * Registers providers, ad loaders and handlers with the libraries, then records headset state,
    * prepares the lyric folder and installs memory callbacks. checkHeadset is given the static
    * instance; if onCreate has not yet set it, the call inside checkHeadset throws, its catch
    * handles it and hasHeadset becomes false.
    */
   protected void initLibraries() {
      MusicProvider.init(this);
      MusicProvider.setDebug(false);
      MusicProvider.setDelegate(new MusicAppDelegate());
      WidgetRegistry.register(new WidgetApp());
      MusicWidgetLibrary.init(MusicWidgetAdLoader.class.getName());
      SoundEffectLibrary.init(SoundEffectAdLoader.class.getName());
      app.music.AdManager.setAdLoader(new app.music.AdMobAdLoader());
      AdManager.registerHandler(new AdPlacementHandler());
      ImageConfig.INSTANCE.register(new BannerAdHandler());
      VideoLibrary.init(this, new MediaActionHandler());
      this.hasHeadset = this.checkHeadset(instance);
      AppInitializer.init(this);
      // The trailing separator lets callers append a file name directly; the folder is created
      // below when it does not exist.
      lyricDir = this.getExternalFilesDir("lyric") + File.separator;
      File lyricFolder = new File(lyricDir);
      if (!lyricFolder.exists()) {
         lyricFolder.mkdirs();
      }

      // Frees Glide's memory cache under pressure: fully on low memory or when the UI is hidden,
      // and by level through trimMemory on every trim call.
      this.registerComponentCallbacks(new ComponentCallbacks2() {
         @Override
         public void onConfigurationChanged(Configuration configuration) {
         }

         @Override
         public void onLowMemory() {
            Glide.get(MusicApplication.this.getApplicationContext()).clearMemory();
         }

         @Override
         public void onTrimMemory(int level) {
            // 20 is TRIM_MEMORY_UI_HIDDEN
            if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
               Glide.get(MusicApplication.this.getApplicationContext()).clearMemory();
            }

            Glide.get(MusicApplication.this.getApplicationContext()).trimMemory(level);
         }
      });
   }

   /**
    * Returns true at the first output device of a wired or Bluetooth headset type; a missing
    * AudioManager, no matching device or any exception gives false.
    */
   private boolean checkHeadset(Context context) {
      try {
         AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
         if (audioManager == null) {
            return false;
         }

         // output devices: wired headset (3), wired headphones (4), Bluetooth SCO (7), Bluetooth A2DP (8)
         AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);

         for(int index = 0; index < devices.length; ++index) {
            AudioDeviceInfo device = devices[index];
            if (device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET
                  || device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                  || device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
                  || device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
               return true;
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      return false;
   }

   @Override
   public void onCreate() {
      super.onCreate();
      // Assigned right after super.onCreate so getInstance, initLibraries and the observer below
      // see this object.
      instance = this;
      // The two branches differ only in the third flag, which follows cover-shuffle mode at
      // startup.
      if (ScreenUtils.isCoverShuffleMode(this)) {
         EffectManager.getInstance().init(this, true, true);
      } else {
         EffectManager.getInstance().init(this, true, false);
      }

      CrashHandler.install(this);
      // Each boolean the observer reports is passed on to toggleDesktopLyric.
      SettingsObserver.register(this, (v) -> {
         toggleDesktopLyric(v);
      });
   }

   @Override
   public List getExcludedActivities() {
      // Copying into a new ArrayList leaves the parent's list unchanged by the additions.
      ArrayList activities = new ArrayList(super.getExcludedActivities());
      activities.add(LockScreenActivity.class);
      activities.add(MarqueeOnePixelActivity.class);
      activities.add(WidgetOnePixelActivity.class);
      // ForegroundPixelActivity is excluded only on Android 12 (API 31) and later.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
         activities.add(ForegroundPixelActivity.class);
      }

      return activities;
   }

   @Override
   public boolean isReady() {
      return this.isPlayerReady();
   }

   @Override
   public int getMode() {
      return 0;
   }

   @Override
   public boolean isSupported() {
      return true;
   }

   private static void toggleDesktopLyric(boolean show) {
      // With no running MusicService the change is dropped here and nothing is shown or removed.
      if (MusicService.getInstance() != null) {
         if (show) {
            MusicService.getInstance().createDesktopLyric();
         } else {
            MusicService.getInstance().removeDesktopLyric();
         }
      }

   }

   /**
    * Checks in order: customColor as a raw color value, then customColorRes resolved through the
    * given context or this application when it is null, then the platform darker_gray. Because -1
    * marks unset, a customColor of -1, opaque white in ARGB, is never returned.
    */
   public int getThemeColor(Context context) {
      if (this.customColor != -1) {
         return this.customColor;
      } else {
         Context target = context == null ? this : context;
         if (this.customColorRes != -1) {
            return ContextCompat.getColor(target, this.customColorRes);
         } else {
            target = context == null ? this : context;
            return ContextCompat.getColor(target, android.R.color.darker_gray);
         }
      }
   }

   public int getPanelColor() {
      return this.panelColor;
   }

   public int getSkinColor() {
      return this.skinColor;
   }

   public int getTextColor() {
      return this.textColor;
   }

   public int getBarColor() {
      return this.barColor;
   }

   public int getDividerColor() {
      return this.dividerColor;
   }

   public int getSelectedColor() {
      return this.selectedColor;
   }

   public int getNormalColor() {
      return this.normalColor;
   }

   public int getProgressColor() {
      return this.progressColor;
   }

   /**
    * Gives the same drawable id on every call, whatever the play state.
    */
   public int getPlayPauseIcon() {
      return DrawableIds.iconPause;
   }

   public int getLineColor() {
      return this.lineColor;
   }

   public int getLyricSize() {
      return this.lyricSize;
   }

   public int getIconRes() {
      return this.iconRes;
   }

   public int getAccentColor() {
      return this.accentColor;
   }

   public int getTitleRes() {
      return this.titleRes;
   }

   public void setPanelColor(int panelColor) {
      this.panelColor = panelColor;
   }

   public void setSkinColor(int skinColor) {
      this.skinColor = skinColor;
   }

   public void setDefaultStyle(int defaultStyle) {
      this.defaultStyle = defaultStyle;
   }

   public void setTextColor(int textColor) {
      this.textColor = textColor;
   }

   public void setSelectedColor(int selectedColor) {
      this.selectedColor = selectedColor;
   }

   public void setNormalColor(int normalColor) {
      this.normalColor = normalColor;
   }

   public void setProgressColor(int progressColor) {
      this.progressColor = progressColor;
   }

   public void setLineColor(int lineColor) {
      this.lineColor = lineColor;
   }

   public void setLyricSize(int lyricSize) {
      this.lyricSize = lyricSize;
   }

   public void setIconRes(int iconRes) {
      this.iconRes = iconRes;
   }

   public void setAccentColor(int accentColor) {
      this.accentColor = accentColor;
   }

   public void setTitleRes(int titleRes) {
      this.titleRes = titleRes;
   }

   public void setLyricPath(String path) {
      lyricPath = path;
   }

   public void setBlurRadius(int blurRadius) {
      this.blurRadius = blurRadius;
   }

   public void setIconColor(int iconColor) {
      this.iconColor = iconColor;
   }

   public void setBgAlpha(int bgAlpha) {
      this.bgAlpha = bgAlpha;
   }

   public void setDividerColor(int dividerColor) {
      this.dividerColor = dividerColor;
   }

   public void setCustomColorRes(int customColorRes) {
      this.customColorRes = customColorRes;
   }

   public void setButtonColor(int buttonColor) {
      this.buttonColor = buttonColor;
   }

   /**
    * In skin mode ImageLoader handles the views; otherwise blurRadius goes to
    * ImageView.setAlpha(int), so the default 100 makes each image about 39 percent opaque (100 of
    * 255).
    */
   public void applyAlpha(ImageView... views) {
      if (ScreenUtils.isSkinMode(this)) {
         ImageLoader.applyAlpha(this, views);
      } else {
         int count = views.length;

         for(int index = 0; index < count; ++index) {
            ImageView view = views[index];
            view.setAlpha(this.blurRadius);
         }
      }

   }

   /**
    * In skin mode ImageLoader loads the views and placeholder goes unused. In any other mode, with
    * or without cover-shuffle, every non-null view gets the getCoverRes image through Glide,
    * center-cropped, with placeholder shown while loading.
    */
   public void loadCover(Context context, int placeholder, ImageView... views) {
      int count;
      if (ScreenUtils.isSkinMode(context)) {
         ImageLoader.loadCover(context, views);
      } else {
         if (ScreenUtils.isCoverShuffleMode(context)) {
            count = views.length;

            for(int index = 0; index < count; ++index) {
               ImageView view = views[index];
               if (view != null) {
                  Glide.with(context).load(this.getCoverRes(context)).placeholder(placeholder).centerCrop().into(view);
               }
            }
         } else {
            count = views.length;

            for(int index = 0; index < count; ++index) {
               ImageView view = views[index];
               if (view != null) {
                  Glide.with(context).load(this.getCoverRes(context)).placeholder(placeholder).centerCrop().into(view);
               }
            }
         }
      }

   }

   /**
    * A null context falls back to this application with a warning; the placeholder passed on is
    * ColorIds.colorTitle.
    */
   public void loadCoverDefault(Context context, ImageView... views) {
      if (context != null) {
         this.loadCover(context, ColorIds.colorTitle, views);
      } else {
         AppLog.warn("context is null !");
         this.loadCover(this, ColorIds.colorTitle, views);
      }

   }

   /**
    * Same null-context fallback; skin mode uses ImageLoader.loadCoverView, other modes go through
    * loadCoverDefault and so loadCover.
    */
   public void loadCoverView(Context context, ImageView view) {
      if (context != null) {
         if (ScreenUtils.isSkinMode(context)) {
            ImageLoader.loadCoverView(context, view);
         } else {
            this.loadCoverDefault(context, view);
         }
      } else {
         AppLog.warn("context is null !");
         if (ScreenUtils.isSkinMode(this)) {
            ImageLoader.loadCoverView(this, view);
         } else {
            this.loadCoverDefault(this, view);
         }
      }

   }

   public void loadBlurredCover(Context context, ImageView view) {
      ImageLoader.loadBlurredCover(context, view);
   }

   public int getPlaylistSize() {
      return this.playlist == null ? 0 : this.playlist.size();
   }

   /**
    * Compares ids, not object identity, and is false when either song is null; because it calls
    * getCurrentSong, it may reset currentIndex.
    */
   public boolean isCurrentSong(Song song) {
      Song current = this.getCurrentSong();
      return current != null && song != null && song.getId() == current.getId();
   }

   public boolean isPlaylistEmpty() {
      return this.getPlaylistSize() <= 0;
   }

   /**
    * Refills playlist and then its mirror with songs and reshuffles the mirror in mode 4;
    * currentIndex is left as is. Exceptions are swallowed: with a null list, playlist.addAll
    * throws after the clear, so the queue ends empty while the mirror and its shuffle stay
    * untouched.
    */
   public void replacePlaylist(List songs) {
      try {
         if (this.playlist != null) {
            this.playlist.clear();
            this.playlist.addAll(songs);
            if (this.shuffledPlaylist != null) {
               this.shuffledPlaylist.clear();
               this.shuffledPlaylist.addAll(songs);
            }
         }

         this.shuffleIfNeeded();
      } catch (Exception e) {
      }

   }

   /**
    * For each incoming song, playlist is scanned for one with the same id: a match appends
    * NetworkUtil.copySong(song), otherwise the song itself is appended, and a null song never
    * matches so it is appended as null. Example: queue ids [5, 7] plus songs [7, 9] give [5, 7,
    * copy of 7, 9].
    */
   public void addSongs(List songs) {
      if (this.playlist != null) {
         for(int songIndex = 0; songIndex < songs.size(); ++songIndex) {
            Song song = (Song)songs.get(songIndex);
            boolean added = false;
            int index = 0;

            while(true) {
               if (index < this.playlist.size()) {
                  if (this.playlist.get(index) == null || song == null || this.playlist.get(index).getId() != song.getId()) {
                     ++index;
                     continue;
                  }

                  // a song already in the playlist is added as a copy
                  this.playlist.add(NetworkUtil.copySong(song));
                  added = true;
               }

               if (!added) {
                  this.playlist.add(song);
               }
               break;
            }
         }

         // Rebuilding from the whole queue drops any earlier shuffled order before shuffleIfNeeded
         // reshuffles in mode 4.
         if (this.shuffledPlaylist != null) {
            this.shuffledPlaylist.clear();
            this.shuffledPlaylist.addAll(this.playlist);
         }
      }

      this.shuffleIfNeeded();
   }

   /**
    * Returns true whenever the queue is empty, even if the library is empty too and nothing was
    * added; only with library songs does it copy them in, reset currentIndex to 0 and rebuild the
    * mirror. A non-empty queue returns false unchanged.
    */
   public boolean checkMusicList() {
      if (this.isPlaylistEmpty()) {
         if (this.playlist == null) {
            this.playlist = new ArrayList();
         }

         if (!this.musicQueue.isAllSongsEmpty()) {
            this.playlist.clear();
            this.playlist.addAll(this.musicQueue.getAllSongs());
            this.currentIndex = 0;
            if (this.shuffledPlaylist != null) {
               this.shuffledPlaylist.clear();
               this.shuffledPlaylist.addAll(this.playlist);
            }
            this.shuffleIfNeeded();
         }

         AppLog.debug("checkMusicList_true");
         return true;
      } else {
         AppLog.debug("checkMusicList_false");
         return false;
      }
   }

   /**
    * From mode 4 the increment gives 5, which setPlayMode wraps to 1; from the starting 0 it gives
    * 1.
    */
   public void nextPlayMode() {
      ++this.playMode;
      this.setPlayMode(this.playMode);
   }

   public void setLyricVisible(boolean lyricVisible) {
      this.lyricVisible = lyricVisible;
   }

   public void setAutoPlayEnabled(boolean autoPlayEnabled) {
      this.autoPlayEnabled = autoPlayEnabled;
   }

   public void setGravity(int gravity) {
      this.gravity = gravity;
   }

   /**
    * Only values above 4 wrap, to 1; 0 or a negative matches no case, shows no toast and is still
    * stored. Mode 1 resets the mirror to queue order, mode 4 reshuffles it, and each call saves
    * the mode under play_mode.
    */
   public void setPlayMode(int mode) {
      this.playMode = mode;
      if (this.playMode > 4) {
         this.playMode = 1;
      }

      switch(this.playMode) {
      case 1:
         if (this.shuffledPlaylist != null && this.playlist != null) {
            this.shuffledPlaylist.clear();
            this.shuffledPlaylist.addAll(this.playlist);
         }

         Toast.makeText(this.getApplicationContext(), StringIds.playModeSequential, Toast.LENGTH_SHORT).show();
         break;
      case 2:
         Toast.makeText(this.getApplicationContext(), StringIds.playModeRepeatAll, Toast.LENGTH_SHORT).show();
         break;
      case 3:
         Toast.makeText(this.getApplicationContext(), StringIds.playModeRepeatOne, Toast.LENGTH_SHORT).show();
         break;
      case 4:
         this.shuffleIfNeeded();
         Toast.makeText(this.getApplicationContext(), StringIds.playModeShuffle, Toast.LENGTH_SHORT).show();
      }

      PreferenceStore.put(this.getApplicationContext(), "play_mode", this.playMode);
   }

   public void setCoverSize(int coverSize) {
      this.coverSize = coverSize;
   }

   public void setLyricRadius(int lyricRadius) {
      this.lyricRadius = lyricRadius;
   }

   public void setPageSize(int pageSize) {
      this.pageSize = pageSize;
   }

   public int getLyricRadius() {
      return this.lyricRadius;
   }

   public List getPlaylist() {
      return this.playlist;
   }

   public void setShuffledPlaylist(List songs) {
      if (this.shuffledPlaylist != null) {
         this.shuffledPlaylist.clear();
         this.shuffledPlaylist.addAll(songs);
      }

   }

   public void setDefaultCover(int defaultCover) {
      this.defaultCover = defaultCover;
   }

   /**
    * altCover only when alt-cover mode is on and tablet mode is off; every other combination gives
    * defaultCover.
    */
   public int getCoverRes(Context context) {
      return !ScreenUtils.isAltCoverMode(context) ? this.defaultCover : (TabletUtils.isTabletMode(context) ? this.defaultCover : this.altCover);
   }

   /**
    * An out-of-range currentIndex is reset to 0 as a side effect: with 3 songs and index 5 it
    * returns the first song and leaves currentIndex at 0. The queue-changing methods are not
    * synchronized, so the list can shrink between the size check and get; the catch then returns
    * null.
    */
   public synchronized Song getCurrentSong() {
      if (this.playlist != null && this.playlist.size() > 0) {
         if (this.currentIndex < 0 || this.currentIndex >= this.playlist.size()) {
            this.currentIndex = 0;
         }

         try {
            return this.playlist.get(this.currentIndex);
         } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return null;
         }
      } else {
         return null;
      }
   }

   // play mode 4 is shuffle
   /** The songs played lately, the last played first, as the history table holds them. */
   public List<Song> getPlayHistory() {
      // The new ArrayList lets callers change the result without touching the list the repository
      // returned.
      return new ArrayList<>(app.music.MusicRepository.getPlayHistory(this));
   }

   /**
    * Reorders only shuffledPlaylist and only in mode 4; playlist and currentIndex stay as they
    * are.
    */
   public void shuffleIfNeeded() {
      try {
         if (4 == this.playMode && this.shuffledPlaylist != null) {
            Collections.shuffle(this.shuffledPlaylist);
         }
      } catch (ArrayIndexOutOfBoundsException e) {
         e.printStackTrace();
      }

   }

   /**
    * Every method works on the outer musicList, and getList and getAllSongs hand out that same
    * list, so changes made by callers reach the library directly.
    */
   public class MusicQueue {
      public List<Song> getList() {
         return MusicApplication.this.musicList;
      }

      /**
       * Replaces the library with songs. In cover-shuffle mode, shuffleIndexes is created on the
       * first such call only, and each recorded song gets the cover index of its position modulo
       * that size: with 4 indexes, the song at position 6 gets 2.
       */
      public void refreshMusicList(List songs) {
         try {
            MusicApplication.this.musicList.clear();
            MusicApplication.this.musicList.addAll(songs);
            if (ScreenUtils.isCoverShuffleMode(MusicApplication.this)) {
               if (MusicApplication.this.shuffleIndexes == null) {
                  MusicApplication.this.shuffleIndexes = ImageLoader.createShuffleIndexes(MusicApplication.this);
               }

               int index;
               // The first fill records every song with no duplicate check. Both fills skip null
               // songs, and later fills also skip ids already present.
               if (MusicApplication.this.playedIndices.size() == 0) {
                  for(index = 0; index < MusicApplication.this.musicList.size(); ++index) {
                     if (MusicApplication.this.musicList.get(index) == null) {
                        continue;
                     }
                     int coverIndex = index % MusicApplication.this.shuffleIndexes.size();
                     MusicApplication.this.playedIds.add(((Song)MusicApplication.this.musicList.get(index)).getId());
                     MusicApplication.this.playedIndices.add(coverIndex);
                  }
               } else {
                  for(index = 0; index < MusicApplication.this.musicList.size(); ++index) {
                     Song song = (Song)MusicApplication.this.musicList.get(index);
                     if (song != null) {
                        long id = song.getId();
                        if (!MusicApplication.this.playedIds.contains(id)) {
                           int coverIndex = index % MusicApplication.this.shuffleIndexes.size();
                           MusicApplication.this.playedIds.add(id);
                           MusicApplication.this.playedIndices.add(coverIndex);
                        }
                     }
                  }
               }
            }
         } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
         }

      }

      public List getAllSongs() {
         return MusicApplication.this.musicList;
      }

      public boolean isAllSongsEmpty() {
         return MusicApplication.this.musicList.isEmpty();
      }

      public boolean hasSongs() {
         return !MusicApplication.this.musicList.isEmpty();
      }

      /**
       * An index at or past the end is ignored rather than removed.
       */
      public void removeSong(int index) {
         AppLog.warn("AllMusic_remove");
         if (index < MusicApplication.this.musicList.size()) {
            MusicApplication.this.musicList.remove(index);
         }

      }

      public int getSongCount() {
         return MusicApplication.this.musicList.size();
      }
   }
}
