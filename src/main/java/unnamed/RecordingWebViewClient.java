/*
 * Serves a recording setup page inside a WebView from bundled assets and reports load failures
 * back to its RecordingSetupWebView controller. Main-frame errors and a lost render process run
 * the controller's fallbackAction unless the controller is released. Every navigation is blocked,
 * and each resource request is answered either from the assets under web/editor or with an empty
 * 404.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class RecordingWebViewClient extends WebViewClient {
    public final RecordingSetupWebView controller;
    public final Context context;

    public RecordingWebViewClient(RecordingSetupWebView controller, Context context) {
        this.controller = controller;
        this.context = context;
    }

    @Override
    public final void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        // Errors on sub-resources are ignored; only a failed main page triggers the fallback.
        if (!webResourceRequest.isForMainFrame()) return;
        RecordingSetupWebView controller = this.controller;
        if (controller.released) return;
        controller.fallbackAction.invoke();
    }

    @Override
    public final boolean onRenderProcessGone(WebView webView, RenderProcessGoneDetail renderProcessGoneDetail) {
        RecordingSetupWebView controller = this.controller;
        // Returning true reports the render-process loss as handled, so the app is not terminated
        // with it.
        if (controller.released) return true;
        controller.fallbackAction.invoke();
        return true;
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        Uri url = webResourceRequest.getUrl();
        String path = url.getEncodedPath();
        if (path == null) {
            path = "";
        }
        String mimeType;
        // Only GET requests over https to the one app host are candidates; anything else leaves
        // mimeType null and falls through to the 404.
        if (!ObjectUtils.areEqual(webResourceRequest.getMethod(), "GET") || !ObjectUtils.areEqual(url.getScheme(), "https") || !ObjectUtils.areEqual(url.getEncodedAuthority(), "recording.app.example")) {
            mimeType = null;
        } else if (webResourceRequest.isForMainFrame() && url.equals(this.controller.setupUrl)) {
            mimeType = "text/html";
        } else {
            // Sub-resources must match ASSET_PATH_PATTERN and end in .js or .css; any other path
            // is refused.
            if (webResourceRequest.isForMainFrame() || !RecordingSetupWebView.ASSET_PATH_PATTERN.matches(path)) {
                mimeType = null;
            } else if (StringUtils.endsWith(path, ".js", false)) {
                mimeType = "application/javascript";
            } else if (StringUtils.endsWith(path, ".css", false)) {
                mimeType = "text/css";
            } else {
                mimeType = null;
            }
        }
        if (mimeType != null) {
            try {
                // The encoded path is appended directly to the asset prefix, so a request for
                // /app.js opens web/editor/app.js.
                InputStream open = this.context.getAssets().open("web/editor".concat(path));
                return new WebResourceResponse(mimeType, "UTF-8", open);
            } catch (IOException unused) {
                // A missing asset is logged and answered with the 404 below instead of failing the
                // request.
                Logger4.logger.w("Recording panel resource missing: %s", new Object[]{path});
            }
        }
        // Every refused or missing request gets an empty text/plain 404 body rather than reaching
        // the network.
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(new byte[0]);
        return new WebResourceResponse("text/plain", "UTF-8", 404, "Not Found", java.util.Collections.emptyMap(), byteArrayInputStream);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        // Returning true cancels every navigation, so the WebView never leaves the loaded page by
        // link or redirect.
        return true;
    }
}
