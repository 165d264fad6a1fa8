/*
 * Runs the vault screen. onViewCreated connects a VaultAdapter to the view model's videos, runs
 * the restore task, checks the read permission and loads the list for sortOption. When opened in
 * mode 3 with a folder path and no saved state, it reads that folder's public videos once and
 * passes them to moveIn. moveIn copies one video at a time through VideoFileUtils; each success
 * chains to the next, and all copies share one progress dialog. A MediaStore row that cannot be
 * deleted waits in pendingDeletes until the user consents. The row menu restores or deletes a
 * video.
 */
package app.videolibrary

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.entity.Video
import app.progress.DialogCallback
import app.progress.DialogUtils
import app.progress.ProgressDialogFragment
import app.resources.R
import app.saf.SafUtils
import app.saf.VideoFileUtils
import app.ui.binding.FragmentVaultBinding
import app.video.VideoRepository
import app.videos.VideoListViewModel
import app.videos.VideoListViewModelFactory
import callback.ProgressListener
import callback.ResultCallback
import com.fenvaro.videolibrary.ui.folder.FolderActions
import enums.MediaType
import enums.OperationType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import model.MediaItem
import java.io.File

/**
 * The private vault: the videos moved into the app's own storage. Opened with a folder's path it
 * first moves that folder's videos in (each copied into the vault, its record made private, the
 * public file taken out of MediaStore). A vault video can be restored (exported back to a picked
 * folder, into Movies through MediaStore) or deleted from disk and list.
 */
class VideoLibraryFragment : Fragment() {
    lateinit var binding: FragmentVaultBinding
    lateinit var videoAdapter: VaultAdapter
    /**
     * Scoped to this fragment, so the list state lives only as long as the fragment.
     */
    val videoStoreViewModel: VaultViewModel by lazy { ViewModelProvider(this)[VaultViewModel::class.java] }
    val videoLibraryViewModel get() = videoStoreViewModel
    var encryptHelper: FolderActions? = FolderActions

    /** The files moved in by this screen. */
    val selectedFiles = ArrayList<Parcelable>()

    /** A folder path (view mode 1), a search key (2), or a folder to move in (3). */
    var currentPath = ""

    /** 0: all public videos, 1: a folder's, 2: a search's, 3: the private ones. */
    var viewMode = 3
    /**
     * Starts sorted by date_modified, descending; updateSortOption replaces it.
     */
    private var sortOption: Pair<*, *> = Pair("date_modified", false)

    /** MediaStore rows of moved-in files whose removal waits for the user's consent. */
    private val pendingDeletes = ArrayList<Uri>()

    /**
     * Registered while the fragment is being constructed, as the activity-result API requires it
     * to be registered before the fragment starts.
     */
    val intentSenderLauncher =
        registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // On consent every waiting row is retried. The list is copied and cleared first,
                // because deletePublicRow puts a row that fails again back into pendingDeletes
                // while the loop runs.
                pendingDeletes.toList().also { pendingDeletes.clear() }.forEach { deletePublicRow(it) }
            }
        }

    /** Shows a copy's progress (through the activity's VideoListViewModel) with [cancel] on its cancel button. */
    private fun showProgress(cancel: DialogCallback<Int>): ProgressDialogFragment {
        val application = requireActivity().application
        // Uses the activity-scoped VideoListViewModel, whose page index carries the copy's
        // progress.
        val progress = ViewModelProvider(requireActivity(), VideoListViewModelFactory(application))[VideoListViewModel::class.java]
        // Resets the shown progress before a new copy starts.
        progress.setPageIndex(0)
        // moveIn and onPickedResult pass copyProgress as it stands, so showProgress must run
        // before each copy starts.
        copyProgress = ProgressListener { progress.setPageIndex(it.toInt()) }
        return ProgressDialogFragment.newInstance(getString(R.string.vault_moving)).addCallback(cancel)
            .also { it.show(parentFragmentManager, ProgressDialogFragment.getTag()) }
    }

    /**
     * Null until the first showProgress call.
     */
    private var copyProgress: ProgressListener? = null

    /**
     * Tasks run in the view's lifecycle scope, so they are cancelled when the view is destroyed;
     * viewLifecycleOwner throws if there is no view.
     */
    private fun launchTask(block: suspend CoroutineScope.() -> Unit) {
        viewLifecycleOwner.lifecycleScope.launch(block = block)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, the defaults stay: no path, and the private view.
        arguments?.let {
            currentPath = it.getString("key", "")
            viewMode = it.getInt("function", 3)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentVaultBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        videoAdapter = VaultAdapter(::showVideoMenu)
        binding.vaultList.layoutManager = LinearLayoutManager(requireContext())
        binding.vaultList.adapter = videoAdapter
        videoStoreViewModel.videos.observe(viewLifecycleOwner) { showVideoList(it) }
        // The restore task receives the saved state, which holds selectedFiles under "mFileBeans".
        launchTask { with(RestoreFileListTask(savedInstanceState, this@VideoLibraryFragment)) { run() } }
        // The private view (mode 3) skips the check. The other views need READ_MEDIA_VIDEO from
        // Android 13 on, and READ_EXTERNAL_STORAGE before that.
        val granted = viewMode == 3 || ContextCompat.checkSelfPermission(
            requireContext(),
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_VIDEO else Manifest.permission.READ_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
        PermissionGrantHandler(this, granted).invoke(sortOption)
        // A screen recreated from saved state does not start the move again.
        if (viewMode == 3 && currentPath.isNotEmpty() && savedInstanceState == null) {
            @Suppress("UNCHECKED_CAST")
            val folder = VideoRepository.getInstance(requireActivity().application)
                .getFolderVideos(currentPath, "title", true, false) as LiveData<List<Video>>
            folder.observe(viewLifecycleOwner) { videos ->
                folder.removeObservers(viewLifecycleOwner)
                moveIn(videos)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The moved-in files survive recreation in the saved state.
        outState.putParcelableArrayList("mFileBeans", selectedFiles)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // SafUtils answers both of its request codes.
        with(SafUtils) { this@VideoLibraryFragment.onActivityResult(requestCode, data) }
    }

    fun updateSortOption(sort: Pair<*, *>) {
        sortOption = sort
    }

    fun showVideoList(list: List<Video>) {
        videoAdapter.updateItems(list)
        // The empty-state layout shows only when the list is empty.
        binding.includedLayout.root.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * Copies each of [videos] into the vault, one after another (VideoFileUtils copies one file at a
     * time); a copied one becomes private and leaves MediaStore.
     */
    fun moveIn(videos: List<Video>, index: Int = 0, dialog: ProgressDialogFragment? = null) {
        // The recursion ends once every video is handled, and the shared dialog closes then. An
        // empty list returns at once, and no dialog was ever shown.
        if (index == videos.size) {
            dialog?.dismissAllowingStateLoss()
            return
        }
        // The first call opens the dialog; later calls reuse the one passed along.
        val progress = dialog ?: showProgress(DialogCancelHandler())
        val video = videos[index]
        // Parsed before the copy so that the public row can be removed after it.
        val publicUri = Uri.parse(video.uri)
        VideoFileUtils.encryptVideo(
            requireActivity().application, MediaType.VIDEO, video.uri, video.path, video.size, copyProgress,
            object : ResultCallback {
                override fun onSuccess(type: OperationType, items: MutableList<MediaItem>) {
                    val original = File(video.path)
                    // The vault items take the public video's display name, its dateModified as
                    // their dateAdded, and its duration.
                    items.forEach { it.displayName = video.displayName; it.dateAdded = video.dateModified; it.duration = video.duration }
                    launchTask {
                        // Inside this coroutine the add task runs first, then the public row is
                        // removed, then the original file is deleted.
                        with(AddSelectedFilesTask(this@VideoLibraryFragment, items, video, index)) { run() }
                        deletePublicRow(publicUri)
                        original.delete()
                    }
                    // The next copy starts straight from this callback rather than after the
                    // coroutine above, so files keep copying one at a time while that coroutine's
                    // work goes on.
                    moveIn(videos, index + 1, progress)
                }

                override fun onFailure(type: OperationType, items: MutableList<MediaItem>) {}

                override fun onError(type: OperationType, e: Exception) {}
            })
    }

    private fun deletePublicRow(uri: Uri) {
        // Deleting a MediaStore row can throw. The uri then waits in pendingDeletes, the task
        // receives the exception, and intentSenderLauncher retries the waiting rows when its
        // result is OK.
        try {
            requireContext().contentResolver.delete(uri, null, null)
        } catch (e: Exception) {
            pendingDeletes.add(uri)
            launchTask { with(RecoverableDeleteTask(e, this@VideoLibraryFragment)) { run() } }
        }
    }

    /** After a move in (type 1) the moved [videos] leave a public list. */
    fun updateSelectedState(type: Int, videos: List<Video>, files: List<MediaItem>) {
        // Only a public list drops the moved videos; the private list (mode 3) stays as it is.
        if (type == 1 && viewMode != 3) {
            videoAdapter.updateItems(videoAdapter.items.filter { it !in videos })
        }
    }

    /** Exports [video] back to [path]: into Movies through MediaStore, then it leaves the vault. */
    fun onPickedResult(video: Video, path: String, index: Int) {
        // The picker's cancel handler goes on the dialog's cancel button.
        val dialog = showProgress(PickerCancelHandler())
        VideoFileUtils.exportVideo(
            requireActivity().application, MediaType.VIDEO, video.title, video.displayName, video.size,
            video.width, video.height, video.path, File(path, video.displayName).path, copyProgress,
            object : ResultCallback {
                override fun onSuccess(type: OperationType, items: MutableList<MediaItem>) {
                    dialog.dismissAllowingStateLoss()
                    // Each exported item that has a uri is recorded in the repository before the
                    // clear task runs.
                    items.forEach { item -> item.uri?.let { VideoRepository.getInstance(requireActivity().application).updateVideoFromUri(it) } }
                    launchTask { with(ClearSelectionTask(path, this@VideoLibraryFragment, video, index)) { run() } }
                }

                override fun onFailure(type: OperationType, items: MutableList<MediaItem>) {}

                override fun onError(type: OperationType, e: Exception) {}
            })
    }

    fun removeVideo(video: Video) {
        videoStoreViewModel.deleteVideos(listOf(video))
    }

    fun removeVideoAt(video: Video, index: Int) {
        // The row leaves the adapter at once, with the removal animation, and the view model then
        // removes the video from the store and deletes its files. index must still be the video's
        // row.
        videoAdapter.items.removeAt(index)
        videoAdapter.notifyItemRemoved(index)
        removeVideo(video)
    }

    /** The deleted [videos] leave the files moved in by this screen. */
    fun removeSelectedFiles(videos: List<Video>) {
        val paths = videos.map { it.path }
        // Matches only MediaItem entries, by path; other Parcelables stay.
        selectedFiles.removeAll { it is MediaItem && it.path in paths }
    }

    fun updateTitleCount(videos: List<Video>) {
        // The count is the rows shown minus the videos being removed: 10 rows with 2 deleted shows
        // (8).
        requireActivity().title = getString(R.string.vault_title) + " (" + (videoAdapter.itemCount - videos.size) + ")"
    }

    /** After an operation of [type] (0: delete) the [videos] leave the list. */
    fun refreshSelectionState(type: Int, videos: List<Video>) {
        videoAdapter.updateItems(videoAdapter.items.filter { it !in videos })
    }

    private fun showVideoMenu(anchor: View, video: Video, index: Int) {
        val popup = PopupMenu(requireContext(), anchor)
        // Item id 1 restores; id 2, or any other id, deletes.
        popup.menu.add(Menu.NONE, 1, Menu.NONE, R.string.vault_restore)
        popup.menu.add(Menu.NONE, 2, Menu.NONE, R.string.folder_delete)
        popup.setOnMenuItemClickListener { item ->
            if (item.itemId == 1) {
                // Restore opens the folder picker for this video and its row index.
                OpenPickerAction(this, video, index).invoke()
            } else {
                // Delete first asks in a dialog; the handler gets the video's path and the video
                // itself.
                DialogUtils.showDeleteDialog(parentFragmentManager, FileDeleteChoiceHandler(this, listOf(video.path), listOf(video)))
            }
            true
        }
        popup.show()
    }

    companion object {
        /** [function]: the view mode; [key]: its folder path or search key. */
        fun newInstance(key: String = "", function: Int = 3) = VideoLibraryFragment().apply {
            arguments = Bundle().apply {
                putString("key", key)
                putInt("function", function)
            }
        }
    }
}
