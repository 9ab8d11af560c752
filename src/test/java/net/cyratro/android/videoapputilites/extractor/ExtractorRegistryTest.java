/*
 * Checks two things about the shared ExtractorRegistry. First, it picks the extractor class from
 * the url's host and path. Second, loadPlaylist wraps a url either as a season still to load or as
 * one ready episode.
 */
package net.cyratro.android.videoapputilites.extractor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import net.cyratro.android.videoapputilites.vimeo.VimeoProvider;
import net.cyratro.android.videoapputilites.vk.VkVideoExtractor;
import net.cyratro.android.videoapputilites.youtube.YouTubeVideoExtractor;

import org.junit.Test;

public class ExtractorRegistryTest {
    private final ExtractorRegistry registry = ExtractorRegistry.getInstance();

    @Test
    public void eachSiteClaimsItsPlayerUrlsOnly() {
        assertTrue(registry.findExtractor("http://vk.com/video_ext.php?oid=1") instanceof VkVideoExtractor);
        assertTrue(registry.findExtractor("https://www.youtube.com/watch?feature=share&v=abc") instanceof YouTubeVideoExtractor);
        assertTrue(registry.findExtractor("http://youtu.be/abc") instanceof YouTubeVideoExtractor);
        // Only the player config url matches Vimeo.
        assertTrue(registry.findExtractor("https://player.vimeo.com/video/123/config") instanceof VimeoProvider);
        // A plain vimeo.com page url gets null.
        assertNull(registry.findExtractor("http://vimeo.com/123"));
        // The vk player path alone is not enough; the host must match too.
        assertNull(registry.findExtractor("http://example.test/video_ext.php?oid=1"));
    }

    @Test
    public void aPlaylistUrlGivesASeasonToLoadAndAnyOtherUrlOneEpisode() {
        String playlist = "http://seasonvar.ru/playls2/abc/trans/11/plist.txt?time=1";
        // A seasonvar playlist url comes back with loaded false and the url kept as its query, so
        // its episodes are left for a later load.
        assertEquals(false, registry.loadPlaylist(playlist).get(0).loaded);
        assertEquals(playlist, registry.loadPlaylist(playlist).get(0).query);
        // Any other url becomes one item whose first episode carries the url unchanged.
        assertEquals("http://vk.com/video_ext.php?oid=1",
                registry.loadPlaylist("http://vk.com/video_ext.php?oid=1").get(0).episodes.get(0).url);
    }
}
