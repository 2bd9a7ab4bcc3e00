/*
 * Keeps openWebView's local state (view, url, session, endpoints) across a suspension so the call
 * can continue at the step recorded in label.
 */
package unnamed;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.Continuation;
import android.webkit.WebView;

public final class WebViewSuspendContinuation extends ContinuationImpl {
    public WebView webView;
    public final WebViewRegistry outer;
    public String url;
    public EmbeddedSession session;
    public int label;
    public ServerEndpoint firstEndpoint;
    public ServerEndpoint secondEndpoint;
    public Object result;

    public WebViewSuspendContinuation(WebViewRegistry webViewRegistry, Continuation continuationBase) {
        super(continuationBase);
        this.outer = webViewRegistry;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit marks this as a resumed call, so openWebView can tell it apart from
        // a fresh call and reuse this object.
        this.label |= Integer.MIN_VALUE;
        return WebViewRegistry.openWebView(this.outer, null, null, this);
    }
}
