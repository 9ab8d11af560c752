/*
 * Declares the callbacks for a load of the episodes of one season.
 */
package net.cyratro.android.recaster.pageview;

import net.cyratro.android.videoapputilites.extractor.model.Episode;

import java.util.List;

public interface ListLoadCallback {
  void onStarted();
  void onLoaded(List<Episode> items);
}
