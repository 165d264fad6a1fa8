/*
 * Stand-in for AdMob (com.google.android.gms:play-services-ads), which cannot be had here: Maven
 * Central does not serve it. Only the members the app calls; no ad ever fills.
 */
package com.google.android.gms.ads;

/**
 * Not an AdError here, and without AdMob's getCode and getMessage.
 */
public final class LoadAdError {
    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "{ \"Code\": " + code + ", \"Message\": \"" + message + "\" }";
    }
}
