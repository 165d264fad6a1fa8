/*
 * Shows a bottom-sheet dialog of actions for one Video, which newInstance passes in as a
 * Parcelable argument. The host registers an ActionListener with setListener, and each tapped row
 * forwards to one callback. All rows except open-folder then dismiss the sheet. onCreate reads the
 * argument and sets the style, and onCreateView sets up the dialog window for an edge-to-edge
 * layout before inflating the binding. onStart sizes the window to the full display and anchors it
 * at the bottom, and onViewCreated fills in the text and wires the clicks.
 */
package app.sheets

import app.resources.PluralsRes
import app.resources.StyleRes
import app.databinding.SheetVideoBinding
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.view.isVisible
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import app.entity.Video

class VideoActionSheet : BottomSheetDialogFragment() {
    interface ActionListener {
        fun onPlay()
        fun onRename()
        fun onShare()
        fun onOpenFolder()
        fun onDelete()
    }

    /**
     * Stays null until setListener is called; taps made before then still run their dismiss but
     * reach no callback.
     */
    private var listener: ActionListener? = null
        fun setListener(listener: ActionListener) {
        this.listener = listener
    }

    private lateinit var mBinding: SheetVideoBinding
    private var video: Video? = null

    /**
     * Closes the sheet on any configuration change. The window size set in onStart comes from the
     * display metrics at that moment and is not recomputed here.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads the Video stored by newInstance under VIDEO. If it is null, onViewCreated leaves
        // the text empty and wires no click handlers at all.
        video = arguments?.getParcelable(VIDEO)
        setStyle(STYLE_NO_FRAME, StyleRes.bottomSheetStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        dialog?.run {
            setCanceledOnTouchOutside(true)
            window?.run {
                // Lets the content lay out behind the status and navigation bars, while sticky
                // immersive mode lets swiped-in bars hide again.
                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

                // layoutInDisplayCutoutMode exists only from API 28, so older devices skip it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // The LayoutParams are assigned back because changing the returned object
                    // alone does not update the window.
                    attributes = attributes.apply {
                        layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                    }
                }
            }
        }
        mBinding =
            SheetVideoBinding.inflate(inflater, container, false)
        return mBinding.root
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.run {
            // A dimAmount of 0.6 dims the content behind the dialog to 60%; it takes effect when
            // params is assigned back below.
            val params = attributes.apply {
                dimAmount = 0.6f
            }
            val displayMetrics = resources.displayMetrics
            setGravity(Gravity.BOTTOM)
            // Sizes the window in pixels to the whole display, with gravity bottom, instead of the
            // default dialog size.
            setLayout(displayMetrics.widthPixels, displayMetrics.heightPixels)
            attributes = params
            // A transparent window background means only the inflated layout is drawn.
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        video?.apply {
            mBinding.tvTitle.text = name
            // count is used both to pick the plural form and as the format argument, e.g. 1
            // selects the "one" string and 5 the "other" string, shown as "5 …".
            mBinding.tvCount.text =
                requireContext().resources.getQuantityString(PluralsRes.itemCount, count, count)

            mBinding.tvPlay.setOnClickListener {
                listener?.onPlay()
                dismiss()
            }
            // Rename is offered only below Android 11
            mBinding.tvRename.isVisible = Build.VERSION.SDK_INT < Build.VERSION_CODES.R
            mBinding.tvRename.setOnClickListener {
                listener?.onRename()
                dismiss()
            }
            mBinding.tvShare.setOnClickListener {
                listener?.onShare()
                dismiss()
            }
            // This row leaves the sheet open after notifying the listener.
            mBinding.tvOpenFolder.setOnClickListener {
                listener?.onOpenFolder()
            }
            mBinding.tvDelete.setOnClickListener {
                listener?.onDelete()
                dismiss()
            }
        }
    }

    companion object {
        private const val VIDEO = "video"
        val TAG: String = VideoActionSheet::class.java.simpleName

        /**
         * Passing the video through the arguments bundle lets the fragment manager restore it when
         * it recreates the fragment.
         */
        fun newInstance(
            video: Video
        ): VideoActionSheet {
            val fragment = VideoActionSheet()
            val bundle = Bundle()
            bundle.putParcelable(VIDEO, video)
            fragment.arguments = bundle
            return fragment
        }
    }
}
