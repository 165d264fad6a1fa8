package com.fenvaro.musicwidget.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import widget.WidgetRegistry;

/**
 * The target of the widget's buttons: a one-pixel window that passes the button (the intent's
 * action) to WidgetRegistry and closes. Running as an activity lets it start the player from the
 * background.
 */
public class WidgetOnePixelActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.START | Gravity.TOP);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = 0;
        params.width = 1;
        params.height = 1;
        window.setAttributes(params);
        String command = getIntent().getAction();
        if (command != null) {
            WidgetRegistry.perform(this, command);
        }
        finish();
    }
}
