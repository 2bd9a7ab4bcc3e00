/*
 * The web message listeners of the editor host's own pages (DispatchingCallback's web-page role,
 * moved here with its lines): kind 14 takes the presentation reader's slide progress
 * ("mobilePresentation"), and kind 19 passes the enterprise remote desktop viewer's bridge calls
 * ("brironexViewerNative") to its ViewerMessageHandler.
 */
package unnamed;

import android.net.Uri;
import android.webkit.WebView;

import androidx.webkit.JavaScriptReplyProxy;
import androidx.webkit.WebMessageCompat;
import androidx.webkit.WebViewCompat;

import java.util.regex.Pattern;

import kotlin.Result.Failure;

import org.json.JSONObject;

public final class MessageListenerAdapter implements WebViewCompat.WebMessageListener {
    public final Object target;
    public final int kind;

    public MessageListenerAdapter(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onPostMessage(WebView view, WebMessageCompat message, Uri url, boolean loaded, JavaScriptReplyProxy replyProxy) {
        switch (this.kind) {
            case 14:
                PageOverlayView overlay = (PageOverlayView) this.target;
                view.getClass();
                url.getClass();
                // Progress reports are ignored until loaded is set, and while the overlay is
                // closing.
                if (loaded) {
                    if (overlay.isClosing) {
                        return;
                    }
                    String json = message.getData();
                    if (json != null) {
                        Object readloc;
                        // A parse error becomes a Failure and then null, so malformed JSON is
                        // silently ignored.
                        try {
                            readloc = new JSONObject(json);
                        } catch (Throwable e) {
                            readloc = new Failure(e);
                        }
                        Object res = readloc instanceof Failure ? null : readloc;
                        JSONObject config = (JSONObject) res;
                        if (config != null) {
                            int total = config.optInt("total");
                            int current = config.optInt("current");
                            // A total of 0 hands control to dataSource. A current value outside
                            // 1..total is dropped, e.g. 0 or 13 when total is 12.
                            if (total == 0) {
                                overlay.dataSource.invoke();
                                return;
                            } else if (1 > current || current > total) {
                                return;
                            } else {
                                // A state of 0 means no valid progress has been recorded yet. The
                                // first report therefore logs readiness and, if a theme exists and
                                // no jump has been made, sets isLoaded and either jumps to
                                // theme.page or shows a toast.
                                if (overlay.loadProgress == 0) {
                                    Logger4.logger.i("presentation_reader_ready slide_count=%s", Integer.valueOf(total));
                                    if (!overlay.isLoaded) {
                                        MaterialLocation overlayCfg = overlay.theme;
                                        if (overlayCfg != null) {
                                            overlay.isLoaded = true;
                                            Integer pageNumb = overlayCfg.page;
                                            if (pageNumb != null) {
                                                // For page 5 the script is window.brironexGoToSlide(5)
                                                // === true, so the callback receives the result of
                                                // that comparison.
                                                String script = "window.brironexGoToSlide(" + pageNumb + ")";
                                                overlay.webView.evaluateJavascript(script.concat(" === true"), new SlideJumpCallback(overlay, 0));
                                            } else {
                                                overlay.showToast();
                                            }
                                        }
                                    }
                                }
                                // Records current as the new state and hides the progress bar;
                                // with total 12 and current 3, the state becomes 3.
                                overlay.loadProgress = current;
                                overlay.progressBar.setVisibility(8);
                                return;
                            }
                        }
                    }
                    return;
                }
                return;
            default:
                ViewerMessageHandler handler = (ViewerMessageHandler) this.target;
                view.getClass();
                url.getClass();
                // Bridge calls require loaded, and each check that follows returns silently when
                // it fails.
                if (loaded) {
                    String urlString = url.toString();
                    urlString.getClass();
                    // Only messages from the local bridge origin are handled
                    if (ObjectUtils.areEqual(StringUtils2.trimEnd(urlString, '/'), "http://127.0.0.1")) {
                        String json = message.getData();
                        if (json != null) {
                            // Payloads longer than 8192 characters are dropped before parsing.
                            if (json.length() > 8192) {
                                json = null;
                            }
                            if (json != null) {
                                Object readloc;
                                try {
                                    readloc = new JSONObject(json);
                                } catch (Throwable e) {
                                    readloc = new Failure(e);
                                }
                                Object rawRes = readloc instanceof Failure ? null : readloc;
                                JSONObject envelope = (JSONObject) rawRes;
                                // The envelope needs a method string and an args object, and the
                                // method together with args.data must pass isPermitted.
                                if (envelope != null) {
                                    String method = envelope.optString("method");
                                    JSONObject args = envelope.optJSONObject("args");
                                    if (args != null) {
                                        method.getClass();
                                        if (RemoteDesktopUtils.isSupportedBridgeMethod(method, args.optJSONObject("data"))) {
                                            // An empty _dscbstub is allowed. A non-empty one must
                                            // be dscb followed by digits only, so dscb12 passes
                                            // while dscb and dscb1a are rejected.
                                            String stub = args.optString("_dscbstub");
                                            stub.getClass();
                                            if (stub.length() > 0) {
                                                Pattern dscb = Pattern.compile("dscb[0-9]+");
                                                dscb.getClass();
                                                if (!dscb.matcher(stub).matches()) {
                                                    return;
                                                }
                                            }
                                            // The handler gets the args object serialised back to
                                            // a string, not the whole envelope.
                                            String argsStr = args.toString();
                                            argsStr.getClass();
                                            handler.invoke(method, argsStr);
                                            return;
                                        }
                                        return;
                                    }
                                    return;
                                }
                                return;
                            } else {
                                return;
                            }
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                } else {
                    return;
                }
        }
    }
}
