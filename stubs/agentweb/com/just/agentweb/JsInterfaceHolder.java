// Stand-in for AgentWeb's com.just.agentweb.JsInterfaceHolder (the web library is not served by any
// registry). Own code.
package com.just.agentweb;

import android.annotation.SuppressLint;
import android.webkit.WebView;

public class JsInterfaceHolder {
    private final WebView webView;

    JsInterfaceHolder(WebView webView) {
        this.webView = webView;
    }

    /** Makes the object's @JavascriptInterface methods callable from the page as window[name]. */
    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public JsInterfaceHolder addJavaObject(String name, Object object) {
        // Any object is added as it is, unlike AgentWeb, which throws when the object has no
        // @JavascriptInterface method.
        webView.addJavascriptInterface(object, name);
        return this;
    }
}
