/*
 * Copies video files between app-private storage and shared media storage, and renames video rows
 * in MediaStore, each work on a background coroutine that reports its outcome on the main thread
 * through ResultCallback. encryptVideo copies a source into the private video directory under a
 * timestamped name. It uses java.io streams before O and an AssetFileDescriptor with NIO from O
 * on. exportVideo copies a private file out, either into the Movies collection or to a given path
 * followed by a media scan. All copies go through shared helpers that report percentage progress
 * and store their streams in object fields, so finishCopy and releaseStreams can close them from
 * outside.
 */
package app.saf

import android.app.Application
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.res.AssetFileDescriptor
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import callback.ProgressListener
import callback.ResultCallback
import enums.MediaType
import enums.OperationType
import error.ErrorInfo
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.nio.file.CopyOption
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.nio.file.StandardCopyOption
import java.nio.file.StandardOpenOption
import java.util.Objects
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import model.MediaItem

/**
 * A singleton whose mutable stream and uri fields below are shared by every caller and every
 * coroutine it launches.
 */
object VideoFileUtils {

    private var TAG = "VideoFileUtils"

    /** 本地文件加密 */
    fun encryptVideo(
        application: Application, mode: MediaType, videoUriString: String, videoPath: String, fileSize: Long, progressListener: ProgressListener?, resultCallback: ResultCallback?
    ) {
        // Each call launches an independent coroutine on the IO dispatcher and returns before the
        // copy begins; nothing cancels that scope afterwards.
        MainScope().launch(Dispatchers.IO) {
            // The name is "VID_" plus the current millisecond time with no extension, so two calls
            // within the same millisecond produce the same name.
            val outputFileName = "VID_" + System.currentTimeMillis()
            // Below O the source is read from videoPath as a plain file. From O on it is opened
            // from videoUriString through the content resolver, so callers must supply the
            // argument that matches the device level.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                var input: FileInputStream? = null
                var output: FileOutputStream? = null
                var mPrivateFile: File? = null
                try {
                    val parentFile = File(getVideoDirectory(application))
                    // mkdir creates only the final "video" level and relies on filesDir already
                    // existing.
                    if (!parentFile.exists()) parentFile.mkdir()
                    mPrivateFile = File(getVideoDirectory(application) + outputFileName)
                    if (!mPrivateFile.exists()) mPrivateFile.createNewFile()
                    val file = File(videoPath)
                    // A missing source removes the empty output file created above and reports
                    // the failure.
                    if (!file.exists()) {
                        mPrivateFile.delete()
                        withContext(Dispatchers.Main) { resultCallback?.onFailure(OperationType.ENCRYPTED, mutableListOf()) }
                        return@launch
                    }
                    input = FileInputStream(file)
                    output = FileOutputStream(mPrivateFile)
                    // Success below compares the bytes copied with this on-disk length; fileSize
                    // only picks the buffer size in copyWithProgress.
                    val totalSize = file.length()
                    val copyTotalSize = startCopy(input, output, progressListener, fileSize)
                    closeQuietly(input)
                    closeQuietly(output)
                    withContext(Dispatchers.Main) {
                        val item = MediaItem().apply {
                            path = mPrivateFile!!.path
                        }
                        // A short copy still returns the item with its path, through onFailure,
                        // and the partial file stays on disk.
                        if (totalSize == copyTotalSize) resultCallback?.onSuccess(OperationType.ENCRYPTED, mutableListOf(item))
                        else resultCallback?.onFailure(OperationType.ENCRYPTED, mutableListOf(item))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    mPrivateFile?.delete()
                    closeQuietly(input)
                    closeQuietly(output)
                    withContext(Dispatchers.Main) { resultCallback?.onError(OperationType.ENCRYPTED, e) }
                }
            } else {
                var outputPath: Path? = null
                var assetFileDescriptor: AssetFileDescriptor? = null
                var inputStream: InputStream? = null
                try {
                    assetFileDescriptor =
                        application.contentResolver.openAssetFileDescriptor(Uri.parse(videoUriString), "r") ?: return@launch
                    // Same directory and naming as the pre-O branch, for example
                    // "<filesDir>/video/VID_<millis>".
                    outputPath = Paths.get(getVideoDirectory(application) + outputFileName)
                    if (!Files.exists(outputPath)) Files.createDirectories(outputPath)
                    inputStream = assetFileDescriptor.createInputStream()
                    val totalSize = assetFileDescriptor.length
                    // REPLACE_EXISTING makes copyFileToPath delete whatever is at outputPath
                    // before creating the file.
                    val copyTotalSize = copyFileToPath(inputStream, outputPath, totalSize, progressListener, StandardCopyOption.REPLACE_EXISTING)
                    closeQuietly(inputStream)
                    closeQuietly(assetFileDescriptor)
                    withContext(Dispatchers.Main) {
                        val item = MediaItem().apply {
                            outputPath?.let { path = it.toString() }
                        }
                        // A provider that doesn't know the length reports UNKNOWN_LENGTH (-1).
                        if (totalSize == copyTotalSize || totalSize == AssetFileDescriptor.UNKNOWN_LENGTH) resultCallback?.onSuccess(OperationType.ENCRYPTED, mutableListOf(item))
                        else resultCallback?.onFailure(OperationType.ENCRYPTED, mutableListOf(item))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Removes the partially written output, if any was made.
                    outputPath?.let { Files.deleteIfExists(it) }
                    closeQuietly(inputStream)
                    closeQuietly(assetFileDescriptor)
                    withContext(Dispatchers.Main) { resultCallback?.onError(OperationType.ENCRYPTED, e) }
                }
            }
        }
    }

    /** 本地文件解密 */
    fun exportVideo(
        application: Application, mode: MediaType, videoTitle: String, videoDisplayName: String, videoSize: Long, videoWidth: Int,
        videoHeight: Int, videoPath: String, videoLastCopyPath: String, progressListener: ProgressListener?, resultCallback: ResultCallback?
    ) {
        MainScope().launch(Dispatchers.IO) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val values = ContentValues()
                    // Every column value comes straight from the caller's arguments.
                    values.put(MediaStore.Video.Media.TITLE, videoTitle)
                    values.put(MediaStore.Video.Media.DISPLAY_NAME, videoDisplayName)
                    values.put(MediaStore.Video.Media.SIZE, videoSize)
                    values.put(MediaStore.Video.Media.WIDTH, videoWidth)
                    values.put(MediaStore.Video.Media.HEIGHT, videoHeight)
                    // IS_PENDING 0 makes the row not pending from the moment it is inserted,
                    // before any bytes are written.
                    values.put(MediaStore.Video.Media.IS_PENDING, 0)
                    val resolver = application.contentResolver
                    // Returns null when the source file is missing, the insert fails or the copy
                    // fails, and any of these turns into onFailure below.
                    val saveUri = copyVideoToGallery(
                        resolver, videoPath, Environment.DIRECTORY_MOVIES, values, progressListener
                    )
                    withContext(Dispatchers.Main) {
                        val item = MediaItem().apply {
                            uri = saveUri
                        }
                        if (saveUri != null) resultCallback?.onSuccess(OperationType.DECRYPT, mutableListOf(item))
                        else resultCallback?.onFailure(OperationType.DECRYPT, mutableListOf(item))
                    }
                } else {
                    // Below Q the copy writes straight to videoLastCopyPath. A missing source ends
                    // the coroutine with no callback.
                    val sourceFile = File(videoPath)
                    if (!sourceFile.exists()) return@launch
                    val outputFile = File(videoLastCopyPath)
                    // Any file already at the destination path is deleted before the new copy is
                    // written.
                    if (outputFile.exists()) outputFile.delete()
                    val inputStream = FileInputStream(sourceFile)
                    val outputStream = FileOutputStream(outputFile)
                    // When the copy fails this returns false and no callback is sent; the partial
                    // output file is left in place.
                    val isCopyFinish = copyStreamsTracked(BufferedInputStream(inputStream), BufferedOutputStream(outputStream), progressListener)
                    // The scanner calls back on its own thread, so notifyScanResult moves the
                    // result to the main thread.
                    if (isCopyFinish) MediaScannerConnection.scanFile(application, arrayOf(outputFile.path), arrayOf("video/*")) { scannedPath, uri ->
                        notifyScanResult(resultCallback, scannedPath, uri)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                withContext(Dispatchers.Main) { resultCallback?.onError(OperationType.DECRYPT, e) }
            }
        }
    }

    private fun copyVideoToGallery(
        resolver: ContentResolver, mVideoPath: String, relativePath: String, videoValues: ContentValues, progressListener: ProgressListener?
    ): Uri? {
        // This changes the caller's ContentValues, placing the new row under the relative path
        // passed in, here the Movies directory.
        videoValues.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath)
        val sourceFile = File(mVideoPath)
        if (!sourceFile.exists()) return null
        val externalUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        val saveUri = resolver.insert(externalUri, videoValues) ?: return null
        // Only the latest insert is remembered; finishPendingCopy returns this value.
        lastInsertedUri = saveUri
        val inputStream = FileInputStream(sourceFile)
        // This copy goes on with its own row, whatever another copy inserts meanwhile.
        val outputStream = resolver.openOutputStream(saveUri)
        val isCopyFinish = copyStreamsTracked(BufferedInputStream(inputStream), BufferedOutputStream(outputStream), progressListener)
        closeQuietly(inputStream)
        closeQuietly(outputStream)
        if (isCopyFinish) return saveUri
        else {
            // A failed copy removes the inserted row so no empty entry remains in the video
            // collection.
            resolver.delete(saveUri, null, null)
            return null
        }
    }

    /**
     * Closes the pair from the most recent copyStreamsTracked call, whichever operation started
     * it; the uri returned by the helper is discarded.
     */
    fun finishCopy() {
        finishPendingCopy()
    }

    /**
     * Closes the pair last stored by startCopy or copyFileToPath, which belongs to the most recent
     * encryptVideo copy.
     */
    fun releaseStreams() {
        closeCurrentStreams()
    }

    /** 文件重命名 */
    fun renameVideo(
        context: Context, mode: MediaType, fileId: Long, filePath: String?, newTitle: String?, oldTitle: String?, extension: String?, resultCallback: ResultCallback?
    ) {
        MainScope().launch(Dispatchers.IO) {
            try {
                // Any mode other than VIDEO returns without a callback.
                if (mode != MediaType.VIDEO) return@launch
                if (filePath.isNullOrEmpty() || newTitle.isNullOrEmpty() || oldTitle.isNullOrEmpty() || extension.isNullOrEmpty()) {
                    withContext(Dispatchers.Main) { resultCallback?.onFailure(OperationType.RENAME, mutableListOf()) }
                    return@launch
                }
                // For example newTitle "clip", oldTitle "old" and extension "mp4" give "clip.mp4"
                // and "old.mp4". filePath is the directory that holds the file.
                val newDisplayName = "$newTitle.$extension"
                val oldDisplayName = "$oldTitle.$extension"
                val renameFile = File(filePath, newDisplayName)
                val values = ContentValues()
                values.put(MediaStore.Video.Media.DISPLAY_NAME, newDisplayName)
                val sdkInt = Build.VERSION.SDK_INT
                // Before R the DATA column is also set to the new full path; from R on only
                // DISPLAY_NAME changes.
                if (sdkInt < Build.VERSION_CODES.R) values.put(MediaStore.Video.Media.DATA, renameFile.path)
                val fileUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, fileId)
                // Audio's _ID is the same "_id" column, so the selection matches this video row.
                // Zero updated rows counts as failure, and the file is not touched.
                val isDbUpdateSucceeded = context.contentResolver.update(fileUri, values, MediaStore.Audio.Media._ID + " = ?", arrayOf(fileId.toString())) > 0
                if (!isDbUpdateSucceeded) {
                    withContext(Dispatchers.Main) { resultCallback?.onError(OperationType.RENAME, ErrorInfo()) }
                    return@launch
                }
                // From R on, success is reported right after the row update without renaming any
                // file here.
                if (sdkInt >= Build.VERSION_CODES.R) {
                    val item = MediaItem(id = fileId, path = renameFile.path, title = newTitle, displayName = newDisplayName)
                    withContext(Dispatchers.Main) { resultCallback?.onSuccess(OperationType.RENAME, mutableListOf(item)) }
                    return@launch
                } else {
                    // On Q without legacy storage this code does not rename the file either;
                    // success follows from the row update alone.
                    val isScopedStorage = (sdkInt >= Build.VERSION_CODES.Q && !Environment.isExternalStorageLegacy())
                    if (isScopedStorage) {
                        val item = MediaItem(id = fileId, path = renameFile.path, title = newTitle, displayName = newDisplayName)
                        withContext(Dispatchers.Main) { resultCallback?.onSuccess(OperationType.RENAME, mutableListOf(item)) }
                        return@launch
                    }
                    val oldFile = File(filePath, oldDisplayName)
                    // This runs after the row update. If it fails, the row is set back below.
                    val isFileRenameSucceeded = oldFile.renameTo(renameFile)
                    if (isFileRenameSucceeded) {
                        val item = MediaItem(id = fileId, path = renameFile.path, title = newTitle, displayName = newDisplayName)
                        withContext(Dispatchers.Main) { resultCallback?.onSuccess(OperationType.RENAME, mutableListOf(item)) }
                        return@launch
                    } else {
                        // The row goes back to the name the file keeps.
                        values.put(MediaStore.Video.Media.DISPLAY_NAME, oldDisplayName)
                        // DATA is restored here on every pre-R path, since only those reach this
                        // branch.
                        values.put(MediaStore.Video.Media.DATA, oldFile.path)
                        context.contentResolver.update(fileUri, values, MediaStore.Audio.Media._ID + " = ?", arrayOf(fileId.toString()))
                        withContext(Dispatchers.Main) { resultCallback?.onError(OperationType.RENAME, ErrorInfo()) }
                        return@launch
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                withContext(Dispatchers.Main) { resultCallback?.onError(OperationType.RENAME, e) }
            }
        }
    }

    /**
     * These fields belong to the shared object, so concurrent operations overwrite each other's
     * fields, though each copy reads and writes its own streams. The current pair is set by
     * startCopy and copyFileToPath and closed by releaseStreams(). The pending pair is set by
     * copyStreamsTracked and closed by finishCopy().
     */
    private var currentInput: BufferedInputStream? = null
    private var currentOutput: BufferedOutputStream? = null
    private var pendingInput: BufferedInputStream? = null
    private var pendingOutput: BufferedOutputStream? = null
    /**
     * Set by copyVideoToGallery on each insert and returned by finishPendingCopy.
     */
    private var lastInsertedUri: Uri? = null
    private val pendingUris = mutableListOf<Uri>()
    private val externalVideoUri: Uri = MediaStore.Files.getContentUri("external")

    /**
     * Prints and swallows any close failure and accepts null, so cleanup paths can call it again
     * on a stream that is already closed.
     */
    private fun closeQuietly(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun closeCurrentStreams() {
        closeQuietly(currentInput)
        closeQuietly(currentOutput)
    }

    /**
     * The returned uri is the last insert from any call, not necessarily the copy being closed.
     */
    private fun finishPendingCopy(): Uri? {
        closeQuietly(pendingInput)
        closeQuietly(pendingOutput)
        return lastInsertedUri
    }

    /**
     * A new MainScope runs the callback on the main thread whatever thread the scanner used.
     */
    private fun notifyScanResult(resultCallback: ResultCallback?, scannedPath: String?, uri: Uri?) {
        MainScope().launch(Dispatchers.Main) {
            val item = MediaItem().apply {
                // The scanner's content uri; null when the scan failed.
                this.uri = uri
            }
            if (uri == null) resultCallback?.onFailure(OperationType.DECRYPT, mutableListOf(item))
            else resultCallback?.onSuccess(OperationType.DECRYPT, mutableListOf(item))
        }
    }

    /**
     * Builds "<filesDir>/video/" with a trailing separator, so callers append a file name
     * directly.
     */
    fun getVideoDirectory(context: Context) = StringBuilder().append(context.filesDir?.path).append(File.separator).append("video").append(File.separator).toString()

    /**
     * Stores the wrapped pair as the current streams so releaseStreams can close them, then copies
     * and returns the byte count that encryptVideo compares with the file length.
     */
    private fun startCopy(inputStream: InputStream, outputStream: OutputStream, progressListener: ProgressListener?, fileSize: Long): Long {
        currentInput = BufferedInputStream(inputStream)
        currentOutput = BufferedOutputStream(outputStream)
        val input = currentInput ?: return -1
        return copyWithProgress(input, currentOutput!!, fileSize, progressListener)
    }

    // Same option handling as Files.copy(InputStream, Path, CopyOption...), with progress reporting
    private fun copyFileToPath(inputStream: InputStream, outputPath: Path, size: Long, progressListener: ProgressListener?, vararg options: CopyOption): Long {
        Objects.requireNonNull(inputStream)
        val input = BufferedInputStream(inputStream)
        var replaceExisting = false
        // Only REPLACE_EXISTING is accepted; any other option throws before anything on disk
        // changes.
        for (opt in options) {
            when (opt) {
                StandardCopyOption.REPLACE_EXISTING -> {
                    replaceExisting = true
                }

                null -> {
                    throw NullPointerException("options contains 'null'")
                }

                else -> {
                    throw UnsupportedOperationException("$opt not supported")
                }
            }
        }

        // A SecurityException from the delete is kept instead of thrown. It is rethrown only if
        // the create below then finds the file still there, so the caller sees the real cause.
        var needsDelete: SecurityException? = null
        if (replaceExisting) {
            try {
                Files.deleteIfExists(outputPath)
            } catch (e: SecurityException) {
                needsDelete = e
            }
        }

        val output: BufferedOutputStream
        try {
            // CREATE_NEW fails if anything exists at outputPath, so without REPLACE_EXISTING an
            // existing file raises FileAlreadyExistsException.
            val raw = Files.newOutputStream(outputPath, StandardOpenOption.CREATE_NEW, StandardOpenOption.WRITE)
            output = BufferedOutputStream(raw)
        } catch (e: java.nio.file.FileAlreadyExistsException) {
            if (needsDelete != null) throw needsDelete
            throw e
        }

        // The pair is stored only after the output opens successfully, and from then on
        // releaseStreams can close this copy.
        currentInput = input
        currentOutput = output
        return copyWithProgress(input, output, size, progressListener)
    }

    private fun copyWithProgress(input: BufferedInputStream, output: BufferedOutputStream, totalSize: Long, progressListener: ProgressListener?): Long {
        var totalCopiedSize: Long = 0
        // For example, a totalSize of 5,000,000 uses a 2048-byte buffer, while 1,024,000 or less,
        // including -1 for unknown length, uses 1024.
        val buffer = ByteArray(if (totalSize > 1024_000L) 2048 else 1024)
        // Progress is measured against what available() reports at the start, not totalSize. If
        // that is 0, the Double division gives Infinity or NaN, and an underestimate lets the
        // percentage pass 100.
        val max = input.available()
        var bytesRead: Int
        try {
            // The loop stops when read returns -1 at end of stream, and also when it returns 0.
            while ((input.read(buffer).also { bytesRead = it }) > 0) {
                output.write(buffer, 0, bytesRead)
                totalCopiedSize += bytesRead
                // Flushing after every chunk writes it to the file before progress is reported.
                output.flush()
                progressListener?.onProgress(totalCopiedSize.toDouble() / max * 100)
            }
        } finally {
            // Both streams are closed here, also when reading fails, so a caller closing them
            // again goes through closeQuietly harmlessly.
            closeQuietly(input)
            closeQuietly(output)
        }
        return totalCopiedSize
    }

    private fun copyStreamsTracked(inputStream: BufferedInputStream?, outputStream: BufferedOutputStream?, progressListener: ProgressListener?): Boolean {
        var isCopyFinish = false
        // The pair is stored before the null check, so finishCopy can close it while the loop
        // runs. A null argument leaves that field null and returns false without copying.
        pendingInput = inputStream
        pendingOutput = outputStream
        if (inputStream == null || outputStream == null) return false
        try {
            var curr = 0
            val buffer = ByteArray(1024)
            // As in copyWithProgress, progress is measured against the available() count taken at
            // the start.
            val max = inputStream.available()
            while (true) {
                var len = inputStream.read(buffer)
                if (len == -1) break
                curr += len
                outputStream.write(buffer, 0, len)
                // For example, with max 4096 and four full 1024-byte reads, the last report is
                // 4096 / 4096 * 100 = 100.
                progressListener?.onProgress(curr.toDouble() / max * 100)
            }
            // The last buffered bytes reach the file on close, which may fail too.
            outputStream.close()
            isCopyFinish = true
        } catch (e: Exception) {
            // Any read, write or close failure is printed and reported as false instead of being
            // thrown to the caller.
            e.printStackTrace()
        } finally {
            closeQuietly(inputStream)
            closeQuietly(outputStream)
        }
        return isCopyFinish
    }
}
