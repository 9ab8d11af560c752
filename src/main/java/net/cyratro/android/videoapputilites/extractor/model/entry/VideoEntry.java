package net.cyratro.android.videoapputilites.extractor.model.entry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.cyratro.android.videoapputilites.extractor.model.Episode;
import net.cyratro.android.videoapputilites.extractor.model.Season;

/**
 * A video found on a page: a video, a playlist or a direct file, with its seasons once loaded.
 */
public class VideoEntry implements Serializable {
    /**
     * Where the entry's contents load from; its url also names the entry.
     */
    public static final class Link implements Serializable {
        public String url;
    }

    public ContentType contentType = ContentType.VIDEO;
    public String title;
    public String thumbnail;
    public String label;
    public String providerName;
    public String videoId;
    public String pageUrl;
    public boolean resolved = false;
    public boolean loaded = false;
    public List<Season> seasons;

    private final Link link = new Link();

    public VideoEntry() {
    }

    public VideoEntry(ContentType contentType) {
        this.contentType = contentType;
    }

    public Link getLink() {
        return link;
    }

    public String getUrl() {
        return link.url;
    }

    public void setUrl(String url) {
        link.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public void setInfo(String url, String title, String thumbnail) {
        setUrl(url);
        setTitle(title);
        setThumbnail(thumbnail);
    }

    /**
     * Adds an episode to the entry's one season, which makes the seasons loaded. The first
     * episode's url, title and thumbnail stand for the entry where it has none.
     */
    public Episode addEpisode(String url, String title, String thumbnail) {
        if (seasons == null) {
            Season season = new Season();
            season.loaded = true;
            season.episodes = new ArrayList<>();
            seasons = new ArrayList<>();
            seasons.add(season);
        }
        Episode episode = new Episode();
        episode.url = url;
        episode.title = title;
        episode.thumbnail = thumbnail;
        seasons.get(0).episodes.add(episode);
        loaded = true;
        if (getUrl() == null) {
            setUrl(url);
        }
        if (this.title == null) {
            this.title = title;
        }
        if (this.thumbnail == null) {
            this.thumbnail = thumbnail;
        }
        return episode;
    }

    public Episode newEpisode(String url, String html, String bodySelector) {
        return addEpisode(url, null, null);
    }
}
