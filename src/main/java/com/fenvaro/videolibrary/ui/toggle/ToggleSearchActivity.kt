/*
 * Runs a search screen. onCreate inflates the layout, places a VideoLibraryFragment under the
 * search key and passes every edit of the search field to that fragment's search. The clear button
 * empties the field, which runs the same text watcher path with an empty query. Ads come from two
 * sources: an AdLoader that is paused and resumed with the activity, and a banner from the library
 * callback that is shown in onCreate and hidden in onDestroy. The search view listener is added in
 * onStart and removed in onStop, so it is registered only while the screen is visible.
 */
package com.fenvaro.videolibrary.ui.toggle

import databinding.ActivityToggleSearchBinding
import util.AdLoader
import util.KeyboardHelper
import util.ThemeHelper
import library.VideoLibrary
import videomodule.VideoModuleCallback
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.View
import androidx.lifecycle.ViewModelProvider
import app.ui.SystemBarsActivity
import app.videos.VideoListViewModel
import app.videos.VideoListViewModelFactory
import com.fenvaro.videolibrary.ui.SearchHost
import history.HistoryViewModel

import res.R

class ToggleSearchActivity : SystemBarsActivity(), SearchHost {
    private val tag = ToggleSearchActivity::class.java.simpleName
    private lateinit var binding : ActivityToggleSearchBinding
    private var adLoader: AdLoader? = null

    /**
     * The delegate is lazy and synchronized, so the provider is first queried when onCreate uses
     * the view model, after super.onCreate has run.
     */
    private val searchViewModel: VideoListViewModel by lazy (LazyThreadSafetyMode.SYNCHRONIZED){
        ViewModelProvider(this, VideoListViewModelFactory(application))[VideoListViewModel::class.java]
    }
    private val historyViewModel: HistoryViewModel by lazy (LazyThreadSafetyMode.SYNCHRONIZED){
        ViewModelProvider(this, VideoListViewModelFactory(application))[HistoryViewModel::class.java]
    }

    /**
     * This is read once when the activity is constructed. It is null when the library has no
     * instance or no callback, and every later use is null-safe.
     */
    private var adsHelper: VideoModuleCallback? = VideoLibrary.getInstance()?.getCallback()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityToggleSearchBinding.inflate(layoutInflater)
        // The loader is attached to the root that the binding has just inflated, before that root
        // becomes the content view.
        adLoader = AdLoader().also { it.attach(this, binding.root) }
        setContentView(binding.root)
        KeyboardHelper.setupWindow(window)
        setSupportActionBar(binding.toolbar)
        binding.ivBack.isEnabled = false
        supportActionBar?.title = getString(R.string.search_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        // The function trigger is shown only when the bar style check returns false.
        searchViewModel.setShowFunctionTrigger(!ThemeHelper.getBarStyle(this@ToggleSearchActivity))
        // The key serves as both the first query and the fragment tag.
        val searchKey = intent?.getStringExtra("search_key") ?:""
        val tran = supportFragmentManager.beginTransaction()
        // A fragment already tagged with this key, for example after recreation, is reused instead
        // of adding a new one. The 2 is passed unchanged to newInstance.
        val fragment = supportFragmentManager.findFragmentByTag(searchKey) ?: VideoLibraryFragment.newInstance(searchKey, 2)
        tran.replace(R.id.fragment_container, fragment, searchKey)
        tran.commit()
        binding.etSearch.requestFocus()
        binding.etSearch.selectAll()
        // Only read; the returned callback is not used.
        binding.etSearch.customSelectionActionModeCallback
        // Show the keyboard after a short delay so the field is ready.
        binding.etSearch.postDelayed({
            focusSearchField()
        }, 150)
        binding.layoutSearch.visibility= View.VISIBLE
        binding.etSearch.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Typing "cat" shows the clear icon and searches "cat". Clearing the field hides the
            // icon and searches an empty query. The captured fragment is the one chosen at
            // creation, so queries go only to that fragment.
            override fun afterTextChanged(s: Editable?) {
                binding.ivClear.visibility =  if(s.isNullOrEmpty().not() ) View.VISIBLE else View.GONE
                if(fragment is VideoLibraryFragment){
                    fragment.search( if(s.isNullOrEmpty().not()) s.toString() else "")
                }
            }

        })
        binding.ivClear.setOnClickListener {
            clearSearchText()
        }
        adsHelper?.showBanner(this, binding.layoutAds)
    }

    private fun focusSearchField(){
        KeyboardHelper.show(binding.etSearch)
    }
    private fun clearSearchText(){
        binding.etSearch.text?.clear()
    }
    /**
     * Any menu items are removed before the default handling runs, so the toolbar shows no option
     * items.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menu?.clear()
        return super.onCreateOptionsMenu(menu)
    }
    /**
     * Back finishes the activity directly instead of using the default back handling.
     */
    override fun onBackPressed() {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The banner is hidden with the same activity and layout that onCreate used to show it.
        adsHelper?.hideBanner(this, binding.layoutAds)
    }

    override fun onPause() {
        super.onPause()
        adLoader?.pause()
    }
    override fun onResume() {
        super.onResume()
        adLoader?.resume()
    }

    override fun onStart() {
        super.onStart()
        binding.searchView.addListener(this)
    }

    override fun onStop() {
        super.onStop()
        binding.searchView.removeListener(this)
    }

    companion object Launcher{
        /**
         * The key is passed as the "search_key" extra. onCreate falls back to an empty key when
         * the extra is missing, matching this default.
         */
        fun start(context: Context, searchKey: String = ""){
            context.startActivity(Intent(context, ToggleSearchActivity::class.java).putExtra("search_key", searchKey))
        }
    }
}
