/*
 * Drives MainActivity as a browser shell: the url field and its suggestions from visited pages,
 * the list of open pages, menu items, activity results and saved state, with SiteServer answering
 * two pages and a freshly built HistoryDatabase behind it. type() fills the field, presses Go and
 * waits for the load. The private pages list is counted by reflection: a result with code 1 opens
 * its url in the current page, one with code 2 opens each url in a new page, and back goes back
 * inside a page first, then closes pages, and on the last one finishes the activity.
 */
package net.cyratro.android.recaster.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.CursorAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import net.cyratro.android.recaster.R;
import net.cyratro.android.recaster.activity.bookmarks.BookmarksActivity;
import net.cyratro.android.recaster.activity.history.HistoryActivity;
import net.cyratro.android.recaster.app.Application;
import net.cyratro.android.recaster.c.HistoryDatabase;
import net.cyratro.android.recaster.options.OptionsActivity;
import net.cyratro.android.recaster.pageview.PageView;
import net.cyratro.android.videoapputilites.base.activity.AboutActivity;
import net.cyratro.android.videoapputilites.chromecast.settings.CastPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private SiteServer site;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private HistoryDatabase database;

    @Before
    public void setUp() throws Exception {
        // A fresh database object per test, so history and bookmarks start empty.
        ReflectionHelpers.setStaticField(HistoryDatabase.class, "instance", null);
        site = new SiteServer()
                .page("http://site.test/", "<html><title>Site</title></html>")
                .page("http://tube.test/watch", "<html><title>Tube</title></html>");
        // The controller is kept for pause, resume, window focus and recreate calls.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        database = HistoryDatabase.getInstance();
    }

    @After
    public void tearDown() {
        site.close();
    }

    private AutoCompleteTextView urlField() {
        return (AutoCompleteTextView) activity.findViewById(R.id.url_field);
    }

    private int pageCount() {
        return ((List<?>) ReflectionHelpers.getField(activity, "pages")).size();
    }

    private void type(String text) throws Exception {
        urlField().setText(text);
        urlField().onEditorAction(EditorInfo.IME_ACTION_GO);
        // The wait uses whatever url the page took after Go, so a typed text without a scheme
        // still loads.
        PageEngine.load(activity.currentPage(), activity.currentPage().getUrl());
    }

    @Test
    public void startOpensTheHomePage() {
        assertEquals(Application.getInstance().getHomePage(), activity.currentPage().getUrl());
    }

    @Test
    public void typedUrlOpensWithHttpAddedAndLandsInHistory() throws Exception {
        // The http scheme is added to the typed text, and the visit becomes the newest history
        // entry.
        type("site.test/");
        assertEquals("http://site.test/", activity.currentPage().getUrl());
        assertEquals("http://site.test/", database.getVisitedPages(0).get(0).url);

        // An empty field opens nothing
        type("  ");
        assertEquals("http://site.test/", activity.currentPage().getUrl());
    }

    @Test
    public void aPartOfAVisitedUrlIsSuggestedAndPickingItOpensIt() throws Exception {
        // Two visits give the suggestions something to match; an empty constraint yields a null
        // cursor, while tube matches only one of them.
        type("tube.test/watch");
        type("site.test/");
        CursorAdapter suggestions = (CursorAdapter) urlField().getAdapter();
        assertNull(suggestions.runQueryOnBackgroundThread(""));
        Cursor cursor = suggestions.runQueryOnBackgroundThread("tube");
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        // The field gets the suggestion's text before the click listener runs, as when a row is
        // picked.
        urlField().setText(suggestions.convertToString(cursor));
        urlField().getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals("http://tube.test/watch", activity.currentPage().getUrl());
    }

    @Test
    public void goShowsNoSuggestionsAndABackgroundPageLeavesTheShownOneAlone() throws Exception {
        type("tube.test/watch");
        // Robolectric's window is not shown until told, so drop-downs stay hidden
        ReflectionHelpers.callInstanceMethod(urlField().getRootView().getParent(), "dispatchAppVisibility",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        // Focus and a visible window are needed before the drop-down can show; the wait lasts
        // until filtering has opened it.
        controller.windowFocusChanged(true);
        urlField().requestFocus();
        urlField().setText("tube.test/watch");
        PageEngine.idleUntil(() -> urlField().isPopupShowing());
        urlField().onEditorAction(EditorInfo.IME_ACTION_GO);
        PageEngine.load(activity.currentPage(), "http://tube.test/watch");
        // The sleep and the idle give any pending filter result time to arrive, so a drop-down
        // reopened late would still fail the check.
        Thread.sleep(300);
        PageEngine.idle();
        assertFalse(urlField().isPopupShowing());

        PageView first = activity.currentPage();
        // Code 2 opens the url in a new page, so the first page keeps running in the background.
        activity.onActivityResult(0, 2, new Intent().putExtra("EXTRA_URLS", new String[] {"http://site.test/"}));
        PageEngine.load(activity.currentPage(), "http://site.test/");
        ShadowWebView engine = shadowOf(first);
        // Start, progress and title events from the background page must leave the url field,
        // title and progress bar showing the new page's finished load: 100 and GONE.
        engine.getWebViewClient().onPageStarted(first, "http://alpha.test/", null);
        engine.getWebChromeClient().onProgressChanged(first, 40);
        engine.getWebChromeClient().onReceivedTitle(first, "(1) Alpha Page - new message");
        ProgressBar progress = (ProgressBar) activity.findViewById(R.id.progress);
        assertEquals("http://site.test/", urlField().getText().toString());
        assertEquals("Site", ((TextView) activity.findViewById(R.id.page_title)).getText().toString());
        assertEquals(100, progress.getProgress());
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void addBookmarkStoresTheCurrentPage() throws Exception {
        type("site.test/");
        shadowOf(activity).clickMenuItem(R.id.menu_add_bookmark);
        assertEquals("http://site.test/", database.getBookmarks(0).get(0).url);
    }

    @Test
    public void resultsOpenOneUrlHereOrSeveralInPagesThatBackWalksThrough() {
        shadowOf(activity).clickMenuItem(R.id.menu_history);
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(HistoryActivity.class.getName(), started.getComponent().getClassName());
        // Code 1 with one url reuses the current page, so the page count stays 1.
        shadowOf(activity).receiveResult(started, 1, new Intent().putExtra("EXTRA_URL", "http://one.test/"));
        assertEquals("http://one.test/", activity.currentPage().getUrl());
        assertEquals(1, pageCount());

        shadowOf(activity).clickMenuItem(R.id.menu_bookmarks);
        started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BookmarksActivity.class.getName(), started.getComponent().getClassName());
        String[] urls = {"http://a.test/", "http://b.test/", "http://c.test/"};
        // Three urls open three new pages, 4 in all, and the last one is shown.
        shadowOf(activity).receiveResult(started, 2, new Intent().putExtra("EXTRA_URLS", urls));
        assertEquals(4, pageCount());
        assertEquals("http://c.test/", activity.currentPage().getUrl());

        // Back closes pages in reverse order: c to b, then a, then the first page; on that last
        // page back finishes the activity.
        activity.onBackPressed();
        assertEquals("http://b.test/", activity.currentPage().getUrl());
        activity.onBackPressed();
        activity.onBackPressed();
        assertEquals("http://one.test/", activity.currentPage().getUrl());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backGoesBackInThePageFirst() throws Exception {
        // Both loads happen in one page, so back returns within it instead of closing a page.
        type("site.test/");
        type("tube.test/watch");
        activity.onBackPressed();
        assertEquals("http://site.test/", activity.currentPage().getUrl());
        assertEquals(1, pageCount());
    }

    @Test
    public void changedUserAgentAndHomePageApplyOnReturn() {
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("user_agent", "desktop").putString("home_page", "http://home.test/").commit();
        // Pausing and resuming lets the changed preferences apply: the desktop user agent string
        // contains Windows NT, and the home button opens the new home page.
        controller.pause().resume();
        assertTrue(activity.currentPage().getSettings().getUserAgentString().contains("Windows NT"));
        activity.findViewById(R.id.home_button).performClick();
        assertEquals("http://home.test/", activity.currentPage().getUrl());
    }

    @Test
    public void openPagesComeBackWhenTheActivityIsCreatedAgain() throws Exception {
        type("site.test/");
        activity.onActivityResult(0, 2, new Intent().putExtra("EXTRA_URLS", new String[] {"http://b.test/"}));
        PageEngine.load(activity.currentPage(), "http://b.test/");
        // recreate destroys and rebuilds the activity; the two open pages and the shown one must
        // come back from saved state.
        activity = controller.recreate().get();
        assertEquals(2, pageCount());
        assertEquals("http://b.test/", activity.currentPage().getUrl());
    }

    @Test
    public void eachMenuScreenOpens() {
        // items and screens are parallel arrays; getNextStartedActivity takes each intent off the
        // queue, so every check sees only its own menu item's screen.
        int[] items = {R.id.menu_options, R.id.menu_cast_settings, R.id.menu_about};
        Class<?>[] screens = {OptionsActivity.class, CastPreferences.class, AboutActivity.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(activity).clickMenuItem(items[i]);
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }
}
