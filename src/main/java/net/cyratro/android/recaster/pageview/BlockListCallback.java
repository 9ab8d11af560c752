package net.cyratro.android.recaster.pageview;

import net.cyratro.android.videoapputilites.extractor.model.Season;

import java.util.List;

public interface BlockListCallback {
  void onCancelled();
  void onLoaded(List<Season> items);
}
