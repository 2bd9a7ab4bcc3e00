/*
 * Extends the web chrome client for WebViewActivity. It falls back to the page's title for the
 * toolbar, and serves file inputs through a system chooser. The activity holds at most one pending
 * filePathCallback. This client replaces that callback on each request and, on failure, cancels
 * and clears it. Results reach the page through the activity's fileChooserLauncher.
 */
package unnamed;

import ai.brironex.databinding.ActivityWebviewBinding;
import ai.brironex.ui.web.WebViewActivity;
import ai.brironex.R;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Toast;

import com.just.agentweb.WebChromeClient;

/**
 * Chrome client that shows the page title in the toolbar when the activity has
 * none, and opens a file chooser for the page's file inputs.
 */
public final class WebViewChromeClient extends WebChromeClient {
    public final WebViewActivity activity;

    public WebViewChromeClient(WebViewActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);

        String existingTitle = this.activity.getPageTitle();
        // The activity's own title always wins; the page title is used only when that title is
        // null or empty and the page title is not.
        if (existingTitle == null || existingTitle.length() == 0) {
            if (title != null && title.length() != 0) {
                ActivityWebviewBinding binding = this.activity.binding;
                if (binding != null) {
                    binding.toolbar.setTitle(title);
                } else {
                    // A null binding means the activity's views are not set up, which throws.
                    ObjectUtils.throwUninitialized("binding");
                    throw null;
                }
            }
        }
    }

    @Override
    public final boolean onShowFileChooser(
            WebView webView,
            ValueCallback filePathCallback,
            android.webkit.WebChromeClient.FileChooserParams fileChooserParams
    ) {
        WebViewActivity activity2 = this.activity;

        ValueCallback oldCallback = activity2.filePathCallback;
        // Each WebView file callback expects exactly one reply, so an older pending one is
        // answered with null, meaning cancelled, before it is replaced.
        if (oldCallback != null) {
            oldCallback.onReceiveValue(null);
        }

        activity2.filePathCallback = filePathCallback;
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.addCategory("android.intent.category.OPENABLE");
        intent.setType("*/*");

        // Mode 1 is the platform's open-multiple mode; only then may the picker return several
        // files.
        boolean shouldAllowMultiple = fileChooserParams != null && fileChooserParams.getMode() == 1;

        if (shouldAllowMultiple) {
            intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
        }

        try {
            // The chooser has no title.
            Intent chooserIntent = Intent.createChooser(intent, null);
            activity2.fileChooserLauncher.launch(chooserIntent);
            return true;
        } catch (ActivityNotFoundException ex) {
            Logger4.INSTANCE.e(ex, "Cannot open file chooser");
            WebViewActivity activity = this.activity;
            ValueCallback callback = activity.filePathCallback;
            // If no picker app exists, the pending callback is cancelled and cleared so the page
            // is not left waiting. Returning true tells the WebView the callback is handled here.
            if (callback != null) {
                callback.onReceiveValue(null);
            }
            activity.filePathCallback = null;
            Toast.makeText(
                    activity,
                    activity.getString(R.string.file_chooser_failed),
                    0
            ).show();
            return true;
        }
    }
}
