/*
 * Messages that the recording setup page posts to its "recordingSetup" listener
 * (DispatchingCallback kind 18, moved here with its lines): each JSON action goes to the
 * RecordingSetupWebView's callback, and a "ready" action marks the page as loaded.
 */
package unnamed;

import android.net.Uri;
import android.webkit.WebView;

import androidx.webkit.JavaScriptReplyProxy;
import androidx.webkit.WebMessageCompat;
import androidx.webkit.WebViewCompat;

import org.json.JSONException;
import org.json.JSONObject;

public final class SetupMessageListener implements WebViewCompat.WebMessageListener {
    public final int kind;
    public final Object target;

    public SetupMessageListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onPostMessage(WebView view, WebMessageCompat observer, Uri url, boolean loaded, JavaScriptReplyProxy mime) {
        RecordingSetupWebView webView = (RecordingSetupWebView) this.target;
        // Accepts messages only from the loaded setup page, found by comparing the
        // WebView's current URL with setupUrl, and none after release.
        if (loaded && !webView.released && ObjectUtils.areEqual(webView.getUrl(), webView.setupUrl.toString())) {
            JSONObject action;
            try {
                String data = observer.getData();
                // Null data is parsed as an empty string; any parse failure logs a warning
                // and drops the message.
                if (data == null) {
                    data = "";
                }
                action = new JSONObject(data);
            } catch (JSONException error) {
                Logger4.logger.w("Invalid recording panel action");
                return;
            }
            // A ready action also marks the page as loaded; every parsed action, ready or
            // not, reaches the callback.
            if (ObjectUtils.areEqual(action.optString("action"), "ready")) {
                webView.pageLoaded = true;
            }
            webView.callback.invoke(action);
        }
    }
}
