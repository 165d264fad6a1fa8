/*
 * Shrinks its window to a single pixel pinned at the top-left corner and finishes in onCreate, so
 * the activity starts and goes with nothing visible.
 */
package com.fenvaro.musiclib.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * A one-pixel window that puts the app in the foreground for a moment, which from Android 12 on
 * lets the player start as a foreground service; it closes at once. The other one-pixel windows
 * build on it.
 */
public class ForegroundPixelActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Gravity START|TOP makes x and y measure from the top-left, so 0,0 is the corner.
        window.setGravity(Gravity.START | Gravity.TOP);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = 0;
        params.width = 1;
        params.height = 1;
        window.setAttributes(params);
        finish();
    }
}
