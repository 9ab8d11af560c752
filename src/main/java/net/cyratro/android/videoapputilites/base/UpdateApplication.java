package net.cyratro.android.videoapputilites.base;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.gms.cast.k;
import com.google.android.libraries.cast.companionlibrary.cast.d.e;
import com.google.android.libraries.cast.companionlibrary.cast.d_2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.cyratro.android.videoapputilites.R;
import net.cyratro.android.videoapputilites.base.activity.MessageDialogActivity;
import net.cyratro.android.videoapputilites.base.activity.NewVersionActivity;
import net.cyratro.android.videoapputilites.base.activity.UpdateListener;
import net.cyratro.android.videoapputilites.update.model.VersionInfo;
import net.cyratro.android.videoapputilites.util.UrlUtils;

/** Base class for update process. It manages handling version info, such as showing update dialog or
 * message dialog, handling check update fail and download update process.
 */
public abstract class UpdateApplication extends Application implements UpdateListener {

  private static List<k> listeners = new ArrayList<k>();

  /** Theme resource for library activities, 0 to keep the default theme
   */
  public abstract int getThemeResource();

  /* Variable used to distinguish manual check request from default automatic check */
  public boolean manualCheckRequested = false;

  /** Shared preferences for save auto update if needed
   */
  protected SharedPreferences preferences;

  @Override
  public final void handleVersionInfo(VersionInfo versionInfo) {
    int versionCode = 0;
    Resources resources =  getResources();

    // First check message dialog and show if necessary
    if (!this.manualCheckRequested && versionInfo.message != null) {
      Intent intent = new Intent(this, MessageDialogActivity.class);

      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

      intent.putExtra("title", versionInfo.title);
      intent.putExtra("message", versionInfo.message);
      intent.putExtra("action_title", versionInfo.actionTitle);
      intent.putExtra("action_url", versionInfo.actionUrl);
      intent.putExtra("cose_app", versionInfo.coseApp);

      startActivity(intent);
      return;
    }

    // our app version is lower than version on the server
    // and we show it in the new version dialog
    try {
      versionCode = getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
    }
    
    if (versionInfo.versionCode > versionCode) {
      Intent intent = new Intent ();
      intent.setClass(this, NewVersionActivity.class);
      intent.putExtra("version_info", versionInfo);
      intent.putExtra("manual_checking", this.manualCheckRequested);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

      startActivity(intent);
    } else if (this.manualCheckRequested) {
      // Manual check request for actual version
      if (versionCode >= versionInfo.versionCode) {
        Toast.makeText(this, resources.getString(R.string.dialog_new_version_already_actual), Toast.LENGTH_LONG)
          .show();
      }
    } 
    this.manualCheckRequested = false;
  }

  public final void setAutoUpdate(Boolean value) {
    preferences.edit().putBoolean("auto_update", value).apply();
  }

  public final void downloadUpdate(final VersionInfo versionInfo) {
    if (ContextCompat.checkSelfPermission(getApplicationContext(),Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      // we don't have the permission to write on external storage
      // so the download url is opened in browser
      Uri uri = Uri.parse(versionInfo.downloadUrl);

      try {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, "text/html");
        startActivity(intent);
      } catch(Exception e) {
        e.printStackTrace();
        // if text/html fails, we try again with just the URL
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(uri);
        startActivity(intent);
      }
    } else {
      // we have permission
      // simple proceed download on external storage and run installer on successfull download
      String appName = getAppName();
      // proceed download using DownloadManager
      String title = appName + " v." + versionInfo.versionName;
      String description = getString(R.string.new_version_download_description, appName);
      String fileName = UrlUtils.getFileName(versionInfo.downloadUrl, true); 

      if (TextUtils.isEmpty(fileName)) {
        fileName = "update.apk";
      }

      String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+ "/" + fileName;

      final Uri filePathUri = Uri.parse("file://" + filePath);

      File apk = new File(filePath);

      if (apk.exists()) {
        apk.delete();
      }

      DownloadManager.Request request = new DownloadManager.Request(Uri.parse(versionInfo.downloadUrl));

      request.setDescription(description);	
      request.setTitle(title);
      request.setDestinationUri(filePathUri);

      // get download service and enqueue file
      DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
      manager.enqueue(request);

      BroadcastReceiver onComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {
          Intent install;

          install = new Intent(Intent.ACTION_VIEW);
          // Set flag to start new activity
          install.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |  Intent.FLAG_ACTIVITY_NEW_TASK);

          install.setDataAndType(filePathUri, "application/vnd.android.package-archive");
          startActivity(install);	

          unregisterReceiver(this);
        }
      };

      registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }
  }


  public abstract String getAppName();

  public final Boolean isAutoUpdateEnabled() {
    return preferences.getBoolean("auto_update", false);
  }

  public final String getVersionName() {
    String versionName = "";

    try {
      versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
    }

    return versionName;
  }

  @Override
  public final void onUpdateCheckFailed() {
    Resources resources =  getResources();

    // Show error message on check version failed
    if (this.manualCheckRequested) {
      Toast.makeText(this, resources.getString(R.string.common_request_error), Toast.LENGTH_LONG)
        .show();
    }
    this.manualCheckRequested = false;
  }

  /* Chromecast support variables */
  protected static d_2 castManager = null;
  protected static Class<?> castActivityClass = e.class;
  public static String castAppId; // Cast app id

  @Override
  public void onCreate() {
    super.onCreate();

    preferences = PreferenceManager.getDefaultSharedPreferences(this);

    /* Chromecast support */
    Context context = getApplicationContext();

    // Creating the d_2 instance.
    if (castManager == null) { // To avoid recreate d_2 instance for new activity
      castManager = d_2.a(
          context,
          castAppId,
          castActivityClass
          );
      castManager.x = 0.05;
      castManager.n();
      castManager.j = false;
      castManager.S();
      castManager.a(Locale.getDefault());
      castManager.c(true);
    }
  }

  /**
   * Returns the {@link d_2} instance for castManager operation
   */
  public static d_2 getCastManager() {
    return castManager;
  }
}
