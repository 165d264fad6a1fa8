/*
 * Shows a message chosen by the permissionType extra, with Cancel and Allow buttons. Allow goes
 * straight to onGranted when the permission is already held. Otherwise it opens the overlay
 * settings page and checks again when that page returns; cancelling, or returning without the
 * permission, just closes.
 */
package com.fenvaro.musiclib.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.TextView;

import lyricwindow.SettingsObserver;
import res.R;

/**
 * Asks for the "display over other apps" permission that the floating window (permissionType
 * 100) and the desktop lyric (101) need, and opens the system page that grants it. The player
 * switched the desktop lyric setting off before asking; once the permission is granted it is
 * switched back on, which shows the lyric.
 */
public class SuspensionPermissionActivity extends Activity {
    public static final int TYPE_FLOAT_WINDOW = 100;
    public static final int TYPE_DESKTOP_LYRIC = 101;
    private static final int REQUEST_OVERLAY = 1;

    private int permissionType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permission_prompt);
        setTitle(R.string.permission_title);
        // A missing extra is treated as the floating window, which needs no follow-up when
        // granted.
        permissionType = getIntent().getIntExtra("permissionType", TYPE_FLOAT_WINDOW);
        TextView message = findViewById(R.id.permission_message);
        message.setText(permissionType == TYPE_DESKTOP_LYRIC ? R.string.permission_lyric_message : R.string.permission_float_message);
        findViewById(R.id.permission_cancel).setOnClickListener(v -> finish());
        findViewById(R.id.permission_allow).setOnClickListener(v -> {
            if (canDrawOverlays()) {
                onGranted();
                return;
            }
            // The package URI opens this app's own entry on the settings page rather than the list
            // of all apps.
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, REQUEST_OVERLAY);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_OVERLAY) {
            return;
        }
        // The result code is not read; the permission itself is checked again.
        if (canDrawOverlays()) {
            onGranted();
        } else {
            finish();
        }
    }

    private boolean canDrawOverlays() {
        // Before API 23 the permission comes with the install, so it counts as held.
        return Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(this);
    }

    private void onGranted() {
        if (permissionType == TYPE_DESKTOP_LYRIC) {
            // Only the desktop lyric has a setting to switch back on; for the floating window the
            // screen just closes.
            SettingsObserver.setEnabled(this, true);
        }
        finish();
    }
}
