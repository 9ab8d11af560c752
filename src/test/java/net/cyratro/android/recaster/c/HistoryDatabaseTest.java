/*
 * Checks upsertEntry on two tables against a fresh HistoryDatabase: upserting a url that is
 * already stored changes that row instead of adding one, and quotes are stored escaped.
 */
package net.cyratro.android.recaster.c;

import static org.junit.Assert.assertEquals;

import java.util.List;

import net.cyratro.android.recaster.b.Bookmark;
import net.cyratro.android.recaster.b.VisitedPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HistoryDatabaseTest {
    private HistoryDatabase database;

    @Before
    public void setUp() {
        // getInstance keeps its instance in a static field, which can outlive a single test;
        // clearing it makes the next call build a new one.
        ReflectionHelpers.setStaticField(HistoryDatabase.class, "instance", null);
        database = HistoryDatabase.getInstance();
    }

    @Test
    public void upsertOfTheSameUrlUpdatesItsRowAndMovesItFirst() throws Exception {
        database.upsertEntry("visited_pages", "http://a.test/", "A");
        // The pauses keep the three upserts milliseconds apart, so the newest-first order does not
        // rest on equal times.
        Thread.sleep(5);
        database.upsertEntry("visited_pages", "http://b.test/", "B");
        Thread.sleep(5);
        database.upsertEntry("visited_pages", "http://a.test/", "A again");

        List<VisitedPage> pages = database.getVisitedPages(0);
        assertEquals(2, pages.size());
        assertEquals("http://a.test/", pages.get(0).url);
        assertEquals("A again", pages.get(0).title);
    }

    @Test
    public void quotesAreStoredEscapedAndFoundAgainByTheSameEscaping() {
        // The second upsert passes the same raw url, and because both calls escape it the same
        // way, it finds the stored row: one bookmark remains, carrying the second title.
        database.upsertEntry("bookmarks", "http://a.test/it's", "Tom's \"page\"");
        database.upsertEntry("bookmarks", "http://a.test/it's", "Tom's page");

        List<Bookmark> bookmarks = database.getBookmarks(0);
        assertEquals(1, bookmarks.size());
        assertEquals("http://a.test/it\\'s", bookmarks.get(0).url);
        assertEquals("Tom\\'s page", bookmarks.get(0).title);
        // A backslash goes before each single and each double quote.
        assertEquals("say \\\"hi\\\"", HistoryDatabase.escapeQuotes("say \"hi\""));
    }
}
