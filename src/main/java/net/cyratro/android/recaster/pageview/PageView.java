/*
 * Extends WebView so that it browses pages and collects the video entries found on them into
 * videoPageInfo, an EntryList guarded by urlLock. Entries come from requests the WebViewClient
 * intercepts, from the PageViewApi methods (addVideoUrl, loadVideoPages, loadVideoHtml) and from
 * background tasks that fill in results, seasons and episodes on demand. Each page start replaces
 * the list, and the shared processor script is injected once progress passes 50 and again when the
 * page finishes. Changes go to a single PageViewListener, and several of its callbacks fire only
 * after setWebClientUIEventsEnabled(true).
 */
package net.cyratro.android.recaster.pageview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import net.cyratro.android.recaster.app.Application;
import net.cyratro.android.recaster.options.OptionsFragment.UserAgent;
import net.cyratro.android.recaster.pageview.bridge.JavaScriptBridge;
import net.cyratro.android.recaster.pageview.bridge.PageViewApi;
import net.cyratro.android.videoapputilites.util.StreamUtils;
import net.cyratro.android.videoapputilites.util.UrlUtils;
import net.cyratro.android.videoapputilites.extractor.ExtractorRegistry;
import net.cyratro.android.videoapputilites.extractor.VideoExtractor;
import net.cyratro.android.videoapputilites.extractor.model.Episode;
import net.cyratro.android.videoapputilites.extractor.model.Season;
import net.cyratro.android.videoapputilites.extractor.model.entry.ContentType;
import net.cyratro.android.videoapputilites.extractor.model.entry.EntryList;
import net.cyratro.android.videoapputilites.extractor.model.entry.VideoEntry;
import net.cyratro.android.videoapputilites.extractor.model.media.ExtractionResult;
import net.cyratro.android.videoapputilites.loader.ListCallback;
import net.cyratro.android.videoapputilites.loader.ListLoadTask;
import net.cyratro.android.videoapputilites.loader.PlaylistListener;
import net.cyratro.android.videoapputilites.loader.PlaylistLoadTask;
import net.cyratro.android.videoapputilites.loader.VideoCallback;
import net.cyratro.android.videoapputilites.loader.VideoLoadTask;

public class PageView extends WebView implements PageViewApi {
    private Context context;

    private WebViewClient webViewClient;
    /**
     * Gates the page, progress, window and full-screen callbacks and the entries-added callback of
     * loadVideoPages. It starts false, so those callbacks stay silent until
     * setWebClientUIEventsEnabled(true) is called.
     */
    private boolean clientUiEventsEnabled = false;
    public VideoChromeClient chromeClient;
    private PageViewListener pageViewListener;

    /**
     * Holds the single running load task shared by loadVideoItems, loadPlaylist and loadVideoList.
     * Each of them cancels the previous task first, so at most one of these loads is in flight.
     */
    public AsyncTask loadTask;
    /**
     * Set false in onPageStarted and true in onPageFinished, including for blank pages.
     */
    private boolean pageFinished = false;

    /*
     * The shared processor script
     */
    private static String processorScript;

    /*
     * Used as a lock on video entries info
     */
    private ReadWriteLock urlLock = new ReentrantReadWriteLock();

    /*
     * Combined information about the web page and the video entries found on it (if any )
     */
    EntryList videoPageInfo = new EntryList();

    /**
     * Created on the thread that constructs the view, so its messages run there. loadVideoPages
     * posts message 1 to it instead of touching the listener and the WebView directly.
     */
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                // Reports the current list, then reruns the processor script through the WebView's
                // own loadUrl, which skips this class's video-url check.
                case 1: // MESSAGE_RUN_MAIN_SCRIPT
                    if (pageViewListener != null) {
                        pageViewListener.onVideoPageInfoChanged(PageView.this, videoPageInfo);
                    }
                    if (processorScript != null) {
                        PageView.super.loadUrl(processorScript);
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * Reads the shared script, installs both clients before setupFullScreenMode (which needs the
     * chrome client), then registers the "jsi" bridge and configures settings, downloads and
     * cookies.
     */
    public PageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        // Read the processor script
        try {
            // The script is static and loaded once for all instances. If reading it fails, it
            // stays null and the next constructor tries again.
            if (processorScript == null) {
                processorScript =
                        StreamUtils.readString(this.context.getAssets().open("processor.js"));
                processorScript = processorScript.replace(
                        "_DEBUG_",
                        "false"
                );
                // The placeholder becomes "jsi", the same name the bridge is registered under
                // below, so the script can reach the bridge.
                processorScript = processorScript.replace(
                        "_INTERFACE_NAME_",
                        "jsi"
                );
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        setFocusableInTouchMode(true);
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                // Ensure the view is focused, so it can receive key events such as home and
                // back buttons.
                requestFocus();
                // Returning false lets the touch go on to the WebView after focus is taken.
                return false;
            }
        });

        webViewClient = getWebViewClient();
        setWebViewClient(webViewClient);
        // Each getWebChromeClient call builds a new client, so this instance is the one installed
        // and the one the full-screen handler is attached to.
        chromeClient = getWebChromeClient();
        setWebChromeClient(chromeClient);
        setupFullScreenMode(chromeClient);
        WebSettings settings = getSettings();

        // Allow mixed content on https pages in compatibility mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Add javascript interface (bridge)
        addJavascriptInterface(
                new JavaScriptBridge(this.context, this),
                "jsi"
        );

        // Enable javascript for and from the web page
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        // With multiple windows supported, window.open from the page reaches onCreateWindow in the
        // chrome client.
        settings.setSupportMultipleWindows(true);

        // Disable plugins
        settings.setPluginState(WebSettings.PluginState.OFF);

        // Disable file and content access to prevent JavaScript from accessing local files.
        settings.setAllowContentAccess(false);
        settings.setAllowFileAccess(false);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }

        // Enable DOM storage
        settings.setDomStorageEnabled(true);

        // Enable viewport	and responsive design for embedded web pages.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setLoadsImagesAutomatically(true);

        // Enable zooming
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);

        // Set download listener
        setDownloadListener(new DownloadListener() {
            @Override
            public final void onDownloadStart(String url,
                                              String userAgent,
                                              String contentDisposition,
                                              String mimeType,
                                              long contentLength)
            {

                // Downloads are not fetched here. The url is passed to whatever app handles
                // ACTION_VIEW for it, and any failure to start that app is ignored.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));

                try {
                    context.startActivity(intent);
                } catch (Exception ex) {
                    // The download is dropped when no app can open it
                }
            }
        });

        /*
         * Accept third-party cookies on Lollipop and later
         */

        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Third-party cookies are set per WebView, so this instance is passed.
            cookieManager.setAcceptThirdPartyCookies(this, true);
        }
    }

    // Add VideoEntry to the list and run callbacks
    private void addVideoInfo(VideoEntry videoEntry) {
        // Every caller holds the write lock of urlLock. The listener gets the whole list first and
        // then a one-item list with just the new entry, and neither call checks
        // clientUiEventsEnabled.
        videoPageInfo.add(videoEntry);
        if (pageViewListener != null) {
            pageViewListener.onVideoPageInfoChanged(this, videoPageInfo);
            ArrayList<VideoEntry> entries = new ArrayList<>();
            entries.add(videoEntry);
            pageViewListener.onVideoEntriesAdded(this, entries);
        }
    }

    // Check if the supplied url is "blank"(loading, empty, etc)
    private static boolean isBlankUrl(String url) {
        // True for "about:blank", for the empty string and for any "javascript:" url. A null url
        // gives false.
        return (
                ((url != null) &&
                        ("about:blank".equals(url) ||
                        url.isEmpty() ||
                        url.startsWith("javascript:")))
            );
    }

    // Called by WebViewClient when a new url is loaded.
    // If returns null, url will be loaded as usual.
    // If returns WebResourceResponse, WebView will skip the loading process and use it as data.
    private WebResourceResponse interceptUrl(final String url) {
        String preparedUrl = url.replace("http://www.", "http://");
        // A direct video url becomes a single-video entry through loadVideoHtml. Any other url is
        // handed to the first matching extractor, if there is one.
        if (UrlUtils.isVideoUrl(preparedUrl)) {
            loadVideoHtml(preparedUrl, null, null);
        } else {
            VideoExtractor extractor = ExtractorRegistry.getInstance().findExtractor(preparedUrl);
            if (extractor != null) {
                // WebView calls shouldInterceptRequest off the main thread, and many requests can
                // arrive at once, so the check and the add share one write lock and a url is
                // extracted at most once.
                urlLock.writeLock().lock();
                try {
                    if (!videoPageInfo.containsUrl(preparedUrl)) {
                        VideoEntry videoEntry =
                                extractor.extractVideo(preparedUrl);
                        if (videoEntry != null) {
                            addVideoInfo(videoEntry);
                        }
                    }
                } finally {
                    urlLock.writeLock().unlock();
                }
            }
        }

        // The result is always null: the WebView loads every request itself, and
        // shouldOverrideUrlLoading always returns false.
        return null;
    }

    private void setupFullScreenMode(VideoChromeClient client) {
        // The handler reads pageViewListener when it is called, so a listener set after
        // construction still receives full-screen events.
        client.fullScreenHandler = new VideoChromeClient.FullScreenHandler() {
            @Override
            public final View getLoadingProgressView(boolean setProgressBarIndeterminateVisibility) {
                return pageViewListener != null
                        ? pageViewListener.getLoadingProgressView(setProgressBarIndeterminateVisibility)
                        : null;
            }

            @Override
            public final void onFullScreenChanged(FrameLayout customViewContainer, boolean fullScreen) {
                // Full-screen changes are dropped while UI events are disabled, but the loading
                // view above is still requested from the listener.
                if (pageViewListener != null && clientUiEventsEnabled) {
                    pageViewListener.onFullScreenChanged(customViewContainer, fullScreen);
                }
            }
        };
    }

    /*
     * Public methods
     */

    /*
     * Adds a single video entry for the given url, if it is not in the list yet
     */
    @Override
    public final void addVideoUrl(String url) {
        urlLock.writeLock().lock();
        try {
            // Duplicates are skipped before the registry is asked, so each url is loaded at most
            // once per page.
            if (videoPageInfo.containsUrl(url)) {
                return;
            }

            VideoEntry videoEntry = ExtractorRegistry.getInstance().loadVideoEntry(url);
            if (videoEntry != null) {
                addVideoInfo(videoEntry);
            }
        } finally {
            urlLock.writeLock().unlock();
        }
    }

    /*
     * Adds the list of video entries loaded for the given pages to the information and sends
     * the new entries to the callback.
     */
    @Override
    public final void loadVideoPages(String pagesRaw, String pageTitle) {
        // Nothing is loaded, and the script is not rerun, for empty input or "about:blank".
        if (!TextUtils.isEmpty(pagesRaw) && !pagesRaw.equals("about:blank")) {
            urlLock.writeLock().lock();
            try {
                EntryList entryList =
                        ExtractorRegistry.getInstance().loadEntryList(pagesRaw, pageTitle);
                // Check the list and add urls from the list if they don't exist in the list yet
                if (entryList != null) {
                    List<VideoEntry> callbackList = new ArrayList<>();
                    for (VideoEntry entry : entryList.entries) {
                        String entryUrl = entry.getUrl();
                        // Entries with an empty url are never treated as duplicates and are always
                        // added.
                        if (!TextUtils.isEmpty(entryUrl) && videoPageInfo.containsUrl(entryUrl)) {
                            continue;
                        }
                        videoPageInfo.add(entry);
                        callbackList.add(entry);
                    }
                    // Sources are appended as given and are not checked against those already in
                    // the list.
                    videoPageInfo.sources.addAll(entryList.sources);
                    // The entries-added callback fires only when at least one entry was new and UI
                    // events are enabled. Entries with no url count as new.
                    if (pageViewListener != null
                            && clientUiEventsEnabled
                            && (callbackList.size() > 0))
                    {
                        pageViewListener.onVideoEntriesAdded(this, callbackList);
                    }
                }
            } finally {
                // The message is posted only after the lock is released, so the handler's listener
                // call and script injection run without holding urlLock.
                urlLock.writeLock().unlock();
            }

            // Run the main script on the page
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    public final void loadVideoHtml(String url, String html, String bodySelector) {
        // A null url is ignored, and html and bodySelector may be null, as interceptUrl and
        // loadUrl pass them.
        if (url == null) {
            return;
        }

        urlLock.writeLock().lock();
        try {
            if (!this.videoPageInfo.containsUrl(url)) {
                // Split the url into its parts
                String[] urlExtras = url.split("\\|");

                // The url is split on "|", so "a|b" gives the parts ["a","b"]. The full url, bar
                // included, is still the entry's url and the key for the duplicate check.
                VideoEntry entry = new VideoEntry();
                entry.contentType = ContentType.SINGLE_VIDEO;
                entry.setUrl(url);

                Episode episode = entry.newEpisode(url, html, bodySelector);
                // The episode is marked loaded before load runs, so loadVideoItems later returns
                // its stored result instead of starting a task.
                episode.loaded = true;
                episode.load(urlExtras, html, bodySelector);

                this.addVideoInfo(entry);
            }
        } catch (Exception ex) {
            // Any exception from building the entry is printed and swallowed. The entry is then
            // not added, and the lock is still released in finally.
            ex.printStackTrace();
        } finally {
            this.urlLock.writeLock().unlock();
        }
    }

    /**
     * Load video episode contents
     * @param episode - video settings to load from
     * @param callback - callback for load events
     */
    public final void loadVideoItems(final Episode episode, final LoadCallback callback) {
        // Starting a new load cancels whichever of the three loads was running.
        cancelLoadTask();

        // A loaded episode is answered at once, on the calling thread, with its cached result.
        if (episode.loaded) {
            // Already loaded: return the stored result
            callback.onLoaded(episode.result);
            return;
        }

        // Start the loading task
        loadTask = new VideoLoadTask(new VideoCallback() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStarted();
                }
            }

            @Override
            public void onLoaded(ExtractionResult result) {
                // On success the result is cached on the episode and merged into videoPageInfo. A
                // null result leaves the episode unloaded, so the next call retries.
                loadTask = null;
                if (result != null) {
                    episode.loaded = true;
                    episode.result = result;
                    videoPageInfo.addResult(result);
                }
                if (callback != null) {
                    callback.onLoaded(result);
                }
            }

            @Override
            public void onError() {
                // Errors reach the callback as onLoaded(null), just like a load that found
                // nothing.
                loadTask = null;
                if (callback != null) {
                    callback.onLoaded(null);
                }
            }
        }, episode.createQuery()).execute();
    }

    /**
     * Load the seasons of a video entry
     * @param callback - callback for load events
     */
    public final void loadPlaylist(final VideoEntry entry, final BlockListCallback callback) {
        cancelLoadTask();

        // Cached seasons are returned at once, on the calling thread. The task below fetches them
        // from the entry's url otherwise.
        if (entry.loaded) {
            // Already loaded: return the stored seasons
            callback.onLoaded(entry.seasons);
            return;
        }

        // Callback for loading the seasons of a video entry
        loadTask = new PlaylistLoadTask(new PlaylistListener() {
            @Override
            public final void onStart() {
              if (callback != null) {
                callback.onStarted();
              }
            }

            @Override
            public final void onLoaded(List<Season> episodes) {
              // A null list leaves the entry unloaded so it can be retried. Otherwise the seasons
              // are stored on the entry and added to videoPageInfo.
              loadTask = null;
              if (episodes != null) {
                entry.loaded = true;
                entry.seasons = episodes;
                videoPageInfo.addSeasons(episodes);
              }
              if (callback != null) {
                callback.onLoaded(episodes);
              }
            }

            @Override
            public final void onError() {
              loadTask = null;
              // Failure is reported as onLoaded(null).
              if (callback != null) {
                callback.onLoaded(null);
              }
            }
        }, entry.getUrl()).execute();
    }

    /**
     * Load video season contents
     * @param callback - callback for load events
     */
    public final void loadVideoList(final Season season,
                                    final ListLoadCallback callback)
    {
        cancelLoadTask();

        // Cached episodes are returned at once. The task below runs the season's stored query
        // otherwise.
        if (season.loaded) {
            // Already loaded: return the stored episodes
            callback.onLoaded(season.episodes);
            return;
        }

        // Start the loading task
        loadTask = new ListLoadTask(new ListCallback() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStarted();
                }
            }

            @Override
            public void onLoaded(List<Episode> episodes) {
                // A null list leaves the season unloaded. Otherwise the episodes are stored and
                // added to videoPageInfo.
                loadTask = null;
                if (episodes != null) {
                    season.loaded = true;
                    season.episodes = episodes;
                    videoPageInfo.addEpisodes(episodes);
                }
                if (callback != null) {
                    callback.onLoaded(episodes);
                }
            }

            @Override
            public void onError() {
                loadTask = null;
                if (callback != null) {
                    callback.onLoaded(null);
                }
            }
        }, season.query).execute();
    }

    /**
    * Check whether this WebView is in full-screen mode or not
    *
    * @return True if the WebView is in full-screen mode, false otherwise
    */
    public final boolean isFullScreen() {
        // Follows the chrome client's flag, which onShowCustomView sets and onHideCustomView
        // clears.
        return (chromeClient != null) && chromeClient.inFullScreen;
    }

    public final void cancelLoadTask() {
        // cancel(true) also interrupts a task that is running. The field is cleared whether or not
        // there was a task.
        if ((loadTask != null) && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
        loadTask = null;
    }

    @Override
    public void destroy() {
        // Navigating to a blank page and stopping before the clients are removed means no later
        // page event reaches the listener once super.destroy runs.
        loadUrl("about:blank");
        stopLoading();
        setWebChromeClient(null);
        setWebViewClient(null);

        super.destroy();
    }

    public int getFramesCount() {
        // Counts the entries in the current page's list, which onPageStarted resets to empty.
        return videoPageInfo.entries.size();
    }

    public boolean isPageFinished() {
        return pageFinished;
    }

    public Bundle getState() {

        Bundle result = new Bundle();

        // The history and state are written into a fresh Bundle, which is returned.
        this.saveState(result);

        return result;
    }

    @Override
    public String getTitle() {
        String title = super.getTitle();
        // Never returns null, so callers can use the title directly.
        if (title == null) title = "";
        return title;
    }

    public EntryList getVideoPageInfo() {
        return videoPageInfo;
    }

    @Override
    public VideoChromeClient getWebChromeClient() {
        // Overrides WebView's getter to build a fresh client on each call, and the constructor
        // installs the first one.
        return new VideoChromeClient() {
            @Override
            public final boolean onCreateWindow(WebView view,
                                                boolean dialog,
                                                boolean userGesture,
                                                Message resultMsg)
            {
                // Returning false refuses the new window, and that is the answer whenever no
                // listener is set or UI events are disabled.
                if (pageViewListener != null && clientUiEventsEnabled) {
                    return pageViewListener.onCreateWindow(resultMsg);
                }
                return false;
            }

            @Override
            public final void onCloseWindow(WebView window) {
                super.onCloseWindow(window);

                if (pageViewListener != null && clientUiEventsEnabled) {
                    pageViewListener.onCloseWindow(window);
                }
            }

            @Override
            public final void onProgressChanged(WebView view, int progress) {

                // Run the processor script while the page is loading
                if (progress > 50) {
                    // Runs on every progress report above 50, so the script is usually injected
                    // several times per page, and once more from onPageFinished.
                    PageView.super.loadUrl(processorScript);
                }

                if (pageViewListener != null && clientUiEventsEnabled) {
                    pageViewListener.onProgressChanged(progress);
                }
            }

            @Override
            public final void onReceivedTitle(WebView view, String title) {
                // Titles of blank pages, as isBlankUrl defines them, are not passed on. This
                // callback ignores clientUiEventsEnabled.
                if (pageViewListener != null && !isBlankUrl(getUrl())) {
                    pageViewListener.onReceivedTitle(title);
                }
            }
        };
    }


    @Override
    public WebViewClient getWebViewClient() {
        return new WebViewClient() {
            @Override
            public final void onPageStarted(WebView view, String pageUrl, Bitmap favicon) {
                // Each page start resets the finished flag and replaces the entry list, dropping
                // the previous page's entries. A list obtained earlier from getVideoPageInfo still
                // points at the old object.
                pageFinished = false;
                // Flush previous list of urls
                videoPageInfo = new EntryList();
                super.onPageStarted(view, pageUrl, favicon);

                if (pageViewListener != null && clientUiEventsEnabled) {
                    pageViewListener.onPageStarted(pageUrl);
                    pageViewListener.onVideoPageInfoChanged(PageView.this, videoPageInfo);
                }
            }

            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // This overload is the one used before Lollipop, and the request overload below is
                // used from Lollipop on. Both give the url to interceptUrl.
                return interceptUrl(url);
            }

            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return interceptUrl(request.getUrl().toString());
            }

            @Override
            public final boolean shouldOverrideUrlLoading(WebView view, String url) {
                // interceptUrl always returns null, so this is always false and the WebView
                // follows every link itself, after the url has been checked for videos.
                return interceptUrl(url) != null;
            }

            @Override
            public final void onPageFinished(WebView view, String pageUrl) {
                // The flag is set before the blank-page check, so a finished "about:blank" also
                // counts as finished.
                pageFinished = true;

                super.onPageFinished(view, pageUrl);

                // For an empty url or "about:blank", the listener, the cookie sync and the script
                // injection are all skipped.
                if (TextUtils.isEmpty(pageUrl) || pageUrl.equals("about:blank")) {
                    return;
                }

                if (pageViewListener != null && clientUiEventsEnabled) {
                    pageViewListener.onPageFinished(PageView.this, pageUrl);
                    pageViewListener.onPageLoadEnded();
                    pageViewListener.onVideoPageInfoChanged(PageView.this, videoPageInfo);
                }

                // Persist cookies on pre-Lollipop devices
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    // Before Lollipop, cookies are written to storage only when CookieSyncManager
                    // syncs, so each finished page is synced here.
                    CookieSyncManager.getInstance().sync();
                }

                // Run the processor script
                PageView.super.loadUrl(processorScript);
            }
        };
    }

    @Override
    public void goBack() {
        // The loop reads a snapshot of the history, so the super.goBack calls inside it do not
        // change the indices being checked.
        WebBackForwardList list = copyBackForwardList();
        int index = list.getCurrentIndex();
        // Steps back once for each blank entry directly behind the current one, and the final
        // goBack then lands on the first real page. For history [A, blank, blank, B] with B
        // current, i=2 and i=1 are blank and each cause a step, then the last call reaches A:
        // three steps in all. Entry 0 is never checked.
        for (int i = index - 1; i > 0; --i) {
            WebHistoryItem item = list.getItemAtIndex(i);
            if (isBlankUrl(item.getUrl())) {
                super.goBack();
            } else {
                break;
            }
        }
        super.goBack();
    }

    @Override
    public void goForward() {
        WebBackForwardList list = copyBackForwardList();
        // Mirrors goBack. For [A, blank, B] with A current, index is 1 and size is 3: entry 1 is
        // blank and causes a step, the loop stops at 2, and the final call reaches B. The last
        // entry is never checked.
        int index = list.getCurrentIndex() + 1;
        int size = list.getSize();

        for (int i = index; i < (size - 1); ++i) {
            WebHistoryItem item = list.getItemAtIndex(i);
            if (isBlankUrl(item.getUrl())) {
                super.goForward();
            } else {
                break;
            }
        }
        super.goForward();
    }

    @Override
    public void loadUrl(String preparedUrl) {
        // Video urls are never navigated to. They become single-video entries instead, and every
        // other url loads normally.
        if (UrlUtils.isVideoUrl(preparedUrl)) {
            loadVideoHtml(preparedUrl, null, null);
        } else {
            super.loadUrl(preparedUrl);
        }
    }

    @Override
    protected void onCreateContextMenu(ContextMenu menu) {
        super.onCreateContextMenu(menu);
        if (pageViewListener != null) {
            // The hit-test result tells the listener what was long-pressed.
            pageViewListener.onCreateContextMenu(menu, this.getHitTestResult());
        }
    }

    public void setPageViewListener(PageViewListener pageViewListener) {
        this.pageViewListener = pageViewListener;
    }

    public void setUserAgent(UserAgent agent) {
        String userAgentString = null;
        // CUSTOM reads the user's string from Application, and any value without its own case gets
        // the default string.
        switch (agent) {

            case ANDROID:
                userAgentString = "Mozilla/5.0 (Linux; Android 6.0.1; Nexus 6 Build/MOB31E) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/53.0.2785.124 Mobile Safari/537.36";
                break;

            case IPAD:
                userAgentString = "Mozilla/5.0 (iPad; CPU OS 10_0_1 like Mac OS X) AppleWebKit/602.1.50 (KHTML, like Gecko) Version/10.0 Mobile/14A403 Safari/602.1";
                break;

            case IPHONE:
                userAgentString = "Mozilla/5.0 (iPhone; CPU iPhone OS 10_0_1 like Mac OS X) AppleWebKit/602.1.50 (KHTML, like Gecko) Version/10.0 Mobile/14A403 Safari/602.1";
                break;

            case CUSTOM:
                userAgentString = Application.getInstance().getCustomUserAgent();
                break;

            default:
                userAgentString = "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/52.0.2743.116 Safari/537.36";
                break;
        }

        WebSettings settings = getSettings();
        settings.setUserAgentString(userAgentString);
    }

    public void setWebClientUIEventsEnabled(boolean enable) {
        // Takes effect on the next callback, because each callback reads the flag when it fires.
        clientUiEventsEnabled = enable;
    }
}
