package net.cyratro.android.videoapputilites.extractor.model;

import java.io.Serializable;
import java.util.List;

/**
 * One season of an entry: its episodes, or the query that loads them.
 */
public class Season implements Serializable {
    public String title;
    public String query;
    public boolean loaded = false;
    public List<Episode> episodes;
}
