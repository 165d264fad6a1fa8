/*
 * Presents a bottom-sheet menu for one Video: it loads the thumbnail and title, and each row tap
 * goes to a MenuListener callback before the sheet is dismissed. newInstance stores the video and
 * an integer in the arguments, and onCreate reads both back. The window is set up in two steps:
 * onCreateView sets the system bar colors, edge-to-edge flags and cutout mode, and onStart sets
 * full-display size, bottom gravity, dimming and a transparent background. Rows that would expose
 * a protected video are hidden. The listener is dropped in onDestroyView, and any configuration
 * change dismisses the sheet.
 */
package app.sheets

import app.resources.ColorRes
import app.databinding.SheetMenuBinding
import app.resources.DrawableRes
import app.resources.StyleRes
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
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import app.entity.Video

class VideoMenuSheet : BottomSheetDialogFragment() {
    interface MenuListener {
        fun onInfo()
        fun onEdit()
        fun onRename()
        fun onSetThumbnail()
        fun onShare()
        fun onAddToPlaylist()
        fun onDownload()
        fun onDelete()
        fun onFavorite()
        fun onCast()
        fun onMove()
    }

    private var listener: MenuListener? = null
    fun setListener(listener: MenuListener) {
        this.listener = listener
    }

    private lateinit var mBinding: SheetMenuBinding
    private var video: Video? = null
    /**
     * Read from the arguments in onCreate and stays 0 when the key is absent.
     */
    private var function: Int = 0

    /**
     * The window size is taken from the display metrics in onStart, so the sheet is closed rather
     * than left at stale dimensions after a configuration change.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            video = it.getParcelable(VIDEO)
            // getInt returns the given default 0 when FUNCTION is missing.
            function = it.getInt(FUNCTION, 0)
        }
        setStyle(STYLE_NO_FRAME, StyleRes.bottomSheetStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        dialog?.run {
            setCanceledOnTouchOutside(true)
            window?.run {
                // Both system bars get the same color resource before the edge-to-edge flags let
                // content draw under them.
                statusBarColor = ContextCompat.getColor(requireContext(), ColorRes.systemBarColor)
                navigationBarColor = ContextCompat.getColor(requireContext(), ColorRes.systemBarColor)
                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

                // The cutout mode needs API 28, and the attributes are assigned back so the window
                // applies the change.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    attributes = attributes.apply {
                        layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                    }
                }
            }
        }
        mBinding = SheetMenuBinding.inflate(inflater, container, false)
        return mBinding.root
    }

    /**
     * Clears the host reference when the view is destroyed, so a re-shown sheet needs setListener
     * again or its taps reach no callback.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        listener = null
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            // Dim behind the sheet at 60%; applied when params is assigned back below.
            val params = attributes.apply {
                dimAmount = 0.6f
            }

            val displayMetrics = resources.displayMetrics

            setGravity(Gravity.BOTTOM)
            // Full display width and height in pixels, anchored at the bottom.
            setLayout(displayMetrics.widthPixels, displayMetrics.heightPixels)
            attributes = params

            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        video?.apply {
            // Glide first shows a 10%-scale thumbnail of path while the full frame loads, with the
            // same placeholder drawable during loading and on error.
            Glide.with(requireContext())
                .load(path)
                .thumbnail(0.1f)
                .error(DrawableRes.videoPlaceholder)
                .placeholder(DrawableRes.videoPlaceholder)
                .into(mBinding.ivThumbnail)

            mBinding.tvTitle.text = title

            // For a protected video, the edit, cast, share and rename rows are hidden.
            mBinding.tvEdit.isVisible = !isProtected
            mBinding.tvCast.isVisible = !isProtected
            mBinding.tvShare.isVisible = !isProtected
            mBinding.tvRename.isVisible = !isProtected
        }

        // These handlers are wired even when video is null. The callback a row fires is set by its
        // handler, not its view id: tvEdit fires onMove, tvCast fires onAddToPlaylist and tvShare
        // fires onSetThumbnail.
        mBinding.tvEditVideo.setOnClickListener {
            listener?.onEdit()
            dismiss()
        }
        mBinding.tvEdit.setOnClickListener {
            listener?.onMove()
            dismiss()
        }
        mBinding.tvCastVideo.setOnClickListener {
            listener?.onCast()
            dismiss()
        }
        mBinding.tvFavorite.setOnClickListener {
            listener?.onFavorite()
            dismiss()
        }
        mBinding.tvDownload.setOnClickListener {
            listener?.onDownload()
            dismiss()
        }
        mBinding.tvInfo.setOnClickListener {
            listener?.onInfo()
            dismiss()
        }
        mBinding.tvRename.setOnClickListener {
            listener?.onRename()
            dismiss()
        }
        mBinding.tvCast.setOnClickListener {
            listener?.onAddToPlaylist()
            dismiss()
        }
        mBinding.tvShare.setOnClickListener {
            listener?.onSetThumbnail()
            dismiss()
        }
        // Every handler calls the listener before dismiss, so the callback runs while the sheet is
        // still attached.
        mBinding.tvDelete.setOnClickListener {
            listener?.onDelete()
            dismiss()
        }
        mBinding.tvShareVideo.setOnClickListener {
            listener?.onShare()
            dismiss()
        }
    }

    companion object {
        private const val VIDEO = "video"
        private const val FUNCTION = "function"
        val TAG: String = VideoMenuSheet::class.java.simpleName

        /**
         * Both values go into the arguments bundle so they survive fragment recreation and can be
         * read back in onCreate.
         */
        fun newInstance(
            video: Video, function: Int
        ): VideoMenuSheet {
            val fragment = VideoMenuSheet()
            val bundle = Bundle()
            bundle.putParcelable(VIDEO, video)
            bundle.putInt(FUNCTION, function)
            fragment.arguments = bundle

            return fragment
        }
    }
}
