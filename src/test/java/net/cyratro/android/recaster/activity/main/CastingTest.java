/*
 * Checks casting from a found video and the Play services error dialogs. The first test serves a
 * page with one video element, walks its found-videos dialog down to the source, waits until the
 * cast manager taken from UpdateApplication holds media for that url, then builds the controller
 * activity from the recorded intent to check its title and ad unit. The second test forces each
 * handled failure status and compares the dialog message with the matching string. tearDown closes
 * the server and puts the status back to SUCCESS so later tests see working services.
 */
package net.cyratro.android.recaster.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.libraries.cast.companionlibrary.cast.d_2;
import com.mopub.mobileads.MoPubView;

import net.cyratro.android.recaster.R;
import net.cyratro.android.recaster.RecasterVideoCastControllerActivity;
import net.cyratro.android.recaster.c.HistoryDatabase;
import net.cyratro.android.videoapputilites.base.CastCallback;
import net.cyratro.android.videoapputilites.base.UpdateApplication;
import net.cyratro.android.videoapputilites.chromecast.CastUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CastingTest {
    private SiteServer site;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // A fresh database object per test keeps history from earlier tests out.
        ReflectionHelpers.setStaticField(HistoryDatabase.class, "instance", null);
        site = new SiteServer();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        site.close();
        GooglePlayServicesUtil.setStatusForTesting(ConnectionResult.SUCCESS);
    }

    @Test
    public void pickingAFoundSourceCastsItAndOpensTheControllerWithItsAd() throws Exception {
        site.page("http://page.test/", "<html><video src=\"http://media.test/a.mp4\"></video></html>");
        activity.openUrl("http://page.test/");
        PageEngine.load(activity.currentPage(), "http://page.test/");
        final d_2 castManager = UpdateApplication.getCastManager();
        // The first click picks the page's one entry; idling shows the sources dialog, whose
        // single source the second click picks.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        // The condition is polled rather than asserted at once; its null check covers the polls
        // before any media is set.
        PageEngine.idleUntil(() -> castManager.o() != null && "http://media.test/a.mp4".equals(castManager.o().getContentId()));

        MediaInfo media = castManager.o();
        // An mp4 url must give the video/mp4 content type and the buffered stream type, not live.
        assertEquals("video/mp4", media.getContentType());
        assertEquals(MediaInfo.STREAM_TYPE_BUFFERED, media.getStreamType());
        assertTrue(castManager.B().get(castManager.B().size() - 1) instanceof CastCallback);

        // Robolectric records but does not start the controller, so it is built from that intent
        // and its extras drive the title shown.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecasterVideoCastControllerActivity.class.getName(), started.getComponent().getClassName());
        RecasterVideoCastControllerActivity controller =
                Robolectric.buildActivity(RecasterVideoCastControllerActivity.class, started).setup().get();
        assertTrue(((TextView) controller.findViewById(R.id.cast_title)).getText().toString().contains("http://media.test/a.mp4"));
        MoPubView ad = (MoPubView) controller.findViewById(R.id.adView);
        // The controller's banner must use the unit id from the mopub_castbanner_id resource.
        assertEquals(controller.getString(R.string.mopub_castbanner_id), ad.getAdUnitId());
    }

    @Test
    public void playServicesDialogShowsForEachHandledStatus() {
        // statuses and texts are parallel arrays: status i must show text i, formatted with the
        // app name.
        int[] statuses = {ConnectionResult.SERVICE_MISSING, ConnectionResult.SERVICE_UPDATING,
                ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED, ConnectionResult.SERVICE_DISABLED,
                ConnectionResult.SERVICE_INVALID};
        int[] texts = {R.string.common_google_play_services_install_text, R.string.common_google_play_services_updating_text,
                R.string.common_google_play_services_update_text, R.string.common_google_play_services_enable_text,
                R.string.common_google_play_services_unsupported_text};
        // With no status forced the check passes, so no dialog comes from this call.
        assertTrue(CastUtils.checkPlayServices(activity));
        for (int i = 0; i < statuses.length; i++) {
            GooglePlayServicesUtil.setStatusForTesting(statuses[i]);
            // Each handled status makes the check fail and show an alert dialog, read back as the
            // latest one.
            assertEquals(false, CastUtils.checkPlayServices(activity));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(activity.getString(texts[i], activity.getString(R.string.app_name)),
                    shadowOf(dialog).getMessage().toString());
        }
    }
}
