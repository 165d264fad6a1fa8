/*
 * Every update request redraws all widgets through WidgetRegistry.updateAll, ignoring the manager
 * and ids it is given.
 */
package com.fenvaro.musicwidget.provider;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import widget.WidgetRegistry;

/**
 * The home-screen music widget: the current song, its progress, and previous, play/pause and
 * next buttons. WidgetRegistry draws it.
 */
public class MusicWidgetProvider extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        WidgetRegistry.updateAll(context);
    }
}
