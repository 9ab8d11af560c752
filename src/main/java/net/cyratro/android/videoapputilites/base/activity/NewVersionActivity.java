/*
 * Shows a newer VersionInfo, passed in extras by UpdateApplication.handleVersionInfo, with buttons
 * to download it or close the screen. A checkbox stores the user's auto-update choice in the
 * application's preferences. After an automatic check with auto-update on, the download starts
 * from onCreate without a click. Each download path goes through downloadIfPermitted, which may
 * defer to onRequestPermissionsResult, and then to UpdateApplication.downloadUpdate.
 */
package net.cyratro.android.videoapputilites.base.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import net.cyratro.android.videoapputilites.R;
import net.cyratro.android.videoapputilites.base.UpdateApplication;
import net.cyratro.android.videoapputilites.update.model.VersionInfo;

/** Activity to manage new version dialog view 
 */
public class NewVersionActivity extends AppCompatActivity implements View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {
  private ActionBar actionBar;
  private VersionInfo versionInfo;
  private UpdateApplication app;
  private CheckBox autoUpdateCheckBox;
  
  /**
   * On API 23 and above without storage write permission, this only requests it, with request code
   * 0. The download then continues in onRequestPermissionsResult. Otherwise it downloads at once
   * and finishes.
   */
  private void downloadIfPermitted() {
    Boolean permitted = true;

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(getApplicationContext(),Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      // we need permission on API later 22
      // if it is declared as dangerous (supported from API 23)
      ActivityCompat.requestPermissions(this,new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
      // Nothing downloads here, and the screen stays open until the permission result arrives.
      permitted = false;
    }

    if (permitted) {
      app.downloadUpdate(this.versionInfo);
      finish();
    }
  }

  @Override
  public void onClick(View view) {
    int id = view.getId();

    if (id == R.id.new_version_download) {
      // The checkbox state is saved before downloading. With the box checked, the next automatic
      // check that finds a newer version starts the download without waiting for a click.
      app.setAutoUpdate(this.autoUpdateCheckBox.isChecked());
      downloadIfPermitted();
    } else if (id == R.id.new_version_remind_later) {
      finish();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    app = (UpdateApplication)getApplication();
    int theme = app.getThemeResource();
    if (theme != 0) {
      this.setTheme(theme);
    }
    super.onCreate(savedInstanceState);
    Boolean manualChecking = null;

    // fetch version from extras
    Intent intent = getIntent();
    Bundle extras = intent.getExtras();
    // getExtras must be non-null, since handleVersionInfo always sets both extras. A missing
    // manual_checking reads as false.
    manualChecking = extras.getBoolean("manual_checking");
    this.versionInfo = (VersionInfo) extras.getSerializable("version_info");

    // Fill views
    setContentView(R.layout.dialog_new_version);

    this.actionBar = this.getSupportActionBar();
    this.actionBar.setDisplayHomeAsUpEnabled(true);
    this.actionBar.setDisplayShowTitleEnabled(true);
    this.actionBar.setTitle(R.string.dialog_new_version_title);

    // Fill views and setting up listeners
    TextView versionNameView = (TextView)this.findViewById(R.id.new_version_name);
    versionNameView.setText(versionInfo.versionName);

    TextView changesView = (TextView)this.findViewById(R.id.new_version_changes);
    // The change notes are followed by a blank line and then the download address.
    changesView.setText(versionInfo.changes + "\n\n" + versionInfo.downloadUrl);

    Button downloadButton = (Button)this.findViewById(R.id.new_version_download);
    downloadButton.setOnClickListener(this);

    Button laterButton = (Button)this.findViewById(R.id.new_version_remind_later);
    laterButton.setOnClickListener(this);

    // button to handle auto update
    autoUpdateCheckBox = (CheckBox)this.findViewById(R.id.new_version_auto_update);
    // Reflects the stored preference, which is false until the user has saved a choice.
    autoUpdateCheckBox.setChecked(app.isAutoUpdateEnabled());

    // A manual check always waits for the user. An automatic one with auto-update on shows a toast
    // and downloads straight away, possibly finishing in onCreate.
    if (!manualChecking && this.app.isAutoUpdateEnabled()) {
      // when auto update enabled, just proceed update 
      Resources resources =  getResources();
      Toast.makeText(this, resources.getString(R.string.start_auto_update), Toast.LENGTH_LONG).show();
      downloadIfPermitted();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        // This is called when the Home (Up) button is pressed
        // in the Action Bar.
        finish();
        return true;
    }
    return true;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // An empty result array, or anything but one granted entry, counts as denied. Only a toast is
    // shown, and the request code is not checked.
    if ((grantResults.length != 1) || (grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
      Resources resources =  getResources();
      Toast.makeText(this, resources.getString(R.string.start_simple_update_download), Toast.LENGTH_LONG).show();
    }
    // Runs whether or not permission was granted. Without it, downloadUpdate opens the address in
    // a browser instead of using DownloadManager.
    this.app.downloadUpdate(this.versionInfo);
    finish();
  }
   
}
