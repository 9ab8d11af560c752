/*
 * Checks that the options screen shows each preference's value as its summary, that a picked value
 * updates the summary, and that Application reads the stored values. A value is put into storage
 * before the activity starts, and the looper is idled before the fragment is looked up.
 */
package net.cyratro.android.recaster.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import net.cyratro.android.recaster.R;
import net.cyratro.android.recaster.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class OptionsActivityTest {
    @Test
    public void summariesFollowStoredAndChangedValuesWhichTheApplicationReads() {
        Application app = (Application) RuntimeEnvironment.getApplication();
        // Written before the activity starts, so the first summary has to come from storage rather
        // than from a change.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("user_agent", "iphone").commit();

        OptionsActivity activity = Robolectric.setupActivity(OptionsActivity.class);
        // Lets the pending fragment work run, so the preference fragment exists when it is looked
        // up.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager()
                .findFragmentById(android.R.id.content);

        ListPreference userAgent = (ListPreference) fragment.findPreference("user_agent");
        assertEquals(app.getString(R.string.user_agent_iphone), userAgent.getSummary());
        // As the preference does when a value is picked
        if (userAgent.getOnPreferenceChangeListener().onPreferenceChange(userAgent, "desktop")) {
            userAgent.setValue("desktop");
        }
        assertEquals(app.getString(R.string.user_agent_desktop), userAgent.getSummary());
        // Application reads the stored value, so the new choice is visible there at once.
        assertEquals(OptionsFragment.UserAgent.DESKTOP, app.getUserAgent());

        EditTextPreference homePage = (EditTextPreference) fragment.findPreference("home_page");
        assertEquals(app.getString(R.string.pref_default_home_page), homePage.getSummary());
        // The home page goes through the same listener-then-set steps as the user agent.
        if (homePage.getOnPreferenceChangeListener().onPreferenceChange(homePage, "http://home.test/")) {
            homePage.setText("http://home.test/");
        }
        assertEquals("http://home.test/", homePage.getSummary());
        assertEquals("http://home.test/", app.getHomePage());

        ((CheckBoxPreference) fragment.findPreference("auto_show_found_videos")).setChecked(false);
        assertFalse(app.isAutoShowFoundVideos());
    }
}
