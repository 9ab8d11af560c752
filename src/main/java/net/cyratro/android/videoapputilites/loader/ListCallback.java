/*
 * Callbacks a list load reports through: start, failure, or the loaded episodes.
 */
package net.cyratro.android.videoapputilites.loader;

import java.util.List;

import net.cyratro.android.videoapputilites.extractor.model.Episode;

public interface ListCallback {
    void onStart();

    void onError();

    void onLoaded(List<Episode> items);
}
