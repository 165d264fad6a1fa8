/*
 * Stand-in for Google UMP consent (com.google.android.ump:user-messaging-platform), which cannot
 * be had here: Maven Central does not serve it. Only the members the app calls; consent is not
 * required, so ads may always be requested.
 */
package com.google.android.ump;

public interface ConsentInformation {
    boolean canRequestAds();
}
