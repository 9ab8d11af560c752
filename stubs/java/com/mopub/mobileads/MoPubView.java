// Stand-in for MoPub's MoPubView: a plain view that shows it is an ad placeholder; loads no ads.
package com.mopub.mobileads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MoPubView extends FrameLayout {

  private final TextView label;
  private String adUnitId;
  private boolean destroyed;

  public MoPubView(Context context) {
    this(context, null);
  }

  public MoPubView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setBackgroundColor(Color.LTGRAY);
    label = new TextView(context);
    label.setGravity(Gravity.CENTER);
    label.setText("Ad placeholder");
    addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
  }

  public void setAdUnitId(String adUnitId) {
    this.adUnitId = adUnitId;
  }

  public String getAdUnitId() {
    return adUnitId;
  }

  /** Shows the ad unit id in the placeholder; nothing once destroyed. */
  public void loadAd() {
    if (!destroyed) {
      label.setText("Ad placeholder: " + adUnitId);
    }
  }

  public void destroy() {
    removeAllViews();
    destroyed = true;
  }
}
