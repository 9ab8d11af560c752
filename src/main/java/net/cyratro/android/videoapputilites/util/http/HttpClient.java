package net.cyratro.android.videoapputilites.util.http;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plain HttpURLConnection requests: GET, or a form POST when the request has params.
 */
public final class HttpClient {

    /** User agent sent when a request sets none: a desktop browser's. */
    public static String defaultUserAgent = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 "
            + "(KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36";

    private static final int TIMEOUT = 30000;
    private static final Pattern CHARSET = Pattern.compile("charset=\"?([^;\"\\s]+)", Pattern.CASE_INSENSITIVE);

    private HttpClient() {
    }

    /**
     * Performs the request and fills code, responseHeaders and url of the given object, which is
     * returned. The body is not read.
     */
    public static HttpResponse execute(String url, HttpResponse response) throws IOException {
        connect(url, response).disconnect();
        return response;
    }

    /**
     * Performs the request and returns the body, decoded with the response's charset (UTF-8 by
     * default). Throws IOException on HTTP status 400 and above.
     */
    public static String request(String url, HttpResponse response) throws IOException {
        HttpURLConnection connection = connect(url, response);
        try {
            if (response.code >= 400) {
                throw new IOException("HTTP " + response.code + " for " + response.url);
            }
            Reader reader = new InputStreamReader(connection.getInputStream(), charset(connection.getContentType()));
            try {
                StringBuilder sb = new StringBuilder();
                char[] buffer = new char[8192];
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    sb.append(buffer, 0, n);
                }
                return sb.toString();
            } finally {
                reader.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    /* Sends the request, following redirects, and fills the response fields */
    private static HttpURLConnection connect(String url, HttpResponse response) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        connection.setRequestProperty("User-Agent",
                response.userAgent != null ? response.userAgent : defaultUserAgent);
        if (response.cookies != null && !response.cookies.isEmpty()) {
            connection.setRequestProperty("Cookie", response.cookies);
        }
        if (response.headers != null) {
            for (Map.Entry<String, String> header : response.headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        if (response.params != null) {
            byte[] body = encode(response.params).getBytes("UTF-8");
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
        }

        response.code = connection.getResponseCode();
        response.url = connection.getURL().toString();
        // case-insensitive lookup, as Android's own HttpURLConnection gives
        response.responseHeaders = new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            // the null key holds the status line
            if (header.getKey() != null) {
                response.responseHeaders.put(header.getKey(), header.getValue());
            }
        }
        return connection;
    }

    /* name=value pairs joined with '&'; a null value is sent empty */
    private static String encode(List<Param> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Param param : params) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(param.name, "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.value != null ? param.value : "", "UTF-8"));
        }
        return sb.toString();
    }

    /* The charset named in a Content-Type header, UTF-8 when missing or unknown */
    private static Charset charset(String contentType) {
        if (contentType != null) {
            Matcher m = CHARSET.matcher(contentType);
            if (m.find()) {
                try {
                    return Charset.forName(m.group(1));
                } catch (IllegalArgumentException e) {
                    // unknown charset: fall through to UTF-8
                }
            }
        }
        return Charset.forName("UTF-8");
    }
}
