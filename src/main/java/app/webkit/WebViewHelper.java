package app.webkit;

import A0.g_2;
import A0.w_2;
import A0.x_2;
import A0.y_2;
import A0.z_2;

import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;

import java.lang.reflect.InvocationTargetException;
import java.util.Set;

import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;

import app.webkit.c_2;

/**
 * Each public feature call first checks a flag on w_2 and throws the exception from w_2.a() when
 * the check fails. An unsupported call therefore fails instead of doing nothing.
 */
public abstract class WebViewHelper {
    private static final Uri ANY_ORIGIN = Uri.parse("*");
    private static final Uri EMPTY_ORIGIN = Uri.parse("");

    public interface ScriptListener {
        void onDocumentStart(WebView webView, c_2 data, Uri origin, boolean mainFrame, z0.a_2 reply);
    }

    private static WebViewProviderBoundaryInterface createWebViewProvider(WebView webView) {
        return getFactory().createWebView(webView);
    }

    public static void addDocumentStartScript(WebView webView, String script, Set<String> origins, ScriptListener listener) {
        if (w_2.U.d()) {
            // origins must not be null. An empty set becomes an empty array.
            getProviderAdapter(webView).a(script, (String[]) origins.toArray(new String[0]), listener);
            return;
        }
        throw w_2.a();
    }

    /**
     * Below API 26 this returns null when the reflective lookup fails, so callers must handle
     * null.
     */
    public static PackageInfo getWebViewPackageInfo() {
        if (Build.VERSION.SDK_INT >= 26) {
            return g_2.a();
        }
        try {
            return getLoadedPackageInfoReflective();
        } catch (ClassNotFoundException | IllegalAccessException | InvocationTargetException | NoSuchMethodException ignored) {
            return null;
        }
    }

    private static z_2 getFactory() {
        return x_2.c();
    }

    // Below API 26 the loaded WebView package is only reachable through the hidden WebViewFactory.
    private static PackageInfo getLoadedPackageInfoReflective() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // The looked-up method is static, hence the null receiver and empty argument list.
        return (PackageInfo) Class.forName("android.webkit.WebViewFactory").getMethod("getLoadedPackageInfo", new Class[0]).invoke(null, new Object[0]);
    }

    private static y_2 getProviderAdapter(WebView webView) {
        // A new provider and adapter are built on every call, and nothing is cached.
        return new y_2(createWebViewProvider(webView));
    }

    public static boolean isMultiProcessEnabled2() {
        if (w_2.R.d()) {
            return getFactory().getStatics().isMultiProcessEnabled();
        }
        throw w_2.a();
    }

    public static void removeDocumentStartScript(WebView webView, String script) {
        if (w_2.U.d()) {
            getProviderAdapter(webView).b(script);
            return;
        }
        throw w_2.a();
    }

    public static void setSafeBrowsingEnabled(WebView webView, boolean enabled) {
        if (w_2.f0.d()) {
            getProviderAdapter(webView).c(enabled);
        } else {
            throw w_2.a();
        }
    }
}
