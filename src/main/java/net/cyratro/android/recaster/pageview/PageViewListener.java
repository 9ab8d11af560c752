/*
 * Lists everything PageView reports to its host: page lifecycle, progress, titles, windows, the
 * context menu, full-screen changes and changes to the video entry list. PageView holds one
 * listener at a time and checks it for null before each call. Some methods are called only after
 * setWebClientUIEventsEnabled(true).
 */
package net.cyratro.android.recaster.pageview;

import android.os.Message;
import android.view.ContextMenu;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.util.List;

import net.cyratro.android.videoapputilites.extractor.model.entry.EntryList;
import net.cyratro.android.videoapputilites.extractor.model.entry.VideoEntry;

public interface PageViewListener {
    void onCreateContextMenu(ContextMenu menu, WebView.HitTestResult hitTestResult);
    void onCloseWindow(WebView window);
    void onPageFinished(WebView view, String url);
    void onPageStarted(String url);
    void onPageLoadEnded();
    void onProgressChanged(int progress);
    void onReceivedTitle(String title);
    void onFullScreenChanged(FrameLayout view, boolean fullScreen);
    /**
     * The flag is true when PageView asks for a view to show while video loads, and false when the
     * video is ready. In that case the returned view is ignored.
     */
    View getLoadingProgressView(boolean showIndeterminateProgress);
    /*
     * Called when video entries are added.
     */
    void onVideoEntriesAdded(PageView view, List<VideoEntry> entries);
    /*
     * Called whenever video entry list status or contents change.
     * This may be the initial state.
     */
    void onVideoPageInfoChanged(PageView view, EntryList pageInfo);
    /**
     * Returning true means the listener takes over resultMsg to create the window, and false
     * refuses it.
     */
    boolean onCreateWindow(Message resultMsg);
}
