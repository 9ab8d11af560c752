package net.cyratro.android.videoapputilites.extractor.model.media;

import java.io.Serializable;

import net.cyratro.android.videoapputilites.util.stream.StreamInfo;

/**
 * One playable stream of a video. quality is the vertical resolution, label the text shown for it.
 */
public class MediaSource implements Serializable {
    public enum StreamType {
        MP4,
        HLS,
        DASH,
        HTML5,
        VK,
        VK_FLV
    }

    public String url;
    public StreamType type;
    public int width;
    public int height;
    public int quality;
    public String label;
    /**
     * Live or buffered, when already known; CastUtils asks StreamInfoFactory otherwise.
     */
    public StreamInfo streamInfo;

    public MediaSource(String url, StreamType type, Integer width, int height, int quality, String label) {
        this.url = url;
        this.type = type;
        this.width = width == null ? 0 : width;
        this.height = height;
        this.quality = quality;
        this.label = label != null ? label : (quality > 0 ? quality + "p" : null);
    }
}
