/*
 * Lists visited pages one database page at a time, inserting a day header row before each run of
 * entries that share a long-format date, and returns chosen URLs to the caller. loadPage fetches
 * rows from HistoryDatabase.getVisitedPages(offset), builds header and entry rows and appends them
 * to the HistoryAdapter; onScroll asks for the next page once the end is visible. A long press
 * starts an action mode whose checked entries can be deleted or opened together, and the options
 * menu can clear the whole history table.
 */
package net.cyratro.android.recaster.activity.history;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.text.DateFormat;
import java.util.ArrayList;

import net.cyratro.android.recaster.R;
import net.cyratro.android.recaster.b.VisitedPage;
import net.cyratro.android.recaster.c.HistoryDatabase;

public class HistoryActivity extends AppCompatActivity implements
		AbsListView.MultiChoiceModeListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener
{
	ListView listView;
	private HistoryDatabase database;
	HistoryAdapter adapter;
	/**
	 * Date of the last header made; it persists across pages, so a page that continues the same
	 * day adds no second header.
	 */
	private String lastDateText = "";
	private boolean hasMore = false;
	private ActionMode actionMode;
	/**
	 * Counts table rows, not list rows, because header rows exist only in memory.
	 */
	int offset = 0;
	private ArrayList<VisitedPage> selectedEntries;

	@SuppressWarnings("ConstantConditions")
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity__history);

		this.database = HistoryDatabase.getInstance();

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null)
		{
			setSupportActionBar(toolbar);
			toolbar.showOverflowMenu();
			toolbar.setTitle(R.string.activity_history_title);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		listView = (ListView) findViewById(R.id.list);
		adapter = new HistoryAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
		listView.setMultiChoiceModeListener(this);

		loadPage(offset);

		selectedEntries = new ArrayList<>();
	}

	@Override
	public void onResume()
	{
		// Makes the adapter measure the time column again on its next getView, using the time
		// format current at resume.
		adapter.dateWidth = 0;
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.history_activity, menu);
		return super.onCreateOptionsMenu(menu);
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
			case R.id.menu_clear_history:
				// Deletes every row of visited_pages, then empties the list and reloads from
				// offset 0.
				database.database.delete("visited_pages", null, null);

				Toast.makeText(this, R.string.history_cleared_msg, Toast.LENGTH_SHORT).show();

				offset = 0;
				adapter.entries.clear();
				adapter.notifyDataSetChanged();
				loadPage(offset);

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

		if (firstVisibleItem + visibleItemCount >= totalItemCount)
		{
			// Day headers are rows of the list but not of the table
			offset = 0;
			// Example: header, a, b, header, c gives offset 3.
			for (VisitedPage entry : adapter.entries)
			{
				offset += entry.isGroup ? 0 : 1;
			}
			loadPage(offset);
		}
	}

	private void loadPage(int offset)
	{
		ArrayList<VisitedPage> visitedPages = database.getVisitedPages(offset);

		// A page shorter than 40 rows marks the end and stops onScroll from loading more.
		hasMore = visitedPages.size() < 40;

		ArrayList<VisitedPage> visitedPageAdapterEntries = new ArrayList<>();
		DateFormat dateFormat = android.text.format.DateFormat.getLongDateFormat(this);
		for (int i = 0; i < visitedPages.size(); i++)
		{
			VisitedPage visitedPage = visitedPages.get(i);
			String date = dateFormat.format(visitedPage.added);
			// Example: two rows on one day followed by one on the next produce header, row, row,
			// header, row.
			if (!lastDateText.equals(date))
			{
				lastDateText = date;

				// Headers are VisitedPage objects with isGroup set and the date as title; they
				// have no url and are never stored.
				VisitedPage group = new VisitedPage();

				group.isGroup = true;
				group.title = lastDateText;

				visitedPageAdapterEntries.add(group);
			}

			visitedPageAdapterEntries.add(visitedPage);
		}

		adapter.addEntries(visitedPageAdapterEntries);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		final VisitedPage entry = (VisitedPage) adapter.getItem(position);

		// Taps on day headers do nothing.
		if (entry.isGroup)
		{
			return;
		}

		Intent data = new Intent();
		data.putExtra("EXTRA_URL", entry.url);
		setResult(Activity.RESULT_FIRST_USER, data);
		finish();
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu)
	{
		actionMode = mode;

		getMenuInflater().inflate(R.menu.history_actions, menu);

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
				for (VisitedPage selectedPage : selectedEntries)
				{
					adapter.entries.remove(selectedPage);

					// Each checked entry leaves the list and its row is deleted by _id; the view
					// is refreshed once after the loop.
					database.database.delete("visited_pages", "_id = ?", new String[]{Integer.toString(selectedPage.id)});
				}

				adapter.notifyDataSetChanged();

				actionMode.finish();
				return true;
			case R.id.action_open:
				String[] urls = new String[selectedEntries.size()];
				for (int i = 0; i < selectedEntries.size(); i++)
				{
					urls[i] = selectedEntries.get(i).url;
				}

				Intent data = new Intent();
				data.putExtra("EXTRA_URLS", urls);
				// Result code 2 with a URL array under "EXTRA_URLS", against RESULT_FIRST_USER and
				// a single "EXTRA_URL" for a plain tap.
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
		// Empties the selection so the next action mode starts fresh.
		selectedEntries.clear();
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
			selectedEntries.add((VisitedPage)adapter.getItem(position));
		}
		else
		{
			selectedEntries.remove(adapter.getItem(position));
		}

		// The title shows how many entries are checked.
		actionMode.setTitle("" + selectedEntries.size());
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}
}
