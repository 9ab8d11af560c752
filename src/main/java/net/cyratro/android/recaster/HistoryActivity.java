/*
 * Lists rows of visited_pages newest first, 40 at a time, and inserts a date header row wherever
 * the formatted day changes. Header rows live in adapter.items alongside page rows, so onScroll
 * counts only non-header items to find the next table offset. Tapping a page row returns its URL
 * and closes the screen, while the menu can empty the whole table and reload.
 */
package net.cyratro.android.recaster;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import net.cyratro.android.recaster.adapters.HistoryAdapter;
import net.cyratro.android.recaster.database.Database;
import net.cyratro.android.recaster.models.HistoryItem;

public class HistoryActivity extends AppCompatActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	private boolean endReached = false;
	/**
	 * Kept across pages, so a page that starts on the same day as the previous page's last row
	 * does not repeat the header.
	 */
	private String lastDate = "";

	ListView listView;
	private Database database;
	HistoryAdapter adapter;
	int offset = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity__history);
		database = Database.getInstance();

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.showOverflowMenu();
		toolbar.setTitle(R.string.activity_history_title);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		listView = (ListView) findViewById(R.id.list);
		adapter = new HistoryAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);

		loadHistory(offset);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		adapter.lastPosition = 0;
		super.onResume();
	}

	private void loadHistory(int offset) {
		Cursor cursor = database.sqlite.rawQuery("SELECT * FROM visited_pages ORDER BY added DESC LIMIT 40 OFFSET " + offset, null);

		ArrayList<HistoryItem> tempList = new ArrayList<>();

		if (cursor != null && cursor.moveToFirst()) {

			int titleColumnIndex = cursor.getColumnIndex("title");
			int urlColumnIndex = cursor.getColumnIndex("url");
			int dateColumnIndex = cursor.getColumnIndex("added");
			int idColumnIndex = cursor.getColumnIndex("_id");

			do {
				HistoryItem item = new HistoryItem();
				item.isHeader = false;
				item.id = cursor.getInt(idColumnIndex);
				item.title = cursor.getString(titleColumnIndex);
				item.url = cursor.getString(urlColumnIndex);
				item.added = cursor.getLong(dateColumnIndex);

				tempList.add(item);
			} while (cursor.moveToNext());
		}

		if (cursor != null)
			cursor.close();

		// A page under 40 rows ends paging, as in the bookmarks screen.
		endReached = tempList.size() < 40;

		ArrayList<HistoryItem> newList = new ArrayList<>();

		// Only the date is formatted, with no time, so every entry from the same day maps to the
		// same string and shares one header.
		java.text.DateFormat mediumDateFormat = android.text.format.DateFormat.getLongDateFormat(this);

		for (int i = 0; i < tempList.size(); i++) {

			HistoryItem temp = tempList.get(i);

			// DateFormat.format accepts a Number and treats it as milliseconds since the epoch.
			String date = mediumDateFormat.format(temp.added);

			// Insert a date header whenever the day changes
			if (!lastDate.equals(date)) {
				HistoryItem header = new HistoryItem();
				header.isHeader = true;
				header.title = date;

				lastDate = date;
				newList.add(header);
			}

			newList.add(temp);
		}

		adapter.items.addAll(newList);
		adapter.notifyDataSetChanged();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.history_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

			case android.R.id.home:
				finish();
				break;

			case R.id.menu_clear_history:
				// A null where clause deletes every row of visited_pages.
				database.sqlite.delete("visited_pages", null, null);
				Toast.makeText(HistoryActivity.this, R.string.history_cleared_msg, Toast.LENGTH_SHORT).show();

				offset = 0;
				adapter.items.clear();
				adapter.notifyDataSetChanged();
				loadHistory(offset);

				break;
		}
		return true;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (totalItemCount == 0 || endReached)
			return;

		if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
			// load more; header rows are rows of the list but not of the table
			offset = 0;
			for (HistoryItem item : adapter.items)
				offset += item.isHeader ? 0 : 1;
			loadHistory(offset);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		HistoryItem item = (HistoryItem) adapter.getItem(position);

		// Header rows carry only a date title and no URL, so tapping them does nothing.
		if (item.isHeader)
			return;

		Intent intent = new Intent();
		intent.putExtra("EXTRA_URL", item.url);
		setResult(Activity.RESULT_FIRST_USER, intent);

		finish();
	}
}
