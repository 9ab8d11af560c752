package net.cyratro.android.videoapputilites.base.activity;

import net.cyratro.android.videoapputilites.update.model.VersionInfo;

/** Receives the result of an update check
 */
public interface UpdateListener {
  /** Called with the fetched version info */
  void handleVersionInfo(VersionInfo versionInfo);

  /** Called when the version info couldn't be fetched */
  void onUpdateCheckFailed();
}
