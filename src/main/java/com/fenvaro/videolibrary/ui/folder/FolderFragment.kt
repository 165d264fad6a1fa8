/*
 * Loads the store's videos as LiveData, keeps all of them, and reduces them to one representative
 * video per folder path. FolderAdapter shows these in a two-column grid with per-path counts.
 * Every change to the list goes through bindFolders or FolderAdapter.submit. The counts come from
 * the full list held here, so that list must be set before folders are bound. Selection is kept by
 * folder path, and any change redraws the adapter. The row menu hands delete to a dialog and
 * encrypt to encryptFolder.
 */
package com.fenvaro.videolibrary.ui.folder

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import app.entity.Video
import app.ui.binding.VideoFolderListBinding
import app.progress.DialogUtils
import app.video.VideoRepository
import app.videolibrary.VaultViewModel
import com.fenvaro.videolibrary.R
import selection.ItemSelection

/**
 * The folders tab of the video screen: the public videos of the video store grouped by folder,
 * one row per folder. A row opens the folder's videos; its menu deletes the folder or moves it
 * into the private vault.
 */
class FolderFragment : Fragment() {
    private lateinit var binding: VideoFolderListBinding
    private lateinit var folderAdapter: FolderAdapter
    /**
     * Nullable, and every use goes through ?., so with null the encrypt steps from the menu do
     * nothing.
     */
    private var folderActions: FolderActions? = FolderActions
    /**
     * Selects folders by their path string, never by their Video objects.
     */
    private val selection = ItemSelection(FolderPersistencePolicy())

    /** Every public video of the store, the folders' contents. */
    private var videos: List<Video> = emptyList()

    fun getFolderAdapter() = folderAdapter

    fun getFolderActions() = folderActions

    /**
     * Scoped to the activity, so all fragments of the same screen get the same VaultViewModel.
     */
    fun getVideoStoreViewModel() = ViewModelProvider(requireActivity())[VaultViewModel::class.java]

    /**
     * Returns a copy, so callers can change it without touching the adapter.
     */
    fun getAllFolders(): List<Video> = folderAdapter.folders.toList()

    /** The videos of the folder at [folderPath]. */
    fun videosOf(folderPath: String) = videos.filter { it.folderPath == folderPath }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = VideoFolderListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter must exist before the span lookup and the observers below use it.
        folderAdapter = FolderAdapter(::openFolder, ::showFolderMenu)
        val layoutManager = GridLayoutManager(requireContext(), 2)
        layoutManager.spanSizeLookup = FolderSpanSizeLookup(this)
        binding.folderList.layoutManager = layoutManager
        binding.folderList.adapter = folderAdapter
        folderAdapter.selection = selection
        selection.addObserver(object : ItemSelection.Observer() {
            override fun onSelectionChanged() {
                // Any change to the selection redraws every row, so the activated marks follow it.
                folderAdapter.notifyDataSetChanged()
            }
        })
        @Suppress("UNCHECKED_CAST")
        val store = VideoRepository.getInstance(requireActivity().application)
            .getVideosOrdered("date_modified", false, false) as LiveData<List<Video>>
        // Bound to viewLifecycleOwner, so updates stop when the view is destroyed even while the
        // fragment lives on.
        store.observe(viewLifecycleOwner) { list ->
            videos = list
            // videos is set first, so the counts computed later come from this list. distinctBy
            // keeps the first video for each path in the order the store returns. For example,
            // videos in /a, /b, /a give two folders, and /a's first video stands for that folder.
            PermissionGrantedListObserver(this, true).invoke(list.distinctBy { it.folderPath })
        }
    }

    /** Shows [folders], each with its count of videos. */
    fun setFolders(folders: List<Video>) {
        bindFolders(folders)
    }

    fun bindFolders(folders: List<Video>) {
        // eachCount counts the videos per path. For example, paths /a, /a, /b give {/a: 2, /b: 1}.
        folderAdapter.submit(folders, videos.groupingBy { it.folderPath }.eachCount())
        // The adapter's own count is read, so this must come after submit.
        updateEmptyState(folders)
    }

    /** Puts [folders] into the list at [position]. */
    fun addFolders(folders: List<Video>, position: Int) {
        val list = getAllFolders().toMutableList()
        // Folders whose path is already listed are skipped. position must lie in 0..size, or
        // addAll throws. For example, adding [/b, /c] at 0 to [/a, /b] gives [/c, /a, /b].
        list.addAll(position, folders.filter { folder -> list.none { it.folderPath == folder.folderPath } })
        bindFolders(list)
    }

    /** Takes the [removed] folders out of the list. */
    fun updateFolderState(removed: List<Video>) {
        val paths = removed.map { it.folderPath }
        // Keeps the current counts through submit's default argument.
        folderAdapter.submit(getAllFolders().filter { it.folderPath !in paths })
    }

    fun updateEmptyState(folders: List<Video>) {
        binding.folderEmpty.visibility = if (folderAdapter.itemCount == 0) View.VISIBLE else View.GONE
    }

    /** After an operation of [type] (0: delete) on [folders], their selection is dropped. */
    fun updateAdapter(type: Int, folders: List<Video>) {
        // Only the selection changes here; the rows come and go through updateFolderState or
        // setFolders.
        selection.setItemsSelected(folders.map { it.folderPath }, false)
    }

    fun selectAll() {
        selection.setItemsSelected(getAllFolders().map { it.folderPath }, true)
    }

    fun clearSelection() {
        selection.clearSelection()
    }

    private fun openFolder(folder: Video, position: Int) {
        OpenFolderDetailsAction(this, folder).invoke()
    }

    private fun showFolderMenu(anchor: View, folder: Video, position: Int) {
        val popup = PopupMenu(requireContext(), anchor)
        popup.menu.add(0, MENU_DELETE, 0, R.string.folder_delete)
        popup.menu.add(0, MENU_ENCRYPT, 0, R.string.folder_encrypt)
        popup.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                MENU_DELETE -> DialogUtils.showDeleteDialog(
                    parentFragmentManager,
                    FolderDeleteConfirmListener(this, videosOf(folder.folderPath), arrayListOf(folder))
                )
                MENU_ENCRYPT -> {
                    // Set before encryptFolder, so EncryptActivity, once started, reads this
                    // folder.
                    folderActions?.setCurrentFolder(requireContext(), folder)
                    encryptFolder(folder.folderPath, position)
                }
            }
            // Returns true so that every click counts as handled.
            true
        }
        popup.show()
    }

    companion object {
        private const val TAG = "FolderFragment"
        private const val MENU_DELETE = 1
        private const val MENU_ENCRYPT = 2

        fun fragmentTag() = TAG

        fun newInstance() = FolderFragment()
    }
}
