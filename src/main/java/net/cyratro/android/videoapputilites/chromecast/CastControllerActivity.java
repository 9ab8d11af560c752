package net.cyratro.android.videoapputilites.chromecast;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.libraries.cast.companionlibrary.cast.d_2;

import net.cyratro.android.videoapputilites.R;
import net.cyratro.android.videoapputilites.base.UpdateApplication;

/**
 * Cast controller screen: shows the title and address of the media loaded by the cast manager
 * and gives subclasses a container for an ad view.
 */
public abstract class CastControllerActivity extends AppCompatActivity {
  /** Container the subclass inflates its ad view into (see {@link #inflateAdView()}) */
  protected FrameLayout adContainer;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    int theme = ((UpdateApplication) getApplication()).getThemeResource();
    if (theme != 0) {
      this.setTheme(theme);
    }

    super.onCreate(savedInstanceState);

    setContentView(R.layout.cast_controller);

    // Media being cast: nothing is shown when no manager exists or nothing is loaded
    d_2 castManager = UpdateApplication.getCastManager();
    MediaInfo media = (castManager != null) ? castManager.o() : null;
    if (media != null) {
      String title = null;
      MediaMetadata metadata = media.getMetadata();
      if (metadata != null) {
        title = metadata.getString(MediaMetadata.KEY_TITLE);
      }

      String url = media.getContentId();
      StringBuilder text = new StringBuilder();
      if (!TextUtils.isEmpty(title)) {
        text.append(title);
      }
      if (!TextUtils.isEmpty(url)) {
        if (text.length() > 0) {
          text.append('\n');
        }
        text.append(url);
      }

      TextView titleView = (TextView) findViewById(R.id.cast_title);
      titleView.setText(text);
    }

    adContainer = (FrameLayout) findViewById(R.id.cast_ad_container);
    inflateAdView();
  }

  /** Inflates the ad view into {@link #adContainer} */
  protected abstract void inflateAdView();
}
