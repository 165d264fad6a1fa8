/*
 * Reads the free bytes of the data partition afresh on every access.
 */
package app.util

import android.os.Environment
import android.os.StatFs

/** Free space of the internal storage. */
object StorageInfo {
    val availableBytes: Long
        get() = StatFs(Environment.getDataDirectory().path).availableBytes
}
