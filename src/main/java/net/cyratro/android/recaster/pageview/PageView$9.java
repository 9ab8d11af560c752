package net.cyratro.android.recaster.pageview;

import net.cyratro.android.videoapputilites.extractor.model.Season;
import net.cyratro.android.videoapputilites.extractor.model.page.VideoEntry;
import net.cyratro.android.videoapputilites.loader.PlaylistListener;

import java.util.List;

// Callback for loading the seasons of a video entry
public final class PageView$9 implements PlaylistListener {
   final/* synthetic */ PageView pageView;
   final/* synthetic */ BlockListCallback callback;
   final/* synthetic */ VideoEntry entry;

    public PageView$9(PageView this$0, BlockListCallback callback, VideoEntry entry) {
      this.pageView = this$0;
      this.callback = callback;
      this.entry = entry;
    }

    @Override
    public final void onStart() {
      if (callback != null) {
        callback.onCancelled();
      }
    }

    @Override
    public final void onLoaded(List<Season> episodes) {
      pageView.loadTask = null;
      if (episodes != null) {
        entry.loaded = true;
        entry.seasons = episodes;
        pageView.videoPageInfo.addSeasons(episodes);
      }
      if (callback != null) {
        callback.onLoaded(episodes);
      }
    }

    @Override
    public final void onError() {
      pageView.loadTask = null;
      if (callback != null) {
        callback.onLoaded(null);
      }
    }
}
