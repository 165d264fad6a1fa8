/*
 * Shows a searchable list of lyric files backed by a LyricViewModel that is shared with the host
 * activity. onViewCreated binds the views, builds the list, focuses the search bar with the
 * keyboard shown, and then attaches listeners. The list must be built before the listeners are
 * attached, because the LiveData observer writes into the adapter. Each text change calls
 * viewModel.search, and the observed list updates both the adapter and the no-result state. Item
 * taps are handed to the host activity, which is cast to AllLyricActivity.
 */
package app.lyric.search

import res.R
import model.LyricFile
import adapters.LyricAdapter
import viewmodel.LyricViewModel
import util.KeyboardHelper
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenvaro.music.base.ui.activity.AllLyricActivity

class LyricSearchFragment : Fragment() {

    lateinit var adapter: LyricAdapter

    /**
     * Scoped to the activity, so the lyric list and selection are shared with other fragments of
     * that activity and outlive this fragment being popped.
     */
    private val viewModel: LyricViewModel by lazy {
        ViewModelProvider(requireActivity())[LyricViewModel::class.java]
    }

    private lateinit var search_bar: AppCompatEditText
    private lateinit var recyclerView: RecyclerView
    private lateinit var search_root: ConstraintLayout
    private lateinit var clear_text: AppCompatImageView
    private lateinit var close: AppCompatImageView
    private lateinit var top_bg_view: View
    private lateinit var tvNoResult: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated with a null parent, so the layout_ attributes on the layout's root are not
        // resolved against the container.
        return inflater.inflate(R.layout.fragment_lyric_search, null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // 隐藏软键盘
        activity?.let { KeyboardHelper.hide(it.currentFocus) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run first, since every later step reads these lateinit views, and reading one
        // before assignment throws UninitializedPropertyAccessException.
        bindViews(view)
        initPlaceholder()
        setupViews()
        bindListeners()
    }

    private fun initPlaceholder() {
    }

    private fun bindViews(view: View) {
        search_bar = view.findViewById(R.id.search_bar)
        recyclerView = view.findViewById(R.id.recyclerView)
        search_root = view.findViewById(R.id.search_root)
        clear_text = view.findViewById(R.id.clear_text)
        close = view.findViewById(R.id.close)
        top_bg_view = view.findViewById(R.id.top_bg_view)
        tvNoResult = view.findViewById(R.id.tvNoResult)
    }

    private fun setupViews() {
        setupRecyclerView()
        focusSearchBar()
    }

    private fun setupRecyclerView() {
        viewModel.loadLyrics()
        recyclerView.layoutManager = LinearLayoutManager(context)
        // With no animator, each setData refresh during typing is applied without change
        // animations.
        recyclerView.itemAnimator = null

        // The adapter starts with whatever value the LiveData holds right now, which may be null;
        // later values arrive through the observer set up in bindListeners.
        adapter = LyricAdapter(viewModel.getLyricList().value, viewModel.getSelectedLyric())
        adapter.setOnItemClickListener { lyricFile ->
            activity?.let {
                (it as AllLyricActivity)
                    .onLyricSelected(lyricFile)
            }
        }
        recyclerView.adapter = adapter
    }

    private fun bindListeners() {

        search_root.setOnClickListener { onSearchRootClick(it) }

        search_bar.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // INVISIBLE rather than GONE, so the search bar layout does not shift when the
                // button appears.
                if (s.toString().isEmpty()) clear_text.visibility = View.INVISIBLE
                else clear_text.visibility = View.VISIBLE

                // Runs on every edit, including the clear button's setText(""), so clearing the
                // text also triggers a search with an empty query.
                viewModel.search(s.toString())
            }

        })

        // Tied to viewLifecycleOwner, so updates stop once the view is destroyed; adapter must
        // already be set.
        viewModel.getLyricList().observe(viewLifecycleOwner) { list ->
            adapter.setData(list)
            updateEmptyState(list)
        }

        clear_text.setOnClickListener { onClearSearchClick(it) }
        close.setOnClickListener { onCloseClick(it) }
        top_bg_view.setOnClickListener { onTopBgClick(it) }
    }

    private fun updateEmptyState(list: List<LyricFile>) {
        // Exactly one of the message and the list is shown; an empty list shows the message.
        tvNoResult.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
        recyclerView.visibility = if (list.isNotEmpty()) View.VISIBLE else View.GONE
    }

    private fun focusSearchBar() {
        search_bar.isFocusableInTouchMode = true
        search_bar.requestFocus()
        KeyboardHelper.show(search_bar)
    }

    private fun onSearchRootClick(view: View) {

    }

    private fun onTopBgClick(view: View) {

    }

    private fun onCloseClick(view: View) {
        // Pops the top entry of the activity's back stack; this does nothing when the stack is
        // empty.
        activity?.supportFragmentManager?.popBackStack()
    }

    private fun onClearSearchClick(view: View) {
        search_bar.setText("")
    }

    companion object {
        val TAG: String = LyricSearchFragment::class.java.simpleName

        fun newInstance(): LyricSearchFragment {
            return LyricSearchFragment()
        }
    }
}
