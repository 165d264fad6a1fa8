package app.image;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class ImageLoader {
    public static final ImageLoader INSTANCE = new ImageLoader();

    private ImageLoader() {
    }

    public final void loadImage(Context context, Object url, int placeHolder, ImageView imageView) {
        // One drawable serves as both placeholder and error image, so a failed load leaves the
        // placeholder showing.
        RequestOptions requestOptions = ((RequestOptions) new RequestOptions().dontAnimate().error(placeHolder).placeholder(placeHolder)).dontAnimate();
        Intrinsics.checkNotNullExpressionValue(requestOptions, "dontAnimate(...)");
        Intrinsics.checkNotNull(context);
        // Glide ties this request to the context's lifecycle.
        RequestBuilder<Drawable> apply = Glide.with(context).load(url).apply((BaseRequestOptions<?>) requestOptions);
        Intrinsics.checkNotNull(imageView);
        apply.into(imageView);
    }
}
