/*
 * Plain serializable record of a bookmark row: id, title, URL and the added timestamp in
 * milliseconds.
 */
package net.cyratro.android.recaster.b;

import java.io.Serializable;

public final class Bookmark implements Serializable {
    // Member variables
    public int id = 0;
    public String title = "";
    public String url = "";
    public long added = 0;

    // Constructors

    public Bookmark() {}

    public Bookmark(int id, String title, String url, long added) {
        this.id = id;
        this.title = title;
        this.url = url;
        this.added = added;
    }

    /**
     * Leaves added at its default of 0.
     */
    public Bookmark(int id, String title, String url) {
        this.id = id;
        this.title = title;
        this.url = url;
    }
}
