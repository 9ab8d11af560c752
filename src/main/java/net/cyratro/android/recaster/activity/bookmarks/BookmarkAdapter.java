/*
 * Backs the bookmark list with an in-memory list that the owning activity fills page by page
 * through addBookmarks and also edits directly. Each row shows a title and URL with a remove
 * button whose tag holds the row position, and the adapter itself listens to all those buttons. A
 * click drops the row from the list, refreshes the view, then reports the bookmark id to the
 * OnRemoveListener, which does the persistent delete.
 */
package net.cyratro.android.recaster.activity.bookmarks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

import net.cyratro.android.recaster.R;
import net.cyratro.android.recaster.b.Bookmark;
import net.cyratro.android.recaster.view.SelectableRelativeLayout;

public final class BookmarkAdapter extends BaseAdapter implements View.OnClickListener
{
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Package-private so the activity can clear the list or remove selected entries itself; any
	 * such change needs notifyDataSetChanged afterwards.
	 */
	ArrayList<Bookmark> bookmarks;
	private final OnRemoveListener removeListener;

	public interface OnRemoveListener
	{
		/**
		 * Called after the row has already left the list; receives the Bookmark id, not the
		 * position.
		 */
		void onBookmarkRemoved(int bookmarkId);
	}

	public BookmarkAdapter(final Context context, final OnRemoveListener listener)
	{
		this.bookmarks = new ArrayList<>();

		this.context = context;
		this.removeListener = listener;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public final void addBookmarks(ArrayList<Bookmark> bookmarks)
	{
		this.bookmarks.addAll(bookmarks);
		notifyDataSetChanged();
	}

	@Override
	public final int getCount()
	{
		return bookmarks.size();
	}

	@Override
	public final Object getItem(int position)
	{
		return bookmarks.get(position);
	}

	@Override
	public final long getItemId(int position)
	{
		Bookmark bookmark = bookmarks.get(position);

		if (bookmark == null)
		{
			// Fallback id for a null entry, so the row still gets a distinct id.
			return position;
		}

		return bookmark.id;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.list_item__bookmark, parent, false);
		}

		Bookmark bookmark = bookmarks.get(position);

		SelectableRelativeLayout itemContainer = (SelectableRelativeLayout) convertView.findViewById(R.id.item_ct);
		itemContainer.setVisibility(View.VISIBLE);

		TextView title = (TextView) convertView.findViewById(R.id.item_title);
		title.setText(bookmark.title);

		TextView url = (TextView) convertView.findViewById(R.id.item_url);
		url.setText(bookmark.url);

		ImageButton removeButton = (ImageButton) convertView.findViewById(R.id.remove_button);
		// The position stored here is read back in onClick; it matches the list again after a
		// removal because notifyDataSetChanged rebinds rows and their tags.
		removeButton.setTag(position);
		removeButton.setOnClickListener(this);

		return convertView;
	}

	@Override
	public void onClick(View v)
	{
		if (!(v instanceof ImageButton))
		{
			return;
		}

		final int position = (int)v.getTag();
		final Bookmark bookmark = bookmarks.get(position);

		if (position < 0 || bookmark == null)
		{
			return;
		}

		// Removal happens before the listener runs, so the listener sees the list without this
		// bookmark.
		bookmarks.remove(position);
		notifyDataSetChanged();

		if (removeListener != null)
		{
			removeListener.onBookmarkRemoved(bookmark.id);
		}
	}
}
