package net.cyratro.android.recaster.activity.main;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric's WebView reports its url as its title and no progress; this one reports the title
 * and progress that PageEngine, playing the engine, last gave the page.
 */
@Implements(WebView.class)
public class ShadowEngineWebView extends ShadowWebView {
    String title;
    int progress;

    @Implementation
    protected String getTitle() {
        return title;
    }

    @Implementation
    protected int getProgress() {
        return progress;
    }
}
