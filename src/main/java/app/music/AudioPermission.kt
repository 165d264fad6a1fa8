/*
 * Checks the record-audio grant; with a null context the comparison is null against an Int, so it
 * returns false.
 */
package app.music

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager

/** The record-audio permission that the visualizer's capture needs. */
object AudioPermission {
    @JvmStatic
    fun hasPermission(context: Context?): Boolean =
        context?.checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
}
