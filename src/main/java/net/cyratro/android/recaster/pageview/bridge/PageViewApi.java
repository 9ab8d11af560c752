package net.cyratro.android.recaster.pageview.bridge;

/**
 * What the page script reports to the page view through the bridge.
 */
public interface PageViewApi {
    void addVideoUrl(String url);

    void loadVideoPages(String pagesRaw, String pageTitle);

    void loadVideoHtml(String url, String html, String bodySelector);
}
