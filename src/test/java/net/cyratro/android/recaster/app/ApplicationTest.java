/*
 * Checks, straight after Robolectric starts the app, that Application publishes itself, that the
 * cast manager is set up, and that the user agent and home page fall back to the iPad agent and
 * the default home page string while no preference is stored.
 */
package net.cyratro.android.recaster.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import net.cyratro.android.recaster.R;
import net.cyratro.android.recaster.options.OptionsFragment;
import net.cyratro.android.videoapputilites.base.UpdateApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {
    @Test
    public void startPublishesInstanceSetsUpCastManagerAndReadsPreferences() {
        Application app = (Application) RuntimeEnvironment.getApplication();
        // Identity, not equality: getInstance must return the running object.
        assertSame(app, Application.getInstance());
        assertEquals(0.05, UpdateApplication.getCastManager().x, 0);
        assertEquals(OptionsFragment.UserAgent.IPAD, app.getUserAgent());
        assertEquals(app.getString(R.string.pref_default_home_page), app.getHomePage());
    }
}
