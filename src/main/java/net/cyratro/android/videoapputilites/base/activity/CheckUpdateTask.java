package net.cyratro.android.videoapputilites.base.activity;

import android.content.Context;
import android.os.AsyncTask;

import net.cyratro.android.videoapputilites.R;
import net.cyratro.android.videoapputilites.update.UpdateCheckException;
import net.cyratro.android.videoapputilites.update.UpdateChecker;
import net.cyratro.android.videoapputilites.update.model.VersionInfo;

/** Retrieve version info and call listener to handle
 */
public final class CheckUpdateTask extends AsyncTask<Object, Object, VersionInfo> {
  /* Error message if something wrong on check and null otherwise */
  private String error = null;
  private UpdateListener listener = null;
  private UpdateChecker checker = null;

  /**
   * Create check version task with listener for handling version info or error
   * @param listener Listener to handle result
   */
  public CheckUpdateTask(UpdateListener listener) {
    this.listener = listener;
    // The listener is the application, whose update address setting the checker reads
    this.checker = new UpdateChecker(((Context) listener).getString(R.string.update_url));
  }

  /* 
   * Retrieve version info using the checker
   *
   * @return Version info or null on error
   */
  private VersionInfo fetchVersionInfo() {
    try {
      // Call checker and return version info for handling in UI thread
      return this.checker.check();
    } catch (UpdateCheckException exc) {
      this.error = String.valueOf(exc.getMessage());
    } catch (Exception exc) {
      this.error = String.valueOf(exc.getMessage());
    }

    return null;
  }

  /* (non-Javadoc)
   * @see android.os.AsyncTask#doInBackground(Params[])
   */
  @Override
  protected final VersionInfo doInBackground(Object... arg0) {
    return this.fetchVersionInfo();
  }

  /* (non-Javadoc)
   * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
   */
  @Override
  protected final void onPostExecute(VersionInfo versionInfo) {
    super.onPostExecute(versionInfo);
    if (this.error != null) {
      listener.onUpdateCheckFailed();
    } else {
      listener.handleVersionInfo(versionInfo);
    }
  }

  /* (non-Javadoc)
   * @see android.os.AsyncTask#onPreExecute()
   */
  @Override
  protected final void onPreExecute() {
    super.onPreExecute();
  }
}
