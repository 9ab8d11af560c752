/*
 * Runs the app's update check against a local HTTP server that serves versionFile, on the fixed
 * port the update address points at. Tests cover the About screen, manual checks from it, the
 * automatic check when MainActivity starts, the new-version screen's download paths, and the
 * checker's JSON parsing. Each check reads versionFile afresh, so a test can change it between
 * checks.
 */
package net.cyratro.android.videoapputilites.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import net.cyratro.android.recaster.R;
import net.cyratro.android.recaster.activity.main.MainActivity;
import net.cyratro.android.recaster.activity.main.PageEngine;
import net.cyratro.android.recaster.c.HistoryDatabase;
import net.cyratro.android.videoapputilites.base.activity.AboutActivity;
import net.cyratro.android.videoapputilites.base.activity.MessageDialogActivity;
import net.cyratro.android.videoapputilites.base.activity.NewVersionActivity;
import net.cyratro.android.videoapputilites.update.UpdateCheckException;
import net.cyratro.android.videoapputilites.update.UpdateChecker;
import net.cyratro.android.videoapputilites.update.model.VersionInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The update check against a version file served at the update address (update_url, this machine).
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * The port is fixed rather than free, because the update address comes from the update_url
     * resource.
     */
    private HttpServer server;
    /**
     * Read on every request, so changing it changes the next check's answer without restarting the
     * server.
     */
    private String versionFile;
    private UpdateApplication app;

    @Before
    public void setUp() throws Exception {
        // Clears the history database's cached instance, so any getInstance call during this test
        // builds a new one.
        ReflectionHelpers.setStaticField(HistoryDatabase.class, "instance", null);
        app = (UpdateApplication) RuntimeEnvironment.getApplication();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
        // Only this path is served, with status 200; other paths get the server's default 404.
        server.createContext("/version.json", exchange -> {
            byte[] body = versionFile.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * The version name is derived from the code: version(2, "") gives versionCode 2 and
     * versionName "2.0". The extra is placed just before the closing brace, so it must begin with
     * a comma.
     */
    private static String version(int code, String extra) {
        return "{\"versionCode\": " + code + ", \"versionName\": \"" + code + ".0\", \"changes\": \"Fixes\","
                + " \"downloadUrl\": \"http://localhost:8765/recaster.apk\"" + extra + "}";
    }

    /**
     * The extras set the title, the description and whether the check button is shown.
     */
    private AboutActivity about(boolean showCheck) {
        Intent intent = new Intent(app, AboutActivity.class).putExtra("about_title", "ReCaster")
                .putExtra("about_description", "Casts videos").putExtra("about_show_check_version", showCheck);
        return Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
    }

    /**
     * Returns the activity the check started, or null if it started none; getNextStartedActivity
     * removes what it returns, so each call sees only its own result.
     */
    private Intent checkFromAbout() throws Exception {
        about(true).findViewById(R.id.about_check_updates).performClick();
        // manualCheckRequested is false again once the check is done, and idleUntil fails after
        // ten seconds.
        PageEngine.idleUntil(() -> !app.manualCheckRequested);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void aboutShowsVersionTitleDescriptionAndMayHideTheCheck() {
        AboutActivity activity = about(false);
        assertEquals("Version 1.0", ((TextView) activity.findViewById(R.id.about_version)).getText().toString());
        assertEquals("ReCaster", ((TextView) activity.findViewById(R.id.about_title)).getText().toString());
        assertEquals("Casts videos", ((TextView) activity.findViewById(R.id.about_description)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.about_check_updates).getVisibility());
    }

    @Test
    public void manualCheckOpensANewerVersionAndToastsOtherwise() throws Exception {
        // Even with a message present, a manual check goes straight to the new version.
        versionFile = version(2, ", \"message\": \"Skipped when asked by hand\"");
        Intent started = checkFromAbout();
        assertEquals(NewVersionActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(2, ((VersionInfo) started.getSerializableExtra("version_info")).versionCode);

        versionFile = version(1, "");
        // Version code 1 does not count as newer, so nothing starts and a toast says the app is up
        // to date.
        assertNull(checkFromAbout());
        assertEquals(app.getString(R.string.dialog_new_version_already_actual), ShadowToast.getTextOfLatestToast());

        // A body that is not JSON ends the check with the request-error toast.
        versionFile = "not json";
        assertNull(checkFromAbout());
        assertEquals(app.getString(R.string.common_request_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void automaticCheckAtStartShowsTheMessageOrTheNewVersion() throws Exception {
        // With a title and message, the check at start opens the message dialog rather than the
        // new-version screen.
        versionFile = version(2, ", \"title\": \"News\", \"message\": \"Hello\", \"actionTitle\": \"Read\", \"actionUrl\": \"http://news.test/\"");
        Robolectric.buildActivity(MainActivity.class).setup();
        // The check runs in the background, so the test waits until any activity is started.
        PageEngine.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MessageDialogActivity.class.getName(), started.getComponent().getClassName());

        MessageDialogActivity dialog = Robolectric.buildActivity(MessageDialogActivity.class, started).setup().get();
        assertEquals("Hello", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        // The action button opens the action url.
        dialog.findViewById(R.id.dialog_action_button).performClick();
        assertEquals("http://news.test/", shadowOf(dialog).getNextStartedActivity().getDataString());

        // The same intent without an action url gives a dialog whose action button is invisible.
        started.removeExtra("action_url");
        dialog = Robolectric.buildActivity(MessageDialogActivity.class, started).setup().get();
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.dialog_action_button).getVisibility());

        // Without a message, the check at start opens the new-version screen.
        versionFile = version(2, "");
        Robolectric.buildActivity(MainActivity.class).setup();
        PageEngine.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(NewVersionActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedAutomaticCheckShowsNothing() throws Exception {
        // With the server stopped, the check's request fails.
        server.stop(0);
        Robolectric.buildActivity(MainActivity.class).setup();
        // There is no condition to wait for, so the looper runs for a fixed second to let the
        // failed check finish before the test asserts that it showed nothing.
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            PageEngine.idle();
            Thread.sleep(20);
        }
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(ShadowToast.getLatestToast());
    }

    private NewVersionActivity newVersion(boolean manual) {
        VersionInfo info = new VersionInfo();
        info.versionCode = 2;
        info.versionName = "2.0";
        info.changes = "Fixes";
        info.downloadUrl = "http://localhost:8765/recaster.apk";
        // manual_checking tells the screen whether the user asked for the check.
        Intent intent = new Intent(app, NewVersionActivity.class).putExtra("version_info", info).putExtra("manual_checking", manual);
        return Robolectric.buildActivity(NewVersionActivity.class, intent).setup().get();
    }

    @Test
    public void downloadWithPermissionEnqueuesAndInstallsWhenDone() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        NewVersionActivity activity = newVersion(true);
        assertEquals("2.0", ((TextView) activity.findViewById(R.id.new_version_name)).getText().toString());
        // The auto-update click is made before the download click, and the setting is checked to
        // be enabled afterwards.
        activity.findViewById(R.id.new_version_auto_update).performClick();
        activity.findViewById(R.id.new_version_download).performClick();
        assertTrue(app.isAutoUpdateEnabled());
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one download request reaches the download manager.
        assertEquals(1, ((ShadowDownloadManager) Shadow.extract(manager)).getRequestCount());

        // The completion broadcast leads to an intent carrying the package-archive type, which is
        // the install step.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        PageEngine.idle();
        assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
    }

    @Test
    public void withoutPermissionTheDownloadOpensInTheBrowserAndAutoUpdateStartsByItself() {
        // Auto-update is already on and the check was not manual, so the screen starts the
        // download itself, toasts about it, and asks for storage permission.
        app.setAutoUpdate(true);
        NewVersionActivity activity = newVersion(false);
        assertEquals(app.getString(R.string.start_auto_update), ShadowToast.getTextOfLatestToast());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Empty grant results count as a refusal, so the download opens in the browser at the
        // version's download url.
        activity.onRequestPermissionsResult(0, new String[0], new int[0]);
        assertEquals(app.getString(R.string.start_simple_update_download), ShadowToast.getTextOfLatestToast());
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://localhost:8765/recaster.apk", browser.getDataString());
    }

    @Test
    public void checkerReadsOptionalKeysAsNullAndNeedsTheVersionCode() throws Exception {
        versionFile = "{\"versionCode\": 3, \"message\": null}";
        // check() runs on the test thread and returns the parsed VersionInfo; keys that are absent
        // or null come back as null.
        VersionInfo info = new UpdateChecker(app.getString(R.string.update_url)).check();
        assertEquals(3, info.versionCode);
        assertNull(info.message);
        assertNull(info.versionName);

        // Without versionCode, check throws UpdateCheckException; fail() runs only if it returns.
        versionFile = "{\"versionName\": \"3.0\"}";
        try {
            new UpdateChecker(app.getString(R.string.update_url)).check();
            fail();
        } catch (UpdateCheckException expected) {
        }
    }
}
