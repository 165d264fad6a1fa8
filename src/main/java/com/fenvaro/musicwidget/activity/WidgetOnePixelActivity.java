/*
 * Runs ForegroundPixelActivity's onCreate first, then passes the intent's action to WidgetRegistry
 * as the command; an intent without an action does nothing.
 */
package com.fenvaro.musicwidget.activity;

import android.os.Bundle;

import com.fenvaro.musiclib.activity.ForegroundPixelActivity;

import widget.WidgetRegistry;

/**
 * The target of the widget's buttons: a one-pixel window that passes the button (the intent's
 * action) to WidgetRegistry and closes. Running as an activity lets it start the player from the
 * background.
 */
public class WidgetOnePixelActivity extends ForegroundPixelActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String command = getIntent().getAction();
        if (command != null) {
            WidgetRegistry.perform(this, command);
        }
    }
}
