/*
 * Wraps AndroidX WebKit internals so callers can add and remove JavaScript message listeners, mute
 * a WebView's audio, query multi-process mode and read the WebView package info. Each feature call
 * goes through a WebViewProviderAdapter built fresh from the glue factory's provider for the given
 * WebView. Package info comes from the platform API on API 26 and above, and from reflection below
 * that.
 */
package app.webkit;

import androidx.webkit.JavaScriptReplyProxy;
import androidx.webkit.WebMessageCompat;
import androidx.webkit.WebViewCompat;
import androidx.webkit.internal.ApiHelperForO;
import androidx.webkit.internal.WebViewFeatureInternal;
import androidx.webkit.internal.WebViewGlueCommunicator;
import androidx.webkit.internal.WebViewProviderAdapter;
import androidx.webkit.internal.WebViewProviderFactory;

import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;

import java.lang.reflect.InvocationTargetException;
import java.util.Set;

import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;

/**
 * Each public feature call first checks a WebViewFeatureInternal flag and throws its exception when
 * the check fails. An unsupported call therefore fails instead of doing nothing.
 */
public abstract class WebViewHelper {
    private static final Uri ANY_ORIGIN = Uri.parse("*");
    private static final Uri EMPTY_ORIGIN = Uri.parse("");

    /**
     * Lets implementers write only onMessage; the inherited onPostMessage forwards every argument
     * to it unchanged.
     */
    public interface ScriptListener extends WebViewCompat.WebMessageListener {
        void onMessage(WebView webView, WebMessageCompat data, Uri origin, boolean mainFrame, JavaScriptReplyProxy reply);

        @Override
        default void onPostMessage(WebView webView, WebMessageCompat data, Uri origin, boolean mainFrame, JavaScriptReplyProxy reply) {
            onMessage(webView, data, origin, mainFrame, reply);
        }
    }

    /**
     * Asks the glue factory for the provider that backs this WebView.
     */
    private static WebViewProviderBoundaryInterface createWebViewProvider(WebView webView) {
        return getFactory().createWebView(webView);
    }

    /**
     * The origin set is copied into an array in the set's iteration order, and page script can
     * then reach the listener under jsObjectName.
     */
    public static void addWebMessageListener(WebView webView, String jsObjectName, Set<String> origins, ScriptListener listener) {
        if (WebViewFeatureInternal.WEB_MESSAGE_LISTENER.isSupported()) {
            getProviderAdapter(webView).addWebMessageListener(jsObjectName, (String[]) origins.toArray(new String[0]), listener);
            return;
        }
        throw WebViewFeatureInternal.getUnsupportedOperationException();
    }

    /**
     * Below API 26, returns null when the reflective lookup fails with any of the four caught
     * exceptions, so callers must handle null.
     */
    public static PackageInfo getWebViewPackageInfo() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return ApiHelperForO.getCurrentWebViewPackage();
        }
        try {
            return getLoadedPackageInfoReflective();
        } catch (ClassNotFoundException | IllegalAccessException | InvocationTargetException | NoSuchMethodException ignored) {
            return null;
        }
    }

    private static WebViewProviderFactory getFactory() {
        return WebViewGlueCommunicator.getFactory();
    }

    // Below API 26 the loaded WebView package is only reachable through the hidden WebViewFactory.
    private static PackageInfo getLoadedPackageInfoReflective() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // The method is static and takes no arguments, so the receiver passed to invoke is null.
        return (PackageInfo) Class.forName("android.webkit.WebViewFactory").getMethod("getLoadedPackageInfo", new Class[0]).invoke(null, new Object[0]);
    }

    /**
     * No adapter is cached: each feature call wraps a newly fetched provider for the given
     * WebView.
     */
    private static WebViewProviderAdapter getProviderAdapter(WebView webView) {
        return new WebViewProviderAdapter(createWebViewProvider(webView));
    }

    /**
     * Answers from the factory's statics, so it needs no WebView.
     */
    public static boolean isMultiProcessEnabled() {
        if (WebViewFeatureInternal.MULTI_PROCESS.isSupported()) {
            return getFactory().getStatics().isMultiProcessEnabled();
        }
        throw WebViewFeatureInternal.getUnsupportedOperationException();
    }

    /**
     * Removes the listener by the name it was added under.
     */
    public static void removeWebMessageListener(WebView webView, String jsObjectName) {
        if (WebViewFeatureInternal.WEB_MESSAGE_LISTENER.isSupported()) {
            getProviderAdapter(webView).removeWebMessageListener(jsObjectName);
            return;
        }
        throw WebViewFeatureInternal.getUnsupportedOperationException();
    }

    /**
     * Mutes or unmutes this WebView's audio through its provider.
     */
    public static void setAudioMuted(WebView webView, boolean muted) {
        if (WebViewFeatureInternal.MUTE_AUDIO.isSupported()) {
            getProviderAdapter(webView).setAudioMuted(muted);
        } else {
            throw WebViewFeatureInternal.getUnsupportedOperationException();
        }
    }
}
