// Stand-in for Google Play services' WebImage: holds an image url, which may not be null or empty.
package com.google.android.gms.common.images;

import android.net.Uri;

public final class WebImage {

  private final Uri url;

  public WebImage(Uri url) {
    if (url == null || url.toString().isEmpty()) {
      throw new IllegalArgumentException("url cannot be null or empty");
    }
    this.url = url;
  }

  public Uri getUrl() {
    return url;
  }
}
