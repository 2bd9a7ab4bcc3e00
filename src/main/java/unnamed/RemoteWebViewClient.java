/*
 * Drives a WebView that shows a remote or local desktop session. It reports page starts, network
 * and HTTP errors and renderer crashes to the owning EmbeddedSession and to the registry's host.
 * It also decides which requests may load and proxies embedded-app sub-resources through a server
 * endpoint. Every session callback first checks that the registry still maps key to this client's
 * session, so a client left on a replaced or released session stops touching shared state. Errors
 * reach the host as an onRemoteWebViewEvent JSON message only while registry.isPendingDetach(key) is false.
 */
package unnamed;
import timber.log.Timber;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;

public final class RemoteWebViewClient extends WebViewClient {

    public final EmbeddedSession session;
    public final WebViewRegistry registry;
    /**
     * Registry key; callbacks compare registry.sessions.get(key) with session and act only while
     * this session is still the registered one.
     */
    public final String key;
    public final String deviceId;
    /**
     * When true, a renderer crash also triggers the host's back press, and note sessions stop
     * forwarding main-frame HTTP errors to the host.
     */
    public final boolean closeOnRendererGone;
    /**
     * Selects the host filter in shouldInterceptRequest: local sessions block loopback requests on
     * another authority, while remote ones block blank-host requests on another authority.
     */
    public final boolean isLocal;
    public final String kind;
    /**
     * Scheme and authority of this URI decide which requests count as same-origin for event
     * reporting and navigation.
     */
    public final Uri baseUri;
    /**
     * Optional; when non-null, URLs it matches are proxied or refused with 403 instead of loading
     * directly.
     */
    public final AappResolver interceptor;

    public RemoteWebViewClient(EmbeddedSession targetSession, WebViewRegistry host, String key, String deviceId, boolean closeOnRendererGone, boolean isLocal, String kind, Uri baseUri, AappResolver interceptor) {
        this.session = targetSession;
        this.registry = host;
        this.key = key;
        this.deviceId = deviceId;
        this.closeOnRendererGone = closeOnRendererGone;
        this.isLocal = isLocal;
        this.kind = kind;
        this.baseUri = baseUri;
        this.interceptor = interceptor;
    }

    // Classifies same-origin requests into an event name prefix, or null if they are not reported.
    public final String eventPrefix(WebResourceRequest webResourceRequest) {
        Uri url = webResourceRequest.getUrl();
        Uri uri = this.baseUri;
        // Scheme and authority must both match, so a different port alone makes the request
        // foreign and unreported.
        if (!ObjectUtils.equal(url.getScheme(), uri.getScheme()) || !ObjectUtils.equal(url.getAuthority(), uri.getAuthority())) {
            return null;
        }
        String pathWithoutQuery = url.getPath();
        if (pathWithoutQuery == null) {
            pathWithoutQuery = "";
        }
        // Main-frame requests are classified before any path check, so even a main frame at the
        // session path yields main_frame.
        if (webResourceRequest.isForMainFrame()) {
            return "main_frame";
        }
        if (pathWithoutQuery.equals("/api/brironex/session")) {
            return "session";
        }
        // Once the main frame has loaded, only the session endpoint is still reported. Example:
        // /app/main.mjs yields script before the load and null after it.
        if (this.session.mainFrameLoaded) {
            return null;
        }
        return (StringUtils.endsWith(pathWithoutQuery, ".js", false) || StringUtils.endsWith(pathWithoutQuery, ".mjs", false)) ? "script" : null;
    }

    @Override
    public final void onPageStarted(WebView webView, String pageUrl, Bitmap bitmap) {
        EmbeddedSession embeddedSession = this.session;
        // Counted on every page start, even when the session is no longer registered under key.
        embeddedSession.navigationCount += 1L;
        WebViewRegistry webViewRegistry = this.registry;
        LinkedHashMap map = webViewRegistry.sessions;
        String sessionKey = this.key;
        // Load flags are reset only for the current session, so a stale client cannot clear the
        // state of a newer one.
        if (map.get(sessionKey) == embeddedSession) {
            embeddedSession.mainFrameLoaded = false;
            embeddedSession.mainFrameFailed = false;
            embeddedSession.logStage("main_frame_started", "");
        }
        // Pages that wait for their content are pre-rastered and made invisible (4 is
        // View.INVISIBLE) before the editor is told they load.
        if ((embeddedSession.isWorkspace() || embeddedSession.isTransparent()) && webViewRegistry.sessions.get(sessionKey) == embeddedSession) {
            if (embeddedSession.isTransparent()) {
                webView.getSettings().setOffscreenPreRaster(true);
                webView.setVisibility(4);
            }
            // Runs on each page start, so a reload is reported as loading again.
            webViewRegistry.sendLoading(sessionKey, this.deviceId);
        }
    }

    @Override
    public final void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        try {
            WebViewRegistry webViewRegistry = this.registry;
            String sessionKey = this.key;
            if (webViewRegistry.sessions.get(sessionKey) == this.session) {
                String prefix = eventPrefix(webResourceRequest);
                if (prefix != null) {
                    // Example: a failed same-origin script before load records
                    // script_network_error with detail code=N, where N is the WebView error code.
                    this.session.logStage(prefix.concat("_network_error"), "code=" + webResourceError.getErrorCode());
                }
                if (webResourceRequest.isForMainFrame()) {
                    Timber.w("embedded_desktop_main_frame_failed code=%d host_label=%b", Integer.valueOf(webResourceError.getErrorCode()), Boolean.valueOf(!this.isLocal));
                    // While the registry reports the key live, a main-frame failure is only
                    // recorded and is not sent to the host.
                    if (webViewRegistry.isPendingDetach(sessionKey)) {
                        return;
                    }
                    NoteEditorHost peerFactory = webViewRegistry.host;
                    peerFactory.sendNativeMessage("onRemoteWebViewEvent", FormatHelper.jsonObjectOf("type", "error", "key", sessionKey).put("deviceId", this.deviceId).toString());
                }
            }
        } catch (Throwable thrown) {
            // Any throwable, including checked ones from JSON building, propagates unchanged
            // instead of being wrapped.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final void onReceivedHttpError(WebView view, WebResourceRequest webResourceRequest, WebResourceResponse errorResponse) {
        try {
            WebViewRegistry webViewRegistry = this.registry;
            String sessionKey = this.key;
            if (webViewRegistry.sessions.get(sessionKey) == this.session) {
                String prefix = eventPrefix(webResourceRequest);
                if (prefix != null) {
                    this.session.logStage(prefix.concat("_http"), "status=" + errorResponse.getStatusCode());
                }
                if (webResourceRequest.isForMainFrame()) {
                    // Main-frame HTTP errors reach the host only for note sessions with
                    // closeOnRendererGone false, or for offscreen sessions. All other kinds only
                    // record the event.
                    if ((ObjectUtils.equal(this.kind, "note") && !this.closeOnRendererGone) || this.session.isTransparent()) {
                        if (webViewRegistry.isPendingDetach(sessionKey)) {
                            return;
                        }
                        NoteEditorHost peerFactory = webViewRegistry.host;
                        peerFactory.sendNativeMessage("onRemoteWebViewEvent", FormatHelper.jsonObjectOf("type", "error", "key", sessionKey).put("deviceId", this.deviceId).toString());
                    }
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        try {
            WebViewRegistry webViewRegistry = this.registry;
            NoteEditorHost peerFactory = webViewRegistry.host;
            LinkedHashMap map = webViewRegistry.sessions;
            String sessionKey = this.key;
            if (map.get(sessionKey) == this.session) {
                // Liveness is read before release, so the decision reflects the state before
                // teardown.
                boolean live = webViewRegistry.isPendingDetach(sessionKey);
                Timber.w("embedded_desktop_renderer_gone crashed=%b", Boolean.valueOf(detail.didCrash()));
                webViewRegistry.releaseEntry(sessionKey);
                if (!live) {
                    peerFactory.sendNativeMessage("onRemoteWebViewEvent", FormatHelper.jsonObjectOf("type", "error", "key", sessionKey).put("deviceId", this.deviceId).toString());
                }
                if (this.closeOnRendererGone) {
                    peerFactory.handleBack();
                }
            }
            // Returning true tells WebView the crash was handled, so the app process is not
            // killed. It is returned even for a stale session.
            return true;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest webResourceRequest) {
        // There are three outcomes. Interceptor-matched URLs are proxied or refused with 403,
        // blocked hosts get an empty text response, and everything else loads normally through
        // super.
        AappResolver requestInterceptor = this.interceptor;
        if (requestInterceptor != null) {
            Uri url = webResourceRequest.getUrl();
            if (requestInterceptor.matches(url)) {
                ServerEndpoint serverEndpoint = requestInterceptor.endpoint;
                // Built once and returned on every refusal path below.
                WebResourceResponse forbidden = new WebResourceResponse("text/plain", "UTF-8", 403, "Forbidden", MapsKt.emptyMap(), new ByteArrayInputStream(new byte[0]));
                if (requestInterceptor.matches(url)) {
                    // Sub-resource reads of embedded apps are proxied through the server.
                    if (!webResourceRequest.isForMainFrame() && SetsKt.setOf(new String[]{"GET", "HEAD"}).contains(webResourceRequest.getMethod())) {
                        String host = url.getHost();
                        // Example: host foo.aapp.invalid with path /a/b.js maps to
                        // /api/brironex/aapp/foo/a/b.js on the endpoint's base URL, and the original
                        // encoded query is kept.
                        String appHost = StringUtils2.removeSuffix(host, ".aapp.invalid");
                        String encodedPath = url.getEncodedPath();
                        if (encodedPath == null) {
                            encodedPath = "";
                        }
                        List<String> pathSegments = url.getPathSegments();
                        if (!pathSegments.isEmpty()) {
                            // Reject path traversal segments.
                            for (String segment : pathSegments) {
                                if (ObjectUtils.equal(segment, ".") || ObjectUtils.equal(segment, "..")) {
                                    return forbidden;
                                }
                                // getPathSegments decodes each segment, so an encoded slash or
                                // backslash shows up here and is refused as well.
                                if (StringUtils2.containsChar(segment, '/') || StringUtils2.containsChar(segment, '\\')) {
                                    return forbidden;
                                }
                            }
                        }
                        Uri uri = Uri.parse(serverEndpoint.baseUrl).buildUpon().encodedPath("/api/brironex/aapp/" + appHost + encodedPath).encodedQuery(url.getEncodedQuery()).build();
                        try {
                            String target = uri.toString();
                            URLConnection connection = new URL(target).openConnection();
                            HttpURLConnection httpURLConnection = (HttpURLConnection) connection;
                            // Redirects are not followed, so a 3xx answer falls into the non-2xx
                            // path and ends in 403.
                            httpURLConnection.setInstanceFollowRedirects(false);
                            httpURLConnection.setConnectTimeout(10000);
                            httpURLConnection.setReadTimeout(30000);
                            httpURLConnection.setRequestMethod(webResourceRequest.getMethod());
                            // Only the endpoint's cookie is sent; no headers from the original
                            // WebView request are copied.
                            httpURLConnection.setRequestProperty("Cookie", serverEndpoint.cookieName + "=" + serverEndpoint.cookieValue);
                            int responseCode = httpURLConnection.getResponseCode();
                            if (200 <= responseCode && responseCode < 300) {
                                Map<String, String> map = new LinkedHashMap<>();
                                Map<String, List<String>> headerFields = httpURLConnection.getHeaderFields();
                                for (Map.Entry<String, List<String>> entry : headerFields.entrySet()) {
                                    String key = entry.getKey();
                                    List<String> value = entry.getValue();
                                    // Set-Cookie headers are dropped, and the null-keyed entry
                                    // that HttpURLConnection uses for the status line is skipped.
                                    if (key != null && !key.equalsIgnoreCase("Set-Cookie")) {
                                        // Content-Security-Policy values are joined with ';',
                                        // split again and re-joined through
                                        // SandboxDirective. Other repeated headers are
                                        // joined with ', '.
                                        String headerValue = key.equalsIgnoreCase("Content-Security-Policy") ? CollectionUtils.join(StringUtils2.split(CollectionUtils.join(value, ";", null, null, null, 62), new char[]{';'}), ";", null, null, SandboxDirective.INSTANCE, 30) : CollectionUtils.join(value, ", ", null, null, null, 62);
                                        map.put(key, headerValue);
                                    }
                                }
                                String contentType = httpURLConnection.getContentType();
                                // Example: text/css; charset=utf-8 becomes text/css, and the
                                // encoding is passed as null.
                                String mimeType = contentType != null ? StringUtils2.substringBefore(contentType, ';') : "application/octet-stream";
                                InputStream inputStream = httpURLConnection.getInputStream();
                                // The connection is not disconnected here because its input stream
                                // becomes the response body.
                                return new WebResourceResponse(mimeType, null, responseCode, "OK", map, inputStream);
                            }
                            // Non-2xx responses, like any exception thrown above, end in the 403
                            // response.
                            httpURLConnection.disconnect();
                        } catch (Exception ignored) {
                        }
                        return forbidden;
                    }
                    return forbidden;
                }
                return forbidden;
            }
        }
        boolean local = this.isLocal;
        Uri base = this.baseUri;
        if (local) {
            // Local sessions refuse only loopback-host requests whose authority differs from the
            // base; any other host loads normally.
            if (!ObjectUtils.equal(webResourceRequest.getUrl().getHost(), "127.0.0.1") || ObjectUtils.equal(webResourceRequest.getUrl().getAuthority(), base.getAuthority())) {
                return super.shouldInterceptRequest(view, webResourceRequest);
            }
        } else {
            String host = webResourceRequest.getUrl().getHost();
            String authority = webResourceRequest.getUrl().getAuthority();
            String authority2 = base.getAuthority();
            // Remote sessions refuse blank-host requests on a different authority; any named host
            // loads normally.
            if (!MathUtils.isBlank(host) || ObjectUtils.equal(authority, authority2)) {
                return super.shouldInterceptRequest(view, webResourceRequest);
            }
        }
        // The empty body lets the blocked request complete without content.
        return new WebResourceResponse("text/plain", "UTF-8", new ByteArrayInputStream(new byte[0]));
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        Set rootPaths;
        Uri url = webResourceRequest.getUrl();
        // A main-frame navigation to the base origin root, with path empty or /, is the only
        // main-frame load allowed to proceed.
        if (webResourceRequest.isForMainFrame() && ObjectUtils.equal(url.getScheme(), this.baseUri.getScheme()) && ObjectUtils.equal(url.getAuthority(), this.baseUri.getAuthority())) {
            rootPaths = SetsKt.setOf(new String[]{"", "/"});
            String path = url.getPath();
            if (path == null) {
                path = "";
            }
            if (rootPaths.contains(path)) {
                return false;
            }
        }
        // Interceptor-matched sub-frame loads are allowed so that shouldInterceptRequest can proxy
        // them.
        if (!webResourceRequest.isForMainFrame()) {
            AappResolver requestInterceptor = this.interceptor;
            if (requestInterceptor != null) {
                if (requestInterceptor.matches(url)) {
                    return false;
                }
            }
        }
        // For external kinds, a user-tapped GET main-frame link to another host in a shown,
        // current session opens outside the WebView. In every case the in-WebView load is
        // cancelled.
        if (WebViewRegistry.EXTERNAL_KINDS.contains(this.kind)) {
            WebViewRegistry webViewRegistry = this.registry;
            if (webViewRegistry.sessions.get(this.key) == this.session && webView.isShown() && webResourceRequest.isForMainFrame() && webResourceRequest.hasGesture() && ObjectUtils.equal(webResourceRequest.getMethod(), "GET") && !ObjectUtils.equal(url.getHost(), this.baseUri.getHost())) {
                webViewRegistry.openExternal(url);
            }
        }
        // Returning true cancels every navigation not allowed above.
        return true;
    }

    // Rethrows checked exceptions (such as those from building JSON) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
