/*
 * Gives screens one startup order. onCreate sets the layout from getLayoutId, uses a view with id
 * toolbar, if there is one, as the action bar, colours the system bars for day or night, and then
 * calls initView, initData and initListener. From then until onDestroy it listens to the default
 * network and passes each change to onNetworkStateChanged on the UI thread.
 */
package base

import android.content.res.Configuration
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import network.NetworkState
import networkutil.NetworkUtils
import res.R
import util.StatusBarUtils

/**
 * The cast screens' base: sets the layout and the optional toolbar, then runs initView, initData
 * and initListener; tells onNetworkStateChanged when the default network changes.
 */
abstract class BaseActivity : AppCompatActivity() {
    protected var toolbar: Toolbar? = null

    /**
     * Network callbacks can arrive off the main thread. post moves each one to the UI thread and
     * drops it once the activity is finishing.
     */
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) = post()
        override fun onLost(network: Network) = post()
        override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) = post()

        private fun post() {
            runOnUiThread { if (!isFinishing) onNetworkStateChanged(NetworkUtils.getNetworkState(this@BaseActivity)) }
        }
    }

    abstract fun getLayoutId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        toolbar = findViewById(R.id.toolbar)
        toolbar?.let { setSupportActionBar(it) }
        // Night is read from the configuration's UI mode, so the bars follow the system setting
        // rather than isDarkTheme.
        initStatusBar(
            resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
        )
        initView()
        initData()
        initListener()
        // Registered after the init hooks, so network changes arrive only once the screen is set
        // up.
        connectivityManager().registerDefaultNetworkCallback(networkCallback)
    }

    override fun onDestroy() {
        super.onDestroy()
        connectivityManager().unregisterNetworkCallback(networkCallback)
    }

    private fun connectivityManager() = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager

    open fun initStatusBar(isSystemDarkMode: Boolean) {
        // Both bars take the same colour: black at night, white by day.
        val color = if (isSystemDarkMode) Color.BLACK else Color.WHITE
        StatusBarUtils.setSystemBars(this, true, color, true, color, !isSystemDarkMode)
    }

    open fun initView() {}

    open fun initData() {}

    open fun initListener() {}

    open fun onNetworkStateChanged(networkState: NetworkState) {}

    /** Whether the opener asked for the dark look (extra "theme_dark"). */
    fun isDarkTheme(): Boolean = intent.getBooleanExtra("theme_dark", false)

    fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }
}
