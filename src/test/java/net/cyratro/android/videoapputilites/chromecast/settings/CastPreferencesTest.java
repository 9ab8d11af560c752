/*
 * Robolectric test that switches captions on in the cast manager stub, builds the CastPreferences
 * activity, and checks the summaries and version title its preferences show.
 */
package net.cyratro.android.videoapputilites.chromecast.settings;

import static org.junit.Assert.assertEquals;

import android.preference.ListPreference;

import com.google.android.libraries.cast.companionlibrary.cast.d_2;

import net.cyratro.android.recaster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CastPreferencesTest {
    /**
     * findPreference and ListPreference belong to the deprecated android.preference API.
     */
    @SuppressWarnings("deprecation")
    @Test
    public void volumeSummaryFollowsTheStoredValueAndCaptionsTheCastManager() {
        // A() is null before a(Context, String, Class) has run.
        d_2.A().z.a(true);
        CastPreferences activity = Robolectric.setupActivity(CastPreferences.class);
        ListPreference volume = (ListPreference) activity.findPreference("volume_target");
        // With no value stored, the summary shows 0.05.
        assertEquals(activity.getString(R.string.prefs_volume_title_summary, "0.05"), volume.getSummary());
        volume.setValue("0.2");
        assertEquals(activity.getString(R.string.prefs_volume_title_summary, "0.2"), volume.getSummary());

        assertEquals(activity.getString(R.string.ccl_on), activity.findPreference("caption").getSummary());
        assertEquals("Version 1", activity.findPreference("app_version").getTitle());
    }
}
