package net.cyratro.android.videoapputilites.extractor;

import net.cyratro.android.videoapputilites.extractor.model.entry.VideoEntry;

/**
 * A site extractor as the page view sees it: it turns a url it claims into a video entry.
 */
public interface VideoExtractor {
    /**
     * Returns null when the url gives no video.
     */
    VideoEntry extractVideo(String url);
}
