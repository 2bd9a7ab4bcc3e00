/*
 * Confines a WebView to one fixed origin and serves everything itself, in one of two modes. In
 * mode 0 it builds the only allowed main-frame page from the HTML in source, adding a viewport
 * meta tag and serving it under a strict Content-Security-Policy. Once that page finishes, it runs
 * the payload script, then asks the page to show its controls in the device language. Any other
 * mode serves the text file reader page and assets from "web/editor/", and streams the payload
 * File when the page requests the source URL. Both modes report main-frame errors and renderer
 * crashes to the host's dataSource unless the host is closing, and block all navigation.
 */
package unnamed;
import java.nio.charset.StandardCharsets;
import kotlin.collections.MapsKt;
import kotlin.Pair;

import android.net.Uri;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

import org.json.JSONObject;

public final class BrironexPresentationClient extends WebViewClient {

    // 0 serves the inline presentation page; any other value serves the text file reader
    public final int mode;
    public final PageOverlayView host;
    public final String source;
    public final Object payload;
    /**
     * Always the same view as host; the error callbacks read this field and the page callbacks
     * read host.
     */
    public final PageOverlayView errorHost;

    public BrironexPresentationClient(PageOverlayView presentationHost, String source, Object payload, int i) {
        this.mode = i;
        this.host = presentationHost;
        this.source = source;
        this.payload = payload;
        this.errorHost = presentationHost;
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        switch (mode) {
            case 0: {
                // Only the exact page URL triggers the script, so other finished loads such as
                // about:blank run nothing.
                if (url.equals("https://presentation.brironex.invalid/index.html")) {
                    PageOverlayView aboutDialogCallback = this.host;
                    // A closing host gets no script, so its callback is never reached after close
                    // begins.
                    if (!aboutDialogCallback.isClosing) {
                        String languageTag = aboutDialogCallback.getResources().getConfiguration().getLocales().get(0).toLanguageTag();
                        // quote turns the tag into a JavaScript string literal, e.g. en-US becomes
                        // "en-US" with the quotes included.
                        String jsonString = JSONObject.quote(languageTag);
                        // The newline and semicolon end the payload's last statement. Optional
                        // chaining calls the function only if the page defined it. The trailing
                        // typeof expression is the script's value, so the callback receives true
                        // or false as a string.
                        String script = (String) payload + "\n;window.brironexShowPresentationControls?.(" + jsonString
                                + "); typeof window.brironexGoToSlide === 'function'";
                        webView.evaluateJavascript(script, new ScriptResultCallback(aboutDialogCallback, 1));
                    }
                }
                break;
            }
            default: {
                super.onPageFinished(webView, url);
                break;
            }
        }
    }

    @Override
    public final void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        // Errors in subresources are ignored; only a failed main-frame load is reported.
        if (webResourceRequest.isForMainFrame() && !this.errorHost.isClosing) {
            this.errorHost.dataSource.invoke();
        }
    }

    @Override
    public final boolean onRenderProcessGone(WebView webView, RenderProcessGoneDetail renderProcessGoneDetail) {
        PageOverlayView dataSource = this.errorHost;
        if (!dataSource.isClosing) {
            dataSource.dataSource.invoke();
        }
        // Returning true keeps the app process alive after the renderer dies; the crash is
        // reported through dataSource instead.
        return true;
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        WebResourceResponse forbiddenResponse;
        InputStream fileInputStream;

        switch (mode) {
            case 0: {
                // Returning null leaves data: URLs to the WebView's own handling, which the CSP
                // below allows for images and fonts.
                if (ObjectUtils.areEqual(webResourceRequest.getUrl().getScheme(), "data")) {
                    return null;
                }

                // Only a main-frame request for the exact page URL gets content, built in memory
                // from source, so nothing is fetched from the network. Every other request,
                // including subframes, gets the forbidden response. The CSP permits only inline
                // script and style plus data: images and fonts, and no-store keeps the page out of
                // the cache.
                return (!webResourceRequest.isForMainFrame() || !ObjectUtils.areEqual(webResourceRequest.getUrl().toString(), "https://presentation.brironex.invalid/index.html"))
                      ? PageOverlayView.forbiddenResponse(this.host) : new WebResourceResponse("text/html", "UTF-8", 200, "OK",
                        MapsKt.mapOf(new Pair("Content-Security-Policy",
                        "default-src 'none'; img-src data:; font-src data:; style-src 'unsafe-inline'; " +
                        "script-src 'unsafe-inline'; base-uri 'none'; form-action 'none'"), new Pair("Cache-Control", "no-store")),
                        new ByteArrayInputStream(Objects.requireNonNull(StringUtils.replace(this.source, "<head>",
                        "<head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=5\">").getBytes(StandardCharsets.UTF_8))));
            }
            default: {
                Uri url = webResourceRequest.getUrl();
                // blob: and data: URLs are left to the WebView's default handling.
                if (CollectionUtils.contains(ArrayUtils.listOf(new String[]{"blob", "data"}), url.getScheme())) return null;

                // Only GET is served; any other method is refused before the URL is examined.
                if (!ObjectUtils.areEqual(webResourceRequest.getMethod(), "GET")) {
                    forbiddenResponse = PageOverlayView.forbiddenResponse(this.host);
                } else if (webResourceRequest.isForMainFrame() && !ObjectUtils.areEqual(url.toString(),
                        "https://presentation.brironex.invalid/text-file-reader.html")) {
                    forbiddenResponse = PageOverlayView.forbiddenResponse(this.host);
                } else {
                    // The source URL is served only as a subresource, from a new FileInputStream
                    // per request. A missing file surfaces as an IOException and becomes a
                    // forbidden response.
                    if (!webResourceRequest.isForMainFrame() && ObjectUtils.areEqual(url.toString(), this.source)) {
                        try {
                            fileInputStream = new FileInputStream((File) payload);
                            forbiddenResponse = new WebResourceResponse("application/octet-stream", null, fileInputStream);
                        } catch (IOException e) {
                            forbiddenResponse = PageOverlayView.forbiddenResponse(this.host);
                        }
                    } else if (!ObjectUtils.areEqual(url.getScheme(), "https") || !ObjectUtils.areEqual(url.getHost(), "presentation.brironex.invalid") || url.getPort() != -1) {
                        forbiddenResponse = PageOverlayView.forbiddenResponse(this.host);
                    } else {
                        String path = url.getPath();
                        if (path == null) {
                            forbiddenResponse = PageOverlayView.forbiddenResponse(this.host);
                        } else {
                            // Drops the leading slash to form an asset-relative path, e.g.
                            // /fonts/a.woff2 becomes fonts/a.woff2.
                            String str = StringUtils2.removePrefix(path, "/");
                            if (ObjectUtils.areEqual(url.toString(), "https://presentation.brironex.invalid/text-file-reader.html")
                                    || PageOverlayView.ASSET_PATTERN.matches(str)) {
                                String mimeType;
                                // The type comes from the text after the last dot. A path with no
                                // dot uses the whole path, which matches no case and is refused.
                                switch (StringUtils2.substringAfterLast(str, '.', str)) {
                                    case "js":
                                    case "mjs":
                                        mimeType = "application/javascript";
                                        break;
                                    case "css":
                                        mimeType = "text/css";
                                        break;
                                    case "svg":
                                        mimeType = "image/svg+xml";
                                        break;
                                    case "ttf":
                                        mimeType = "font/ttf";
                                        break;
                                    case "html":
                                        mimeType = "text/html";
                                        break;
                                    case "woff":
                                        mimeType = "font/woff";
                                        break;
                                    case "woff2":
                                        mimeType = "font/woff2";
                                        break;
                                    default:
                                        return PageOverlayView.forbiddenResponse(this.host);
                                }
                                try {
                                    // Opens web/editor/ plus the relative path from the app
                                    // assets. The charset is left null, so the type carries no
                                    // encoding.
                                    forbiddenResponse = new WebResourceResponse(mimeType, null,
                                            this.host.getContext().getAssets().open("web/editor/".concat(str)));
                                } catch (IOException e2) {
                                    forbiddenResponse = PageOverlayView.forbiddenResponse(this.host);
                                }
                            } else {
                                forbiddenResponse = PageOverlayView.forbiddenResponse(this.host);
                            }
                        }
                    }
                }
                return forbiddenResponse;
            }
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        // Always true, so the WebView never navigates away from the loaded page on its own.
        return true;
    }
}
