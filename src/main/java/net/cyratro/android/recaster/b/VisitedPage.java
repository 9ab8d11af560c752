/*
 * Serializable history row as built by HistoryDatabase.getVisitedPages, plus selection and group
 * flags that are not stored in the table.
 */
package net.cyratro.android.recaster.b;

import java.io.Serializable;

public final class VisitedPage implements Serializable {
    public int id = 0;
    public boolean selected = false;
    public boolean isGroup = false;
    public String title = "";
    public String url = "";
    public long added = 0;
}
