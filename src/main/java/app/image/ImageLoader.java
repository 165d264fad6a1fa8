package app.image;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import app.player.MusicApplication;
import java.util.ArrayList;
import java.util.Collections;
import model.Song;
import prefs.PreferenceStore;
import transform.BlurTransform;

public final class ImageLoader {
    public static final ImageLoader INSTANCE = new ImageLoader();

    private ImageLoader() {
    }

    public final void loadImage(Context context, Object url, int placeHolder, ImageView imageView) {
        // One drawable serves as both placeholder and error image, so a failed load leaves the
        // placeholder showing.
        RequestOptions requestOptions = new RequestOptions().dontAnimate().error(placeHolder).placeholder(placeHolder).dontAnimate();
        Intrinsics.checkNotNullExpressionValue(requestOptions, "dontAnimate(...)");
        Intrinsics.checkNotNull(context);
        // Glide ties this request to the context's lifecycle.
        RequestBuilder<Drawable> apply = Glide.with(context).load(url).apply(requestOptions);
        Intrinsics.checkNotNull(imageView);
        apply.into(imageView);
    }

    /** How many default covers cover-shuffle mode deals out. */
    private static final int DEFAULT_COVER_COUNT = 4;

    /** Skin mode: the views show the skin picture with the application's alpha. */
    public static void applyAlpha(Context context, ImageView... views) {
        for (ImageView view : views) {
            view.setAlpha(MusicApplication.alphaRatio);
        }
    }

    /** Skin mode: the picture chosen as skin, else the application's cover. */
    public static void loadCover(Context context, ImageView... views) {
        String skin = (String) PreferenceStore.get(context, "key_skin_path", null);
        Object source = skin != null ? skin : MusicApplication.getInstance().getCoverRes(context);
        for (ImageView view : views) {
            if (view != null) {
                Glide.with(context).load(source).centerCrop().into(view);
            }
        }
    }

    public static void loadCoverView(Context context, ImageView view) {
        loadCover(context, view);
    }

    /** The playing song's cover, blurred, for a background. */
    public static void loadBlurredCover(Context context, ImageView view) {
        MusicApplication app = MusicApplication.getInstance();
        Song song = app.getCurrentSong();
        String art = song == null ? null : MusicProvider.queryArtPath(context, song.getId(), song.getAlbumId(), 0);
        Object source = art != null ? art : app.getCoverRes(context);
        Glide.with(context).load(source).transform(new BlurTransform(context)).into(view);
    }

    /** The default covers that songs without their own are dealt, as loadable URIs. */
    public static ArrayList<String> defaultCovers(Context context) {
        ArrayList<String> covers = new ArrayList<>();
        for (int i = 0; i < DEFAULT_COVER_COUNT; i++) {
            covers.add("android.resource://" + context.getPackageName() + "/" + res.DrawableIds.defaultCovers[i]);
        }
        return covers;
    }

    /** What Glide loads for a default cover's URI: the URI itself. */
    public static String resolve(Context context, String url) {
        return url;
    }

    /** The default covers' indexes in a random order, one cover per index. */
    public static ArrayList<Integer> createShuffleIndexes(Context context) {
        ArrayList<Integer> indexes = new ArrayList<>();
        for (int i = 0; i < DEFAULT_COVER_COUNT; i++) {
            indexes.add(i);
        }
        Collections.shuffle(indexes);
        return indexes;
    }
}
