/*
 * Handles messages posted from an embedded web view for one session by parsing each one as JSON
 * and acting on its type. A message is ignored unless it comes from the main frame and the
 * registry still maps this handler's key to the same session the handler was built with.
 * Diagnostic and readability messages only update session state, and "ready" completes the ready
 * handshake. The remaining types may open notes, links, files or editors through the host, and are
 * then forwarded to native code with the key and device id attached.
 */
package unnamed;

import ai.brironex.ui.editor.NativeBridge;
import ai.brironex.ui.editor.NoteEditorActivity;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import androidx.webkit.JavaScriptReplyProxy;
import androidx.webkit.WebMessageCompat;
import androidx.webkit.WebViewCompat;

import java.util.LinkedHashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class WebViewEventHandler implements WebViewCompat.WebMessageListener {
    public final WebViewRegistry controller;
    public final String key;
    /**
     * The session this handler was created for; it is compared by identity with the registry's
     * current entry so that messages from a replaced session are dropped.
     */
    public final EmbeddedSession state;
    public final WebView webView;
    public final String kind;
    public final String deviceId;

    public WebViewEventHandler(WebViewRegistry webViewRegistry, String key, EmbeddedSession embeddedSession, WebView webView, String kind, String deviceId) {
        this.controller = webViewRegistry;
        this.key = key;
        this.state = embeddedSession;
        this.webView = webView;
        this.kind = kind;
        this.deviceId = deviceId;
    }

    @Override
    public final void onPostMessage(WebView view, WebMessageCompat message, Uri sourceOrigin, boolean isMainFrame, JavaScriptReplyProxy replyProxy) {
        try {
            handleEvent(view, message, sourceOrigin, isMainFrame, replyProxy);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public final void handleEvent(WebView view, WebMessageCompat memoryCache, Uri url, boolean isMainFrame, JavaScriptReplyProxy message) throws JSONException {
        WebViewRegistry webViewRegistry = controller;
        LinkedHashMap sessions = webViewRegistry.sessions;
        // Messages from subframes are dropped before any parsing.
        if (!isMainFrame) {
            return;
        }
        NoteEditorHost noteEditorHost = webViewRegistry.host;
        // Identity check: if the key now maps to a different session, this handler is stale and
        // does nothing.
        if (sessions.get(key) == state) {
            JSONObject json;
            try {
                String data = memoryCache.getData();
                // A null payload becomes an empty string, which JSONObject rejects, so it ends up
                // like malformed JSON: json is null and the message is dropped.
                json = new JSONObject(data == null ? "" : data);
            } catch (Throwable e) {
                json = null;
            }
            if (json != null) {
                String type = json.optString("type");
                if ("embedded-chat-diagnostic".equals(type)) {
                    EmbeddedSession embeddedSession = state;
                    // Diagnostics are recorded only while the session has diagnostic state.
                    if (embeddedSession.diagnostics != null) {
                        String stage = json.optString("stage");
                        if (stage != null) {
                            switch (stage) {
                                case "reconnect_read_ok":
                                case "reconnect_read_failed":
                                case "reconnect_read_unavailable":
                                    // Each reconnect result is recorded once per attempt. It is
                                    // taken only while a read is awaited and only when the
                                    // message's attempt matches the session's counter, and the
                                    // awaiting flag is then cleared so repeats are ignored; optInt
                                    // gives 0 when attempt is missing.
                                    if (embeddedSession.probing) {
                                        int attempt = json.optInt("attempt");
                                        int expectedAttempt = embeddedSession.probeAttempts;
                                        if (attempt == expectedAttempt) {
                                            embeddedSession.probing = false;
                                            embeddedSession.logStage(stage, "attempt=" + expectedAttempt);
                                        }
                                    }
                                    break;
                                case "script_response":
                                    embeddedSession.logStage(stage, "");
                                    break;
                                case "session_response":
                                    int status = json.optInt("status");
                                    // Only unknown or successful statuses are recorded.
                                    if (status != 0 && (200 > status || status >= 400)) {
                                        return;
                                    }
                                    // For example, status 0 is recorded as "status=unavailable",
                                    // 204 is passed to HashUtils.formatWithPrefix with the
                                    // "status=" prefix, and 404 or 199 return without recording.
                                    embeddedSession.logStage(stage, status == 0 ? "status=unavailable" : HashUtils.formatWithPrefix(status, "status="));
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                } else if ("conversation-readable".equals(type)) {
                    // Readability and diagnostic messages end here and are never forwarded to
                    // native code.
                    state.hasReadableHistory = true;
                } else {
                    // Cache state is applied only for this session's id, and a "protected" value
                    // that is not a Boolean sets the flag to null. The message then falls through
                    // and is still forwarded below.
                    if ("conversation-cache-state".equals(type) && json.optString("sessionId").equals(state.sessionId)) {
                        Object protectedFlag = json.opt("protected");
                        state.reconnecting = protectedFlag instanceof Boolean ? (Boolean) protectedFlag : null;
                        webViewRegistry.reportRetention(4);
                    }
                    if ("ready".equals(type)) {
                        EmbeddedSession readySession = state;
                        // If the session waits for a visual state that has not been delivered yet,
                        // completion is deferred to a callback that the web view runs once the
                        // state for the request id is ready; otherwise it completes immediately.
                        if (readySession.shouldAwaitVisualState() && !readySession.visualStateDelivered) {
                            webView.postVisualStateCallback(readySession.visualStateRequestId, new ReadyStateCallback(readySession, webViewRegistry, webView, key, deviceId, json));
                        } else {
                            WebViewRegistry.handleReady(readySession, webViewRegistry, webView, key, deviceId, json);
                        }
                        // "ready" returns here, so it is never forwarded through sendNativeMessage
                        // below.
                        return;
                    }
                    Set hostedKinds = WebViewRegistry.hostedKinds;
                    // For hosted kinds, "session" and "sent" messages track the page's current
                    // session id; blank ids are ignored.
                    if (hostedKinds.contains(kind) && CollectionUtils.asList(new String[]{"session", "sent"}).contains(type)) {
                        String sessionIdValue = json.optString("sessionId");
                        String newSessionId = StringChecks.isBlank(sessionIdValue) ? null : sessionIdValue;
                        if (newSessionId != null) {
                            EmbeddedSession updatedSession = state;
                            // A different id or the deleted flag marks the session as changed;
                            // nothing here sets the flag back to true.
                            if (!newSessionId.equals(updatedSession.sessionId) || json.optBoolean("deleted")) {
                                updatedSession.sessionUnchanged = false;
                            }
                            updatedSession.currentSessionId = newSessionId;
                        }
                    }
                    // The session mapping is checked again before acting, and suppressed keys are
                    // skipped; in both cases nothing is forwarded.
                    if (sessions.get(key) != state) {
                        return;
                    }
                    if (webViewRegistry.isPendingDetach(key)) {
                        return;
                    }
                    if (type != null) {
                        // Dispatches on the string's hashCode, and each case confirms the match
                        // with equals, so a colliding type only falls to break and is forwarded.
                        switch (type.hashCode()) {
                            case -505795732:
                                if (type.equals("open-url")) {
                                    String link = json.optString("url");
                                    // Links to notes open in the editor rather than a browser.
                                    String noteId;
                                    kotlin.text.MatchResult match;
                                    // Note links are not detected for kind "aapp"; otherwise group
                                    // 1 of a NoteLinks match is taken as the note id.
                                    if (!state.kind.equals("aapp") && (match = NoteLinks.pattern.matchEntire(link)) != null) {
                                        noteId = match.getGroupValues().get(1);
                                    } else {
                                        noteId = null;
                                    }
                                    if (noteId != null) {
                                        webViewRegistry.openNoteEditor(state, noteId, null);
                                        break;
                                    }
                                    Uri uri = Uri.parse(link);
                                    // Links that are not notes stay in-app for hosted kinds. Other
                                    // kinds hand only http and https URLs to an external VIEW
                                    // intent, and any other scheme is dropped.
                                    if (hostedKinds.contains(state.kind)) {
                                        webViewRegistry.openExternal(uri);
                                        break;
                                    }
                                    if (CollectionUtils.contains(CollectionUtils.asList(new String[]{"http", "https"}), uri.getScheme())) {
                                        try {
                                            noteEditorHost.startActivity(new Intent("android.intent.action.VIEW", uri));
                                        } catch (Throwable th) {
                                            // Failures to launch an external viewer are ignored.
                                        }
                                    }
                                }
                                break;
                            case 215354035:
                                if (type.equals("pickers-refresh")) {
                                    WebViewRegistry.sendPickers(state, webView);
                                }
                                break;
                            case 1230742035:
                                if (type.equals("open-session")) {
                                    String sessionIdValue = json.optString("sessionId");
                                    if (!StringChecks.isBlank(sessionIdValue)) {
                                        NoteEditorActivity.Companion companion = NoteEditorActivity.Companion;
                                        // getString is reached only after the non-blank check, and
                                        // the editor opens with the "session" kind for this
                                        // device.
                                        String sessionId = json.getString("sessionId");
                                        companion.getClass();
                                        NoteEditorActivity.openHostedPage(noteEditorHost, deviceId, "session", sessionId);
                                    }
                                }
                                break;
                            case 1488027621:
                                // The hosted workbook is closed only when this handler's key is
                                // "workbook".
                                if (type.equals("workbook-close") && key.equals("workbook")) {
                                    noteEditorHost.getNativeBridge().closeHostedWorkbook();
                                }
                                break;
                            case 1499746079:
                                if (type.equals("open-file")) {
                                    Object pathValue = json.opt("path");
                                    // The path must be a non-blank string; any other type, or a
                                    // blank value, opens nothing.
                                    String path = pathValue instanceof String ? (String) pathValue : null;
                                    if (path != null) {
                                        if (StringChecks.isBlank(path)) {
                                            path = null;
                                        }
                                        if (path != null) {
                                            MaterialLocation location = LocationParser.parseLocation(json, true);
                                            NativeBridge nativeBridge = noteEditorHost.getNativeBridge();
                                            // External opening is forced when the kind is not
                                            // hosted, or when no location was parsed and the path
                                            // ends in .html or .htm. For example, a hosted
                                            // "report.html" with no location passes true, while
                                            // the same file with a location passes false.
                                            boolean forceExternal = !hostedKinds.contains(kind) || location == null && (StringUtils.endsWith(path, ".html", true) || StringUtils.endsWith(path, ".htm", true));
                                            nativeBridge.openDesktopFile(deviceId, path, location, forceExternal, new FileOpenCallback(webViewRegistry, key, state, webView, 1));
                                        }
                                    }
                                }
                                break;
                            case 1499990421:
                                if (type.equals("open-note")) {
                                    String noteIdValue = json.optString("noteId");
                                    String noteId = StringChecks.isBlank(noteIdValue) ? null : noteIdValue;
                                    if (noteId != null) {
                                        // Blank note ids are ignored; the parsed location is
                                        // passed on and may be null.
                                        webViewRegistry.openNoteEditor(state, noteId, LocationParser.parseLocation(json, false));
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    // Every message that reaches this point is forwarded, whether or not a case
                    // handled it. put mutates json, so the sent object carries key and deviceId
                    // beside the original fields and overwrites any page values with those names.
                    noteEditorHost.sendNativeMessage("onRemoteWebViewEvent", json.put("key", key).put("deviceId", deviceId).toString());
                }
            }
        }
    }
}
