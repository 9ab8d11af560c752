/*
 * Exercises the bookmarks screen under Robolectric against a freshly built HistoryDatabase seeded
 * with three bookmarks whose added times rise with their index. Each test starts the activity,
 * reads rows back through the list's adapter, and drives taps, scrolling, a row's remove button or
 * the contextual action items directly. It then checks either the activity's result (code 1 with
 * one url in EXTRA_URL, code 2 with several in EXTRA_URLS) or what is left in the list and in the
 * bookmarks table.
 */
package net.cyratro.android.recaster.activity.bookmarks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import net.cyratro.android.recaster.R;
import net.cyratro.android.recaster.b.Bookmark;
import net.cyratro.android.recaster.c.HistoryDatabase;
import net.cyratro.android.recaster.view.SelectableRelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BookmarksActivityTest {
    private HistoryDatabase database;

    @Before
    public void setUp() {
        // Nulling the static instance before getInstance keeps each test from reusing the database
        // object, and the rows, of the test before.
        ReflectionHelpers.setStaticField(HistoryDatabase.class, "instance", null);
        database = HistoryDatabase.getInstance();
        for (int i = 0; i < 3; i++) {
            database.upsertEntry("bookmarks", "http://site.test/" + i, "Site " + i);
            ContentValues values = new ContentValues();
            // Overwriting the added column with 0, 1000 and 2000 ms gives a fixed order however
            // fast the loop runs: site 2 is newest, site 0 oldest.
            values.put("added", 1000L * i);
            database.database.update("bookmarks", values, "url = ?", new String[] {"http://site.test/" + i});
        }
    }

    private BookmarksActivity start() {
        return Robolectric.setupActivity(BookmarksActivity.class);
    }

    private ListView list(BookmarksActivity activity) {
        return (ListView) activity.findViewById(R.id.list);
    }

    private Bookmark row(BookmarksActivity activity, int position) {
        return (Bookmark) list(activity).getAdapter().getItem(position);
    }

    @Test
    public void listsNewestFirstAndTapReturnsUrl() {
        BookmarksActivity activity = start();
        assertEquals(3, list(activity).getCount());
        assertEquals("http://site.test/2", row(activity, 0).url);
        // Position 1 is the middle bookmark, site 1, since the list runs newest first; a tap must
        // finish with code 1 and that url.
        list(activity).performItemClick(null, 1, 1);
        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals("http://site.test/1", shadowOf(activity).getResultIntent().getStringExtra("EXTRA_URL"));
    }

    @Test
    public void pagesOf40LoadOnScroll() {
        // Together with the three seeded rows this makes 45 bookmarks, five more than the 40 a
        // page holds.
        for (int i = 3; i < 45; i++) {
            database.upsertEntry("bookmarks", "http://more.test/" + i, "More " + i);
        }
        BookmarksActivity activity = start();
        assertEquals(40, list(activity).getCount());
        // A scroll whose visible count reaches the total count marks the end of the list, so the
        // next page of 5 is added; the second scroll at 45 finds a short last page and adds
        // nothing.
        activity.onScroll(list(activity), 0, 40, 40);
        assertEquals(45, list(activity).getCount());
        activity.onScroll(list(activity), 0, 45, 45);
        assertEquals(45, list(activity).getCount());
    }

    @Test
    public void removeButtonDeletesItsBookmark() {
        BookmarksActivity activity = start();
        // getView builds the newest row, site 2, without laying the list out, so its remove button
        // can be clicked directly; afterwards site 1 is the newest in both list and table.
        View rowView = list(activity).getAdapter().getView(0, null, list(activity));
        rowView.findViewById(R.id.remove_button).performClick();
        assertEquals(2, list(activity).getCount());
        assertEquals(2, database.getBookmarks(0).size());
        assertEquals("http://site.test/1", database.getBookmarks(0).get(0).url);
    }

    @Test
    public void selectionShowsOnRowsAndOpensOrDeletes() {
        BookmarksActivity activity = start();
        // Positions 0 and 2 are the newest and oldest bookmarks; measuring and laying out the list
        // creates the child views so their checked state can be read.
        list(activity).setItemChecked(0, true);
        list(activity).setItemChecked(2, true);
        list(activity).measure(480, 800);
        list(activity).layout(0, 0, 480, 800);
        assertTrue(((SelectableRelativeLayout) list(activity).getChildAt(0)).isChecked());
        assertFalse(((SelectableRelativeLayout) list(activity).getChildAt(1)).isChecked());
        // The action handler is called with a fake menu item and no action mode; open returns code
        // 2 with the selected urls in list order, newest first.
        activity.onActionItemClicked(null, new RoboMenuItem(R.id.action_open));
        assertEquals(2, shadowOf(activity).getResultCode());
        assertArrayEquals(new String[] {"http://site.test/2", "http://site.test/0"},
                shadowOf(activity).getResultIntent().getStringArrayExtra("EXTRA_URLS"));

        // A new activity starts with nothing checked, so delete removes only the bookmark at
        // position 1.
        activity = start();
        list(activity).setItemChecked(1, true);
        activity.onActionItemClicked(null, new RoboMenuItem(R.id.action_delete));
        assertEquals(2, list(activity).getCount());
        assertEquals(2, database.getBookmarks(0).size());
    }

    @Test
    public void editShownForOneSelectedAndSavingStoresAndReloads() {
        BookmarksActivity activity = start();
        list(activity).setItemChecked(0, true);
        list(activity).setItemChecked(1, true);
        // editMenuItem is read by reflection; it must be hidden while two rows are checked and
        // shown once exactly one is.
        MenuItem edit = ReflectionHelpers.getField(activity, "editMenuItem");
        assertFalse(edit.isVisible());
        list(activity).setItemChecked(0, false);
        assertTrue(edit.isVisible());

        activity.onActionItemClicked(null, new RoboMenuItem(R.id.action_edit));
        // Idling the main looper runs the fragment transaction that shows the editor, so the
        // lookup by tag finds it.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("Dialog_bookmark_editor");
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        EditText title = (EditText) dialog.findViewById(R.id.bookmark_title);
        assertEquals("Site 1", title.getText().toString());
        assertEquals("http://site.test/1", ((EditText) dialog.findViewById(R.id.bookmark_url)).getText().toString());
        title.setText("Renamed");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling again lets the save reach both the table and the reloaded list before they are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        // The renamed bookmark is still second in both table and list, so renaming keeps its place
        // in the newest-first order.
        assertEquals("Renamed", database.getBookmarks(0).get(1).title);
        assertEquals("Renamed", row(activity, 1).title);
    }
}
