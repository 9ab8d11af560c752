/*
 * Settings screen inflated from R.xml.application_preference that keeps the volume_target summary
 * in step with its stored value. onCreate sets the first volume summary and registers the activity
 * as a listener on the screen's SharedPreferences, after which onSharedPreferenceChanged rewrites
 * the summary on each volume_target change. The object from d_2.A() gets g() on pause and f() on
 * resume, and onResume also sets the caption entry's summary from it.
 */
package net.cyratro.android.videoapputilites.chromecast.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.google.android.libraries.cast.companionlibrary.cast.d_2;

import net.cyratro.android.videoapputilites.R;

public class CastPreferences extends PreferenceActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    private ListPreference mVolumePreference;
    private d_2 mCastManager;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.application_preference);

        // Registering here routes preference edits to onSharedPreferenceChanged, with the activity
        // itself as the listener.
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(this);

        mCastManager = d_2.A();

        // bind to volume changes
        mVolumePreference = (ListPreference) getPreferenceScreen()
                .findPreference("volume_target");
        // Falls back to R.string.prefs_volume_default when nothing is stored yet, so the summary
        // shows a value on first launch too.
        String currentVolumeValue = prefs.getString(
                "volume_target", getString(R.string.prefs_volume_default));
        String title = getResources().getString(
                R.string.prefs_volume_title_summary, currentVolumeValue);
        mVolumePreference.setSummary(title);


        // set the appropriate version
        EditTextPreference versionPreference = (EditTextPreference) findPreference("app_version");
        versionPreference.setTitle("Version 1");

    }

    @Override
    protected void onPause() {

        // Both lifecycle hooks skip the manager calls when d_2.A() returned null.
        if (null != mCastManager) {

            mCastManager.g();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {

        if (null != mCastManager) {

            mCastManager.f();
            // Caption state, or "not available" when the feature is disabled.
            int msg = mCastManager.c(d_2.FEATURE_CAPTIONS_PREFERENCE)
                    ? (mCastManager.z.b() ? R.string.ccl_on : R.string.ccl_off)
                    : R.string.ccl_info_na;
            getPreferenceScreen().findPreference("caption").setSummary(msg);
        }

        super.onResume();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {

        if ("volume_target".equals(key)) {

            // Defaults to an empty string, so a removed value formats into the summary as blank.
            String value = prefs.getString(key, "");
            String newTitle = getResources().getString(
                    R.string.prefs_volume_title_summary, value);
            mVolumePreference.setSummary(newTitle);
        }

    }

}
