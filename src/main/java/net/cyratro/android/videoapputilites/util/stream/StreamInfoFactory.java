package net.cyratro.android.videoapputilites.util.stream;

import java.net.URL;

import net.cyratro.android.videoapputilites.util.http.HttpClient;
import net.cyratro.android.videoapputilites.util.http.HttpResponse;
import net.cyratro.android.videoapputilites.util.playlist.PlaylistParser;

/**
 * Builds a StreamInfo from an HLS playlist.
 */
public final class StreamInfoFactory {

    private StreamInfoFactory() {
    }

    /**
     * Fetches the HLS playlist (and for a master playlist, when followVariants, its first variant):
     * the stream is live when the media playlist has no #EXT-X-ENDLIST. Null on any failure, and
     * for a master playlist when not following variants.
     */
    public static StreamInfo create(String url, boolean followVariants) {
        try {
            HttpResponse response = new HttpResponse();
            String playlist = HttpClient.request(url, response).replace("\uFEFF", "");
            if (!playlist.trim().startsWith("#EXTM3U")) {
                return null;
            }
            String[] lines = playlist.split("\r?\n");
            for (int i = 0; i < lines.length; i++) {
                if (lines[i].startsWith("#EXT-X-STREAM-INF:")) {
                    if (!followVariants) {
                        return null;
                    }
                    String variant = PlaylistParser.nextUri(lines, i + 1);
                    return variant == null ? null
                            : create(new URL(new URL(response.url), variant).toString(), false);
                }
            }
            StreamInfo info = new StreamInfo();
            info.isLive = !playlist.contains("#EXT-X-ENDLIST");
            return info;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
