// Stand-in for Google Play services' GooglePlayServicesUtil: answers SUCCESS unless a test set
// another status; the error intent opens the Play Store page of Play services.
package com.google.android.gms.common;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class GooglePlayServicesUtil {

  private static int status = ConnectionResult.SUCCESS;

  private GooglePlayServicesUtil() {
  }

  /** Sets the status isGooglePlayServicesAvailable answers (for tests). */
  public static void setStatusForTesting(int newStatus) {
    status = newStatus;
  }

  public static int isGooglePlayServicesAvailable(Context context) {
    return status;
  }

  /** Null for SUCCESS, otherwise an intent that opens Play services in the market. */
  public static PendingIntent getErrorPendingIntent(int errorCode, Context context, int requestCode) {
    if (errorCode == ConnectionResult.SUCCESS) {
      return null;
    }
    Intent intent = new Intent(Intent.ACTION_VIEW,
        Uri.parse("market://details?id=com.google.android.gms"));
    return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE);
  }
}
