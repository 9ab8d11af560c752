/*
 * Declares the callbacks for a load of the seasons of one video entry.
 */
package net.cyratro.android.recaster.pageview;

import net.cyratro.android.videoapputilites.extractor.model.Season;

import java.util.List;

public interface BlockListCallback {
  void onStarted();
  void onLoaded(List<Season> items);
}
