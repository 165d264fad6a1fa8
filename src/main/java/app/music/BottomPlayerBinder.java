/*
 * Fills a three-slot bottom player (previous, current, next) with the title, artist and cover art
 * of songs from a list, and finds the list position of the song the application is playing.
 * updateViews writes the current song into all three slots. It then posts updateSideTexts on the
 * main thread 50 ms later to put the neighbouring songs in the side slots, wrapping around at both
 * ends of the list. Both steps stop once the activity is finishing or destroyed. The outer static
 * methods only forward to the companion instance.
 */
package app.music;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.motion.widget.MotionLayout;

import app.image.CoverDefaults;
import res.DrawableIds;
import model.Song;
import app.player.MusicApplication;

import com.bumptech.glide.Glide;

import java.util.List;

public abstract class BottomPlayerBinder {
    public static final Companion companion = new Companion(null);

    public static final int findCurrentIndex(List<Song> list) {
        return companion.findCurrentIndex(list);
    }

    public static final void updateViews(Activity activity, TextView centerTextView, TextView rightTextView, TextView leftTextView, int i, List<Song> list, TextView tv_play_bottom_artist_center, TextView tv_play_bottom_artist_right, TextView tv_play_bottom_artist_left, ImageView iv_play_bottom_icon_center, ImageView iv_play_bottom_icon_right, ImageView iv_play_bottom_icon_left, MotionLayout motion_layout) {
        companion.updateViews(activity, centerTextView, rightTextView, leftTextView, i, list, tv_play_bottom_artist_center, tv_play_bottom_artist_right, tv_play_bottom_artist_left, iv_play_bottom_icon_center, iv_play_bottom_icon_right, iv_play_bottom_icon_left, motion_layout);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Does nothing for a null activity or song, which leaves the view's previous image in
         * place. The cover comes from the stored art path when one exists, otherwise from
         * CoverDefaults for the song's album id. Images are loaded at 100 by 100 pixels, and the
         * placeholder drawable shows while loading and on error.
         */
        private final void loadIconImage(Activity activity, ImageView imageView, Song song) {
            if (activity == null || song == null) {
                return;
            }
            String coverPath = MusicOps.helper.getMusicArtPath(activity, song);
            if (TextUtils.isEmpty(coverPath)) {
                coverPath = CoverDefaults.defaultCover(activity, song.getAlbumId());
            }
            Glide.with(activity).load(coverPath).override(100, 100).error(DrawableIds.coverPlaceholder).placeholder(DrawableIds.coverPlaceholder).into(imageView);
        }

        // Fills the right view with the next song and the left view with the previous one, wrapping around the list.
        private static final void updateSideTexts(Activity activity, List<Song> list, int i, TextView rightTextView, TextView tv_play_bottom_artist_right, ImageView iv_play_bottom_icon_right, int i2, TextView leftTextView, TextView tv_play_bottom_artist_left, ImageView iv_play_bottom_icon_left, int i3) {
            String title;
            String title2;
            String title3;
            String title4;
            String artist;
            String artist2;
            String artist3;
            String artist4;
            // These checks throw for a null activity or view. The list may be null and only ends
            // the method below.
            Intrinsics.checkNotNullParameter(activity, "$activity");
            Intrinsics.checkNotNullParameter(rightTextView, "$rightTextView");
            Intrinsics.checkNotNullParameter(tv_play_bottom_artist_right, "$tv_play_bottom_artist_right");
            Intrinsics.checkNotNullParameter(iv_play_bottom_icon_right, "$iv_play_bottom_icon_right");
            Intrinsics.checkNotNullParameter(leftTextView, "$leftTextView");
            Intrinsics.checkNotNullParameter(tv_play_bottom_artist_left, "$tv_play_bottom_artist_left");
            Intrinsics.checkNotNullParameter(iv_play_bottom_icon_left, "$iv_play_bottom_icon_left");
            // Checked again here because this runs 50 ms after updateViews, and the activity may
            // have closed in the meantime.
            if (activity.isFinishing() || activity.isDestroyed() || list == null) {
                return;
            }
            // Here i is the current index, i2 the next index and i3 the previous index, as passed
            // by updateViews. For a list of 3 with i = 2, lastIndex is 2, so the right slot wraps
            // to the first song while the left slot shows index 1.
            int lastIndex = CollectionsKt.getLastIndex(list);
            // Fallback text for a null song, title or artist. The left-slot artist reuses this
            // variable and replaces it only when an artist is found.
            String str = "unknown";
            if (i == lastIndex) {
                if (list.size() > 0) {
                    Song song = CollectionsKt.first(list);
                    rightTextView.setText((song == null || (title = song.getTitle()) == null) ? "unknown" : title);
                    Song song2 = CollectionsKt.first(list);
                    tv_play_bottom_artist_right.setText((song2 == null || (artist = song2.getArtist()) == null) ? "unknown" : artist);
                    companion.loadIconImage(activity, iv_play_bottom_icon_right, CollectionsKt.first(list));
                }
            } else if (i2 >= 0 && i2 < list.size()) {
                Song song3 = list.get(i2);
                rightTextView.setText((song3 == null || (title4 = song3.getTitle()) == null) ? "unknown" : title4);
                Song song4 = list.get(i2);
                tv_play_bottom_artist_right.setText((song4 == null || (artist2 = song4.getArtist()) == null) ? "unknown" : artist2);
                companion.loadIconImage(activity, iv_play_bottom_icon_right, list.get(i2));
            }
            // At the first position the left slot wraps to the last song. With a single song, both
            // side slots end up showing that same song.
            if (i == 0) {
                if (list.size() > 0) {
                    Song song5 = CollectionsKt.last(list);
                    leftTextView.setText((song5 == null || (title3 = song5.getTitle()) == null) ? "unknown" : title3);
                    Song song6 = CollectionsKt.last(list);
                    if (song6 != null && (artist3 = song6.getArtist()) != null) {
                        str = artist3;
                    }
                    tv_play_bottom_artist_left.setText(str);
                    companion.loadIconImage(activity, iv_play_bottom_icon_left, CollectionsKt.last(list));
                    return;
                }
                return;
            }
            // An out-of-range previous index leaves the left slot showing the current song.
            if (i3 < 0 || i3 >= list.size()) {
                return;
            }
            Song song7 = list.get(i3);
            leftTextView.setText((song7 == null || (title2 = song7.getTitle()) == null) ? "unknown" : title2);
            Song song8 = list.get(i3);
            if (song8 != null && (artist4 = song8.getArtist()) != null) {
                str = artist4;
            }
            tv_play_bottom_artist_left.setText(str);
            companion.loadIconImage(activity, iv_play_bottom_icon_left, list.get(i3));
        }

        /**
         * Returns 0 both for a real match at position 0 and for every failure: no application
         * instance, no playlist, currentIndex outside the playlist, a null list, or no song with
         * the playing id. Songs are matched by id, so the first of several entries with the same
         * id is returned.
         */
        public final int findCurrentIndex(List<Song> list) {
            MusicApplication musicApplication = MusicApplication.getInstance();
            if ((musicApplication != null ? musicApplication.playlist : null) == null || musicApplication.currentIndex < 0 || musicApplication.currentIndex >= musicApplication.playlist.size()) {
                return 0;
            }
            long currentId = musicApplication.playlist.get(musicApplication.currentIndex).getId();
            if (list == null) {
                return 0;
            }
            int size = list.size();
            for (int i = 0; i < size; i++) {
                Song song2 = list.get(i);
                if (song2 != null && song2.getId() == currentId) {
                    return i;
                }
            }
            return 0;
        }

        /**
         * Every view argument must be non-null, or the parameter checks throw. The list may be
         * null, in which case only visibility changes here and the delayed side update returns
         * early.
         */
        public final void updateViews(final Activity activity, TextView centerTextView, final TextView rightTextView, final TextView leftTextView, final int i, final List<Song> list, TextView tv_play_bottom_artist_center, final TextView tv_play_bottom_artist_right, final TextView tv_play_bottom_artist_left, ImageView iv_play_bottom_icon_center, final ImageView iv_play_bottom_icon_right, final ImageView iv_play_bottom_icon_left, MotionLayout motion_layout) {
            String title2;
            String title3;
            String title4;
            String artist;
            String artist2;
            String artist3;
            Intrinsics.checkNotNullParameter(activity, "activity");
            Intrinsics.checkNotNullParameter(centerTextView, "centerTextView");
            Intrinsics.checkNotNullParameter(rightTextView, "rightTextView");
            Intrinsics.checkNotNullParameter(leftTextView, "leftTextView");
            Intrinsics.checkNotNullParameter(tv_play_bottom_artist_center, "tv_play_bottom_artist_center");
            Intrinsics.checkNotNullParameter(tv_play_bottom_artist_right, "tv_play_bottom_artist_right");
            Intrinsics.checkNotNullParameter(tv_play_bottom_artist_left, "tv_play_bottom_artist_left");
            Intrinsics.checkNotNullParameter(iv_play_bottom_icon_center, "iv_play_bottom_icon_center");
            Intrinsics.checkNotNullParameter(iv_play_bottom_icon_right, "iv_play_bottom_icon_right");
            Intrinsics.checkNotNullParameter(iv_play_bottom_icon_left, "iv_play_bottom_icon_left");
            Intrinsics.checkNotNullParameter(motion_layout, "motion_layout");
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            // A negative index hides the whole player with INVISIBLE, which keeps its layout
            // space. Visibility is only set when it differs, and the player is made visible again
            // below for a non-negative index.
            if (i < 0) {
                if (motion_layout.getVisibility() != View.INVISIBLE) {
                    motion_layout.setVisibility(View.INVISIBLE);
                    return;
                }
                return;
            }
            if (motion_layout.getVisibility() != View.VISIBLE) {
                motion_layout.setVisibility(View.VISIBLE);
            }
            // i2 is the previous position and i3 the next one. Either may fall outside the list
            // and is range-checked or replaced by wrap-around in updateSideTexts. For i = 0 in a
            // list of 4, i2 = -1 and i3 = 1.
            final int i2 = i - 1;
            final int i3 = i + 1;
            // All three slots show the current song first; the neighbours are filled in shortly after.
            if (list != null && i >= 0 && i < list.size()) {
                Song song5 = list.get(i);
                centerTextView.setText((song5 == null || (title4 = song5.getTitle()) == null) ? "unknown" : title4);
                Song song6 = list.get(i);
                tv_play_bottom_artist_center.setText((song6 == null || (artist2 = song6.getArtist()) == null) ? "unknown" : artist2);
                companion.loadIconImage(activity, iv_play_bottom_icon_center, list.get(i));
                Song song7 = list.get(i);
                rightTextView.setText((song7 == null || (title3 = song7.getTitle()) == null) ? "unknown" : title3);
                Song song8 = list.get(i);
                tv_play_bottom_artist_right.setText((song8 == null || (artist = song8.getArtist()) == null) ? "unknown" : artist);
                companion.loadIconImage(activity, iv_play_bottom_icon_right, list.get(i));
                Song song9 = list.get(i);
                leftTextView.setText((song9 == null || (title2 = song9.getTitle()) == null) ? "unknown" : title2);
                Song song10 = list.get(i);
                tv_play_bottom_artist_left.setText((song10 == null || (artist3 = song10.getArtist()) == null) ? "unknown" : artist3);
                companion.loadIconImage(activity, iv_play_bottom_icon_left, list.get(i));
            }
            // The side update runs 50 ms later on the main looper, after the writes for the
            // current song above. The runnable captures the same list reference, so it sees any
            // change made to that list in the meantime.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public final void run() {
                    // Note the argument order: i3, the next index, fills the right slot, and i2,
                    // the previous index, fills the left slot.
                    BottomPlayerBinder.Companion.updateSideTexts(activity, list, i, rightTextView, tv_play_bottom_artist_right, iv_play_bottom_icon_right, i3, leftTextView, tv_play_bottom_artist_left, iv_play_bottom_icon_left, i2);
                }
            }, 50L);
        }
    }
}
