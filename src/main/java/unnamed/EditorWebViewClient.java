/*
 * One WebViewClient serves two hosts, chosen by mode. Mode 0 drives an EmbeddedBrowser: it reports
 * when loading finishes or fails and blocks navigation to schemes other than http, https and
 * about. Any other mode drives a NoteEditorHost page, where it manages the loading overlay, logs a
 * page view once, retries a failed load once and rebuilds after a renderer crash. In that mode it
 * also serves editor files from app assets and limits remote-desktop pages to sub-resources from
 * their own origin. Each callback casts target to the type its mode expects, so a mismatched pair
 * throws ClassCastException there.
 */
package unnamed;

import ai.brironex.databinding.ActivityNoteEditorBinding;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import kotlinx.coroutines.CoroutineScope;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class EditorWebViewClient extends WebViewClient {
    /**
     * 0 selects the EmbeddedBrowser behavior; every other value selects the NoteEditorHost
     * behavior.
     */
    public final int mode;
    public final Object target;

    public EditorWebViewClient(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    // MIME type for a bundled asset path, or null if the extension is not known.
    public static String mimeTypeFor(String path) {
        // Extensions are matched case-insensitively and the first match wins, so "Icon.WOFF2"
        // yields font/woff2. Unknown extensions give null, which is then passed on as the response
        // MIME type.
        if (StringUtils.endsWith(path, ".js", true)) {
            return "application/javascript";
        }
        if (StringUtils.endsWith(path, ".css", true)) {
            return "text/css";
        }
        if (StringUtils.endsWith(path, ".html", true)) {
            return "text/html";
        }
        if (StringUtils.endsWith(path, ".svg", true)) {
            return "image/svg+xml";
        }
        if (StringUtils.endsWith(path, ".png", true)) {
            return "image/png";
        }
        if (StringUtils.endsWith(path, ".jpg", true) || StringUtils.endsWith(path, ".jpeg", true)) {
            return "image/jpeg";
        }
        if (StringUtils.endsWith(path, ".gif", true)) {
            return "image/gif";
        }
        if (StringUtils.endsWith(path, ".webp", true)) {
            return "image/webp";
        }
        if (StringUtils.endsWith(path, ".woff", true)) {
            return "font/woff";
        }
        if (StringUtils.endsWith(path, ".woff2", true)) {
            return "font/woff2";
        }
        if (StringUtils.endsWith(path, ".ttf", true)) {
            return "font/ttf";
        }
        if (StringUtils.endsWith(path, ".json", true)) {
            return "application/json";
        }
        return null;
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        switch (mode) {
            case 0: {
                // In mode 0 the page start only null-checks the view.
                view.getClass();
                break;
            }
            default: {
                NoteEditorHost host = (NoteEditorHost) target;
                // The base callback runs first, then resetState; a session or card held for the
                // page stays until it reports ready (NativeBridge.onWebContentReady).
                super.onPageStarted(view, url, favicon);
                host.resetState();
                String pageType = host.getPageName();
                // Connectors and settings pages never show the overlay. For every other page, a
                // pending delayed hide from an earlier load is cancelled first, so it cannot
                // dismiss this new overlay.
                if (!ObjectUtils.areEqual(pageType, "connectors") && !ObjectUtils.areEqual(pageType, "settings")) {
                    host.cancelHideOverlay();
                    ActivityNoteEditorBinding b = host.binding;
                    if (b == null) {
                        // A null binding ends here with an exception instead of showing the
                        // overlay.
                        ObjectUtils.throwUninitializedProperty("binding");
                        throw null;
                    }
                    // The overlay is raised, any running fade is cancelled and alpha is reset to
                    // fully opaque before it is made visible, so a half-finished fade-out cannot
                    // leave it translucent.
                    b.loadingOverlay.bringToFront();
                    ActivityNoteEditorBinding b2 = host.binding;
                    if (b2 == null) {
                        ObjectUtils.throwUninitializedProperty("binding");
                        throw null;
                    }
                    b2.loadingOverlay.animate().cancel();
                    ActivityNoteEditorBinding b3 = host.binding;
                    if (b3 == null) {
                        ObjectUtils.throwUninitializedProperty("binding");
                        throw null;
                    }
                    b3.loadingOverlay.setAlpha(1.0f);
                    ActivityNoteEditorBinding b4 = host.binding;
                    if (b4 != null) {
                        b4.loadingOverlay.setVisibility(View.VISIBLE);
                    } else {
                        ObjectUtils.throwUninitializedProperty("binding");
                        throw null;
                    }
                }
                break;
            }
        }
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        switch (mode) {
            case 0: {
                view.getClass();
                EmbeddedBrowser bridge1 = (EmbeddedBrowser) target;
                // Reports the load only while the bridge is not marked completed and has a
                // callback to notify.
                if (!bridge1.completed && bridge1.callback != null) {
                    bridge1.onLoaded();
                }
                break;
            }
            default: {
                super.onPageFinished(view, url);
                NoteEditorHost host = (NoteEditorHost) target;
                // finishLoading runs before setLoaded(true).
                host.finishLoading();
                host.setLoaded(true);
                String pageType = host.getPageName();
                if (!ObjectUtils.areEqual(pageType, "connectors") && !ObjectUtils.areEqual(pageType, "settings")) {
                    // Replaces any earlier pending hide with a new task posted 3000 ms later, so
                    // the overlay stays up for three seconds after the page finishes.
                    host.cancelHideOverlay();
                    NoteEditorActionTask hideTask = new NoteEditorActionTask(host, 2);
                    host.setHideOverlayTask(hideTask);
                    host.getMainHandler().postDelayed(hideTask, 3_000L);
                }
                // pageViewLogged limits analytics to once per host, and it is set even when an
                // offline bundle skips the logging.
                if (!host.pageViewLogged) {
                    host.pageViewLogged = true;
                    if (!host.isOfflineBundle()) {
                        String currentPage = host.getPageName();
                        // Connectors, chat, coremio and settings keep their own screen names;
                        // every other page type, including editor, is logged as note_detail.
                        String screenName = currentPage.equals("connectors") ? "connectors" : currentPage.equals("chat") ? "chat" : currentPage.equals("coremio") ? "coremio" : currentPage.equals("settings") ? "settings" : "note_detail";
                        Map map = new LinkedHashMap();
                        // note_id is included only when the id is not empty.
                        if (host.getNoteId().length() > 0) {
                            map.put("note_id", host.getNoteId());
                        }
                        CoroutineScope scope = Analytics.scope;
                        Analytics.logPageView(map, screenName, "library");

                        // A non-empty note id is added to the viewed list, and the history index
                        // is reset to 0.
                        if (host.getNoteId().length() > 0) {
                            host.getNavigationStack().add(host.getNoteId());
                            host.setNavigationDepth(0);
                        }
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        switch (mode) {
            case 0: {
                view.getClass();
                handler.getClass();
                error.getClass();
                // Cancelling refuses the connection; the load is then reported as failed.
                handler.cancel();
                ((EmbeddedBrowser) target).onLoadFailed();
                break;
            }
            default:
                // Other modes fall back to the base WebViewClient, which cancels the request by
                // default.
                super.onReceivedSslError(view, handler, error);
                break;
        }
    }

    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        switch (mode) {
            case 0: {
                EmbeddedBrowser bridge5 = (EmbeddedBrowser) target;
                view.getClass();
                request.getClass();
                error.getClass();
                // Only main-frame failures count, and failures whose description contains
                // ERR_ABORTED are ignored.
                if (request.isForMainFrame() && !StringUtils2.contains(error.getDescription().toString(), "ERR_ABORTED", false)) {
                    bridge5.onLoadFailed();
                }
                break;
            }
            default: {
                NoteEditorHost host = (NoteEditorHost) target;
                super.onReceivedError(view, request, error);
                // A null request is treated the same as a main-frame failure.
                if (request == null || request.isForMainFrame()) {
                    host.showLoadError();
                    // The retry happens at most once per host, and only when no page view has been
                    // logged, the page is not the editor and no offline bundle is in use.
                    // reloadAttempted is set before posting, so a second error cannot queue
                    // another retry.
                    if (view != null && !host.pageViewLogged && !host.reloadAttempted && !ObjectUtils.areEqual(host.getPageName(), "editor") && !host.isOfflineBundle()) {
                        host.reloadAttempted = true;
                        view.post(new EditorViewTask(host, 8, view));
                    }
                }

                // Every error is logged, sub-resource failures included, with the description and
                // URL written as null when absent.
                AppLog.tree.e("WebView error: " + (error != null ? error.getDescription() : null) + ", url: " + (request != null ? request.getUrl() : null));
                break;
            }
        }
    }

    @Override
    public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        // These null checks throw before either mode runs.
        view.getClass();
        detail.getClass();
        switch (mode) {
            case 0:
                ((EmbeddedBrowser) target).onLoadFailed();
                // Returning true tells the WebView the crash was handled, so the app process is
                // not terminated.
                return true;
            default: {
                NoteEditorHost host = (NoteEditorHost) target;
                // Returning false leaves the crash to the platform's default handling, which ends
                // the app process, for the editor page and for offline bundles.
                if (ObjectUtils.areEqual(host.getPageName(), "editor") || host.isOfflineBundle()) {
                    return false;
                }

                // Only the host's current WebView is torn down. A crash reported for any other
                // view still returns true, without cleanup.
                if (view == host.getWebView()) {
                    // Parked: the page is built again once the host is resumed (restoreParkedSession).
                    host.parked = true;
                    host.resetState();
                    host.clearPending();
                    host.cancelHideOverlay();
                    // The host state is reset and the bridge destroyed before the view is detached
                    // from webContainer and destroyed, because a WebView whose renderer is gone
                    // cannot be used again.
                    host.getNativeBridge().destroy();
                    ActivityNoteEditorBinding binding = host.binding;
                    if (binding == null) {
                        ObjectUtils.throwUninitializedProperty("binding");
                        throw null;
                    }

                    binding.webContainer.removeView(view);
                    view.destroy();
                    // The rebuild task is posted only while the host is resumed.
                    if (host.getResumed()) {
                        host.getMainHandler().post(new NoteEditorActionTask(host, 3));
                    }
                }
                return true;
            }
        }
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        switch (mode) {
            case 0:
                view.getClass();
                request.getClass();
                // Mode 0 intercepts nothing.
                return super.shouldInterceptRequest(view, request);
            default: {
                Map emptyHeaders = Collections.emptyMap();
                NoteEditorHost host = (NoteEditorHost) target;
                // For an offline bundle, any URL that toEditorAssetPath maps is served from app
                // assets. A failure to open yields an empty 404 instead of falling through to the
                // network.
                if (host.isOfflineBundle() && request != null) {
                    Uri uri = request.getUrl();
                    if (uri != null) {
                        String string = uri.toString();
                        if (string != null) {
                            String assetPath = RemoteDesktopUtils.toEditorAssetPath(string);
                            if (assetPath != null) {
                                try {
                                    // The MIME type may be null for unknown extensions.
                                    return new WebResourceResponse(mimeTypeFor(assetPath), "utf-8", host.getAssets().open(assetPath));
                                } catch (Exception e) {
                                    AppLog.tree.e(e, "Failed to load asset: ".concat(assetPath));
                                    return new WebResourceResponse("text/plain", "utf-8", 404, "Not Found", emptyHeaders,
                                            new ByteArrayInputStream(new byte[0]));
                                }
                            }
                        }
                    }
                }

                WebResourceResponse response = null;
                // For remote desktop, an empty 403 is returned for a null request, a main-frame
                // load, a missing URI or an origin mismatch. The origin compared is the scheme,
                // "://" and the encoded authority, port included. Allowed requests leave response
                // null, so the WebView fetches them itself.
                if (host.isRemoteDesktopPage()) {
                    Uri uri = request != null ? request.getUrl() : null;
                    // Only sub-resources from the remote desktop origin may load.
                    if (request == null || request.isForMainFrame() || uri == null
                            || !FormatHelper.concat(uri.getScheme(), "://", uri.getEncodedAuthority()).equals(host.getRemoteDesktopOrigin())) {
                        response = new WebResourceResponse("text/plain", "utf-8", 403, "Forbidden", emptyHeaders,
                                new ByteArrayInputStream(new byte[0]));
                    }
                } else if (request != null) {
                    Uri uri = request.getUrl();
                    if (uri != null) {
                        Uri.Builder builder = uri.buildUpon();
                        if (builder != null) {
                            builder = builder.clearQuery();
                            if (builder != null) {
                                builder = builder.fragment(null);
                                if (builder != null) {
                                    Uri cleanUri = builder.build();
                                    if (cleanUri != null) {
                                        String cleanUrl = cleanUri.toString();
                                        if (cleanUrl != null) {
                                            String assetPath = null;
                                            if (StringUtils.startsWith(cleanUrl, "file:///assets/", false)) {
                                                assetPath = "web/editor/assets/".concat(StringUtils.removePrefix(cleanUrl, "file:///assets/"));
                                            } else if (StringUtils.startsWith(cleanUrl, "file:///", false) && !StringUtils.startsWith(cleanUrl, "file:///android_asset/", false)) {
                                                assetPath = "web/editor/".concat(StringUtils.removePrefix(cleanUrl, "file:///"));
                                            } else if (StringUtils.startsWith(cleanUrl, "file:///android_asset/", false)) {
                                                assetPath = StringUtils.removePrefix(cleanUrl, "file:///android_asset/");
                                            }

                                            if (assetPath != null) {
                                                try {
                                                    InputStream is = host.getAssets().open(assetPath);
                                                    is.getClass();
                                                    response = new WebResourceResponse(mimeTypeFor(assetPath), "utf-8", is);
                                                } catch (Exception e) {
                                                    // Here a failed open is only logged, and the request
                                                    // falls through to the base implementation instead
                                                    // of getting an error response.
                                                    AppLog.tree.e(e, "Failed to load asset: ".concat(assetPath));
                                                }
                                                if (response != null) {
                                                    return response;
                                                }
                                            }
                                            // Also reached for URLs that are not file URLs and for
                                            // asset paths that failed to open.
                                            response = super.shouldInterceptRequest(view, request);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // A null response lets the WebView load the request normally.
                return response;
            }
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        switch (mode) {
            case 0: {
                view.getClass();
                request.getClass();
                // Mode 0 lets the WebView navigate only to http, https and about, compared
                // case-insensitively. Returning true for any other scheme, or for a URL without
                // one, stops the navigation.
                List<String> list = ArrayUtils.asList(new String[]{"http", "https", "about"});
                String scheme = request.getUrl().getScheme();
                String lowerScheme;
                if (scheme != null) {
                    lowerScheme = scheme.toLowerCase(Locale.ROOT);
                    lowerScheme.getClass();
                } else {
                    lowerScheme = null;
                }

                return !CollectionUtils.contains(list, lowerScheme);
            }
            default: {
                NoteEditorHost host = (NoteEditorHost) target;
                // Upload follow-up pages block everything except main-frame navigations that
                // isUploadFollowupUri accepts; a null request is blocked too.
                if (host.isUploadFollowupPage()) {
                    if (request == null || !request.isForMainFrame() || !NoteEditorHost.isUploadFollowupUri(request.getUrl())) {
                        return true;
                    }
                } else if (host.isOfflineBundle() && request != null && request.isForMainFrame()) {
                    String url = request.getUrl().toString();
                    url.getClass();
                    if (RemoteDesktopUtils.toEditorAssetPath(url) == null) {
                        return true;
                    }
                }
                // Returning false lets the WebView carry out the navigation itself.
                return false;
            }
        }
    }
}
