/*
 * Serializable record pairing a video's title and URL with a flag marking whether the entry is
 * enabled.
 */
package net.cyratro.android.recaster.b;

import java.io.Serializable;

public final class VideoEntry implements Serializable {
    public boolean enabled = true;
    public String title;
    public String url;

    public VideoEntry(String title, String url, boolean enabled) {
        this.title = title;
        this.url = url;
        this.enabled = enabled;
    }
}
