package app.saf

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.storage.StorageManager
import android.provider.DocumentsContract
import android.util.Log
import androidx.documentfile.provider.DocumentFile
import androidx.fragment.app.Fragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/**
 * Utility class for handling Storage Access Framework (SAF) operations.
 * Provides methods for managing document files and directories on external storage.
 * The class handles different Android versions and their security requirements.
 */
object SafUtils {
    /** Request code for the storage volume access intent */
    private const val SAF_REQUEST_CODE = 12110

    /** Request code for the document tree picker */
    private const val DOCUMENT_TREE_REQUEST_CODE = 12111

    /**
     * Callback interface that [renameFile] uses to report completion.
     */
    fun interface RenameCallback {
        fun onResult(success: Boolean, newUri: Uri?)
    }

    /**
     * The root URI for accessing SD card storage
     */
    private var rootUri: Uri? = null

    /**
     * The root directory name for the current operation
     */
    private var rootDirName = ""

    /**
     * When set, Android 11 and above never need an access request
     */
    private var scopedStorage = false


    /**
     * Root path of the secondary storage volume
     */
    lateinit var mSdPath: String

    /**
     * Created on first use. Launched work runs on the main dispatcher under a supervisor job.
     */
    private val coroutineScope by lazy {
        CoroutineScope(SupervisorJob() + Dispatchers.Main)
    }

    private var permittedPaths = mutableListOf<String>()

    private var pendingPaths = mutableListOf<String>()

    /**
     * Checks if the device is running Android 10 (API level 29)
     */
    private val isAndroid10 get() = Build.VERSION.SDK_INT == Build.VERSION_CODES.Q

    /**
     * Checks if the device is running Android 11 (API level 30) or above
     */
    private val isAndroid11 get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R

    /**
     * Sets [mSdPath] from secondary storage when it is not set yet; always true.
     */
    private fun ensureSdPath(context: Context): Boolean {
        if (!::mSdPath.isInitialized) {
            mSdPath = getSecondaryStoragePath(context).orEmpty()
        }
        return true
    }

    /**
     * Initializes [mSdPath] from secondary storage on an IO dispatcher.
     */
    fun initSdPath(context: Context) {
        coroutineScope.launch {
            withContext(Dispatchers.IO) {
                val path = getSecondaryStoragePath(context)
                // No secondary volume leaves mSdPath as "", so it still counts as initialized
                // afterwards.
                mSdPath = if (path.isNullOrEmpty()) "" else path
            }
        }
    }

    /**
     * Finds the document file for the given path using DocumentFile API.
     */
    private fun findDocumentFile(
        thisDocumentFile: DocumentFile,
        path: String,
    ): DocumentFile? {
        if (!::mSdPath.isInitialized) {
            return null
        }
        // This is the text after the last ':' in the tree URI path. For example,
        // "/tree/primary:Music" gives "Music", and a volume-root tree such as "/tree/primary:"
        // gives "".
        val volumeName: String? =
            thisDocumentFile.uri.path?.split(":")?.lastOrNull()
        // The storage root itself matches only a volume-root tree whose name equals the root
        // folder's name.
        if (path == mSdPath) {
            if (
                (
                    volumeName.isNullOrEmpty() &&
                    File(path).name == thisDocumentFile.name
                )
            ) {
                return thisDocumentFile
            } else {
                return null
            }
        }
        // Makes the path relative to the storage root. For example, mSdPath "/storage/sd" and path
        // "/storage/sd/DCIM/a.jpg" give "DCIM/a.jpg", which splits into ["DCIM", "a.jpg"].
        val thePath = path.replace("$mSdPath/", "")
        val tempPathList = thePath.split("/")
        var thisparentDocumentFile: DocumentFile? = null
        for (i in tempPathList.indices) {
            // descend one path segment; a missing folder leaves no match below it
            if (i == 0) {
                thisparentDocumentFile = thisDocumentFile.findFile(File(tempPathList[i]).name)
            } else {
                thisparentDocumentFile = thisparentDocumentFile?.findFile(File(tempPathList[i]).name)
            }
        }
        // A path that is exactly mSdPath + "/" + volumeName is the granted tree itself, for
        // example "/storage/sd/Music" for a "…:Music" tree.
        if (
            volumeName != null && path.contains(volumeName) && path.replace(
                mSdPath,
                "",
            ) == "/$volumeName"
        ) {
            Log.d("SAFUtils", "path对上了：$volumeName")
            return thisDocumentFile
        } else {
            return thisparentDocumentFile
        }
    }

    /**
     * Gets the root URI for accessing the external storage.
     */
    private fun resolveRootUri(context: Context, path: String?): Uri? {
        // The key name is the parent folder's name for a file, the folder's own name for a
        // directory, and "uri" for an empty path.
        var localRootDirName = "uri"
        if (path.isNullOrEmpty()) {
            localRootDirName = "uri"
        } else {
            localRootDirName = if (File(path).isFile) {
                File(path).parentFile?.name ?: "uri"
            } else {
                File(path).name
            }
        }
        Log.d("SAFUtils", "getRootUri: $localRootDirName")
        ensureSdPath(context)
        // The lookup tries the storage root's name first, then the path's folder name. Both are
        // Uri-encoded to match the keys written by saveUri.
        var uriString: String? = getSavedUri(context, Uri.encode(File(mSdPath).name))
        if (uriString == null) {
            uriString = getSavedUri(context, Uri.encode(localRootDirName))
        }
        // Once set, rootUri is reused for every later path. It is set only while the saved grant
        // is still persisted with write access.
        if (rootUri == null && uriString != null) {
            val savedUri = Uri.parse(uriString)
            rootUri = findPersistedUri(context, savedUri)
        }
        return rootUri
    }

    /**
     * Retrieves a saved URI from SharedPreferences by directory name.
     */
    private fun getSavedUri(context: Context, dirName: String?): String? {
        return context.getSharedPreferences("safLibSp", Context.MODE_PRIVATE)
            ?.getString(dirName ?: "uri", null)
    }

    /**
     * Launches the SAF document tree picker.
     */
    private fun openDocumentTree(fragment: Fragment) {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE).apply {
            addFlags(
                Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            )
        }
        fragment.startActivityForResult(intent, DOCUMENT_TREE_REQUEST_CODE)
    }

    /**
     * Saves the provided URI to SharedPreferences under the name of the document it points to.
     */
    private fun saveUri(context: Context, uriString: String) {
        val editor = context.getSharedPreferences("safLibSp", Context.MODE_PRIVATE)?.edit()
            ?: return
        val uri = Uri.parse(uriString)
        val thePath = DocumentFile.fromTreeUri(context, uri)?.name
        // The key is the encoded name of the tree's root document. When that name is null, the key
        // falls back to "uri".
        editor.putString(Uri.encode(thePath) ?: "uri", uriString).apply()
    }

    /**
     * Launches the system intent to obtain access to the given path.
     */
    private fun requestAccessIntent(fragment: Fragment, sdPath: String) {
        try {
            // Android 7 to 9 use the per-volume access intent. Every other version uses the
            // document tree picker.
            if (Build.VERSION.SDK_INT in Build.VERSION_CODES.N..Build.VERSION_CODES.P) {
                val context = fragment.context
                // The storage path is found first.
                if (context != null && !ensureSdPath(context)) {
                    return
                }
                val path = File(mSdPath)
                val sm = fragment.activity?.getSystemService(Context.STORAGE_SERVICE) as StorageManager
                val volume = sm.getStorageVolume(path)
                // A null directory asks for access to the whole volume.
                val intent = volume?.createAccessIntent(null)
                intent?.apply {
                    addFlags(
                        Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    )
                    fragment.startActivityForResult(this, SAF_REQUEST_CODE)
                }
            } else {
                openDocumentTree(fragment)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Runs [hasPermission] if [path] is already accessible, otherwise requests access to it.
     */
    fun Fragment.checkStorageAccess(path: String, hasPermission: () -> Unit) {
        val context = requireContext()
        if (!SafUtils.hasPermission(path, context)) {
            requestStorageAccess(path)
        } else {
            hasPermission()
        }
    }

    /**
     * Requests storage access for the given path; on Android 10 a dialog is shown first.
     */
    fun Fragment.requestStorageAccess(path: String) {
        val fragment = this
        if (isAndroid10) {
            // The dialog is built on the main thread. Only OK leads to a request, so dismissing
            // the dialog asks for nothing.
            MainScope().launch {
                AlertDialog.Builder(fragment.requireContext())
                    .setMessage(SafStrings.accessRequestMessage)
                    .setPositiveButton(android.R.string.ok) { _, _ ->
                        requestAccessIntent(fragment, path)
                    }
                    .show()
            }
        } else {
            requestAccessIntent(fragment, path)
        }
    }

    /**
     * Handles results from SAF permission requests.
     */
    fun Fragment.onActivityResult(requestCode: Int, data: Intent?) {
        // Both request codes are handled the same way.
        if (requestCode == SAF_REQUEST_CODE || requestCode == DOCUMENT_TREE_REQUEST_CODE) {
            val selectedUri = data?.data
            if (selectedUri != null) {
                // take permission
                this.activity?.contentResolver?.takePersistableUriPermission(
                    selectedUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                )
                // Replacing the cached root means later lookups use the newly granted tree.
                rootUri = selectedUri
                saveUri(this.requireContext(), selectedUri.toString())
            } else {
                this.context?.let {
                    ToastUtils.show(it, SafStrings.accessDenied)
                }
            }
        }
    }

    /**
     * Returns [uri] if it is among the persisted permissions with write access.
     */
    fun findPersistedUri(context: Context, uri: Uri?): Uri? {
        if (uri == null) return null
        val persistedUris =
            context.contentResolver.getPersistedUriPermissions()
        for (persistedUri in persistedUris) {
            // Grants without write access are ignored.
            if (persistedUri.getUri() == uri && persistedUri.isWritePermission()) {
                return persistedUri.getUri()
            }
        }
        return null
    }

    /**
     * Gets the path to secondary external storage (e.g., SD card).
     */
    fun getSecondaryStoragePath(context: Context): String? {
        var path: String? = null
        try {
            val mStorageManager = context.getSystemService(Context.STORAGE_SERVICE) as StorageManager
            // use reflection to get the volume list
            val getVolumePaths = StorageManager::class.java.getMethod("getVolumePaths")
            // This calls the hidden getVolumePaths by reflection. Index 0 is treated as the
            // primary volume and index 1 as the secondary one. Only NoSuchMethodException is
            // caught here.
            val volumePath = getVolumePaths.invoke(mStorageManager) as Array<String>
            Log.d("SAFUtils", "saf,volumePath.size:${volumePath.size}")
            if (volumePath.size > 1) {
                path = volumePath[1]
            }
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        }
        return path
    }

    /**
     * Checks if the app has permission to access the given path.
     */
    fun hasPermission(path: String, context: Context): Boolean {
        return findDocumentUri(context, path) != null
    }

    /**
     * Deletes one or more files by document URI.
     */
    fun deleteFiles(
        context: Context,
        sourceFilePaths: List<String>,
        result: (result: Boolean) -> Unit
    ) {
        coroutineScope.launch {
            val resultValue = withContext(Dispatchers.IO) {
                try {
                    // Deletion stops at the first failure and returns false, and files already
                    // deleted stay deleted. Paths that do not resolve are skipped and still count
                    // as success.
                    ensureSdPath(context)
                    if (resolveRootUri(context, mSdPath) != null) {
                        sourceFilePaths.forEach { sourceFilePath ->
                            try {
                                findDocumentUri(context, sourceFilePath)?.let {
                                    DocumentsContract.deleteDocument(
                                        context.contentResolver,
                                        it
                                    )
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                                return@withContext false
                            }
                        }
                        return@withContext true
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return@withContext false
            }
            // The callback runs on the main dispatcher.
            result(resultValue)
        }
    }

    /**
     * Finds and returns the Uri for a document file at the given path.
     */
    fun findDocumentUri(context: Context, path: String): Uri? {
        val rootUri = resolveRootUri(context, path)
        if (rootUri != null) {
            DocumentFile.fromTreeUri(context, rootUri)?.let { documentFile ->
                val foundDocumentFile = findDocumentFile(documentFile, path)
                Log.d("SAFUtils","找回来的thisDocumentFile:${foundDocumentFile?.uri}")
                return foundDocumentFile?.uri
            }
        }
        return null
    }

    /**
     * Checks whether writing to [path] needs a storage access request.
     */
    fun needsAccessRequest(path: String): Boolean {
        // Empty paths and paths under /storage/emulated/0 never need a request. With scopedStorage
        // set, Android 11 and above never need one either.
        return if (scopedStorage) {
            path.isNotEmpty() && !path.startsWith("/storage/emulated/0") &&
                !isAndroid11 && !File(path).canWrite()
        } else {
            path.isNotEmpty() && !path.startsWith("/storage/emulated/0") &&
                !File(path).canWrite()
        }
    }

    /**
     * Renames the file located at [sourceFilePath] to [displayName].
     */
    fun renameFile(
        context: Context,
        sourceFilePath: String,
        displayName: String,
        callback: RenameCallback? = null
    ): Boolean {
        // This runs on the caller's thread. The callback, if given, is called before the method
        // returns, with false and null when the file is not found.
        val rootUri = resolveRootUri(context, sourceFilePath)
        if (rootUri == null) {
            callback?.onResult(false, null)
            return false
        }
        return try {
            val sourceUri = findDocumentUri(context, sourceFilePath)
            val newUri = sourceUri?.let {
                DocumentsContract.renameDocument(context.contentResolver, it, displayName)
            }
            callback?.onResult(newUri != null, newUri)
            newUri != null
        } catch (e: Exception) {
            e.printStackTrace()
            callback?.onResult(false, null)
            false
        }
    }
}
