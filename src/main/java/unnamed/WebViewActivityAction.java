/*
 * Function object over activity: kind 0 yields WebViewActivity.readUrlExtra and any other kind
 * yields readTitleExtra, read again on every invoke call.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import ai.brironex.ui.web.WebViewActivity;

public final class WebViewActivityAction implements Function0 {
    public final WebViewActivity activity;
    public final int kind;

    public WebViewActivityAction(WebViewActivity activity, int kind) {
        super();
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        int i = this.kind;
        WebViewActivity webViewActivity = this.activity;
        switch (i) {
            case 0: {
                return WebViewActivity.readUrlExtra(webViewActivity);
            }
        }
        return WebViewActivity.readTitleExtra(webViewActivity);
    }

}
