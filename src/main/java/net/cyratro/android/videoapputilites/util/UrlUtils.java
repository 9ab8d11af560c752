package net.cyratro.android.videoapputilites.util;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.cyratro.android.videoapputilites.util.http.HttpClient;
import net.cyratro.android.videoapputilites.util.http.HttpResponse;

/**
 * Helpers reading the path part of urls.
 */
public final class UrlUtils {

    private static final List<String> VIDEO_EXTENSIONS = Arrays.asList(
            "mp4", "m3u8", "webm", "flv", "mpd", "mov", "3gp", "ogv", "avi", "wmv", "mkv", "ts");
    private static final Pattern SCHEME_AND_HOST = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.-]*://[^/?#]*");
    private static final Pattern QUALITY = Pattern.compile("(?<!\\d)(\\d{3,4})\\.mp4");

    private UrlUtils() {
    }

    /** True when the url points at a video file, judged by its extension. */
    public static boolean isVideoUrl(String url) {
        return url != null && VIDEO_EXTENSIONS.contains(getExtension(url).toLowerCase());
    }

    /** Extension of the url's last path segment, "" if none. */
    public static String getExtension(String url) {
        String name = getFileName(url, true);
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot + 1) : "";
    }

    /** Last path segment of the url, with or without its extension; "" if none. */
    public static String getFileName(String url, boolean withExtension) {
        String path = getPath(url);
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (!withExtension) {
            int dot = name.lastIndexOf('.');
            if (dot >= 0) {
                name = name.substring(0, dot);
            }
        }
        return name;
    }

    /** True when a request to the url answers with a 2xx status. */
    public static boolean isReachable(String url) {
        try {
            int code = HttpClient.execute(url, new HttpResponse()).code;
            return code >= 200 && code < 300;
        } catch (Exception e) {
            return false;
        }
    }

    /** The 3 or 4 digits right before ".mp4" in the url's path, e.g. 720 for "v.720.mp4"; 0 if none. */
    public static int parseQuality(String url) {
        Matcher m = QUALITY.matcher(getPath(url));
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }

    /* The url without scheme, host, query and fragment */
    private static String getPath(String url) {
        if (url == null) {
            return "";
        }
        String path = SCHEME_AND_HOST.matcher(url).replaceFirst("");
        int end = path.length();
        int query = path.indexOf('?');
        int fragment = path.indexOf('#');
        if (query >= 0) {
            end = query;
        }
        if (fragment >= 0 && fragment < end) {
            end = fragment;
        }
        return path.substring(0, end);
    }
}
