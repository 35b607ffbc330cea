// Stand-in for AgentWeb's com.just.agentweb.PreAgentWeb (the web library is not served by any
// registry). Own code: the step between building an AgentWeb and loading its first url.
package com.just.agentweb;

public class PreAgentWeb {
    private final AgentWeb agentWeb;
    private boolean ready;

    PreAgentWeb(AgentWeb agentWeb) {
        this.agentWeb = agentWeb;
    }

    /** Puts the WebView and its indicator into the parent given to the builder. */
    public PreAgentWeb ready() {
        if (!ready) {
            ready = true;
            agentWeb.attach();
        }
        return this;
    }

    /** Loads the url (when not null or empty) and hands over the AgentWeb. */
    public AgentWeb go(String url) {
        ready();
        if (url != null && !url.isEmpty()) {
            agentWeb.getWebView().loadUrl(url);
        }
        return agentWeb;
    }
}
