/*
 * Abstract base for library screens: it starts MusicService on creation and manages the audio
 * permission. Subclasses call initWhenPermitted to get onPermissionDenied when permission is
 * missing, and requestAudioPermission either asks through the system dialog with request code 1 or
 * opens the settings page. onRequestPermissionsResult handles code 1, starting the service once
 * permission is granted or passing the denial to PermissionHelper.
 */
package com.fenvaro.musiclib.activity;

import app.music.IntentHelper;
import app.music.NetworkUtil;
import app.music.PermissionHelper;
import app.music.ViewAnimator;

import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.fenvaro.musiclib.service.MusicService;

public abstract class MusicLibraryActivity extends BaseActivity {
    private final String logTag = "ML9_" + MusicLibraryActivity.class.getSimpleName();

    public MusicLibraryActivity() {
    }

    protected abstract void onPermissionDenied();

    protected void initWhenPermitted() {
        if (!NetworkUtil.hasStoragePermission(this)) {
            this.onPermissionDenied();
        }

    }

    protected void requestAudioPermission() {
        if (!NetworkUtil.hasStoragePermission(this)) {
            // The system dialog is used only when shouldShowRationale allows it; otherwise the
            // user is sent to the settings page.
            if (PermissionHelper.shouldShowRationale(this)) {
                ActivityCompat.requestPermissions(this, new String[]{ViewAnimator.audioPermission()}, 1);
            } else {
                NetworkUtil.openPermissionSettings(this);
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // startService can throw IllegalStateException, e.g. when the app may not start a
            // background service; the exception is printed and creation continues.
            startService(IntentHelper.newIntent(this, MusicService.class));
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            if (NetworkUtil.hasStoragePermission(this)) {
                try {
                    this.startService(IntentHelper.newIntent(this, MusicService.class));
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            } else {
                PermissionHelper.handleDenied(this, ActivityCompat.shouldShowRequestPermissionRationale(this, ViewAnimator.audioPermission()));
            }
        }

    }
}
