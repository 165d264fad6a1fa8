/*
 * Picks the storage permission names by SDK level and checks whether the app holds them.
 */
package permission

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat

/** The storage permissions that the video library needs: video on Android 13 and later, external storage before. */
object PermissionUtils {
    @JvmStatic
    fun getStoragePermissions(): Array<String> =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) arrayOf("android.permission.READ_MEDIA_VIDEO")
        else arrayOf("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")

    /**
     * Checks only the first name in the list: READ_MEDIA_VIDEO on Android 13 and later,
     * READ_EXTERNAL_STORAGE before.
     */
    @JvmStatic
    fun hasStoragePermission(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, getStoragePermissions()[0]) == PackageManager.PERMISSION_GRANTED

    /**
     * Another name for hasStoragePermission.
     */
    @JvmStatic
    fun isGranted(context: Context): Boolean = hasStoragePermission(context)
}
