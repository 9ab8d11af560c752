/*
 * Feeds the history ListView a flat list in which day header rows and page rows are mixed, told
 * apart by isGroup. Headers are disabled for taps and drawn by showing the group container and
 * hiding the item container of the same layout; page rows do the opposite and show title, URL and
 * time. The time column gets one shared width, measured once from a sample time and reset by the
 * activity through dateWidth.
 */
package net.cyratro.android.recaster.activity.history;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import net.cyratro.android.recaster.R;
import net.cyratro.android.recaster.b.VisitedPage;

public final class HistoryAdapter extends BaseAdapter
{
	private Context context;
	private LayoutInflater inflater;
	ArrayList<VisitedPage> entries = new ArrayList<>();
	/**
	 * Width in pixels of the time column; 0 means not yet measured, and the next getView measures
	 * it.
	 */
	int dateWidth;

	@Override
	public boolean areAllItemsEnabled()
	{
		// Makes ListView ask isEnabled per row instead of assuming every row can be tapped.
		return false;
	}

	@Override
	public boolean isEnabled(final int position)
	{
		VisitedPage entry = entries.get(position);
		return !entry.isGroup;
	}

	public HistoryAdapter(final Context context)
	{
		this.context = context;

		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public final void addEntries(ArrayList<VisitedPage> entries)
	{
		this.entries.addAll(entries);
		notifyDataSetChanged();
	}

	@Override
	public final int getCount()
	{
		return entries.size();
	}

	@Override
	public final Object getItem(int position)
	{
		return entries.get(position);
	}

	@Override
	public final long getItemId(int position)
	{
		// Ids are positions, so they shift when rows are removed; hasStableIds reports false to
		// match.
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		if (dateWidth == 0)
		{
			// A throwaway row is inflated and measured with unspecified size only to size the
			// sample text.
			View parentContainer = inflater.inflate(R.layout.list_item__history, parent, false);
			parentContainer.measure(0, 0);

			// Prime the dateWidth value.
			TextView primerView = (TextView) parentContainer.findViewById(R.id.item_date);
			// A late evening time formatted in the user's 12- or 24-hour format gives a wide
			// sample; only the time part of this Date is used.
			primerView.setText(DateFormat.getTimeFormat(context).format(new Date(2000, Calendar.JANUARY, 1, 23, 59)));
			primerView.measure(0, 0);

			dateWidth = primerView.getMeasuredWidth();
		}

		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.list_item__history, parent, false);
		}

		VisitedPage entry = entries.get(position);

		RelativeLayout groupContainer = (RelativeLayout)convertView.findViewById(R.id.group_ct);
		RelativeLayout itemContainer = (RelativeLayout)convertView.findViewById(R.id.item_ct);

		// Both containers' visibility is set every time because a recycled view may last have
		// shown the other kind of row.
		if (entry.isGroup)
		{
			groupContainer.setVisibility(View.VISIBLE);
			itemContainer.setVisibility(View.GONE);

			TextView title = (TextView)convertView.findViewById(R.id.group_title);
			title.setText(entry.title);
		}
		else
		{
			groupContainer.setVisibility(View.GONE);
			itemContainer.setVisibility(View.VISIBLE);

			TextView title = (TextView)convertView.findViewById(R.id.item_title);
			title.setText(entry.title);

			TextView url = (TextView)convertView.findViewById(R.id.item_url);
			url.setText(entry.url);

			TextView date = (TextView)convertView.findViewById(R.id.item_date);
			// Every row uses the same width so the times line up in one column.
			date.setWidth(dateWidth);
			date.setText(DateFormat.getTimeFormat(context).format(entry.added));
		}

		return convertView;
	}

	@Override
	public boolean hasStableIds()
	{
		return false;
	}
}
