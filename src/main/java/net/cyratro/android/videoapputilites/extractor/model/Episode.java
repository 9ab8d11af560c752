package net.cyratro.android.videoapputilites.extractor.model;

import java.io.Serializable;

import net.cyratro.android.videoapputilites.extractor.BaseExtractor;
import net.cyratro.android.videoapputilites.extractor.model.media.ExtractionResult;
import net.cyratro.android.videoapputilites.extractor.model.media.MediaSource;
import net.cyratro.android.videoapputilites.util.UrlUtils;

/**
 * One episode: the url its sources are extracted from, and the result once loaded.
 */
public class Episode implements Serializable {
    public String title;
    public String url;
    public String thumbnail;
    public int number = 0;
    public boolean loaded = false;
    public ExtractionResult result;

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Fills the result of a direct video file: urlExtras holds the file url, then optionally its
     * title; a poster in the element's html becomes the thumbnail.
     */
    public void load(String[] urlExtras, String html, String bodySelector) {
        String fileUrl = urlExtras[0];
        result = new ExtractionResult();
        result.details.title = urlExtras.length > 1 && !urlExtras[1].isEmpty()
                ? urlExtras[1] : UrlUtils.getFileName(fileUrl, true);
        if (html != null) {
            result.details.thumbnail = BaseExtractor.findGroup(html, "poster=\"([^\"]+)\"");
        }
        String ext = UrlUtils.getExtension(fileUrl).toLowerCase();
        MediaSource.StreamType type = ext.equals("m3u8") ? MediaSource.StreamType.HLS
                : ext.equals("mpd") ? MediaSource.StreamType.DASH : MediaSource.StreamType.MP4;
        result.addSource(new MediaSource(fileUrl, type, null, 0, 0, ext));
        if (title == null) {
            title = result.details.title;
        }
        thumbnail = result.details.thumbnail;
    }

    /**
     * The query that the extractor registry loads this episode's sources from.
     */
    public String createQuery() {
        return url;
    }
}
