/*
 * Reads YouTube video metadata, not playable streams. configure sets patterns for watch, embed and
 * youtu.be URLs. getVideoInfo, getEntries and extractVideo all pass page HTML to buildVideoInfo,
 * which takes the title, URL, id and thumbnail from whichever markup is present. extractVideo
 * first fetches the watch page itself, rebuilt from the v parameter.
 */
package net.cyratro.android.videoapputilites.youtube;

import java.util.Arrays;

import net.cyratro.android.videoapputilites.util.http.HttpClient;
import net.cyratro.android.videoapputilites.util.http.HttpResponse;
import net.cyratro.android.videoapputilites.extractor.BaseExtractor;
import net.cyratro.android.videoapputilites.extractor.model.entry.ContentType;
import net.cyratro.android.videoapputilites.extractor.model.entry.EntryList;
import net.cyratro.android.videoapputilites.extractor.model.entry.VideoEntry;
import net.cyratro.android.videoapputilites.extractor.model.media.ExtractionResult;

import net.cyratro.android.videoapputilites.util.TextUtil;

/**
 * Extractor for YouTube watch, embed and youtu.be URLs; extract gives nothing, only entry metadata
 * is read.
 */
public final class YouTubeVideoExtractor extends BaseExtractor {
    @Override
    public final void configure() {
        this.name = "YouTube";
        this.hostPatterns = Arrays.asList("^http(s)?://(www\\.|m\\.)?youtube\\.com/watch\\?v=[^&]+(&|$)", "^http(s)?://(www\\.|m\\.)?youtube\\.com/embed/[^&]+(\\?|&|$)", "^http(s)?://youtu\\.be/[^&]+(\\?|&|$)");
        // Player URLs use the same list as host URLs.
        this.playerPatterns = this.hostPatterns;
        // Config URLs are watch URLs with v anywhere in the query, for example
        // watch?feature=share&v=abc.
        this.configPatterns = Arrays.asList("^http(s)?://(www\\.|m\\.)?youtube.com/watch(\\?|\\?.*&)v=[^&]+(&|$)");
        this.userAgent = "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/52.0.2743.116 Safari/537.36";
    }

    @Override
    public final ExtractionResult extract(String html, HttpResponse httpResponse) {
        return null;
    }

    /* Reads the video's entry from its page HTML */
    private VideoEntry buildVideoInfo(String html) {
        // Title sources are tried in order: the itemprop meta tag, a JSON "title" field, then the
        // title tag without its " - YouTube" suffix. If none matches, no entry is built.
        String title = findGroup(html, "<meta itemprop=\"name\" content=\"([^\"]+)\">");
        if (title == null) title = findGroup(html, "\"title\":\"([^\"]+)\",");
        if (title == null) title = findGroup(html, "<title>([^<>]+) - YouTube</title>");
        if (title == null) return null;

        String videoUrl = findGroup(html, "<link itemprop=\"url\" href=\"([^\"]+)\">");
        if (videoUrl == null) videoUrl = findGroup(html, "<link rel=\"canonical\" href=\"([^\"]+)\">");

        String videoId = null;
        if (videoUrl == null) {
            // As a last resort for the URL, a backslash-escaped "video_id" inside embedded JSON is
            // turned into a watch URL.
            videoId = findGroup(html, "\\\\\"video_id\\\\\": \\\\\"([^\"]+)\\\\\"");
            if (videoId != null) videoUrl = "http://www.youtube.com/watch?v=" + videoId;
        }
        if (videoUrl == null) return null;
        // Unescaped after the URL is chosen, since href values can hold entities such as &amp;.
        videoUrl = TextUtil.unescapeHtml(videoUrl);

        // Group 3 is the v value; this pattern only matches when v is the first query parameter.
        if (videoId == null) videoId = findGroup(videoUrl, "^http(s)?://(www\\.|m\\.)?youtube\\.com/watch\\?v=([^&]+)(&|$)", 3);

        // The thumbnail URL is built from the id rather than read from the page.
        String imageUrl = "http://i.ytimg.com/vi/" + videoId + "/hqdefault.jpg";

        VideoEntry videoEntry = new VideoEntry(ContentType.VIDEO);
        videoEntry.providerName = this.name;
        videoEntry.setInfo(videoUrl, title, imageUrl);
        videoEntry.videoId = videoId;
        videoEntry.setPageUrl(videoUrl);
        return videoEntry;
    }

    /* Reads the video's entry from the fetched content */
    @Override
    public final VideoEntry getVideoInfo(String html, HttpResponse httpResponse) {
        return buildVideoInfo(html);
    }

    /* Gets the page's entries */
    @Override
    public final EntryList getEntries(String html) {
        EntryList itemList = new EntryList();
        // The list holds the single entry that buildVideoInfo returns.
        itemList.add(buildVideoInfo(html));
        return itemList;
    }

    /* Gets the video's entry */
    @Override
    public final VideoEntry extractVideo(String url) {
        HttpResponse request = new HttpResponse();
        // Here HttpResponse carries request options, so the desktop user agent set in configure is
        // sent.
        request.userAgent = this.userAgent;
        // Group 4 is the v value. A URL that is not a watch URL with v returns null without making
        // any request.
        String id = this.findGroup(url, "^http(s)?://(www\\.|m\\.)?youtube.com/watch(\\?|\\?.*&)v=([^&]+)(&|$)", 4);
        if (id == null) return null;

        url = "http://www.youtube.com/watch?v=" + id;
        String content;
        VideoEntry result;

        try {
            content = HttpClient.request(url, request);
        } catch (Exception e) {
            e.printStackTrace();
            content = null;
        }

        if (content != null) {
            result = this.buildVideoInfo(content);
        } else {
            result = null;
        }

        return result;
    }
}
