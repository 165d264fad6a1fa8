package com.fenvaro.marquee;

import com.fenvaro.musiclib.activity.ForegroundPixelActivity;

/**
 * The marquee's one-pixel window: opening it brings the app to the foreground for a moment
 * without showing anything, and it closes at once.
 */
public class MarqueeOnePixelActivity extends ForegroundPixelActivity {
}
