/*
 * Edits a bookmark's title and url in a dialog whose fields are filled from the bookmark stored in
 * the fragment arguments. Save writes both texts back into that bookmark and hands it to the
 * hosting activity. Cancel only closes the dialog.
 */
package net.cyratro.android.recaster.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import net.cyratro.android.recaster.R;
import net.cyratro.android.recaster.b.Bookmark;

/**
 * Edits a bookmark's title and url. Save copies the texts into the bookmark and hands it to the
 * hosting activity, which must implement BookmarkEditListener.
 */
public class BookmarkEditorDialog extends DialogFragment
{
	private static final String ARG_BOOKMARK = "bookmark";

	/**
	 * Use this instead of the constructor, so the bookmark sits in the arguments, which the
	 * framework keeps when it recreates the fragment.
	 */
	public static BookmarkEditorDialog newInstance(Bookmark bookmark)
	{
		Bundle arguments = new Bundle();
		arguments.putSerializable(ARG_BOOKMARK, bookmark);

		BookmarkEditorDialog dialog = new BookmarkEditorDialog();
		dialog.setArguments(arguments);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// Read from the arguments on every creation, so a recreated dialog gets its bookmark back.
		final Bookmark bookmark = (Bookmark) getArguments().getSerializable(ARG_BOOKMARK);

		// Inflated without a parent, because the dialog supplies the frame.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog__bookmark_editor, null);
		final EditText titleEdit = (EditText) view.findViewById(R.id.bookmark_title);
		final EditText urlEdit = (EditText) view.findViewById(R.id.bookmark_url);
		titleEdit.setText(bookmark.title);
		urlEdit.setText(bookmark.url);

		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.bookmark_editor_title)
				.setView(view)
				.setPositiveButton(R.string.bookmark_editor_save, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Both texts are written as typed, empty ones included. The host is then
						// cast to BookmarkEditListener, which throws if it doesn't implement it.
						bookmark.title = titleEdit.getText().toString();
						bookmark.url = urlEdit.getText().toString();

						((BookmarkEditListener) getActivity()).updateBookmark(bookmark);
					}
				})
				.setNegativeButton(R.string.bookmark_editor_cancel, null)
				.create();
	}
}
