/*
 * Declares the callbacks for a load of the extraction result of one episode.
 */
package net.cyratro.android.recaster.pageview;

import net.cyratro.android.videoapputilites.extractor.model.media.ExtractionResult;

public interface LoadCallback {
  void onStarted();
  void onLoaded(ExtractionResult result);
}
