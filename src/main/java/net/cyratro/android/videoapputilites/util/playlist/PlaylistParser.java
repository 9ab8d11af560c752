package net.cyratro.android.videoapputilites.util.playlist;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.cyratro.android.videoapputilites.extractor.model.media.MediaSource;
import net.cyratro.android.videoapputilites.util.http.HttpClient;
import net.cyratro.android.videoapputilites.util.http.HttpResponse;

/**
 * Reads the variants of an HLS playlist.
 */
public final class PlaylistParser {

    private static final String STREAM_INF = "#EXT-X-STREAM-INF:";
    private static final Pattern RESOLUTION = Pattern.compile("RESOLUTION=(\\d+)x(\\d+)");

    private PlaylistParser() {
    }

    /**
     * Fetches the playlist: a master playlist gives one HLS source per variant, a media playlist
     * one HLS source for the url itself. Empty on any failure.
     */
    public static List<MediaSource> parse(String url) {
        List<MediaSource> sources = new ArrayList<MediaSource>();
        try {
            HttpResponse response = new HttpResponse();
            String playlist = HttpClient.request(url, response).replace("\uFEFF", "");
            if (!playlist.trim().startsWith("#EXTM3U")) {
                return sources;
            }
            String[] lines = playlist.split("\r?\n");
            boolean master = false;
            for (int i = 0; i < lines.length; i++) {
                if (!lines[i].startsWith(STREAM_INF)) {
                    continue;
                }
                master = true;
                String uri = nextUri(lines, i + 1);
                if (uri == null) {
                    continue;
                }
                int width = 0;
                int height = 0;
                Matcher m = RESOLUTION.matcher(lines[i]);
                if (m.find()) {
                    width = Integer.parseInt(m.group(1));
                    height = Integer.parseInt(m.group(2));
                }
                // relative variant urls are relative to where the playlist was served from
                String variantUrl = new URL(new URL(response.url), uri).toString();
                sources.add(new MediaSource(variantUrl, MediaSource.StreamType.HLS, width, height, height,
                        height > 0 ? height + "p" : null));
            }
            if (!master) {
                sources.add(new MediaSource(url, MediaSource.StreamType.HLS, null, 0, 0, null));
            }
        } catch (Exception e) {
            e.printStackTrace();
            sources.clear();
        }
        return sources;
    }

    /* The first line from index on that is neither blank nor a tag or comment */
    public static String nextUri(String[] lines, int index) {
        for (int i = index; i < lines.length; i++) {
            String line = lines[i].trim();
            if (!line.isEmpty() && !line.startsWith("#")) {
                return line;
            }
        }
        return null;
    }
}
