/*
 * Each test serves made-up pages through SiteServer, opens one in MainActivity and waits for it
 * with PageEngine.load. The found videos then show as the latest AlertDialog, and each pick opens
 * the next level, entries then episodes or sources, until the playable sources or the no-videos
 * toast appear. items reads a dialog's labels in order; pick clicks one and waits for a different
 * dialog or a toast. Cases cover video elements and links, players embedded through iframes or
 * meta tags, HLS master playlists, encoded episode urls and an entry handed to another app.
 */
package net.cyratro.android.recaster.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.ListView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import net.cyratro.android.recaster.R;
import net.cyratro.android.recaster.c.HistoryDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Pages served locally as the sites, loaded from the app's start; the found videos' list is walked
 * down to the sources as a user picks.
 */
@RunWith(RobolectricTestRunner.class)
public class FoundVideosTest {
    /**
     * An HLS master playlist with two variants, 360p first and 720p second; its sources are listed
     * in that order.
     */
    private static final String MASTER = "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360\n360.m3u8\n"
            + "#EXT-X-STREAM-INF:BANDWIDTH=2000000,RESOLUTION=1280x720\n720.m3u8\n";
    private SiteServer site;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        ReflectionHelpers.setStaticField(HistoryDatabase.class, "instance", null);
        site = new SiteServer();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        site.close();
    }

    private void open(String url, String html) throws Exception {
        site.page(url, html);
        activity.openUrl(url);
        PageEngine.load(activity.currentPage(), url);
    }

    /**
     * Labels are taken with String.valueOf of each adapter item, in list order.
     */
    private static List<String> items(AlertDialog dialog) {
        ListView list = dialog.getListView();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            items.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return items;
    }

    private AlertDialog shown() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Picks an item of the list shown and waits for the next list, or for the "no videos" toast. */
    private AlertDialog pick(int index) throws Exception {
        // The current dialog is kept so the wait can tell a new one by identity.
        final AlertDialog before = shown();
        shadowOf(before).clickOnItem(index);
        // Any toast ends the wait; when only a toast came, pick returns null.
        PageEngine.idleUntil(() -> shown() != before || ShadowToast.getLatestToast() != null);
        return shown() != before ? shown() : null;
    }

    @Test
    public void videoElementAndMp4LinkAreBothListed() throws Exception {
        open("http://page.test/", "<html><title>Clips</title><video src=\"http://media.test/a.mp4\" "
                + "poster=\"http://media.test/a.jpg\"></video><a href=\"http://media.test/b.mp4\">b</a></html>");
        // The video element and the mp4 link count as two frames, and the videos button shows that
        // count as its text.
        assertEquals(2, activity.currentPage().getFramesCount());
        assertEquals("2", ((Button) activity.findViewById(R.id.videos_button)).getText().toString());
        assertEquals(2, items(shown()).size());
        // The second entry opens a list with just one source.
        assertEquals(Arrays.asList("mp4 MP4"), items(pick(1)));
    }

    @Test
    public void vkPlayerListsItsSourcesAndTheReachableMissingQuality() throws Exception {
        // The player lists 360 and 720 (the latter with a query), while the server also answers
        // the 480 file the player leaves out; the sources run highest first, 720, 480, 360.
        String cdn = "http://cs1.vk.me/u1/videos/abc.";
        site.page("http://vk.com/video_ext.php?oid=1&id=2", "<html><video poster=\"http://vk.test/t.jpg\">\n"
                + "<source src=\"" + cdn + "360.mp4\" type=\"video/mp4\"></source>"
                + "<source src=\"" + cdn + "720.mp4?x=1\" type=\"video/mp4\"></source></video></html>")
                .page(cdn + "480.mp4", "video");
        open("http://blog.test/vk", "<html><iframe src=\"http://vk.com/video_ext.php?oid=1&id=2\"></iframe></html>");
        assertEquals(1, activity.currentPage().getFramesCount());
        assertEquals(Arrays.asList("720p VK", "480p HTML5", "360p VK"), items(pick(0)));
    }

    @Test
    public void privateVkVideoOrFlvOnlyPlayerWithoutItsUrlListsNothing() throws Exception {
        // The first player page holds only a notice text, the second only a thumbnail and script
        // variables with no video url; together they must yield no frames.
        site.page("http://vk.com/video_ext.php?oid=1&id=3",
                "<html>Данная видеозапись скрыта настройками приватности и недоступна для просмотра</html>")
                .page("http://vk.com/video_ext.php?oid=1&id=4", "<html><div><img id=\"player_thumb\" src=\"http://vk.test/t.jpg\"/></div>"
                + "var video_host = 'h'; var video_uid = 'u'; var video_vtag = 'v'; var video_no_flv = 0; var video_max_hd = '0';"
                + " var video_title = 'Old'; var video_author = 'A'</html>");
        open("http://blog.test/vk", "<html><iframe src=\"http://vk.com/video_ext.php?oid=1&id=3\"></iframe>"
                + "<iframe src=\"http://vk.com/video_ext.php?oid=1&id=4\"></iframe></html>");
        assertEquals(0, activity.currentPage().getFramesCount());
    }

    private void vimeo(String config) throws Exception {
        // The player page carries its config inline in a script, and the HLS master sits on the
        // same video host.
        site.page("http://player.vimeo.com/video/12345", "<html><script>var config = " + config + "; play(config);</script></html>")
                .page("http://vod.test/master.m3u8", MASTER);
        // The watch page has no video itself; it points to the player through its twitter:player
        // meta tag, with the title in another.
        open("http://vimeo.com/12345", "<html><meta name=\"twitter:player\" content=\"http://player.vimeo.com/video/12345\">"
                + "<meta name=\"twitter:title\" content=\"Vimeo Clip\"></html>");
    }

    @Test
    public void vimeoPageListsProgressiveAndHlsSources() throws Exception {
        // Progressive files are listed highest first, 720p then 360p, followed by one HLS source
        // per variant in the master's order.
        vimeo("{\"video\":{\"title\":\"Vimeo Clip\",\"thumbs\":{\"640\":\"http://i.vimeo.test/t.jpg\"}},"
                + "\"request\":{\"files\":{\"progressive\":[{\"url\":\"http://vod.test/360.mp4\",\"width\":640,\"height\":360,\"quality\":\"360p\"},"
                + "{\"url\":\"http://vod.test/720.mp4\",\"width\":1280,\"height\":720,\"quality\":\"720p\"}],"
                + "\"hls\":{\"cdns\":{\"akamai\":{\"url\":\"http://vod.test/master.m3u8?f=dash\"}}}}}}");
        assertEquals(Arrays.asList("Vimeo Clip - Vimeo"), items(shown()));
        assertEquals(Arrays.asList("720p MP4", "360p MP4", "360p HLS", "720p HLS"), items(pick(0)));
    }

    @Test
    public void vimeoPageWhosePlayerUrlHasAQueryListsItsVideo() throws Exception {
        // The player url carries a query and no player page is served for it; the count must still
        // be one.
        open("http://vimeo.com/777", "<html><meta name=\"twitter:player\" content=\"http://player.vimeo.com/video/777?h=5e1f\"></html>");
        assertEquals(1, activity.currentPage().getFramesCount());
    }

    @Test
    public void malformedVimeoConfigListsNothingAndTheAppGoesOn() throws Exception {
        // A config that is not valid JSON yields no dialog but the no-videos toast, and the next
        // page still finds its video.
        vimeo("{\"video\": {broken");
        assertEquals(null, pick(0));
        assertEquals(activity.getString(R.string.no_videos_msg), ShadowToast.getTextOfLatestToast());
        open("http://page.test/", "<html><video src=\"http://media.test/a.mp4\"></video></html>");
        assertEquals(1, activity.currentPage().getFramesCount());
    }

    @Test
    public void embeddedVimeoPlayerListsItsSources() throws Exception {
        // Here the player comes through an iframe; the entry label is the config's title with the
        // site suffix.
        site.page("http://player.vimeo.com/video/3141592", "<html><script>var config = {\"video\":{\"title\":\"Pi\"},"
                + "\"request\":{\"files\":{\"progressive\":[{\"url\":\"http://vod.test/pi.mp4\",\"width\":640,\"height\":360,\"quality\":\"360p\"}]}}};</script></html>");
        open("http://blog.test/pi", "<html><iframe src=\"http://player.vimeo.com/video/3141592\"></iframe></html>");
        assertEquals(Arrays.asList("Pi - Vimeo"), items(shown()));
        assertEquals(Arrays.asList("360p MP4"), items(pick(0)));
    }

    private static String encode(String urls) {
        // The split after the eighth base64 character puts the marker inside the data, so the urls
        // come back only if the marker is removed exactly before decoding.
        String base64 = Base64.getEncoder().encodeToString(urls.getBytes(StandardCharsets.UTF_8));
        // The site hides its urls: "#2", then the base64 with "//" and the marker's base64 inside
        return "#2" + base64.substring(0, 8) + "//b2xvbG8=" + base64.substring(8);
    }

    @Test
    public void seasonvarSeriesListsTranslationsAndTheirDecodedEpisodes() throws Exception {
        // Only the first translation's playlist is served; the other two are named in the player
        // page but have no page here.
        String playlist = "http://seasonvar.ru/playls2/abc/trans/11/plist.txt";
        site.page("http://seasonvar.ru/player.php", "<script>var pl = {'0': \"/playls2/abc/trans/11/plist.txt?time=1\"};</script>\n"
                + "<li data-click=\"translate\" data-translate=\"1\" class=\"t\">Voice One</li>\n"
                + "<script>pl[1] = \"/playls2/abc/trans1/11/plist.txt?time=1\";</script>\n"
                + "<li data-click=\"translate\" data-translate=\"2\" class=\"t\">Voice &amp; Two</li>\n"
                + "<script>pl[2] = \"/playls2/abc/trans2/11/plist.txt?time=1\";</script>")
                .page(playlist, "[{\"title\":\"Season 1\",\"folder\":["
                + "{\"title\":\"Episode 1<br>\",\"file\":\"" + encode("http://cdn.test/e1.mp4 or http://cdn.test/e1.m3u8") + "\"},"
                + "{\"title\":\"Episode 2\",\"file\":\"" + encode("http://cdn.test/e2.mp4") + "\"}]}]");
        // The series page supplies the season and serial ids in data attributes and the secure
        // mark and time in its script.
        open("http://seasonvar.ru/serial-1-Name.html", "<html><h1 class=\"pgs-sinfo-title\">Series &quot;One&quot;</h1>"
                + "<img itemprop=\"thumbnailUrl\" src=\"http://seasonvar.test/t.jpg\">"
                + "<div class=\"pgs-sinfo\" data-id-season=\"11\" data-id-serial=\"22\"> 'secureMark': 'mark', 'time': 123</html>");

        // The recorded request pairs the player url with id, serial, type, secure and time values
        // taken from the series page.
        assertTrue(site.requests.contains("http://seasonvar.ru/player.php id=11&serial=22&type=html5&secure=mark&time=123"));
        // The first translation gets a fixed label while the others take their list-item text;
        // entities such as &quot; and &amp; are unescaped in titles.
        assertEquals(Arrays.asList("Series \"One\" (Стандартный) - SEASONVAR",
                "Series \"One\" (Voice One) - SEASONVAR", "Series \"One\" (Voice & Two) - SEASONVAR"), items(shown()));
        // The <br> in the first episode title is dropped; its two decoded urls joined by or become
        // one MP4 and one HLS source.
        assertEquals(Arrays.asList("Episode 1", "Episode 2"), items(pick(0)));
        assertEquals(Arrays.asList("480p MP4", "480p HLS"), items(pick(0)));
    }

    @Test
    public void youTubeEntryOpensInTheYouTubeAppAsTheFullScreenOptionSays() throws Exception {
        open("http://www.youtube.com/watch?v=abc123", "<html><title>Clip - YouTube</title>"
                + "<meta itemprop=\"name\" content=\"Clip\"><link itemprop=\"url\" href=\"http://www.youtube.com/watch?v=abc123\"></html>");
        assertEquals(Arrays.asList("Clip - YouTube"), items(shown()));
        // The thumbnail is built from the video id in the page's url.
        assertTrue(activity.currentPage().getVideoPageInfo().entries.get(0).thumbnail.endsWith("/abc123/hqdefault.jpg"));
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("youtube_open_full_screen", false).commit();
        // Picking this entry starts a view intent for the watch url instead of opening a sources
        // dialog.
        shadowOf(shown()).clickOnItem(0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http://www.youtube.com/watch?v=abc123", started.getDataString());
        // The default of true means a missing extra would fail too; the extra has to carry the
        // false preference.
        assertFalse(started.getBooleanExtra("force_fullscreen", true));
    }
}
