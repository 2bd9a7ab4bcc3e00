/*
 * Stand-in for AgentWeb (com.just.agentweb, served by no registry): the chrome client base that
 * app clients extend. It moves the page-load indicator that AgentWeb puts above the web view.
 */
package com.just.agentweb;

import android.view.View;
import android.webkit.WebView;

public class WebChromeClient extends android.webkit.WebChromeClient {
    View indicator;

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (indicator == null) return;
        indicator.setPivotX(0f);
        indicator.setScaleX(newProgress / 100f);
        indicator.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
    }
}
