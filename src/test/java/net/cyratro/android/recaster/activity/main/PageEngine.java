package net.cyratro.android.recaster.activity.main;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.cyratro.android.recaster.pageview.PageView;
import net.cyratro.android.recaster.pageview.bridge.JavaScriptBridge;
import net.cyratro.android.videoapputilites.util.http.HttpClient;
import net.cyratro.android.videoapputilites.util.http.HttpResponse;

import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the browser engine's part for a PageView under Robolectric, whose WebView loads nothing:
 * fetches the page, calls the view's clients as a load does, requests the page's frames and
 * videos through shouldInterceptRequest, and calls the jsi bridge as processor.js does.
 */
public final class PageEngine {
    private PageEngine() {
    }

    public static void load(PageView page, String url) throws Exception {
        ShadowWebView web = shadowOf(page);
        String html = "";
        try {
            html = HttpClient.request(url, new HttpResponse());
        } catch (java.io.IOException e) {
            // An unreachable page loads empty
        }
        String title = first(html, "<title>([^<]*)</title>");
        web.pushEntryToHistory(url);
        ShadowEngineWebView engine = (ShadowEngineWebView) web;
        engine.progress = 10;
        web.getWebViewClient().onPageStarted(page, url, null);
        engine.title = title != null ? title : "";
        web.getWebChromeClient().onReceivedTitle(page, engine.title);
        for (Matcher m = tags(html, "(?:iframe|video|source)[^>]*\\ssrc=\"([^\"]+)\""); m.find(); ) {
            web.getWebViewClient().shouldInterceptRequest(page, m.group(1));
        }
        engine.progress = 100;
        web.getWebChromeClient().onProgressChanged(page, 100);
        // The processor script's javascript: urls are no navigation: the page keeps its url
        ReflectionHelpers.setField(web, "originalUrl", url);
        web.getWebViewClient().onPageFinished(page, url);
        ReflectionHelpers.setField(web, "originalUrl", url);

        // processor.js
        JavaScriptBridge jsi = (JavaScriptBridge) web.getJavascriptInterface("jsi");
        for (Matcher m = tags(html, "(?:video|source)[^>]*\\ssrc=\"([^\"]+)\""); m.find(); ) {
            jsi.loadVideoHtml(m.group(1), m.group(), "video");
        }
        for (Matcher m = tags(html, "a[^>]*\\shref=\"([^\"]+\\.(?:mp4|m3u8|webm|flv|mpd)(?:\\?[^\"]*)?)\""); m.find(); ) {
            jsi.loadVideoHtml(m.group(1), m.group(), "a");
        }
        for (Matcher m = tags(html, "iframe[^>]*\\ssrc=\"([^\"]+)\""); m.find(); ) {
            jsi.addVideoUrl(m.group(1));
        }
        jsi.loadVideoPages(url + "\n" + html, title);
        idle();
        ReflectionHelpers.setField(web, "originalUrl", url);
    }

    private static Matcher tags(String html, String tag) {
        return Pattern.compile("<" + tag, Pattern.CASE_INSENSITIVE).matcher(html);
    }

    private static String first(String text, String regex) {
        Matcher m = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(text);
        return m.find() ? m.group(1) : null;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, while background tasks (the loaders) work.
     */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            idle();
        }
    }
}
