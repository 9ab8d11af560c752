// Stand-in for the Cast Companion Library's VideoCastManager (shrunk name d_2): keeps what it is
// given and what is loaded; casts nothing (no network, no device).
package com.google.android.libraries.cast.companionlibrary.cast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.libraries.cast.companionlibrary.cast.a.d;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class d_2 {

  /** Feature bit set by n(): reconnection. */
  public static final int FEATURE_WIFI_RECONNECT = 2;
  /** Feature bit set by S(): captions preference. */
  public static final int FEATURE_CAPTIONS_PREFERENCE = 16;

  private static d_2 instance;

  /** Volume step. */
  public double x;
  public boolean j;
  /** Tracks manager: captions on/off. */
  public final e_2 z = new e_2();

  private final Class<?> targetActivity;
  private final String appId;
  private final List<d> consumers = new ArrayList<d>();
  private int features;
  private Locale locale;
  private boolean stopOnDisconnect;
  private int visibleUiCount;
  private long[] activeTrackIds = new long[0];
  private MediaInfo media;
  private int position;
  private boolean autoPlay;

  private d_2(String appId, Class<?> targetActivity) {
    this.appId = appId;
    this.targetActivity = targetActivity;
  }

  /** Creates the single instance on the first call and returns it. */
  public static synchronized d_2 a(Context context, String appId, Class<?> targetActivity) {
    if (instance == null) {
      instance = new d_2(appId, targetActivity);
    }
    return instance;
  }

  /** The single instance, or null before a(Context, String, Class). */
  public static d_2 A() {
    return instance;
  }

  /** Enables reconnection. */
  public void n() {
    features |= FEATURE_WIFI_RECONNECT;
  }

  /** Enables the captions preference. */
  public void S() {
    features |= FEATURE_CAPTIONS_PREFERENCE;
  }

  /** True when the given feature bit has been enabled. */
  public boolean c(int feature) {
    return (features & feature) == feature;
  }

  public void a(Locale locale) {
    this.locale = locale;
  }

  /** Keeps the "stop on disconnect" flag. */
  public void c(boolean stopOnDisconnect) {
    this.stopOnDisconnect = stopOnDisconnect;
  }

  /** A UI became visible. */
  public void f() {
    visibleUiCount++;
  }

  /** A UI went away. */
  public void g() {
    if (visibleUiCount > 0) {
      visibleUiCount--;
    }
  }

  /** Keeps the active track ids. */
  public void a(long[] trackIds) {
    activeTrackIds = trackIds;
  }

  public void a(d consumer) {
    if (consumer != null && !consumers.contains(consumer)) {
      consumers.add(consumer);
    }
  }

  public void b(d consumer) {
    consumers.remove(consumer);
  }

  /** The registered consumers. */
  public List<d> B() {
    return consumers;
  }

  /** Keeps the media as loaded and opens the controller activity for it. */
  public void a(Context context, MediaInfo media, int position, boolean autoPlay) {
    this.media = media;
    this.position = position;
    this.autoPlay = autoPlay;

    Intent intent = new Intent(context, targetActivity);
    if (media != null && media.getMetadata() != null) {
      intent.putExtra("media", media.getMetadata().getString(MediaMetadata.KEY_TITLE));
    }
    if (!(context instanceof Activity)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    context.startActivity(intent);
  }

  /** The loaded media, or null. */
  public MediaInfo o() {
    return media;
  }
}
