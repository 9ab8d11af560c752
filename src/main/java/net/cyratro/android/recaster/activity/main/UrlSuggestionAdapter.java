/*
 * Supplies autocomplete suggestions from previously visited URLs. Filtering runs a substring query
 * against the visited-pages table, and each row is shown as a one-line dropdown item. Choosing a
 * suggestion puts its URL into the field and calls the subclass hook.
 */
package net.cyratro.android.recaster.activity.main;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.TextView;

import net.cyratro.android.recaster.c.HistoryDatabase;

public abstract class UrlSuggestionAdapter extends CursorAdapter
        implements AdapterView.OnItemClickListener {
    private Context context;
    private HistoryDatabase database;

    public UrlSuggestionAdapter(Context context, HistoryDatabase database) {
        super(context, null, true);
        this.context = context;
        this.database = database;
    }

    // Abstract interface

    public abstract void onSuggestionClicked();

    // Private interface

    private static String urlOf(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndexOrThrow("url"));
    }

    // CursorAdapter implementation

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        String url = urlOf(cursor);
        ((TextView)view).setText(url);
    }

    /**
     * Gives the text placed into the input when a suggestion is chosen.
     */
    @Override
    public CharSequence convertToString(Cursor cursor) {
        return urlOf(cursor);
    }

    /**
     * The platform one-line dropdown layout has a TextView as its root, which bindView relies on
     * when it casts the view.
     */
    @Override
    public View newView(
            Context context,
            Cursor cursor,
            ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(
                android.R.layout.simple_dropdown_item_1line,
                parent,
                false);
        return view;
    }

    // OnItemClickListener implementation

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        onSuggestionClicked();
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        // A query provider set from outside takes precedence over the built-in history lookup.
        if (getFilterQueryProvider() != null) {
            return getFilterQueryProvider().runQuery(constraint);
        }

        String prefix = constraint == null ? null : constraint.toString();

        // Null or empty input yields no cursor, so no suggestions are shown.
        if (prefix == null || prefix.equals("")) {
            return null;
        }

        Cursor cursor;
        SQLiteDatabase db = database.database;
        // The pattern matches anywhere in the URL, not only at its start. SELECT * brings the _id
        // column that CursorAdapter requires, and only the ten newest rows by added come back.
        String sql = "SELECT * FROM visited_pages " +
                     "WHERE url LIKE ?" +
                     "  ORDER BY added DESC LIMIT 10";
        // Stored urls are escaped, so the pattern is escaped the same way
        cursor = db.rawQuery(sql, new String[] { "%" + HistoryDatabase.escapeQuotes(prefix) + "%" });
        return cursor;
    }
}
