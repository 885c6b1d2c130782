package com.mimelor.webapp.host;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric's WebView keeps only the last load; the host needs every one, in order (registered in
 * robolectric.properties).
 */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {
    /** One load: the WebView and the url or script. */
    public static class Load {
        public final WebView view;
        public final String url;
        /** Run by evaluateJavascript, not loaded. */
        public final boolean script;

        Load(WebView view, String url, boolean script) {
            this.view = view;
            this.url = url;
            this.script = script;
        }
    }

    static final List<Load> LOADS = new ArrayList<>();

    @org.robolectric.annotation.RealObject
    private WebView realWebView;

    @Implementation
    protected void loadUrl(String url) {
        super.loadUrl(url);
        record(url, false);
    }

    @Implementation
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        record(script, true);
    }

    private void record(String url, boolean script) {
        synchronized (LOADS) {
            LOADS.add(new Load(realWebView, url, script));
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
