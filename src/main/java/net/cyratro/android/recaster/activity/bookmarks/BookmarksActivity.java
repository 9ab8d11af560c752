/*
 * Shows the stored bookmarks in a paged list and returns chosen URLs to the calling activity as
 * its result. Pages come from HistoryDatabase.getBookmarks(offset) and are appended to the
 * BookmarkAdapter, whose list this activity also edits directly during multi-select deletes and
 * full reloads. A long press starts the contextual action mode: checked rows collect in
 * selectedBookmarks, and delete, edit and open act on them. A single-row removal starts at the
 * adapter's button and ends in onBookmarkRemoved, which deletes the database row.
 */
package net.cyratro.android.recaster.activity.bookmarks;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import net.cyratro.android.recaster.R;
import net.cyratro.android.recaster.ui.dialog.BookmarkEditListener;
import net.cyratro.android.recaster.ui.dialog.BookmarkEditorDialog;
import net.cyratro.android.recaster.b.Bookmark;
import net.cyratro.android.recaster.c.HistoryDatabase;

public class BookmarksActivity extends AppCompatActivity implements
		AbsListView.MultiChoiceModeListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
		BookmarkEditListener, BookmarkAdapter.OnRemoveListener
{
	private ListView listView;
	private HistoryDatabase database;
	private BookmarkAdapter adapter;
	/**
	 * Number of rows already loaded, passed to the database as the start of the next page.
	 */
	private int offset;
	/**
	 * Set true once a page comes back with fewer than 40 rows; onScroll then stops requesting
	 * pages.
	 */
	private boolean hasMore = false;
	private ArrayList<Bookmark> selectedBookmarks;
	private ActionMode actionMode;
	private MenuItem editMenuItem;

	@SuppressWarnings("ConstantConditions")
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity__bookmarks);

		database = HistoryDatabase.getInstance();

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null)
		{
			setSupportActionBar(toolbar);
			toolbar.showOverflowMenu();
			toolbar.setTitle(R.string.activity_bookmarks_title);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		listView = (ListView) findViewById(R.id.list);
		adapter = new BookmarkAdapter(this, this);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
		listView.setMultiChoiceModeListener(this);

		// Loads the first page with offset still at its default of 0.
		loadPage(offset);

		selectedBookmarks = new ArrayList<>();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		final int id = item.getItemId();
		switch (id)
		{
			case android.R.id.home:
				finish();
				break;
		}

		return true;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		if (totalItemCount == 0 || hasMore)
		{
			return;
		}

		// Fires when the last row is on screen; e.g. 40 rows loaded and 10 visible from row 30
		// gives 30 + 10 >= 40, so the next page starts at offset 40.
		if (firstVisibleItem + visibleItemCount >= totalItemCount)
		{
			offset = adapter.getCount();
			loadPage(offset);
		}
	}

	/**
	 * Used after an edit so the changed title or URL is reread from the database instead of
	 * patched in place.
	 */
	private void resetList()
	{
		offset = 0;
		adapter.bookmarks.clear();
		adapter.notifyDataSetChanged();
		loadPage(offset);
	}

	private void loadPage(int offset)
	{
		ArrayList<Bookmark> bookmarks = database.getBookmarks(offset);
		// A page of 40 rows is treated as full; any fewer means the end of the table has been
		// reached.
		hasMore = bookmarks.size() < 40;

		ArrayList<Bookmark> list = new ArrayList<>();
		for (int i = 0; i < bookmarks.size(); i++)
		{
			list.add(bookmarks.get(i));
		}

		adapter.addBookmarks(list);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		final Bookmark entry = (Bookmark) adapter.getItem(position);

		Intent data = new Intent();
		data.putExtra("EXTRA_URL", entry.url);
		// RESULT_FIRST_USER carries one URL under "EXTRA_URL", while the open action uses result
		// code 2 with a URL array under "EXTRA_URLS".
		setResult(Activity.RESULT_FIRST_USER, data);
		finish();
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu)
	{
		actionMode = mode;
		getMenuInflater().inflate(R.menu.breadcrumbs_actions, menu);
		// Kept so onItemCheckedStateChanged can hide editing unless exactly one row is checked.
		editMenuItem = menu.findItem(R.id.action_edit);

		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu)
	{
		// Returning false tells the framework the menu needs no update.
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item)
	{
		final int id = item.getItemId();
		switch (id)
		{
			case R.id.action_delete:
				for (Bookmark selectedPage : selectedBookmarks)
				{
					// Each checked bookmark leaves both the list and the database; the view is
					// refreshed once after the loop.
					adapter.bookmarks.remove(selectedPage);

					database.deleteBookmark(selectedPage.id);
				}

				adapter.notifyDataSetChanged();

				actionMode.finish();
				return true;
			case R.id.action_edit:
				// Only reachable with exactly one row checked, since the edit item is hidden for
				// any other count.
				Bookmark bookmark = selectedBookmarks.get(0);

				FragmentManager fragmentManager = getSupportFragmentManager();
				BookmarkEditorDialog.newInstance(bookmark)
						.show(fragmentManager, "Dialog_bookmark_editor");

				// The dialog stays shown after the action mode ends; its result comes back through
				// updateBookmark.
				actionMode.finish();
				return true;

			case R.id.action_open:
				String[] urls = new String[selectedBookmarks.size()];
				for (int i = 0; i < selectedBookmarks.size(); i++)
				{
					urls[i] = selectedBookmarks.get(i).url;
				}

				Intent data = new Intent();
				data.putExtra("EXTRA_URLS", urls);
				setResult(2, data);
				actionMode.finish();
				finish();

				return true;
		}

		return false;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode)
	{
		actionMode = null;
		// Clears the selection so the next action mode starts empty.
		selectedBookmarks.clear();
	}

	@Override
	public void onItemCheckedStateChanged(
			final ActionMode mode,
			final int position,
			final long id,
			final boolean checked
	)
	{
		if (checked)
		{
			selectedBookmarks.add((Bookmark)adapter.getItem(position));
		}
		else
		{
			selectedBookmarks.remove(adapter.getItem(position));
		}

		int count = selectedBookmarks.size();
		actionMode.setTitle(String.valueOf(count));
		// Example: checking two rows sets the title to "2" and hides edit.
		editMenuItem.setVisible(count == 1);
	}

	@Override
	public void onBookmarkRemoved(final int id)
	{
		// The adapter has already taken the row out of its list, so offset is lowered by one
		// before the database row is deleted by id.
		offset--;
		database.deleteBookmark(id);
	}

	@Override
	public void updateBookmark(final Bookmark bookmark)
	{
		String[] whereArgs = {String.valueOf(bookmark.id)};
		ContentValues values = new ContentValues();
		// Title and URL pass through escapeQuotes before being written; the id is bound through
		// the "_id = ?" placeholder.
		values.put("title", HistoryDatabase.escapeQuotes(bookmark.title));
		values.put("url", HistoryDatabase.escapeQuotes(bookmark.url));
		database.database.update("bookmarks", values, "_id = ?", whereArgs);

		resetList();
	}
}
