/*
 * Callback interface for loading seasons, reporting the start, a failure, or the loaded seasons.
 */
package net.cyratro.android.videoapputilites.loader;

import java.util.List;

import net.cyratro.android.videoapputilites.extractor.model.Season;

public interface PlaylistListener {
    void onStart();

    void onError();

    void onLoaded(List<Season> items);
}
