/*
 * Checks how CastUtils.buildMediaInfo picks a content type, a stream type and a content id for a
 * MediaSource. SiteServer serves the HLS playlists the code fetches: with an end-list tag or
 * without one, and with or without a CORS header. Only the url and the type of each source vary
 * between cases.
 */
package net.cyratro.android.videoapputilites.chromecast;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.cast.MediaInfo;

import net.cyratro.android.recaster.activity.main.SiteServer;
import net.cyratro.android.videoapputilites.extractor.model.media.MediaSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CastUtilsTest {
    private SiteServer site;

    @Before
    public void setUp() throws Exception {
        // Both vod.test playlists send Access-Control-Allow-Origin; the closed.test one sends no
        // such header.
        site = new SiteServer()
                .page("http://vod.test/vod.m3u8", "#EXTM3U\n#EXTINF:10,\na.ts\n#EXT-X-ENDLIST\n", "Access-Control-Allow-Origin", "*")
                .page("http://vod.test/live.m3u8", "#EXTM3U\n#EXTINF:10,\na.ts\n", "Access-Control-Allow-Origin", "*")
                .page("http://closed.test/vod.m3u8", "#EXTM3U\n#EXTINF:10,\na.ts\n#EXT-X-ENDLIST\n");
    }

    @After
    public void tearDown() {
        site.close();
    }

    private static MediaInfo cast(String url, MediaSource.StreamType type) {
        return CastUtils.buildMediaInfo(new MediaSource(url, type, null, 0, 0, null), "Title", "720p", "Site", null, "");
    }

    @Test
    public void contentTypeComesFromTheExtensionWithMp4ForUnknown() {
        // The extension wins over the source's type: a .webm url typed MP4 gets video/webm.
        assertEquals("video/webm", cast("http://media.test/a.webm", MediaSource.StreamType.MP4).getContentType());
        // With no extension, the type falls back to video/mp4 and the stream counts as buffered.
        MediaInfo unknown = cast("http://media.test/play?id=1", MediaSource.StreamType.MP4);
        assertEquals("video/mp4", unknown.getContentType());
        assertEquals(MediaInfo.STREAM_TYPE_BUFFERED, unknown.getStreamType());
    }

    @Test
    public void hlsIsLiveWithoutEndListAndBufferedWithIt() {
        // The playlist is fetched through SiteServer: an #EXT-X-ENDLIST tag makes it buffered, and
        // without the tag it is live.
        assertEquals(MediaInfo.STREAM_TYPE_BUFFERED, cast("http://vod.test/vod.m3u8", MediaSource.StreamType.HLS).getStreamType());
        MediaInfo live = cast("http://vod.test/live.m3u8", MediaSource.StreamType.HLS);
        assertEquals(MediaInfo.STREAM_TYPE_LIVE, live.getStreamType());
        assertEquals("application/x-mpegURL", live.getContentType());
        // The host allows CORS, so the content id is the playlist url unchanged.
        assertEquals("http://vod.test/live.m3u8", live.getContentId());
    }

    @Test
    public void adaptiveStreamsWithoutCorsGoThroughTheProxy() {
        // No CORS header, so the content id becomes the proxy base followed by the url without its
        // scheme.
        assertEquals("http://cors-proxy.example/closed.test/vod.m3u8",
                cast("http://closed.test/vod.m3u8", MediaSource.StreamType.HLS).getContentId());
        // Adaptive by its extension though typed MP4; a DASH stream counts as live
        MediaInfo dash = cast("http://closed.test/a.mpd", MediaSource.StreamType.MP4);
        assertEquals("http://cors-proxy.example/closed.test/a.mpd", dash.getContentId());
        assertEquals(MediaInfo.STREAM_TYPE_LIVE, dash.getStreamType());
    }
}
