/*
 * Adds a MoPub banner to the inherited cast controller screen. inflateAdView places the ad layout
 * into adContainer, onResume looks up and loads the banner, and onDestroy releases it.
 */
package net.cyratro.android.recaster;

import com.mopub.mobileads.MoPubView;

import net.cyratro.android.videoapputilites.chromecast.CastControllerActivity;

/**
 * Recaster's chromecast video player.
 */
public class RecasterVideoCastControllerActivity extends CastControllerActivity {
	protected MoPubView adView;

	@Override
	protected void onResume() {
		super.onResume();

		// The lookup and load happen only while adView is null, so a banner that is found loads
		// once; if none is found, the lookup is retried on the next resume.
		if (adView == null) {
			adView = (MoPubView) findViewById(R.id.adView);

			if (adView != null) {
				adView.setAdUnitId(getString(R.string.mopub_castbanner_id));
				adView.loadAd();
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}

		super.onDestroy();
	}

	@Override
	protected final void inflateAdView() {
		getLayoutInflater().inflate(R.layout.view__cast_ad, adContainer);
	}
}
