/*
 * Stand-in for AdMob (com.google.android.gms:play-services-ads), which cannot be had here: Maven
 * Central does not serve it. Only the members the app calls; no ad ever fills.
 */
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    /**
     * Kept but never readable: this stub has no getWidth or getHeight, unlike AdMob's AdSize.
     */
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
