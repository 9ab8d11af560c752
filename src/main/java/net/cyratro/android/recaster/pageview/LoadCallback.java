package net.cyratro.android.recaster.pageview;

import net.cyratro.android.videoapputilites.extractor.model.result.ExtractionResult;

public interface LoadCallback {
  void onCancelled();
  void onLoaded(ExtractionResult result);
}
