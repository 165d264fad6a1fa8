/*
 * Keeps one static class name set by init; a later call replaces an earlier one. Nothing here
 * creates the loader from that name. AbsAdLoader is the shape that class must have.
 */
package com.fenvaro.musicwidget.utils;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Set-up of the widget library: the app names the class that shows and clears the library's
 * banner ads.
 */
public final class MusicWidgetLibrary {
    private static String adLoaderClassName;

    /**
     * Private, so the holder is never instantiated.
     */
    private MusicWidgetLibrary() {
    }

    /** adLoaderClassName names a subclass of AbsAdLoader. */
    public static void init(String adLoaderClassName) {
        MusicWidgetLibrary.adLoaderClassName = adLoaderClassName;
    }

    /** Shows and clears the banner ads of the library's screens. */
    public abstract static class AbsAdLoader {
        public abstract void destroyAds(Activity activity, ViewGroup viewGroup);

        public abstract void showBannerAds(Activity activity, ViewGroup adLayout);
    }
}
