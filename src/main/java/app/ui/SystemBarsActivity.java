/*
 * A base activity that, once created, colours the system bars from the two ColorRes ids and
 * applies ThemeHelper's bar style.
 */
package app.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.res.ColorRes;
import util.ThemeHelper;

import util.StatusBarUtils;

public abstract class SystemBarsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs right after super.onCreate, so subclasses get the themed system bar colours before
        // their own setup.
        super.onCreate(savedInstanceState);
        // The colour ids are resolved through ContextCompat against this activity, so they follow
        // its current resources.
        StatusBarUtils.INSTANCE.setSystemBars(this, true, ContextCompat.getColor(this, ColorRes.systemBarPrimary), true, ContextCompat.getColor(this, ColorRes.systemBarSecondary), ThemeHelper.getBarStyle(this));
    }
}
