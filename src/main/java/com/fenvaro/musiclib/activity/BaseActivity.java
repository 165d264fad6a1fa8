/*
 * Base activity that applies the app theme and gives a KeyEventHandler first refusal on key
 * presses for every subclass. onCreate applies the theme through ThemeHelper before creating the
 * handler, onKeyDown offers each key to it, and onPause pauses it.
 */
package com.fenvaro.musiclib.activity;

import input.KeyEventHandler;

import util.ThemeHelper;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
    private KeyEventHandler keyEventHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.Companion.apply(this);
        keyEventHandler = new KeyEventHandler(this);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The null check covers key events that arrive before onCreate has built the handler, and
        // a key the handler does not consume falls through to the default handling.
        if (keyEventHandler != null && keyEventHandler.handleKeyDown(keyCode)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (keyEventHandler != null) {
            keyEventHandler.pause();
        }
    }
}
