/*
 * Implements WidgetRegistry.App. rateApp builds and shows the prompt itself, and only its positive
 * button does anything beyond closing it. getLaunchIntent asks the PackageManager for this
 * package's launcher intent.
 */
package com.fenvaro.musiclib.widget.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import res.R;
import widget.WidgetRegistry;

/**
 * The application's side of the widgets: the rating prompt and the app's launch intent.
 */
public class WidgetApp implements WidgetRegistry.App {
    /**
     * A prompt whose "rate" button opens this app's page in the app store; without a store app a
     * toast says so.
     */
    @Override
    public void rateApp(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_now, (dialog, which) -> {
                    // The market: scheme is opened by an installed store app; the package name
                    // points at this app's own page.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
                    try {
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // With no app for the intent, the toast shows instead of an uncaught
                        // exception.
                        Toast.makeText(activity, R.string.rate_no_store, Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton(R.string.rate_later, null)
                .show();
    }

    @Override
    public Intent getLaunchIntent(Context context) {
        // Null when the package has no launcher activity; that null is returned unchanged.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            // NEW_TASK lets the intent start from a context that is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
