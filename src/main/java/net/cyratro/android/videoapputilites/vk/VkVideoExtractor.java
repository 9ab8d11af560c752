/*
 * Extracts playable video sources from a VK embedded-player page. configure sets only the
 * video_ext.php player pattern and leaves the host pattern list empty. extract rejects private,
 * missing or removed videos. It then reads either an HTML5 source list or the script variables of
 * the older player. Before calling complete on the result, it probes for standard qualities the
 * page left out. Sources read from the page are tagged VK or VK_FLV, and probed variants are
 * tagged HTML5.
 */
package net.cyratro.android.videoapputilites.vk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.cyratro.android.videoapputilites.util.UrlUtils;
import net.cyratro.android.videoapputilites.util.http.HttpResponse;
import net.cyratro.android.videoapputilites.extractor.BaseExtractor;
import net.cyratro.android.videoapputilites.extractor.model.entry.EntryList;
import net.cyratro.android.videoapputilites.extractor.model.media.ExtractionResult;
import net.cyratro.android.videoapputilites.extractor.model.media.MediaSource;
import net.cyratro.android.videoapputilites.extractor.model.media.VideoDetails;

public final class VkVideoExtractor extends BaseExtractor {
    @Override
    public final void configure() {
        this.name = "VK.COM";
        this.hostPatterns = Arrays.asList(new String[0]);
        this.playerPatterns = Arrays.asList("^https?://vk.com/video_ext.php\\?");
        this.userAgent = "Mozilla/5.0 (iPad; CPU OS 10_0_1 like Mac OS X) AppleWebKit/602.1.50 (KHTML, like Gecko) Version/10.0 Mobile/14A403 Safari/602.1";
    }

    /* Adds the standard qualities missing from the VK source list whose derived URL passes the URL check */
    public static void addMissingVariants(ExtractionResult extractionResult) {
        // Null means extract found nothing, so there is nothing to extend.
        if (extractionResult == null) {
            return;
        }
        List<MediaSource> vkSources = extractionResult.sourcesByType.get(MediaSource.StreamType.VK);
        // Only URLs on the vk.me CDN are extended, because each variant is built by editing the
        // first URL's quality suffix.
        if (vkSources.size() == 0 || !vkSources.get(0).url.contains(".vk.me/")) {
            return;
        }
        String firstUrl = vkSources.get(0).url;
        // The first source's quality suffix is the text swapped out to form each variant URL; for
        // example, quality 360 gives "360.mp4".
        String qualityText = vkSources.get(0).quality + ".mp4";
        // Starts from the four standard qualities and removes each one already present. A new
        // ArrayList is needed because the Arrays.asList view cannot shrink.
        List<Integer> missingQualities = new ArrayList<>(Arrays.asList(240, 360, 480, 720));
        for (MediaSource source : vkSources) {
            int index = missingQualities.indexOf(source.quality);
            if (index >= 0) {
                // remove(int) removes by position, so the index found above is passed rather than
                // the quality value.
                missingQualities.remove(index);
            }
        }

        for(Integer quality: missingQualities) {
            // Example: a first URL ending in 360.mp4, with sources 360 and 720, leaves 240 and 480
            // and gives URLs ending in 240.mp4 and 480.mp4. replace swaps every occurrence of the
            // suffix.
            String variantUrl = firstUrl.replace(qualityText, quality + ".mp4");
            // Only variants that pass UrlUtils.isReachable are added, so each missing quality
            // costs one check.
            if (UrlUtils.isReachable(variantUrl)) {
                extractionResult.addSource(variantUrl, MediaSource.StreamType.HTML5, quality, quality);
            }
        }
    }

    /* Checks whether the url is a VK MP4 url */
    public static boolean isVkMp4Url(String url) {
        if (url != null) {
            // Matches a .vk.me host followed later by .mp4, with anything after it, such as a
            // query string.
            return url.matches("https?://.*\\.vk\\.me/.*\\.mp4.*");
        } else {
            return false;
        }
    }

    @Override
    public final EntryList getEntries(String html) {
        return null;  // VK doesn't use this method
    }

    @Override
    public final ExtractionResult extract(String html, HttpResponse response) {
        // Normalize HTML (remove CR and LF, and replace double spaces with one space)
        html = html.replace("\n", "").replace("\r", "").replace("  ", " ");

        // Check whether video is private
        boolean isPrivate = html.contains("Данная видеозапись закрыта приватностью и не доступна для просмотра") ||
                html.contains("Данная видеозапись скрыта настройками приватности и недоступна для просмотра");

        Matcher matcher;
        ExtractionResult vkVideoResult = null;

        // Private pages stop here, before any pattern matching.
        if (isPrivate) return null;

        // Video not found
        if (html.contains("No videos found")) return null;

        // Video removed from VK public access
        if (html.contains("This video has been removed from public access") ||
                html.contains("Это видео изъято из публичного доступа")) return null;

        // HTML 5 player
        if (html.contains("<video") && html.contains("<source")) {
            // Each URL must end in three digits before .mp4, and optional text after .mp4 stays in
            // the URL. The whole URL is then passed to UrlUtils.parseQuality.
            matcher = Pattern.compile("<source src=\"([^\"]+\\d{3}\\.mp4([^\"]*)?)\" type=\"video/mp4\"></source>", Pattern.MULTILINE | Pattern.DOTALL | Pattern.UNICODE_CASE).matcher(html);
            vkVideoResult = new ExtractionResult();

            // Add all media sources
            int startIndex = 0;
            // find(int) resets the matcher and searches from startIndex. Moving past group 1's end
            // keeps the same source tag from matching again.
            while (matcher.find(startIndex)) {
                String videoUrl = matcher.group(1);
                int quality = UrlUtils.parseQuality(videoUrl);
                vkVideoResult.addSource(videoUrl, MediaSource.StreamType.VK, quality, quality);
                startIndex = matcher.end(1);  // group(1) is videoUrl
            }

            vkVideoResult.details = new VideoDetails();

            // Poster URL
            matcher = Pattern.compile("poster=\"([^\"]+)\"", Pattern.MULTILINE | Pattern.DOTALL | Pattern.UNICODE_CASE).matcher(html);
            // Only the first poster attribute is used; without one, the thumbnail stays unset.
            if (matcher.find()) vkVideoResult.details.thumbnail = matcher.group(1);

            vkVideoResult.details.title = "unknown title";
        } else {
            // Player variables in the page script
            matcher = Pattern.compile("<img[^>]*id=\"player_thumb\" src=\"([^\"]+)\"/?></div>.*?var video_host = '([^']+)';.*?var video_uid = '([^']+)';.*?var video_vtag = '([^']+)';.*?var video_no_flv = (\\d+);.*?var video_max_hd = '(\\d+)';.*?var video_title = '([^']*)';.*?var video_author = '([^']*)'", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL | Pattern.UNICODE_CASE).matcher(html);
            // The pattern needs every variable in this exact order. If any is missing,
            // vkVideoResult stays null and extract returns null.
            if (matcher.find()) {
                VideoDetails videoInfo = new VideoDetails();
                videoInfo.thumbnail = matcher.group(1);
                videoInfo.host = matcher.group(2);
                videoInfo.uid = matcher.group(3);
                videoInfo.vtag = matcher.group(4);
                // A video_no_flv value of 0 selects the FLV path.
                boolean isFlv = Integer.parseInt(matcher.group(5)) == 0;
                videoInfo.maxHd = Integer.parseInt(matcher.group(6));  // max HD
                videoInfo.title = matcher.group(7);
                videoInfo.author = matcher.group(8);

                vkVideoResult = new ExtractionResult();
                vkVideoResult.details = videoInfo;

                if (isFlv) {  // FLV media source
                    matcher = Pattern.compile("\"url240\":\"([^\"]+)\"", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL | Pattern.UNICODE_CASE).matcher(html);
                    // Without url240 in the page there is no source to play
                    if (!matcher.find()) return null;
                    String videoUrl = matcher.group(1).replace("\\/", "/");
                    vkVideoResult.addSource(videoUrl, MediaSource.StreamType.VK_FLV, 240, 240);
                } else {
                    // All MP4 media sources
                    matcher = Pattern.compile("\"url\\d{3}\":\"([^\"]+\\.\\d{3}\\.mp4([^\"]*)?)\"", Pattern.MULTILINE | Pattern.DOTALL | Pattern.UNICODE_CASE).matcher(html);
                    // Keys are url240, url360 and so on. Unlike the HTML5 pattern, this one needs
                    // a dot before the three quality digits, and each search continues after the
                    // whole previous match.
                    int startIndex = 0;
                    while (matcher.find(startIndex)) {
                        String videoUrl = matcher.group(1).replace("\\/", "/");
                        int quality = UrlUtils.parseQuality(videoUrl);
                        vkVideoResult.addSource(videoUrl, MediaSource.StreamType.VK, quality, quality);
                        startIndex = matcher.end();
                    }
                }
            }
        }

        // Runs for both player kinds and also for null. Probed variants are added before complete
        // finalises the result.
        addMissingVariants(vkVideoResult);

        // complete is skipped when nothing was extracted, so null is returned.
        if (vkVideoResult != null) vkVideoResult.complete();

        return vkVideoResult;
    }
}
