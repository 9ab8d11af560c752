/*
 * Collects the video entries found on a page and a flat list of the media sources loaded for them.
 * addSeasons walks seasons to episodes to each loaded result and appends its sources, so
 * containsUrl can check a url against both entry urls and those sources.
 */
package net.cyratro.android.videoapputilites.extractor.model.entry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.cyratro.android.videoapputilites.extractor.model.Episode;
import net.cyratro.android.videoapputilites.extractor.model.Season;
import net.cyratro.android.videoapputilites.extractor.model.media.ExtractionResult;
import net.cyratro.android.videoapputilites.extractor.model.media.MediaSource;

/**
 * The video entries found on a page, and every source loaded for them so far.
 */
public class EntryList implements Serializable {
    public List<VideoEntry> entries = new ArrayList<>();
    public List<MediaSource> sources = new ArrayList<>();

    public void add(VideoEntry entry) {
        entries.add(entry);
    }

    /**
     * True when an entry or a loaded source already has this url.
     */
    public boolean containsUrl(String url) {
        for (VideoEntry entry : entries) {
            // The url argument must not be null; an entry whose url is still unset simply never
            // matches.
            if (url.equals(entry.getUrl())) {
                return true;
            }
        }
        for (MediaSource source : sources) {
            if (url.equals(source.url)) {
                return true;
            }
        }
        return false;
    }

    public void addResult(ExtractionResult result) {
        // Nothing is deduplicated, so adding the same result twice lists its sources twice.
        sources.addAll(result.sources);
    }

    public void addEpisodes(List<Episode> episodes) {
        for (Episode episode : episodes) {
            // An episode not yet loaded has no result and adds nothing.
            if (episode.result != null) {
                addResult(episode.result);
            }
        }
    }

    public void addSeasons(List<Season> seasons) {
        for (Season season : seasons) {
            if (season.episodes != null) {
                addEpisodes(season.episodes);
            }
        }
    }
}
