package net.cyratro.android.videoapputilites.extractor.model.media;

import java.io.Serializable;

/**
 * What an extractor read about a video besides its sources.
 */
public class VideoDetails implements Serializable {
    public String title;
    public String thumbnail;
    public String author;
    // VK player variables
    public String host;
    public String uid;
    public String vtag;
    public int maxHd;
}
