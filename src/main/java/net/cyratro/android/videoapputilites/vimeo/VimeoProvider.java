/*
 * Reads Vimeo player config JSON into an ExtractionResult of MP4 and HLS sources. getEntries turns
 * a vimeo.com page into one VIDEO entry that points at its twitter:player embed URL. extract pulls
 * the config object out of a player page's HTML, while extractVideo fetches config URLs and parses
 * the whole body. Both reach parseConfig, which takes the title and first available thumbnail from
 * "video" and the sources from "request.files".
 */
package net.cyratro.android.videoapputilites.vimeo;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.cyratro.android.videoapputilites.util.TextUtil;
import net.cyratro.android.videoapputilites.util.http.HttpClient;
import net.cyratro.android.videoapputilites.util.http.HttpResponse;
import net.cyratro.android.videoapputilites.util.playlist.PlaylistParser;
import net.cyratro.android.videoapputilites.extractor.model.entry.ContentType;
import net.cyratro.android.videoapputilites.extractor.model.entry.EntryList;
import net.cyratro.android.videoapputilites.extractor.model.entry.VideoEntry;
import net.cyratro.android.videoapputilites.extractor.model.media.ExtractionResult;
import net.cyratro.android.videoapputilites.extractor.model.media.MediaSource;
import net.cyratro.android.videoapputilites.extractor.model.media.VideoDetails;
import net.cyratro.android.videoapputilites.extractor.model.Episode;
import net.cyratro.android.videoapputilites.extractor.BaseExtractor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class VimeoProvider extends BaseExtractor
{
    /**
     * Returns null when the JSON is invalid or lacks request.files. Otherwise the result is
     * returned even when it holds no sources.
     */
    private static ExtractionResult parseConfig(String jsonData)
    {
        try {
            JSONObject config = new JSONObject(jsonData);

            ExtractionResult data = new ExtractionResult();
            data.details = new VideoDetails();
            VideoDetails details = data.details;

            if (config.has("video")) {
                JSONObject video = config.getJSONObject("video");
                if (video.has("title")) {
                    details.title = TextUtil.unescape(video.getString("title"));
                }
                if (video.has("thumbs")) {
                    JSONObject thumbs = video.getJSONObject("thumbs");
                    // Sizes are tried in this fixed order and the first present wins, so "base" is
                    // preferred over the larger sizes.
                    for (String size : Arrays.asList("base", "640", "960", "1280")) {
                        if (thumbs.has(size)) {
                            details.thumbnail = thumbs.getString(size);
                            break;
                        }
                    }
                }
            }

            if (config.has("request")) {
                JSONObject request = config.getJSONObject("request");
                if (request.has("files")) {
                    JSONObject files = request.getJSONObject("files");
                    if (files.has("progressive")) {
                        JSONArray streams = files.getJSONArray("progressive");
                        for (int i = 0; i < streams.length(); i++) {
                            JSONObject stream = streams.getJSONObject(i);
                            // Streams missing url, width or height are skipped. A stream that has
                            // them but lacks "quality" throws JSONException, which aborts the
                            // whole parse and returns null.
                            if (stream != null && stream.has("url") && stream.has("width") && stream.has("height")) {
                                String url = stream.getString("url");
                                int width = stream.getInt("width");
                                int height = stream.getInt("height");
                                String quality = stream.getString("quality");
                                MediaSource source = new MediaSource(url, MediaSource.StreamType.MP4, width, height, height, quality);
                                data.addSource(source);
                            }
                        }
                        data.complete();
                    }
                    if (files.has("hls")) {
                        JSONObject hls = files.getJSONObject("hls");
                        if (hls.has("cdns")) {
                            JSONObject cdns = hls.getJSONObject("cdns");

                            // names() gives null for an empty object, hence the check. Every CDN's
                            // playlist is parsed and its sources added, so the same stream can
                            // appear once per CDN.
                            JSONArray keys = cdns.names();
                            if (keys != null && keys.length() > 0) {
                                for (int i = 0; i < keys.length(); i++) {
                                    JSONObject cdn = cdns.getJSONObject(keys.getString(i));
                                    if (cdn != null) {
                                        String hlsUrl = cdn.getString("url");
                                        if (hlsUrl != null) {
                                            // A URL carrying "?f=dash" loses that part before the
                                            // playlist is parsed.
                                            hlsUrl = hlsUrl.replace("?f=dash", "");
                                            data.addSources(PlaylistParser.parse(hlsUrl));
                                        }
                                    }
                                }
                            }
                        }
                    }

                    return data;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void configure() {
        name = "Vimeo";
        hostPatterns = Arrays.asList("^http(s)?://(www\\.)?vimeo\\.com");
        playerPatterns = Arrays.asList("^https?://player\\.vimeo\\.com/video/\\d+");
        configPatterns = Arrays.asList("^https?://player\\.vimeo\\.com/video/\\d+/config?");
    }

    @Override
    public ExtractionResult extract(String html, HttpResponse response)
    {
        // the player page embeds its config as a JSON object assigned to a variable
        Pattern patDetails = Pattern.compile("=\\s*(\\{\".*?\\};)",
                Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL | Pattern.UNICODE_CASE);
        // The lazy match with DOTALL ends at the first "};" after an opening {", and the captured
        // text includes that closing brace and semicolon. Without a match, null is returned.
        Matcher m = patDetails.matcher(html);
        if (!m.find()) {
            return null;
        }

        return parseConfig(m.group(1));
    }

    /**
     * A player url is fetched and read by extract. A config url's whole response body is parsed as
     * config JSON. Returns null on a network error or when no config is read.
     */
    @Override
    public VideoEntry extractVideo(String url)
    {
        // Only config URLs are fetched here; player and other URLs go through the base class
        // handling.
        if (!matches(configPatterns, url)) {
            return super.extractVideo(url);
        }

        HttpResponse request = new HttpResponse();
        request.userAgent = userAgent;

        String response = null;
        try {
            response = HttpClient.request(url, request);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A request exception is logged and leaves response null, so this returns null.
        if (response == null) {
            return null;
        }

        // The entry is built before parsing but is dropped when parseConfig returns null.
        VideoEntry details = new VideoEntry(ContentType.VIDEO);
        details.providerName = name;
        details.resolved = true;

        ExtractionResult extractorData = parseConfig(response);
        if (extractorData == null) {
            return null;
        }

        // One episode is keyed by the config URL and titled from the config. Its result is
        // attached and marked loaded, so no further fetch is needed for it.
        Episode stream = details.addEpisode(url, extractorData.details.title, extractorData.details.thumbnail);
        stream.result = extractorData;
        stream.loaded = true;

        return details;
    }

    @Override
    public EntryList getEntries(String html) {
        // The embed URL is required and a page without it gives null; the thumbnail and title may
        // be null.
        String embedUrl = findGroup(html, "<meta name=\"twitter:player\" content=\"(https?://player\\.vimeo\\.com/video/\\d+[^\"]*)\">");
        if (embedUrl == null) {
            return null;
        }

        String thumbUrl = findGroup(html, "<meta name=\"twitter:image\" content=\"([^\"]+)\">");
        String title = findGroup(html, "<meta name=\"twitter:title\" content=\"([^\"]+)\">");

        EntryList list = new EntryList();
        VideoEntry entry = new VideoEntry(ContentType.VIDEO);
        entry.providerName = name;
        entry.addEpisode(embedUrl, title, thumbUrl);
        list.add(entry);
        return list;
    }
}
