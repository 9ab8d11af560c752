package net.cyratro.android.recaster.ui.dialog;

import net.cyratro.android.recaster.b.Bookmark;

/**
 * Implemented by the activity that shows BookmarkEditorDialog: receives the edited bookmark.
 */
public interface BookmarkEditListener
{
	void updateBookmark(Bookmark bookmark);
}
