package net.cyratro.android.videoapputilites.extractor;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.cyratro.android.videoapputilites.extractor.model.Episode;
import net.cyratro.android.videoapputilites.extractor.model.entry.ContentType;
import net.cyratro.android.videoapputilites.extractor.model.entry.EntryList;
import net.cyratro.android.videoapputilites.extractor.model.entry.VideoEntry;
import net.cyratro.android.videoapputilites.extractor.model.media.ExtractionResult;
import net.cyratro.android.videoapputilites.util.http.HttpClient;
import net.cyratro.android.videoapputilites.util.http.HttpResponse;

/**
 * Base of the site extractors. configure() names the site and the url patterns it handles.
 */
public abstract class BaseExtractor implements VideoExtractor {
    public String name;
    public String userAgent;
    /** Pages whose HTML getEntries reads */
    public List<String> hostPatterns = Collections.emptyList();
    /** Player urls that extractVideo claims */
    public List<String> playerPatterns = Collections.emptyList();
    /** Further urls that extractVideo claims */
    public List<String> configPatterns = Collections.emptyList();
    /** Playlist urls that getEpisodes reads */
    public List<String> playlistPatterns = Collections.emptyList();

    public BaseExtractor() {
        configure();
    }

    public abstract void configure();

    /**
     * Reads the sources from a fetched player page.
     */
    public abstract ExtractionResult extract(String html, HttpResponse response);

    /**
     * Sets what the site needs on each request besides the user agent; nothing by default.
     */
    public void prepareRequest(HttpResponse request) {
    }

    /**
     * The entries a page of the site holds; none by default.
     */
    public EntryList getEntries(String html) {
        return null;
    }

    /**
     * The episodes of a playlist url; none by default.
     */
    public List<Episode> getEpisodes(String url) {
        return null;
    }

    /**
     * Fetches the url and reads its entry.
     */
    @Override
    public VideoEntry extractVideo(String url) {
        HttpResponse response = new HttpResponse();
        String html = download(url, response);
        return html == null ? null : getVideoInfo(html, response);
    }

    /**
     * One video entry whose single episode holds the extracted sources, or null without them.
     */
    public VideoEntry getVideoInfo(String html, HttpResponse response) {
        ExtractionResult result = extract(html, response);
        if (result == null) {
            return null;
        }
        VideoEntry entry = new VideoEntry(ContentType.VIDEO);
        entry.providerName = name;
        Episode episode = entry.addEpisode(response.url, result.details.title, result.details.thumbnail);
        episode.result = result;
        episode.loaded = true;
        return entry;
    }

    /**
     * The body at url fetched as this site wants it, or null when the request fails.
     */
    public String download(String url, HttpResponse response) {
        response.userAgent = userAgent;
        prepareRequest(response);
        try {
            return HttpClient.request(url, response);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean matches(List<String> patterns, String url) {
        for (String pattern : patterns) {
            if (Pattern.compile(pattern).matcher(url).find()) {
                return true;
            }
        }
        return false;
    }

    public static String findGroup(String text, String regex) {
        return findGroup(text, regex, 1);
    }

    /**
     * The given group of the first match, or null when text is null or nothing matches.
     */
    public static String findGroup(String text, String regex, int group) {
        if (text == null) {
            return null;
        }
        Matcher matcher = Pattern.compile(regex).matcher(text);
        return matcher.find() ? matcher.group(group) : null;
    }
}
