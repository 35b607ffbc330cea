// Stand-in for AgentWeb's com.just.agentweb.WebChromeClient (the web library is not served by any
// registry). Own code: an android.webkit.WebChromeClient that also moves the AgentWeb's progress
// indicator.
package com.just.agentweb;

import android.webkit.WebView;

public class WebChromeClient extends android.webkit.WebChromeClient {
    AgentWeb agentWeb;

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (agentWeb != null) {
            agentWeb.getIndicatorController().progress(view, newProgress);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
    }
}
