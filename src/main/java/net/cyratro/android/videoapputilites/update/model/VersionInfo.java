package net.cyratro.android.videoapputilites.update.model;

import java.io.Serializable;

/** The latest version's details as published on the update server
 */
public class VersionInfo implements Serializable {
  public int versionCode;
  public String versionName;
  public String changes;
  public String downloadUrl;
  /* Message to show instead of the update check, with its dialog title and optional action */
  public String message;
  public String title;
  public String actionTitle;
  public String actionUrl;
  /* Whether the message dialog closes the app */
  public boolean coseApp;
}
