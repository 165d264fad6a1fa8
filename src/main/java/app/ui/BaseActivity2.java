package app.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.res.ColorRes;
import app.util.ThemeUtils;

import v4.SystemBarHelper;

public abstract class BaseActivity2 extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs right after super.onCreate, so subclasses get the themed system bar colours before
        // their own setup.
        super.onCreate(savedInstanceState);
        SystemBarHelper.applyColors(SystemBarHelper.INSTANCE, this, ThemeUtils.getBarStyle(this), ContextCompat.c(this, ColorRes.systemBarPrimary), ContextCompat.c(this, ColorRes.systemBarSecondary), false, 16, null);
    }
}
