package com.mimelor.webapp.host;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric's WebView keeps only the last load; the host needs every one, in order, also those of goBack and
 * reload (registered in robolectric.properties).
 */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {
    /** One load: the WebView and the url or script. */
    public static class Load {
        public final WebView view;
        public final String url;
        /** Run by evaluateJavascript, not loaded. */
        public final boolean script;
        /** A page the history goes back to or reloads: no new history entry. */
        public final boolean again;

        Load(WebView view, String url, boolean script, boolean again) {
            this.view = view;
            this.url = url;
            this.script = script;
            this.again = again;
        }
    }

    static final List<Load> LOADS = new ArrayList<>();

    @org.robolectric.annotation.RealObject
    private WebView realWebView;

    @Implementation
    protected void loadUrl(String url) {
        if (!url.startsWith("javascript:")) { // a script runs on the page: no new page, no history entry
            super.loadUrl(url);
            pushEntryToHistory(url);
        }
        record(url, false, false);
    }

    @Implementation
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        record(script, true, false);
    }

    @Implementation
    protected void goBack() {
        if (canGoBack()) {
            super.goBack();
            record(getUrl(), false, true);
        }
    }

    @Implementation
    protected void reload() {
        super.reload();
        record(getUrl(), false, true);
    }

    private void record(String url, boolean script, boolean again) {
        synchronized (LOADS) {
            LOADS.add(new Load(realWebView, url, script, again));
        }
    }

    static List<Load> take() {
        synchronized (LOADS) {
            List<Load> loads = new ArrayList<>(LOADS);
            LOADS.clear();
            return loads;
        }
    }
}
