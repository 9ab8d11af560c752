package net.cyratro.android.videoapputilites.extractor;

import java.util.ArrayList;
import java.util.List;

import net.cyratro.android.videoapputilites.extractor.model.Episode;
import net.cyratro.android.videoapputilites.extractor.model.Season;
import net.cyratro.android.videoapputilites.extractor.model.entry.EntryList;
import net.cyratro.android.videoapputilites.extractor.model.entry.VideoEntry;
import net.cyratro.android.videoapputilites.extractor.model.media.ExtractionResult;
import net.cyratro.android.videoapputilites.seasonvar.SeasonvarProvider;
import net.cyratro.android.videoapputilites.util.http.HttpResponse;
import net.cyratro.android.videoapputilites.vimeo.VimeoProvider;
import net.cyratro.android.videoapputilites.vk.VkVideoExtractor;
import net.cyratro.android.videoapputilites.youtube.YouTubeVideoExtractor;

/**
 * The site extractors, and the work that goes through them: page entries, player urls, playlists
 * and the sources of an episode.
 */
public final class ExtractorRegistry {
    private static ExtractorRegistry instance = null;

    private final List<BaseExtractor> extractors = new ArrayList<>();

    private ExtractorRegistry() {
        extractors.add(new YouTubeVideoExtractor());
        extractors.add(new VkVideoExtractor());
        extractors.add(new VimeoProvider());
        extractors.add(new SeasonvarProvider());
    }

    public static synchronized ExtractorRegistry getInstance() {
        if (instance == null) {
            instance = new ExtractorRegistry();
        }
        return instance;
    }

    /**
     * The extractor that claims the url as a player or config url, or null.
     */
    public VideoExtractor findExtractor(String url) {
        for (BaseExtractor extractor : extractors) {
            if (BaseExtractor.matches(extractor.playerPatterns, url)
                    || BaseExtractor.matches(extractor.configPatterns, url)) {
                return extractor;
            }
        }
        return null;
    }

    /**
     * The entry of a url that an extractor claims, or null.
     */
    public VideoEntry loadVideoEntry(String url) {
        VideoExtractor extractor = findExtractor(url);
        return extractor != null ? extractor.extractVideo(url) : null;
    }

    /**
     * The entries that the extractors of the page's site read from it. pagesRaw is the page url,
     * a line break, then the page's HTML; entries without a title get the page title.
     */
    public EntryList loadEntryList(String pagesRaw, String pageTitle) {
        int lineEnd = pagesRaw.indexOf('\n');
        String pageUrl = lineEnd < 0 ? "" : pagesRaw.substring(0, lineEnd);
        String html = pagesRaw.substring(lineEnd + 1);

        EntryList list = new EntryList();
        for (BaseExtractor extractor : extractors) {
            if (!BaseExtractor.matches(extractor.hostPatterns, pageUrl)) {
                continue;
            }
            EntryList found = extractor.getEntries(html);
            if (found == null) {
                continue;
            }
            for (VideoEntry entry : found.entries) {
                if (entry == null) {
                    continue;
                }
                if (entry.title == null) {
                    entry.setTitle(pageTitle);
                }
                if (entry.pageUrl == null) {
                    entry.setPageUrl(pageUrl);
                }
                list.add(entry);
            }
            list.sources.addAll(found.sources);
        }
        return list;
    }

    /**
     * The sources of an episode: its page fetched and read by the extractor that claims it.
     */
    public ExtractionResult extractVideo(String query) {
        BaseExtractor extractor = (BaseExtractor) findExtractor(query);
        if (extractor == null) {
            return null;
        }
        HttpResponse response = new HttpResponse();
        String html = extractor.download(query, response);
        return html == null ? null : extractor.extract(html, response);
    }

    /**
     * The episodes of a playlist url, or null when no extractor reads it or it fails.
     */
    public List<Episode> loadEpisodes(String query) {
        BaseExtractor extractor = findPlaylistExtractor(query);
        return extractor != null ? extractor.getEpisodes(query) : null;
    }

    /**
     * The seasons of an entry's url: a playlist url gives one season that loadEpisodes fills,
     * any other url one season of one episode for extractVideo.
     */
    public List<Season> loadPlaylist(String query) {
        Season season = new Season();
        season.query = query;
        if (findPlaylistExtractor(query) == null) {
            Episode episode = new Episode();
            episode.url = query;
            season.episodes = new ArrayList<>();
            season.episodes.add(episode);
            season.loaded = true;
        }
        List<Season> seasons = new ArrayList<>();
        seasons.add(season);
        return seasons;
    }

    private BaseExtractor findPlaylistExtractor(String url) {
        for (BaseExtractor extractor : extractors) {
            if (BaseExtractor.matches(extractor.playlistPatterns, url)) {
                return extractor;
            }
        }
        return null;
    }
}
