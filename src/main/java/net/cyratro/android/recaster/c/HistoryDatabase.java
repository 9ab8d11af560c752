/*
 * Single SQLite helper holding browsing history and bookmarks in two tables of identical shape
 * (_id, url, title, added). The database is opened writable once, in the constructor, and exposed
 * through a public field that other classes query directly. Writes go through upsertEntry, which
 * escapes quotes in url and title before storing, so lookups must escape the same way. Reads page
 * through either table newest first, forty rows at a time.
 */
package net.cyratro.android.recaster.c;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;

import net.cyratro.android.recaster.app.Application;
import net.cyratro.android.recaster.b.Bookmark;
import net.cyratro.android.recaster.b.VisitedPage;

public final class HistoryDatabase extends SQLiteOpenHelper {
    /**
     * Opened in the constructor and kept open for the life of the singleton.
     */
    public SQLiteDatabase database;

    private static HistoryDatabase instance = null;

    private HistoryDatabase(Context context) {
        // Version 2 here drives onCreate for new installs and onUpgrade for databases created at
        // version 1.
        super(context, "vkvs_db", null, 2);
        this.database = getWritableDatabase();
    }

    // Static escaping method

    public static String escapeQuotes(String string) {
        // Null and empty strings are returned unchanged; otherwise each ' and " gets a backslash,
        // so it's becomes it\'s.
        if (!TextUtils.isEmpty(string)) {
            string = string.replace("'", "\\'");
            string = string.replace("\"", "\\\"");
        }
        return string;
    }

    public static HistoryDatabase getInstance() {
        // Created lazily on the first call; Application.getInstance must already be non-null, that
        // is, the application's onCreate must have run.
        if (instance == null) {
            // Construct with a Context that will be alive
            // beyond the life of the current Activity
            instance = new HistoryDatabase(Application.getInstance().getApplicationContext());
        }
        return instance;
    }

    // Public database interface

    public final void deleteBookmark(int id) {
        database.delete("bookmarks", "_id = ?", new String[] { Integer.toString(id) });
    }

    /**
     * The table must have url, title, added and _id columns, as both created tables do. The row
     * whose stored url equals the escaped url gets the new title and a fresh added time; otherwise
     * a new row is inserted.
     */
    public final void upsertEntry(String table, String url, String title) {
        int id = -1;
        String selArgs[] = { escapeQuotes(url) };
        Cursor cursor = database.query(table, null, "url = ?", selArgs, null, null, null);
        if (cursor != null) {
            // If several rows share the URL, only the first match is updated.
            if (cursor.moveToFirst()) {
                id = cursor.getInt(cursor.getColumnIndex("_id"));
            }
            cursor.close();
        }

        ContentValues values = new ContentValues();
        values.put("url", escapeQuotes(url));
        values.put("title", escapeQuotes(title));
        values.put("added", System.currentTimeMillis());

        if (-1 != id) {
            String whereArgs[] = { String.valueOf(id) };
            database.update(table, values, "_id = ?", whereArgs);
        } else {
            database.insert(table, null, values);
        }
    }

    public final ArrayList<VisitedPage> getVisitedPages(int offset) {
        // Pages of 40 rows, newest first: offset 0 returns rows 1 to 40 and offset 40 returns rows
        // 41 to 80. Values come back in their stored, escaped form.
        Cursor cursor = database.rawQuery("SELECT * FROM visited_pages ORDER BY added DESC LIMIT 40 OFFSET " +
                                          String.valueOf(offset), null);
        ArrayList<VisitedPage> entries = new ArrayList<VisitedPage>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int titleColumn = cursor.getColumnIndex("title");
                int urlColumn = cursor.getColumnIndex("url");
                int dateColumn = cursor.getColumnIndex("added");
                int idColumn = cursor.getColumnIndex("_id");
                do {
                    VisitedPage page = new VisitedPage();
                    page.selected = false;
                    page.id = cursor.getInt(idColumn);
                    page.title = cursor.getString(titleColumn);
                    page.url = cursor.getString(urlColumn);
                    page.added = cursor.getLong(dateColumn);
                    entries.add(page);
                } while (cursor.moveToNext());
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return entries;
    }

    public final ArrayList<Bookmark> getBookmarks(int offset) {
        Cursor cursor = database.rawQuery("SELECT * FROM bookmarks ORDER BY added DESC LIMIT 40 OFFSET " +
                String.valueOf(offset), null);
        ArrayList<Bookmark> entries = new ArrayList<Bookmark>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int titleColumn = cursor.getColumnIndex("title");
                int urlColumn = cursor.getColumnIndex("url");
                int dateColumn = cursor.getColumnIndex("added");
                int idColumn = cursor.getColumnIndex("_id");
                do {
                    Bookmark bookmark = new Bookmark(cursor.getInt(idColumn),
                                                     cursor.getString(titleColumn),
                                                     cursor.getString(urlColumn),
                                                     cursor.getLong(dateColumn));
                    entries.add(bookmark);
                } while (cursor.moveToNext());
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return entries;
    }

    // SQLiteOpenHelper implementation

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // Fresh installs get both tables at once, so onUpgrade is only reached by databases
        // created at version 1.
        db.execSQL("CREATE TABLE visited_pages ( _id INTEGER PRIMARY KEY, url VARCHAR( 255 ), title VARCHAR( 255 ), added INTEGER );");
        db.execSQL("CREATE TABLE bookmarks ( _id INTEGER PRIMARY KEY, url VARCHAR( 255 ), title VARCHAR( 255 ), added INTEGER );");
    }

    // Migrations happen on an as-needed basis after updating this app
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the step from 1 to 2 is handled; any other pair of versions leaves the schema as it
        // is.
        if (oldVersion == 1 && newVersion == 2) {
            // Schema version 2 adds the bookmarks table
            db.execSQL("CREATE TABLE bookmarks ( _id INTEGER PRIMARY KEY, url VARCHAR( 255 ), title VARCHAR( 255 ), added INTEGER );");
        }
    }
}
