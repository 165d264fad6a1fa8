/*
 * Wraps a File; equality and hash follow the File, so two LyricFiles with the same path match in
 * sets.
 */
package model

import java.io.File

/** A lyric file on the device. */
class LyricFile(val file: File) {
    val name: String get() = file.nameWithoutExtension
    val path: String get() = file.path

    override fun equals(other: Any?) = other is LyricFile && other.file == file
    override fun hashCode() = file.hashCode()
}
