/*
 * Callbacks a video extraction reports through: start, failure, or the extracted sources.
 */
package net.cyratro.android.videoapputilites.loader;

import net.cyratro.android.videoapputilites.extractor.model.media.ExtractionResult;

public interface VideoCallback {
    void onStart();
    void onError();
    void onLoaded(ExtractionResult capturedVideos);
}
