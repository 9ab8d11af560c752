// Stand-in for the Cast Companion Library's VideoCastNotificationService: records that
// notifications were set up; shows none.
package com.google.android.libraries.cast.companionlibrary.notification;

public final class VideoCastNotificationService {

  /** True once a() has been called. */
  public static boolean setUp;

  private VideoCastNotificationService() {
  }

  public static void a() {
    setUp = true;
  }
}
