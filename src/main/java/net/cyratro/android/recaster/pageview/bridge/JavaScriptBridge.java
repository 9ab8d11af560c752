package net.cyratro.android.recaster.pageview.bridge;

import android.content.Context;
import android.webkit.JavascriptInterface;

/**
 * Exposed to the page as "jsi": hands the processor script's calls to the page view.
 */
public final class JavaScriptBridge {
    private PageViewApi api;

    public JavaScriptBridge(Context context, PageViewApi api) {
        this.api = api;
    }

    @JavascriptInterface
    public void addVideoUrl(String url) {
        api.addVideoUrl(url);
    }

    @JavascriptInterface
    public void loadVideoPages(String pagesRaw, String pageTitle) {
        api.loadVideoPages(pagesRaw, pageTitle);
    }

    @JavascriptInterface
    public void loadVideoHtml(String url, String html, String bodySelector) {
        api.loadVideoHtml(url, html, bodySelector);
    }
}
