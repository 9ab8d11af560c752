/*
 * Application subclass that configures casting before the base class starts and keeps a static
 * reference to itself. It also wraps reading and writing the app's stored settings, each with a
 * default used when the key is absent.
 */
package net.cyratro.android.recaster.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.multidex.MultiDex;

import com.google.android.libraries.cast.companionlibrary.notification.VideoCastNotificationService;

import net.cyratro.android.recaster.R;
import net.cyratro.android.recaster.RecasterVideoCastControllerActivity;
import net.cyratro.android.recaster.options.OptionsFragment;
import net.cyratro.android.videoapputilites.base.UpdateApplication;
import net.cyratro.android.videoapputilites.util.http.HttpClient;

public class Application extends UpdateApplication {
    /**
     * Set in onCreate, so getInstance returns null until the application has been created.
     */
    private static Application instance = null;

    public static Application getInstance() {
        return instance;
    }

    // Preferences

    @Override
    public final int getThemeResource() {
        // Looked up by name at run time; Resources.getIdentifier returns 0 if no such style
        // exists.
        return getResources().getIdentifier("ReCasterTheme", "style", getPackageName());
    }

    @Override
    public final String getAppName() {
        return getResources().getString(R.string.app_name);
    }

    public final OptionsFragment.UserAgent getUserAgent() {
        // Defaults to IPAD; a stored string that matches no enum value makes this return null.
        String uaString = preferences.getString("user_agent", OptionsFragment.UserAgent.IPAD.toString());
        return OptionsFragment.UserAgent.fromString(uaString);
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

    public final void setAutoShowFoundVideos(Boolean show) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("auto_show_found_videos", show);
        // apply makes the new value visible to later reads at once but writes it to disk
        // asynchronously.
        editor.apply();
    }

    public final String getHomePage() {
        return preferences.getString("home_page",
                                     getResources().getString(R.string.pref_default_home_page));
    }

    public final void setHomePage(String url) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("home_page", url);
        editor.apply();
    }

    public final String getCustomUserAgent() {
        return preferences.getString("custom_user_agent", HttpClient.defaultUserAgent);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must follow super.attachBaseContext, because MultiDex needs the attached base context to
        // load the secondary dex files.
        MultiDex.install(this);
    }

    // Application implementation

    @Override
    public void onCreate() {
        // Assigned before super.onCreate, so the values are already set when the base class
        // onCreate runs.
        castAppId = getString(R.string.cast_app_id);
        castActivityClass = RecasterVideoCastControllerActivity.class;
        VideoCastNotificationService.a();

        super.onCreate();

        if (castManager != null) {
            castManager.c(false);
        }

        instance = this;

        getString(R.string.admob_key);
    }
}
