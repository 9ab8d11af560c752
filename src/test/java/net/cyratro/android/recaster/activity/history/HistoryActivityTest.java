/*
 * Checks the history screen, whose adapter interleaves day header rows (isGroup, not enabled) with
 * visited pages, newest first. Visits go in through upsertEntry and then get fixed added times
 * measured from noon today, which keeps their grouping by day predictable. The tests cover that
 * row layout, loading the next page on scroll, returning one tapped url (code 1) or the selected
 * urls (code 2), deleting selected rows, and clearing the whole table from the options menu.
 */
package net.cyratro.android.recaster.activity.history;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;

import java.util.Calendar;

import net.cyratro.android.recaster.R;
import net.cyratro.android.recaster.b.VisitedPage;
import net.cyratro.android.recaster.c.HistoryDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {
    /**
     * One day in milliseconds, 86,400,000; the L suffix makes the product long.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private long now;
    private HistoryDatabase database;

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(HistoryDatabase.class, "instance", null);
        database = HistoryDatabase.getInstance();
        // Noon today: visits a few seconds apart stay on one day
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        // Only the hour is set, so minutes and seconds follow the clock; the visits reach at most
        // 44 seconds before noon, far from either midnight.
        now = noon.getTimeInMillis();
    }

    private void visit(String url, long added) {
        database.upsertEntry("visited_pages", url, "Title of " + url);
        ContentValues values = new ContentValues();
        values.put("added", added);
        database.database.update("visited_pages", values, "url = ?", new String[] {url});
    }

    private VisitedPage row(HistoryActivity activity, int position) {
        return (VisitedPage) activity.adapter.getItem(position);
    }

    @Test
    public void listsNewestFirstUnderDayHeadersAndTapReturnsUrl() {
        // a and b fall on yesterday one second apart and c on today, giving 3 pages plus 2
        // headers, 5 rows; b sits above a because it is newer.
        visit("http://a.test/", now - DAY);
        visit("http://b.test/", now - DAY + 1000);
        visit("http://c.test/", now);
        HistoryActivity activity = Robolectric.setupActivity(HistoryActivity.class);

        assertEquals(5, activity.adapter.getCount());
        assertTrue(row(activity, 0).isGroup);
        assertEquals("http://c.test/", row(activity, 1).url);
        assertTrue(row(activity, 2).isGroup);
        assertEquals("http://b.test/", row(activity, 3).url);
        assertEquals("http://a.test/", row(activity, 4).url);
        // Header rows report not enabled, which is why the tap on position 2 below returns
        // nothing.
        assertFalse(activity.adapter.isEnabled(0));

        // A header can't be clicked: nothing is returned
        activity.listView.performItemClick(null, 2, 2);
        assertFalse(activity.isFinishing());

        activity.listView.performItemClick(null, 3, 3);
        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals("http://b.test/", shadowOf(activity).getResultIntent().getStringExtra("EXTRA_URL"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageUntilTheLastOne() {
        // 45 visits over two days: the first page holds 40 under 2 headers
        for (int i = 0; i < 45; i++) {
            // Visits 0 to 19 are today and 20 to 44 yesterday, each a second older than the one
            // before, so list order matches the index: row i+1 for today, i+2 below yesterday's
            // header.
            visit("http://site.test/" + i, now - (i < 20 ? 0 : DAY) - i * 1000);
        }
        HistoryActivity activity = Robolectric.setupActivity(HistoryActivity.class);
        assertEquals(42, activity.adapter.getCount());

        int count = activity.adapter.getCount();
        // Visible count equal to the total tells the activity the end is reached; the last 5
        // visits are still yesterday, so no header is added and the count goes from 42 to 47.
        activity.onScroll(activity.listView, 0, count, count);
        assertEquals(47, activity.adapter.getCount());
        for (int i = 0; i < 45; i++) {
            assertEquals("http://site.test/" + i, row(activity, i < 20 ? i + 1 : i + 2).url);
        }

        // The short page was the last: scrolling again loads nothing
        activity.onScroll(activity.listView, 0, 47, 47);
        assertEquals(47, activity.adapter.getCount());
    }

    @Test
    public void selectedRowsOpenOrAreDeleted() {
        visit("http://a.test/", now - 2000);
        visit("http://b.test/", now - 1000);
        visit("http://c.test/", now);
        HistoryActivity activity = Robolectric.setupActivity(HistoryActivity.class);
        // Position 0 is today's header, then c, b and a; checking 1 and 3 selects c and a, so
        // delete leaves the header and b.
        activity.listView.setItemChecked(1, true);
        activity.listView.setItemChecked(3, true);
        activity.onActionItemClicked(null, new RoboMenuItem(R.id.action_delete));
        assertEquals(2, activity.adapter.getCount());
        assertEquals("http://b.test/", row(activity, 1).url);
        assertEquals(1, database.getVisitedPages(0).size());

        // The new activity shows the header and b, so position 1 is b and open returns only its
        // url with code 2.
        activity = Robolectric.setupActivity(HistoryActivity.class);
        activity.listView.setItemChecked(1, true);
        activity.onActionItemClicked(null, new RoboMenuItem(R.id.action_open));
        assertEquals(2, shadowOf(activity).getResultCode());
        assertArrayEquals(new String[] {"http://b.test/"},
                shadowOf(activity).getResultIntent().getStringArrayExtra("EXTRA_URLS"));
    }

    @Test
    public void clearHistoryEmptiesTableAndList() {
        visit("http://a.test/", now);
        HistoryActivity activity = Robolectric.setupActivity(HistoryActivity.class);
        // Clicking through the shadow runs the activity's options menu handler, which must empty
        // both the adapter and the table and show the cleared toast.
        shadowOf(activity).clickMenuItem(R.id.menu_clear_history);
        assertEquals(0, activity.adapter.getCount());
        assertEquals(0, database.getVisitedPages(0).size());
        assertEquals(activity.getString(R.string.history_cleared_msg), ShadowToast.getTextOfLatestToast());
    }
}
