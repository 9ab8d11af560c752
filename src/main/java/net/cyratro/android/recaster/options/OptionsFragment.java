/*
 * Settings screen built from the preferences XML that shows the current user agent and home page
 * as summaries and refreshes each summary as the user edits it. UserAgent maps the stored
 * lowercase strings to enum values and back, and Application reads the same keys.
 */
package net.cyratro.android.recaster.options;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import net.cyratro.android.recaster.R;
import net.cyratro.android.recaster.app.Application;

public final class OptionsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {
    private Application app;

    public enum UserAgent {
        IPAD("ipad"),
        IPHONE("iphone"),
        ANDROID("android"),
        DESKTOP("desktop"),
        CUSTOM("custom");

        private final String value;

        private UserAgent(String value) {
            this.value = value;
        }

        @Override
        public final String toString() {
            return value;
        }

        /**
         * Exact, case-sensitive match against each value's stored string; any other string gives
         * null.
         */
        public static UserAgent fromString(String uaString) {
            UserAgent agent = null;
            if (uaString.equals(IPAD.toString())) {
                agent = IPAD;
            } else if (uaString.equals(IPHONE.toString())) {
                agent = IPHONE;
            } else if (uaString.equals(ANDROID.toString())) {
                agent = ANDROID;
            } else if (uaString.equals(DESKTOP.toString())) {
                agent = DESKTOP;
            } else if (uaString.equals(CUSTOM.toString())) {
                agent = CUSTOM;
            }
            return agent;
        }
    }

    private void updateUserAgentSummary(Preference preference, UserAgent agent) {
        // Current selection
        int resourceId = R.string.user_agent_android;
        // ANDROID and CUSTOM share the Android label, and DESKTOP falls through to the default,
        // the desktop label.
        switch (agent) {
            case IPAD:
                resourceId = R.string.user_agent_ipad;
                break;
            case IPHONE:
                resourceId = R.string.user_agent_iphone;
                break;
            case ANDROID:
            case CUSTOM:
                resourceId = R.string.user_agent_android;
                break;
            default:
                resourceId = R.string.user_agent_desktop;
        }
        preference.setSummary(app.getResources().getString(resourceId));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences);

        // The hosting activity must be an OptionsActivity, or this cast throws.
        OptionsActivity activity = (OptionsActivity)getActivity();
        app = (Application)activity.getApplication();

        // Current selection
        Preference preference = findPreference("user_agent");
        preference.setOnPreferenceChangeListener(this);
        // The initial summaries come from the saved values through Application.
        updateUserAgentSummary(preference, app.getUserAgent());

        preference = findPreference("home_page");
        preference.setOnPreferenceChangeListener(this);
        EditTextPreference tpref = (EditTextPreference)preference;
        // Keeps the home page editor to one line and selects its whole text on focus, so typing
        // replaces the old URL.
        tpref.getEditText().setSingleLine();
        tpref.getEditText().setSelectAllOnFocus(true);
        preference.setSummary(app.getHomePage());
    }

    // OnPreferenceChangeListener implementation

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // This listener runs before the new value is saved, so summaries are built from newValue
        // rather than read back from Application.
        String key = preference.getKey();
        if (key.equals("user_agent")) {
            String uaString = (String)newValue;
            UserAgent agent = UserAgent.fromString(uaString);
            updateUserAgentSummary(preference, agent);
        } else if (key.equals("home_page")) {
            String url = (String)newValue;
            preference.setSummary(url);
        } else if (key.equals("home_page")) {
            String homepage = (String)newValue;
            preference.setSummary(homepage);
        }
        // Returning true lets every change be saved.
        return true;
    }
}
