/*
 * Holds one video's sources twice, in the order they were added and in one list per stream type.
 * addSource keeps both in step, and complete re-sorts both by descending quality once every source
 * is in.
 */
package net.cyratro.android.videoapputilites.extractor.model.media;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The sources extracted for one video, in order and grouped by stream type, with its details.
 */
public class ExtractionResult implements Serializable {
    public VideoDetails details = new VideoDetails();
    public List<MediaSource> sources = new ArrayList<>();
    public Map<MediaSource.StreamType, List<MediaSource>> sourcesByType =
            new EnumMap<>(MediaSource.StreamType.class);

    /**
     * An empty list for every StreamType lets addSource append without a null check; a source
     * whose type is null still fails there.
     */
    public ExtractionResult() {
        for (MediaSource.StreamType type : MediaSource.StreamType.values()) {
            sourcesByType.put(type, new ArrayList<MediaSource>());
        }
    }

    public void addSource(MediaSource source) {
        sources.add(source);
        sourcesByType.get(source.type).add(source);
    }

    public void addSource(String url, MediaSource.StreamType type, int height, int quality) {
        addSource(new MediaSource(url, type, null, height, quality, null));
    }

    public void addSources(List<MediaSource> list) {
        if (list != null) {
            for (MediaSource source : list) {
                addSource(source);
            }
        }
    }

    /**
     * Orders the sources best quality first.
     */
    public void complete() {
        Comparator<MediaSource> byQuality = new Comparator<MediaSource>() {
            @Override
            public int compare(MediaSource a, MediaSource b) {
                // Descending order: for qualities 1080 and 720, compare(720, 1080) gives 360, so
                // 1080 comes first; the sort is stable, so equal qualities keep insertion order.
                return b.quality - a.quality;
            }
        };
        Collections.sort(sources, byQuality);
        for (List<MediaSource> list : sourcesByType.values()) {
            Collections.sort(list, byQuality);
        }
    }
}
