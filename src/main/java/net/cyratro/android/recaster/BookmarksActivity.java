/*
 * Shows rows of the bookmarks table newest first, 40 at a time, and appends the next page when
 * scrolling reaches the end of the list. Tapping a row returns its URL through setResult and
 * closes the screen. Checking rows starts a contextual action mode that can open, edit or delete
 * the selection. The offset field tracks the table position for the next page, and
 * selectedBookmarks mirrors the checked rows until the action mode ends. Edits made in the editor
 * dialog come back through onBookmarkEdited, which updates the row and reloads from the first
 * page.
 */
package net.cyratro.android.recaster;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import net.cyratro.android.recaster.adapters.BookmarksAdapter;
import net.cyratro.android.recaster.database.Database;
import net.cyratro.android.recaster.models.Bookmark;
import net.cyratro.android.recaster.ui.dialogs.BookmarkEditorDialog;
import net.cyratro.android.recaster.ui.dialogs.BookmarkEditorListener;

public class BookmarksActivity extends AppCompatActivity implements AbsListView.MultiChoiceModeListener,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
		BookmarksAdapter.Listener, BookmarkEditorListener {
	/**
	 * Becomes true once a page returns fewer than 40 rows, which stops onScroll from querying
	 * again.
	 */
	private boolean endReached = false;
	private ActionMode actionMode;
	private MenuItem editMenuItem;
	private ListView listView;
	private ArrayList<Bookmark> selectedBookmarks;

	private Database database;
	private BookmarksAdapter adapter;
	private int offset = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity__bookmarks);
		database = Database.getInstance();

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
			toolbar.showOverflowMenu();
			toolbar.setTitle(R.string.activity_bookmarks_title);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		listView = (ListView) findViewById(R.id.list);
		adapter = new BookmarksAdapter(this, this);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);

		listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
		listView.setMultiChoiceModeListener(this);

		loadBookmarks(offset);
		selectedBookmarks = new ArrayList<>();
	}


	private void loadBookmarks(int offset) {
		// offset is an int, so the concatenation only ever adds digits; for example, offset 40
		// skips the newest 40 rows and fetches the next 40.
		Cursor cursor = database.sqlite.rawQuery("SELECT * FROM bookmarks ORDER BY added DESC LIMIT 40 OFFSET " + offset, null);

		ArrayList<Bookmark> tempList = new ArrayList<>();

		// moveToFirst() is false for an empty result, which leaves tempList empty and marks the
		// end below.
		if (cursor != null && cursor.moveToFirst()) {

			int titleColumnIndex = cursor.getColumnIndex("title");
			int urlColumnIndex = cursor.getColumnIndex("url");
			int dateColumnIndex = cursor.getColumnIndex("added");
			int idColumnIndex = cursor.getColumnIndex("_id");

			do {
				tempList.add(new Bookmark(
						cursor.getInt(idColumnIndex),
						cursor.getString(titleColumnIndex),
						cursor.getString(urlColumnIndex),
						cursor.getLong(dateColumnIndex)
				));
			} while (cursor.moveToNext());
		}

		if (cursor != null)
			cursor.close();

		// A page of 40 keeps loading enabled and a page of 12 ends it; if the final page holds
		// exactly 40 rows, it takes one more empty query to set this flag.
		endReached = tempList.size() < 40;

		ArrayList<Bookmark> newList = new ArrayList<>();

		for (int i = 0; i < tempList.size(); i++) {
			newList.add(tempList.get(i));
		}

		// Pages are appended to what is already shown; only resetBookmarks clears the list first.
		adapter.items.addAll(newList);
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

			case android.R.id.home:
				finish();
				break;
		}
		return true;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (totalItemCount == 0 || endReached)
			return;

		// With first visible row 30, 10 rows visible and 40 in total, 30 + 10 >= 40 fetches the
		// next page.
		if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
			// load more
			offset = adapter.getCount();
			loadBookmarks(offset);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		Bookmark bookmark = (Bookmark) adapter.getItem(position);

		Intent intent = new Intent();
		intent.putExtra("EXTRA_URL", bookmark.url);
		// RESULT_FIRST_USER (1) with EXTRA_URL marks a single URL; the multi-open action uses code
		// 2 with EXTRA_URLS.
		setResult(Activity.RESULT_FIRST_USER, intent);

		finish();
	}


	/**
	 * Clears the shown rows and reloads the first page; loadBookmarks recomputes endReached.
	 */
	private void resetBookmarks() {
		offset = 0;
		adapter.items.clear();
		adapter.notifyDataSetChanged();
		loadBookmarks(offset);
	}

	@Override
	public final void onBookmarkDeleted(int id) {
		offset--; //this ensures the load more function keeps the correct offset

		// The id is passed as a bound argument, which is why it is converted to a string.
		database.sqlite.delete("bookmarks", "_id = ?", new String[]{Integer.toString(id)});
	}


	@Override
	public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {

		// Track the selection and show its size in the CAB title
		if (checked)
			selectedBookmarks.add((Bookmark) adapter.getItem(position));
		else
			selectedBookmarks.remove(adapter.getItem(position));

		int count = selectedBookmarks.size();
		// actionMode was stored in onCreateActionMode, which runs when the mode starts on the
		// first check.
		actionMode.setTitle(String.valueOf(count));
		// Edit is shown only for exactly one selection; with two checked rows it is hidden.
		editMenuItem.setVisible(count == 1);
	}


	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {

		// Inflate the menu for the CAB
		actionMode = mode;
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.breadcrumbs_actions, menu);

		// Kept so that onItemCheckedStateChanged can show or hide the edit action.
		editMenuItem = menu.findItem(R.id.action_edit);

		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Returning false reports that the menu was not changed.
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		// The return value tells the framework whether the click was handled; unknown items return
		// false.
		boolean finished = false;

		switch (item.getItemId()) {

			case R.id.action_open:

				// The URLs are gathered before actionMode.finish(), because ending the mode clears
				// selectedBookmarks in onDestroyActionMode.
				String[] urls = new String[selectedBookmarks.size()];

				for (int i = 0; i < selectedBookmarks.size(); i++)
					urls[i] = selectedBookmarks.get(i).url;

				Intent intent = new Intent();
				intent.putExtra("EXTRA_URLS", urls);
				setResult(2, intent);

				actionMode.finish();
				finished = true;
				finish();
				break;

			case R.id.action_edit:

				// Safe to take the first item because the edit action is visible only when exactly
				// one bookmark is selected.
				Bookmark bookmark = selectedBookmarks.get(0);
				FragmentManager fm = getSupportFragmentManager();
				BookmarkEditorDialog bookmarkEditor = BookmarkEditorDialog.newInstance(bookmark);
				bookmarkEditor.show(fm, "Dialog_bookmark_editor");
				actionMode.finish();
				finished = true;

				break;

			case R.id.action_delete:
				// Each selected bookmark is removed from the shown list and from the table,
				// decrementing offset once per item; the list is refreshed once after the loop.
				for (Bookmark sb : selectedBookmarks) {
					adapter.items.remove(sb);
					onBookmarkDeleted(sb.id);
				}

				adapter.notifyDataSetChanged();
				actionMode.finish();
				finished = true;

				break;

			default:
				break;
		}
		return finished;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		actionMode = null;
		selectedBookmarks.clear();
	}

	/**
	 * @param bookmark the bookmark to update
	 */
	@Override
	public final void onBookmarkEdited(Bookmark bookmark) {

		Database db = Database.getInstance();
		int id = bookmark.id;
		String title = bookmark.title;
		String url = bookmark.url;
		String whereClause = "_id = ?";
		String[] whereArgs = new String[]{String.valueOf(id)};

		ContentValues values = new ContentValues();
		// Both values pass through Database.escape before the update, which matches the row by its
		// id.
		values.put("title", Database.escape(title));
		values.put("url", Database.escape(url));

		db.sqlite.update("bookmarks", values, whereClause, whereArgs);

		// Reloading from the first page shows the edited bookmark in its date order.
		resetBookmarks();
	}
}
