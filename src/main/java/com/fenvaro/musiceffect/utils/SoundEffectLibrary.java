/*
 * Stores a class name at init and builds the ad loader from it by reflection the first time a
 * screen asks. After that it hands back the same instance.
 */
package com.fenvaro.musiceffect.utils;

import android.app.Activity;
import android.view.ViewGroup;

import logging.AppLog;

/**
 * Set-up of the sound effect screens: the app names the class that shows their banner ads.
 */
public final class SoundEffectLibrary {
    private static String adLoaderClassName;
    private static AbsAdLoader adLoader;

    private SoundEffectLibrary() {
    }

    /**
     * adLoaderClassName names an AbsAdLoader subclass with a no-argument constructor.
     */
    public static void init(String adLoaderClassName) {
        SoundEffectLibrary.adLoaderClassName = adLoaderClassName;
        // Dropping the cached loader makes the next getAdLoader build the newly named class.
        adLoader = null;
    }

    /**
     * The ad loader named in init, made on first call; null before init or when the class cannot
     * be made.
     */
    public static synchronized AbsAdLoader getAdLoader() {
        if (adLoader == null && adLoaderClassName != null) {
            try {
                // A missing class, a constructor that cannot be called or fails, or a class that
                // is not an AbsAdLoader is logged. adLoader then stays null, so the next call
                // tries again.
                adLoader = (AbsAdLoader) Class.forName(adLoaderClassName).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException | ClassCastException e) {
                AppLog.error(e);
            }
        }
        return adLoader;
    }

    /**
     * Shows and clears the banner of a sound effect screen.
     */
    public abstract static class AbsAdLoader {
        public abstract void showBannerAds(Activity activity, ViewGroup adLayout);

        public abstract void destroyAds(Activity activity, ViewGroup viewGroup);
    }
}
