// Stand-in for AgentWeb's com.just.agentweb.IndicatorController (the web library is not served by
// any registry). Own code: drives a thin horizontal ProgressBar above the WebView.
package com.just.agentweb;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

public class IndicatorController {
    private final ProgressBar progressBar;

    IndicatorController(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    /** Shows the bar at the given progress (0..100); 100 hides it. */
    public void progress(WebView webView, int newProgress) {
        if (progressBar == null) return;
        if (newProgress >= 100) {
            finish();
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(newProgress);
    }

    /** Hides the bar. */
    public void finish() {
        if (progressBar == null) return;
        progressBar.setProgress(100);
        progressBar.setVisibility(View.GONE);
    }
}
