/*
 * Scrapes a seasonvar series page into playlist entries and turns each playlist into playable
 * episodes. getEntries reads the title, thumbnail, season and serial ids, secure mark and time
 * from the page HTML. It posts them to player.php and builds one PLAYLIST entry for the default
 * stream plus one per translation found in the reply. getEpisodes later fetches such a playlist,
 * parses its JSON array and hands it to parseEntries, which walks nested folders and decodes each
 * file value through decodeSecureUrl into MP4 or HLS sources. prepareRequest appends an
 * html5default cookie to a request, and extract returns null.
 */
package net.cyratro.android.videoapputilites.seasonvar;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.cyratro.android.videoapputilites.util.TextUtil;
import net.cyratro.android.videoapputilites.util.http.HttpClient;
import net.cyratro.android.videoapputilites.util.http.HttpResponse;
import net.cyratro.android.videoapputilites.util.http.Param;
import net.cyratro.android.videoapputilites.extractor.model.entry.ContentType;
import net.cyratro.android.videoapputilites.extractor.model.entry.EntryList;
import net.cyratro.android.videoapputilites.extractor.model.entry.VideoEntry;
import net.cyratro.android.videoapputilites.extractor.model.media.ExtractionResult;
import net.cyratro.android.videoapputilites.extractor.model.media.MediaSource;
import net.cyratro.android.videoapputilites.extractor.model.Episode;
import net.cyratro.android.videoapputilites.extractor.BaseExtractor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SeasonvarProvider extends BaseExtractor
{
    /**
     * Entries come out already resolved, with the playlist address as their link URL; the quality
     * text becomes the entry label, either the fixed default label or a translation name.
     */
    private static VideoEntry buildStream(String url, String title, String quality, String thumb)
    {
        VideoEntry entry = new VideoEntry(ContentType.PLAYLIST);
        entry.resolved = true;
        entry.setTitle(title);
        entry.label = quality;
        entry.setThumbnail(thumb);

        entry.getLink().url = url;

        return entry;
    }

    /**
     * Depth-first walk. Objects with "folder" recurse into that array, objects with "file" become
     * episodes appended to the shared list in document order, and objects with neither are
     * skipped. A file object without "title" or "file" throws JSONException, which ends the whole
     * parse.
     */
    private void parseEntries(List<Episode> episodes, JSONArray entries) throws JSONException
    {
        for (int i = 0; i < entries.length(); i++) {
            JSONObject e = entries.getJSONObject(i);
            if (e.has("folder")) {
                parseEntries(episodes, e.getJSONArray("folder"));
            }
            else if (e.has("file")) {
                Episode episode = new Episode();
                episode.loaded = true;
                // Markup line breaks become spaces, so "12<br>Part" turns into the title "12
                // Part".
                String name = e.getString("title").replace("<br>", " ").replace("<br/>", " ").trim();
                episode.setTitle(name);

                // When the pattern finds digits in the title, they become the episode number, e.g.
                // "12 Part" gives 12. A digit run too long for an int throws
                // NumberFormatException, which is not caught here.
                String trackIndex = findGroup(name, "\\s*(\\d+)");
                if (trackIndex != null) {
                    episode.number = Integer.parseInt(trackIndex);
                }

                episode.result = new ExtractionResult();
                episode.result.details.thumbnail = null;
                episode.result.details.title = name;
                String encodedFiles = e.getString("file");
                // the decoded value lists alternative stream URLs separated by " or "
                String[] files = decodeSecureUrl(encodedFiles).split(" or ");
                for (int v = 0; v < files.length; v++) {
                    // The type is chosen by suffix alone: a URL ending in ".m3u8" is HLS and
                    // anything else is treated as MP4. Every source gets the same fixed 480 values
                    // and the episode name as its label.
                    MediaSource.StreamType st = files[v].endsWith(".m3u8") ? MediaSource.StreamType.HLS : MediaSource.StreamType.MP4;
                    MediaSource source = new MediaSource(files[v], st, null, 480, 480, name);
                    episode.result.addSource(source);
                }

                episodes.add(episode);
            }
        }
    }

    // Runs the site's decoding script on the encoded value and returns its result
    private static String decodeSecureUrl(String encoded)
    {
        // The script defines helpers, embeds the encoded value as a JavaScript string, drops its
        // first two characters, and removes each "//"-prefixed b1 marker built from non-empty bk
        // keys. It then b2-decodes the rest, and a decoding error inside the script yields an
        // empty string.
        StringBuilder sb = new StringBuilder();
        sb.append("var exist = function(x) {\n    return x != null && typeof (x) != 'undefined'\n};\n");
        sb.append("var v = { bk0: 'ololo' };\n");
        // Backslashes are escaped first so the backslashes added for quotes and line breaks are
        // not doubled; an unescaped quote or newline would end the string literal and break the
        // script.
        sb.append("var x = '").append(encoded.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r")).append("';\n");
        sb.append("  var chars = 'ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=';\n\n" +
        "  // encoder\n" +
        "  // [https://snippets.example/000000] by [https://people.example/jdoe]\n" +
        "  var btoa = function (input) {\n" +
        "    var str = String(input);\n" +
        "    for (\n" +
        "      // initialize result and counter\n" +
        "      var block, charCode, idx = 0, map = chars, output = '';\n" +
        "      // if the next str index does not exist:\n" +
        "      //   change the mapping table to \"=\"\n" +
        "      //   check if d has no fractional digits\n" +
        "      str.charAt(idx | 0) || (map = '=', idx % 1);\n" +
        "      // \"8 - idx % 1 * 8\" generates the sequence 2, 4, 6, 8\n" +
        "      output += map.charAt(63 & block >> 8 - idx % 1 * 8)\n" +
        "    ) {\n" +
        "      charCode = str.charCodeAt(idx += 3/4);\n" +
        "      block = block << 8 | charCode;\n" +
        "    }\n" +
        "    return output;\n" +
        "  };\n\n" +
        "  var atob = function (input) {\n" +
        "    var str = String(input).replace(/[=]+$/, ''); // #31: ExtendScript bad parse of /=\n" +
        "    for (\n" +
        "      // initialize result and counters\n" +
        "      var bc = 0, bs, buffer, idx = 0, output = '';\n" +
        "      // get next character\n" +
        "      buffer = str.charAt(idx++);\n" +
        "      // character found in table? initialize bit storage and add its ascii value;\n" +
        "      ~buffer && (bs = bc % 4 ? bs * 64 + buffer : buffer,\n" +
        "        // and if not first of each 4 characters,\n" +
        "        // convert the first 8 bits to one ascii character\n" +
        "        bc++ % 4) ? output += String.fromCharCode(255 & bs >> (-2 * bc & 6)) : 0\n" +
        "    ) {\n" +
        "      // try to find character in table (0-63, not found => -1)\n" +
        "      buffer = chars.indexOf(buffer);\n" +
        "    }\n" +
        "    return output;\n" +
        "  };" +

                "var b1 = function(str) {\n" +
                "    return btoa(encodeURIComponent(str).replace(/%([0-9A-F]{2})/g,\n" +
                "        function toSolidBytes(match, p1) {\n" +
                "            return String.fromCharCode(\"0x\" + p1);\n" +
                "        }));\n" +
                "};\n\n" +
                "var b2 = function(str) {\n" +
                "    return decodeURIComponent(atob(str).split(\"\").map(function(c) {\n" +
                "        return \"%\" + (\"00\" + c.charCodeAt(0).toString(16)).slice(-2);\n" +
                "    }).join(\"\"));\n" +
                "};\n" +
                "a = x.substr(2);\n" +
                "for (var i = 4; i > -1; i--) {\n" +
                "    if (exist(v[\"bk\" + i])) {\n" +
                "        if (v[\"bk\" + i] != \"\") {\n" +
                "            a = a.replace(\"//\" + b1(v[\"bk\" + i]), \"\");\n" +
                "        }\n" +
                "    }\n" +
                "}\n" +
                "try {\n" +
                "    a = b2(a);\n" +
                "} catch (e) {\n" +
                "    a = \"\"\n" +
                "}\n");
        // If decrypt throws, the stack trace is printed and null is returned instead of a URL.
        String out = null;
        try {
            out = net.cyratro.android.videoapputilites.util.Decryptor.decrypt(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return out;
    }

    @Override
    public void configure()
    {
        name = "SEASONVAR";
        // Matches http or https hosts with or without the "m." prefix; the playlist pattern
        // accepts playls2 URLs ending in a numeric segment and plist.txt.
        hostPatterns = Arrays.asList("^https?://(m\\.)?seasonvar\\.ru");
        playlistPatterns = Arrays.asList("https?://(www\\.)?seasonvar\\.ru/playls2/[^/]+/trans[^\"]*/\\d+/plist.txt");
        userAgent = "Mozilla/5.0 (iPad; CPU OS 10_0_1 like Mac OS X) AppleWebKit/602.1.50 (KHTML, like Gecko) Version/10.0 Mobile/14A403 Safari/602.1";
    }

    @Override
    public void prepareRequest(HttpResponse request)
    {
        // Ensures one separator before the added cookie, so "a=b" becomes "a=b;html5default=1;"
        // and a null cookie string becomes "html5default=1;".
        if (request.cookies != null) {
            if (!request.cookies.endsWith(";")) {
                request.cookies = request.cookies +  ";";
            }

        } else {
            request.cookies = "";
        }
        request.cookies = request.cookies + "html5default=1;";
    }

    @Override
    public ExtractionResult extract(String url, HttpResponse response)
    {
        return null;
    }

    @Override
    public List<Episode> getEpisodes(String url) {
        // Returns null on a network exception, a null body or malformed JSON, and an empty list
        // when the array holds no file entries.
        String json = null;
        try {
            HttpResponse request = new HttpResponse();
            // random suffix keeps the playlist from being served from a cache
            json = HttpClient.request(url + "&" + Math.random(), request);
        } catch (Exception e) {
            return null;
        }
        if (json == null) {
            return null;
        }
        List<Episode> playlist = new ArrayList<>();
        try {
            JSONArray items = new JSONArray(json);
            parseEntries(playlist, items);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return playlist;
    }

    @Override
    public EntryList getEntries(String link)
    {
        // The argument is searched as page HTML, not fetched. Any value the patterns do not find
        // is passed on as null.
        EntryList list = new EntryList();

        String seriesName = TextUtil.unescapeHtml(findGroup(link, "<h1 class=\"pgs-sinfo-title\"[^>]*>([^<]+)</h1>"));
        String thumb = TextUtil.unescapeHtml(findGroup(link, "<img itemprop=\"thumbnailUrl\" src=\"([^\"]+)\"[^>]*>"));

        HttpResponse request = new HttpResponse();
        request.userAgent = userAgent;

        String canonical = findGroup(link, "<link rel=\"canonical\" href=\"([^\"]+)\">");
        String seasonId = findGroup(link, "<div class=\"pgs-sinfo\" data-id-season=\"(\\d+)\" data-id-serial=\"\\d+\">");
        String seriesId = findGroup(link, "<div class=\"pgs-sinfo\" data-id-season=\"\\d+\" data-id-serial=\"(\\d+)\">");
        String secureMark = findGroup(link, "'secureMark': '([^']+)'");
        String ts = findGroup(link, "'time': (\\d+)");

        // These five values identify the season and carry the page's secure mark and time, sent
        // with the XMLHttpRequest header to player.php. A network failure here returns null
        // instead of a partial list.
        request.params = new ArrayList<>();
        request.params.add(new Param("id", seasonId));
        request.params.add(new Param("serial", seriesId));
        request.params.add(new Param("type", "html5"));
        request.params.add(new Param("secure", secureMark));
        request.params.add(new Param("time", ts));
        request.headers = new HashMap<>();
        request.headers.put("X-Requested-With", "XMLHttpRequest");

        String html = null;
        try {
            html = HttpClient.request("http://seasonvar.ru/player.php", request);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // The default stream comes from the pl['0'] assignment; its relative path is prefixed with
        // the site host, and the entry is added only when the path is non-empty.
        String urlFragment = findGroup(html, "<script>var pl = \\{'0': \"([^\"]+)\"\\};</script>");
        if (!TextUtils.isEmpty(urlFragment)) {
            VideoEntry stream = buildStream("http://seasonvar.ru" + urlFragment, seriesName, "Стандартный", thumb);
            stream.providerName = name;
            list.add(stream);
        }

        // Each translation is a list item with its name, directly followed by a script assigning
        // pl[n]. Group 1 is the translation name and group 2 the relative playlist path.
        Matcher m = Pattern.compile("<li data-click=\"translate\" data-translate=\"\\d+\"[^>]+>([^<]+)" +
                "</li>\\s*" +
                "<script>pl\\[\\d+\\] = \"([^\"]+)\";</script>",
                Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL | Pattern.UNICODE_CASE)
                .matcher(html);
        // Each search starts at the end of the previous match, so every translation is added once,
        // in page order. The pattern always consumes text, so the loop cannot stall on an empty
        // match.
        int matchOffset = 0;
        while (m.find(matchOffset)) {
            matchOffset = m.end(0);
            String url = m.group(2);
            String voice = m.group(1);
            // Only a non-empty name is trimmed and unescaped; the label is used as found
            // otherwise.
            if (!TextUtils.isEmpty(voice)) {
                voice = TextUtil.unescapeHtml(voice.trim());
            }
            VideoEntry stream = buildStream("http://seasonvar.ru" + url, seriesName, voice, thumb);
            stream.providerName = name;
            list.add(stream);
        }

        return list;
    }
}
