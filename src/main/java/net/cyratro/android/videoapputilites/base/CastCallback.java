/*
 * Subclass of d whose b reacts only when the first int is 1. It then calls castManager.a with an
 * empty long array if the second int is 0, and always passes itself to castManager.b.
 */
package net.cyratro.android.videoapputilites.base;

import com.google.android.libraries.cast.companionlibrary.cast.a.d;
import com.google.android.libraries.cast.companionlibrary.cast.d_2;

/**
 * Custom callback for chromecast playback
 */
public final class CastCallback extends d {
  final UpdateApplication app;
  final d_2 castManager;

  public CastCallback(UpdateApplication app, d_2 castManager) {
    this.app = app;
    this.castManager = castManager;
  }

  @Override
  public final void b(int mediaStatus, int idleReason) {
    if (mediaStatus == 1) {
      if (idleReason == 0) {
        castManager.a(new long[0]);
      }
      castManager.b(this);
    }
  }


}
