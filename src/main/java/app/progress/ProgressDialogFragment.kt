/*
 * Shows a non-cancelable, frameless progress dialog whose bar and percentage text follow
 * pageIndexLive of the activity-scoped VideoListViewModel. Callers create it with newInstance,
 * register DialogCallback listeners with addCallback and then show it; the title comes from the
 * arguments bundle. The cancel button reports android.R.string.cancel to every callback. A
 * selectionLive change during a refresh reports android.R.string.ok when the value is true, and
 * dismisses the dialog either way. Callbacks are cleared when the view is destroyed.
 */
package app.progress

import android.app.Application
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import app.databinding.ProgressBinding
import app.resources.StringRes
import app.resources.ThemeRes
import app.videos.VideoListViewModel
import app.videos.VideoListViewModelFactory

class ProgressDialogFragment: DialogFragment() {

    companion object {
        private val TAG = ProgressDialogFragment::class.java.simpleName

        private const val ARG_TITLE = "arg_title"
        fun newInstance(title: String) =
            ProgressDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_TITLE, title)
                }
            }

        fun getTag(): String {
            return TAG
        }
    }

    private lateinit var progressBinding: ProgressBinding

    /**
     * Resolved lazily on first use in onViewCreated, when the fragment is attached and
     * requireActivity succeeds; it is the same instance as any other VideoListViewModel obtained
     * with this activity as owner.
     */
    private val viewModel: VideoListViewModel by lazy {
        val application: Application = requireActivity().application
        val factory = VideoListViewModelFactory(application)
        ViewModelProvider(requireActivity(), factory)[VideoListViewModel::class.java]
    }


    private var title: String = ""

    /**
     * Only the keys matter, and each value is this fragment. Adding the same callback twice keeps
     * one entry, and a null callback is stored but skipped when results are sent. mutableMapOf
     * keeps insertion order, so callbacks are notified in the order they were added.
     */
    private val callbacks = mutableMapOf<DialogCallback<Int>?, ProgressDialogFragment>()

    private fun onCancelClick(v: View) {
        callbacks.forEach {
            it.key?.onResult(android.R.string.cancel)
        }
        dismiss()
    }

    /**
     * Returns the fragment itself so the call can be chained after newInstance and before show.
     */
    fun addCallback(callBack: DialogCallback<Int>?) = apply {
        callbacks[callBack] = this
    }

    fun clearCallbacks() {
        callbacks.clear()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set before the dialog is created, hence onCreate; the theme and layout
        // then decide the window's look.
        setStyle(STYLE_NO_FRAME, ThemeRes.progressDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without a parent because the dialog window supplies the container; the window
        // size is set later in onStart.
        progressBinding = ProgressBinding.inflate(LayoutInflater.from(requireActivity()),null,false)
        return progressBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Callbacks registered before show are dropped here, so a recreated view starts with none.
        clearCallbacks()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The dialog's state is deliberately not saved.
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.run {
            val params = attributes
            params.dimAmount = 0.6f
            val metric: DisplayMetrics = resources.displayMetrics
            setGravity(Gravity.CENTER)
            // Width is 80% of the screen width, e.g. 1080 px gives 864 px; height wraps the
            // content.
            setLayout((metric.widthPixels * 0.8).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
            attributes = params
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        title = arguments?.getString(ARG_TITLE) ?: ""

        // Blocks back press and outside taps, leaving the cancel button or a finished refresh as
        // the only ways to close.
        isCancelable = false

        progressBinding.titleView.text = title
        progressBinding.messageView.text = requireActivity().getString(StringRes.PROGRESS_PREPARING)
        // The bar counts in percent, so pageIndexLive values are shown directly on a 0 to 100
        // scale.
        progressBinding.progressBar.max = 100
        progressBinding.progressBar.progress = 0
        progressBinding.cancelButton.setOnClickListener { onCancelClick(it) }

        viewModel.pageIndexLive.observe(viewLifecycleOwner) {
            progressBinding.progressBar.progress = it
            progressBinding.messageView.text = "$it%"
        }

        viewModel.selectionLive.observe(viewLifecycleOwner) {
            // Selection changes outside a refresh are ignored; during a refresh, true also
            // notifies success, and any value closes the dialog.
            if (viewModel.refreshing) {
                if (it) {
                    callbacks.forEach {
                        it.key?.onResult(android.R.string.ok)
                    }
                }
                dismiss()
            }
        }
    }


    override fun show(manager: FragmentManager, tag: String?) {
        super.show(manager, tag)
    }

}
