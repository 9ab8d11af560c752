/*
 * Sets up the application on create and serves as the app-wide singleton plus a reader and writer
 * of user settings. onCreate fills in the cast fields before the base class's onCreate, then
 * registers Apptentive. It then builds a c_2 from a c_2.a_2 builder by hand and keeps it in
 * fabric. The remaining getters and setters work on the inherited preferences, supplying a default
 * whenever a key is absent.
 */
package net.cyratro.android.recaster;

import a.a.a.a.a.b.o;
import a.a.a.a.a.c.k;
import a.a.a.a.b_2;
import a.a.a.a.c_2;
import a.a.a.a.f;
import a.a.a.a.i;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.apptentive.android.sdk.Apptentive;
import com.google.android.libraries.cast.companionlibrary.notification.VideoCastNotificationService;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.cyratro.android.videoapputilites.base.BaseApplication;

/**
 * The main Application class
 */
public class Application extends BaseApplication {
	private static Application instance;
	private c_2 fabric;

	public static Application getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		// Assigned before super.onCreate(), so they are already in place when the inherited
		// onCreate runs.
		castAppId = getString(R.string.cast_app_id);
		castActivityClass = RecasterVideoCastControllerActivity.class;

		VideoCastNotificationService.a();
		super.onCreate();

		Apptentive.register(this, getResources().getString(R.string.apptentive_api_key));

		// castManager is inherited and can be null here; the guard keeps the call from throwing.
		if (castManager != null) {
			castManager.c(false);
		}

		// Set only after super.onCreate(), so getInstance() returns null until this point has been
		// reached.
		instance = this;

		// Configure the builder with its single kit and the remaining defaults, then register the result
		c_2.a_2 builder = new c_2.a_2(this);

		i[] kits = new i[1];
		kits[0] = new com.b.a.a_2();

		// Throws if b already holds an array, so the configuration below runs only once per
		// builder.
		if (builder.b != null) {
			throw new IllegalStateException("Kits already set.");
		} else {
			builder.b = kits;
			// Because f is set to true here, the check on f below always takes the no-argument b_2
			// branch.
			builder.f = true;

			// Each field still null on the builder gets a default: c from k.a(), d a Handler on
			// the main looper, e a b_2, h the package name and i the value f.d.
			if (builder.c == null) {
				builder.c = k.a();
			}

			if (builder.d == null) {
				builder.d = new Handler(Looper.getMainLooper());
			}

			if (builder.e == null) {
				if (builder.f) {
					builder.e = new b_2();
				} else {
					builder.e = new b_2((byte) (0));
				}
			}

			if (builder.h == null) {
				builder.h = builder.a.getPackageName();
			}

			if (builder.i == null) {
				builder.i = f.d;
			}

			Map kitMap;
			// b was just set to the one-element array, so the else branch is the one taken and
			// kitMap is built from that single kit.
			if (builder.b == null) {
				kitMap = new HashMap<>();
			} else {
				kitMap = c_2.a(Arrays.asList(builder.b));
			}

			o idManager = new o(builder.a, builder.h, builder.g, kitMap.values());

			fabric = new c_2(builder.a, kitMap, builder.c, builder.d, builder.e, builder.f, builder.i, idManager);
			// The built instance is both kept in fabric and passed to the static c_2.a.
			c_2.a(fabric);
		}
	}

	@Override
	public final int getThemeResId() {
		// getIdentifier returns 0 when no style named ReCasterTheme exists in this package.
		return getResources().getIdentifier("ReCasterTheme", "style", getPackageName());
	}

	@Override
	public final String getAppName() {
		return getResources().getString(R.string.app_name);
	}

	@Override
	public final void onAppInitialized() {}

	public final net.cyratro.android.recaster.options.UserAgentOptions.UserAgent getUserAgent() {
		// Falls back to the name of IPAD when no choice is stored, and fromString turns the stored
		// name back into the enum.
		String id = preferences.getString("user_agent",
				net.cyratro.android.recaster.options.UserAgentOptions.UserAgent.IPAD.toString());
		return net.cyratro.android.recaster.options.UserAgentOptions.UserAgent.fromString(id);
	}

	public final Boolean isYoutubeOpenFullScreen() {
		return preferences.getBoolean("youtube_open_full_screen", true);
	}

	public final Boolean isRestorePagesOnStart() {
		return preferences.getBoolean("restore_pages_on_start", true);
	}

	public final Boolean isAutoShowFoundVideos() {
		return preferences.getBoolean("auto_show_found_videos", true);
	}

	public final void setAutoShowFoundVideos(Boolean autoShow) {
		// apply() writes the change in the background without waiting for it to reach disk.
		preferences.edit().putBoolean("auto_show_found_videos", autoShow).apply();
	}

	public final String getHomePage() {
		// The default comes from a string resource, so it can differ by locale.
		return preferences.getString("home_page", getResources().getString(R.string.pref_default_home_page));
	}

	public final void setHomePage(String homePage) {
		SharedPreferences.Editor prefsEditor = preferences.edit();
		prefsEditor.putString("home_page", homePage);
		prefsEditor.apply();
	}

	public final String getCustomUserAgent() {
		return preferences.getString("custom_user_agent",
				net.cyratro.android.videoapputilites.web.browser.UserAgents.DEFAULT_USER_AGENT);
	}
}
