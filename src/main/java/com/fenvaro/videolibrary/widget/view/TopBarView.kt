/*
 * A custom top bar for a video list screen: it inflates a fixed layout, reads boolean mode flags
 * from XML attributes, and shows or hides its title, sort and layout buttons, search boxes,
 * select-all checkbox, filter icon and tab row from those flags. Clicks and text edits go to a
 * single TopBarListener set through setListener, and they are dropped while none is set.
 * setSelectMode and setHiddenMode reset every flag and then call updateViewState, which works out
 * each view's visibility again. The video and folder tabs keep their own selection in
 * isVideoChecked, which updateTabBackgrounds paints separately from the modes.
 */
package com.fenvaro.videolibrary.widget.view

import res.R.color as ColorRes
import res.R.drawable as DrawableRes
import res.R.id as IdRes
import res.R.layout as LayoutRes
import res.R.string as StringRes
import res.R.styleable as StyleableRes
import util.KeyboardHelper
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import java.util.Locale

class TopBarView(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs) {

    /**
     * Assigned first thing in initView, which runs from init, so it is set before any public
     * method can be reached.
     */
    private lateinit var mContext: Context
    /**
     * Nullable. Every callback goes through a safe call, so events before setListener or after
     * clearListener do nothing.
     */
    private var listener: TopBarListener? = null

    private var btnBack: ImageButton? = null
    private var btnSearch: ImageButton? = null
    private var ivSearchToggle: AppCompatImageView? = null
    private var tvTitle: AppCompatTextView? = null
    private var btnSort: ImageButton? = null
    private var btnLayout: ImageButton? = null
    private var layoutSearch: RelativeLayout? = null
    /**
     * Readable from outside, but assigned only during inflation.
     */
    var etSearch: AppCompatEditText? = null
        private set
    var ivClear: AppCompatImageView? = null
        private set
    private var ivLayoutSwitch: AppCompatImageView? = null
    private var ivFilter: AppCompatImageView? = null
    private var cbSelectAll: AppCompatCheckBox? = null
    private var layoutSelectSearch: RelativeLayout? = null
    var etSelectSearch: AppCompatEditText? = null
        private set
    private var ivSelectClear: AppCompatImageView? = null
    private var ivSelectMode: AppCompatImageView? = null
    private var llSelectContainer: LinearLayout? = null
    private var llVideoTab: LinearLayout? = null
    private var llFolderTab: LinearLayout? = null

    /**
     * These flags are set from XML in initView, reset by setSelectMode and setHiddenMode, and read
     * by updateViewState. isSelecting changes only in the select-icon and toggle click handlers.
     */
    private var isSearchMode = false
    private var isEditing = false
    private var isAllSelected = false
    private var showFilter = false
    /**
     * The initial true is always replaced in initView, where a missing showSort attribute yields
     * false.
     */
    private var showSort = true
    private var showSelectMode = false
    private var isSelecting = false
    private var isHidden = false
    /**
     * Starts true, so the video tab is painted as selected after inflation. The mode setters never
     * touch it.
     */
    private var isVideoChecked = true

    init {
        initView(context, attrs)
    }


    private fun initView(context: Context, attrs: AttributeSet?) {
        mContext = context
        // When attrs is null, as with a view built in code, every getBoolean below returns its
        // false default.
        val typedArray = mContext.obtainStyledAttributes(attrs, StyleableRes.TopBarView)
        showSort = typedArray.getBoolean(StyleableRes.TopBarView_showSort, false)
        isSearchMode = typedArray.getBoolean(StyleableRes.TopBarView_searchMode, false)
        isEditing = typedArray.getBoolean(StyleableRes.TopBarView_editing, false)
        showFilter = typedArray.getBoolean(StyleableRes.TopBarView_showFilter, false)
        showSelectMode = typedArray.getBoolean(StyleableRes.TopBarView_showSelectMode, false)
        isHidden = typedArray.getBoolean(StyleableRes.TopBarView_hidden, false)
        // The TypedArray has to be recycled after all reads, because reading from it after recycle
        // throws.
        typedArray.recycle()

        // Inflate layout
        val root = LayoutInflater.from(mContext).inflate(LayoutRes.layout_top_bar, this)

        // Find views
        ivSearchToggle = root.findViewById(IdRes.iv_search_toggle)
        tvTitle = root.findViewById(IdRes.tv_title)
        btnSort = root.findViewById(IdRes.btn_sort)
        btnLayout = root.findViewById(IdRes.btn_layout)
        layoutSearch = root.findViewById(IdRes.layout_search)
        etSearch = root.findViewById(IdRes.et_search)
        ivClear = root.findViewById(IdRes.iv_clear)
        ivLayoutSwitch = root.findViewById(IdRes.iv_layout_switch)
        ivFilter = root.findViewById(IdRes.iv_filter)
        cbSelectAll = root.findViewById(IdRes.cb_select_all)
        
        cbSelectAll?.buttonTintList = ResourcesCompat.getColorStateList(mContext.resources, ColorRes.checkbox_tint, null)

        layoutSelectSearch = root.findViewById(IdRes.layout_select_search)
        etSelectSearch = root.findViewById(IdRes.et_select_search)
        ivSelectClear = root.findViewById(IdRes.iv_select_clear)
        ivSelectMode = root.findViewById(IdRes.iv_select_mode)
        llSelectContainer = root.findViewById(IdRes.ll_select_container)
        llVideoTab = root.findViewById(IdRes.ll_video_tab)
        llFolderTab = root.findViewById(IdRes.ll_audio_tab)
        btnBack = root.findViewById(IdRes.btn_back)
        btnSearch = root.findViewById(IdRes.btn_search)

        // Runs after the tab views are found, because before that the safe calls would skip the
        // painting.
        updateTabBackgrounds(isVideoChecked)

        // Update visibility
        updateViewState()

        // Listeners
        btnSearch?.setOnClickListener { view ->
            listener?.onSearchClicked()
        }

        btnBack?.setOnClickListener { view ->
            listener?.onBackClicked()
        }

        btnSort?.setOnClickListener { view ->
            listener?.onSortClicked()
        }

        btnLayout?.setOnClickListener { view ->
            listener?.onLayoutClicked()
        }

        // A click on the layout-switch icon is reported as a cancel.
        ivLayoutSwitch?.setOnClickListener { view ->
            listener?.onCancelClicked()
        }

        cbSelectAll?.setOnClickListener { view ->
            listener?.onSelectAllClicked()
        }

        // Local tab state and backgrounds are updated before the listener call, so the tab still
        // shows as selected when no listener is set.
        llVideoTab?.setOnClickListener {
            isVideoChecked = true
            updateTabBackgrounds(true)
            listener?.onVideoTabClicked()
        }

        llFolderTab?.setOnClickListener {
            isVideoChecked = false
            updateTabBackgrounds(false)
            listener?.onFolderTabClicked()
        }

        etSearch?.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // The clear icon shows only while there is text. The listener then receives the
                // full text, which is "" after clearing.
                ivClear?.visibility = if (s.isNullOrEmpty()) GONE else VISIBLE
                s?.let { listener?.onVideoSearchChanged(it.toString()) }
            }
        })

        etSelectSearch?.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                ivSelectClear?.visibility = if (s.isNullOrEmpty()) GONE else VISIBLE
                s?.let { listener?.onSelectSearchChanged(it.toString()) }
            }
        })

        // Clearing the text triggers the watcher above, which hides this icon and calls
        // onVideoSearchChanged("").
        ivClear?.setOnClickListener {
            etSearch?.text?.clear()
        }

        ivSelectClear?.setOnClickListener {
            etSelectSearch?.text?.clear()
        }

        ivFilter?.setOnClickListener {
            listener?.onFilterClicked()
        }
    }

    /**
     * 设置监听器
     */
    fun setListener(listener: TopBarListener) {
        this.listener = listener
    }

    /**
     * Each view's visibility comes from the flags alone. For example, hidden mode (isHidden true,
     * others false) gives: title GONE, sort and layout VISIBLE, select container VISIBLE, search
     * toggle GONE, checkbox GONE.
     */
    private fun updateViewState() {
        tvTitle?.visibility = if (!isSearchMode && !isHidden) VISIBLE else GONE
        btnSort?.visibility = if (showSort || isHidden) VISIBLE else GONE
        btnLayout?.visibility = if (showSort || isHidden) VISIBLE else GONE
        layoutSearch?.visibility = if (isSearchMode) VISIBLE else GONE

        // isAllSelected is never assigned in this class, so every call leaves the checkbox
        // unchecked.
        cbSelectAll?.visibility = if (isEditing || (showSelectMode)) VISIBLE else GONE
        cbSelectAll?.isChecked = isAllSelected
        
        ivFilter?.visibility = if (showFilter) VISIBLE else GONE
        ivSelectMode?.visibility = if (showSelectMode) VISIBLE else GONE

        ivSearchToggle?.visibility = if (isHidden) GONE else VISIBLE

        llSelectContainer?.visibility = if (isHidden) VISIBLE else GONE

        // A click here starts the inline select search inside this view: title and icon hidden,
        // search box shown, keyboard raised. The listener is not told at this point.
        if (showSelectMode) {
            ivSelectMode?.setOnClickListener { view ->
                isSelecting = true
                layoutSelectSearch?.visibility = VISIBLE
                view.visibility = GONE
                ivSearchToggle?.setImageResource(DrawableRes.ic_toggle_normal)
                tvTitle?.visibility = GONE
                etSelectSearch?.apply {
                    requestFocus()
                    // KeyboardHelper.show is posted to the view's queue and runs 300 ms after
                    // focus is requested.
                    postDelayed({ KeyboardHelper.show(this) }, 300)
                    customSelectionActionModeCallback
                    // The hint is the prefix string, a space, then the subject string lowercased
                    // with the default locale.
                    hint = mContext.getString(StringRes.search_hint_prefix) + " " + 
                           mContext.getString(StringRes.search_hint_subject).lowercase(Locale.getDefault())
                }
            }
        }

        if (isSearchMode) {
            etSearch?.apply {
                requestFocus()
                postDelayed({KeyboardHelper.show(this) }, 300)
                customSelectionActionModeCallback
                hint = mContext.getString(StringRes.search_hint_prefix) + " " +
                       mContext.getString(StringRes.search_hint_subject).lowercase(Locale.getDefault())
            }
        }

        // setOnClickListener replaces any earlier handler, so each updateViewState call installs
        // this one fresh. The checks run in order: editing mode first, then an open select search,
        // and otherwise the click asks to enter search.
        ivSearchToggle?.setOnClickListener { view ->
            if (isEditing) {
                listener?.onSearchExit()
            } else if (isSelecting) {
                // Closes the select search: restores title and select icon, and clears the text,
                // which fires onSelectSearchChanged("") through the watcher. It then hides the
                // keyboard and reports onSearchExit.
                isSelecting = false
                layoutSelectSearch?.visibility = GONE
                tvTitle?.visibility = VISIBLE
                ivSelectMode?.visibility = VISIBLE
                etSelectSearch?.text?.clear()
                ivSearchToggle?.setImageResource(DrawableRes.ic_toggle_select)
                KeyboardHelper.hide(etSelectSearch)
                listener?.onSearchExit()
            } else {
                listener?.onEnterSearch()
            }
        }

        // The select icon shows while editing or when select mode is offered; otherwise the normal
        // icon shows.
        ivSearchToggle?.setImageResource(if (isEditing || showSelectMode) DrawableRes.ic_toggle_select else DrawableRes.ic_toggle_normal)
    }


    /**
     * 设置布局图标
     */
    fun setLayoutImageDrawable(drawable: Drawable?) {
        btnLayout?.setImageDrawable(drawable)
    }

    /**
     * 设置排序图标
     */
    fun setSortImageDrawable(drawable: Drawable?) {
        btnSort?.setImageDrawable(drawable)
    }

    /**
     * Exactly one tab gets the selected background and tint, and the other is cleared. Calling
     * this from outside does not change isVideoChecked, which only the tab clicks write.
     */
    fun updateTabBackgrounds(checkVideo: Boolean) {
        if (checkVideo) {
            llVideoTab?.background = ResourcesCompat.getDrawable(mContext.resources, DrawableRes.bg_tab_selected, null)
            llVideoTab?.backgroundTintList = ResourcesCompat.getColorStateList(mContext.resources, ColorRes.tab_selected_tint, null)
            llFolderTab?.background = null
            llFolderTab?.backgroundTintList = null
        } else {
            llVideoTab?.background = null
            llVideoTab?.backgroundTintList = null
            llFolderTab?.background = ResourcesCompat.getDrawable(mContext.resources, DrawableRes.bg_tab_selected, null)
            llFolderTab?.backgroundTintList = ResourcesCompat.getColorStateList(mContext.resources, ColorRes.tab_selected_tint, null)
        }
    }

    fun clearListener() {
        // Events fired afterwards are dropped until setListener is called again.
        listener = null
    }

    fun setTitle(title: String) {
        tvTitle?.text = title
    }

    /**
     * Editing mode: checkbox visible, title visible, search toggle showing the select icon, and a
     * toggle click reports onSearchExit. Clearing etSelectSearch fires onSelectSearchChanged("")
     * if a listener is set.
     */
    fun setSelectMode() {
        isSearchMode = false
        isEditing = true
        showFilter = false
        showSort = false
        showSelectMode = false
        isHidden = false
        isSelecting = false
        layoutSelectSearch?.visibility = GONE
        etSelectSearch?.text?.clear()
        updateViewState()
    }

    /**
     * Hidden mode: the title and search toggle are hidden, while the sort and layout buttons and
     * the select container show. Any open select search is closed the same way as in
     * setSelectMode.
     */
    fun setHiddenMode() {
        isSearchMode = false
        isEditing = false
        showFilter = false
        showSort = false
        showSelectMode = false
        isHidden = true
        isSelecting = false
        layoutSelectSearch?.visibility = GONE
        etSelectSearch?.text?.clear()
        updateViewState()
    }


    /**
     * Methods with empty default bodies are optional. Every implementer must override the rest.
     */
    interface TopBarListener {
        fun onBackClicked()
        /**
         * Called after every edit of the main search box, with the whole current text.
         */
        fun onVideoSearchChanged(title: String) {}
        fun onSelectSearchChanged(title: String) {}
        fun onSearchExit() {}
        fun onEnterSearch()
        fun onSelectAllClicked()
        fun onCancelClicked()
        fun onLayoutClicked()
        fun onSortClicked()
        fun onSearchClicked() {}
        fun onFilterClicked()
        fun onVideoTabClicked()
        fun onFolderTabClicked()
    }
}
