/*
 * Pins down the url helpers, mp4 quality parsing, HLS playlist parsing, live detection and the
 * script decryptor. The playlist test serves fixed bodies by url through SiteServer, which
 * try-with-resources closes.
 */
package net.cyratro.android.videoapputilites.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import net.cyratro.android.recaster.activity.main.SiteServer;
import net.cyratro.android.videoapputilites.extractor.model.media.MediaSource;
import net.cyratro.android.videoapputilites.util.playlist.PlaylistParser;
import net.cyratro.android.videoapputilites.util.stream.StreamInfoFactory;

import org.junit.Test;

/**
 * The rules the extractors and casting rest on: url helpers, quality, playlists, live streams.
 */
public class UtilTest {
    @Test
    public void urlHelpersReadThePathOnly() {
        // The extension check ignores case and the query, so .M3U8 before ?token counts, while
        // .mp4 appearing only in the query does not.
        assertTrue(UrlUtils.isVideoUrl("http://a.test/v/clip.M3U8?token=1"));
        assertFalse(UrlUtils.isVideoUrl("http://a.test/watch.html?file=clip.mp4"));
        assertEquals("mp4", UrlUtils.getExtension("http://a.test/v/clip.mp4#t=10"));
        // A path ending in a slash has no extension and gives the empty string, not null.
        assertEquals("", UrlUtils.getExtension("http://a.test/v/"));
        // The query is dropped from the file name.
        assertEquals("update.apk", UrlUtils.getFileName("http://a.test/d/update.apk?x=1", true));
    }

    @Test
    public void qualityIsTheNumberBeforeMp4() {
        // The number taken is the one directly before .mp4: in abc.720.mp4 that is 720, and the
        // query after it is ignored.
        assertEquals(720, UrlUtils.parseQuality("http://cs1.vk.me/u/abc.720.mp4?extra=1"));
        // The number may be the whole file name.
        assertEquals(360, UrlUtils.parseQuality("http://a.test/360.mp4"));
        // With no number before .mp4 the result is 0.
        assertEquals(0, UrlUtils.parseQuality("http://a.test/clip.mp4"));
    }

    @Test
    public void masterPlaylistGivesOneSourcePerVariantAndAMediaPlaylistItself() throws Exception {
        try (SiteServer site = new SiteServer()) {
            // The master lists two variants. The relative one is resolved against the master's
            // folder to /hls/hd/index.m3u8; the absolute one on another host is kept as is.
            site.page("http://vod.test/hls/master.m3u8", "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=1,RESOLUTION=1280x720\n"
                    + "hd/index.m3u8\n#EXT-X-STREAM-INF:BANDWIDTH=2,RESOLUTION=640x360\nhttp://other.test/sd.m3u8\n")
                    .page("http://vod.test/hls/media.m3u8", "#EXTM3U\n#EXTINF:10,\na.ts\n#EXT-X-ENDLIST\n")
                    .page("http://vod.test/hls/hd/index.m3u8", "#EXTM3U\n#EXTINF:10,\na.ts\n")
                    .page("http://vod.test/page.html", "<html></html>");

            List<MediaSource> sources = PlaylistParser.parse("http://vod.test/hls/master.m3u8");
            assertEquals(2, sources.size());
            assertEquals("http://vod.test/hls/hd/index.m3u8", sources.get(0).url);
            // Quality is the height from RESOLUTION=1280x720.
            assertEquals(720, sources.get(0).quality);
            assertEquals("http://other.test/sd.m3u8", sources.get(1).url);
            assertEquals(MediaSource.StreamType.HLS, sources.get(1).type);
            // A media playlist has no variants, so it comes back as its own single source.
            assertEquals(1, PlaylistParser.parse("http://vod.test/hls/media.m3u8").size());
            // A page that is not a playlist gives an empty list rather than an error.
            assertEquals(0, PlaylistParser.parse("http://vod.test/page.html").size());

            // Live: no #EXT-X-ENDLIST in the media playlist, the master's first variant followed
            assertFalse(StreamInfoFactory.create("http://vod.test/hls/media.m3u8", true).isLive);
            assertTrue(StreamInfoFactory.create("http://vod.test/hls/master.m3u8", true).isLive);
            // A url the server has no page for gives null rather than throwing.
            assertNull(StreamInfoFactory.create("http://vod.test/missing.m3u8", true));
        }
    }

    @Test
    public void decryptorRunsTheScriptAndReturnsItsA() throws Exception {
        assertEquals("http://cdn.test/e1.mp4", Decryptor.decrypt("var x = 'http://cdn.test/'; a = x + 'e1.mp4';"));
        // A script that never sets a gives null.
        assertNull(Decryptor.decrypt("var b = 1;"));
    }
}
