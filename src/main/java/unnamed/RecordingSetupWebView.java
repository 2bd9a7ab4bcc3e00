/*
 * Hosts a setup web page in a WebView and talks to it both ways. The page posts messages to a
 * listener named recordingSetup, and the app sends events back as window CustomEvents. The
 * constructor builds the page URL and wires up the listener and the client. load starts the page
 * along with a timeout task, and release tears the view down once. dispatchEvent does nothing
 * until pageLoaded is true, and does nothing after release.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.Map;
import java.util.Set;

import androidx.webkit.WebViewCompat;
import androidx.webkit.WebViewFeature;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.text.Regex;

import org.json.JSONObject;

public final class RecordingSetupWebView extends WebView {
    public static final Regex ASSET_PATH_PATTERN = new Regex("/assets/[\\w.-]+");

    public boolean pageLoaded;
    public boolean released;
    public final Function1 callback;
    public final Function0 fallbackAction;
    public final Uri setupUrl;

    public RecordingSetupWebView(Context context, Map params, Function1 callback, Function0 fallbackAction) {
        super(ObjectUtils.wrapContext(context));
        this.callback = callback;
        this.fallbackAction = fallbackAction;
        Uri.Builder builder = Uri.parse("https://recording.setup.example/recording-setup.html").buildUpon();
        // Every entry of params becomes a query parameter, encoded by Uri.Builder. Both keys and
        // values must be strings, or the cast fails.
        for (Map.Entry param : (Set<Map.Entry>) params.entrySet()) {
            builder.appendQueryParameter((String) param.getKey(), (String) param.getValue());
        }
        this.setupUrl = builder.build();

        WebSettings settings = getSettings();
        // JavaScript is turned on for the page, while file access and content URI access stay off.
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);
        if (WebViewFeature.isFeatureSupported("WEB_MESSAGE_LISTENER")) {
            // Messages are accepted only from the setup page's origin.
            WebViewCompat.addWebMessageListener(this, "recordingSetup", ListUtils.setOf("https://recording.setup.example"), new SetupMessageListener(this, 18));
        }
        setWebViewClient(new RecordingWebViewClient(this, context));
    }

    public final void load() {
        // Without web message support the page cannot talk back, so fall back right away.
        if (!WebViewFeature.isFeatureSupported("WEB_MESSAGE_LISTENER")) {
            fallbackAction.invoke();
            return;
        }
        loadUrl(setupUrl.toString());
        // The timeout task runs after 10000 ms whether or not the page has loaded.
        postDelayed(new SetupTimeoutRunnable(this, 11), 10000L);
    }

    public final void dispatchEvent(String type, String detailJson) {
        if (pageLoaded && !released) {
            // The type is JSON-quoted, but detailJson is inserted as is, so it must already be a
            // valid JavaScript expression. For example, type ready with detail {} gives
            // window.dispatchEvent(new CustomEvent("ready", {detail:{}})).
            evaluateJavascript(FormatHelper.concat("window.dispatchEvent(new CustomEvent(", JSONObject.quote(type), ", {detail:", detailJson, "}))"), null);
        }
    }

    public final void release() {
        if (released) {
            return;
        }
        // The flag is set before the view is detached, so repeated calls and any later
        // dispatchEvent calls do nothing. The view is removed from its parent before destroy runs.
        released = true;
        ViewParent parent = getParent();
        ViewGroup viewGroup = parent instanceof ViewGroup ? (ViewGroup) parent : null;
        if (viewGroup != null) {
            viewGroup.removeView(this);
        }
        destroy();
    }
}
