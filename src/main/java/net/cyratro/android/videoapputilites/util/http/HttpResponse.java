package net.cyratro.android.videoapputilites.util.http;

import java.util.List;
import java.util.Map;

/**
 * Settings of a request and, once HttpClient has executed it, the response's status, headers and
 * final url.
 */
public class HttpResponse {
    /** User-Agent header; HttpClient.defaultUserAgent when null. */
    public String userAgent;
    /** Cookie header, sent when not null or empty. */
    public String cookies;
    /** Form parameters; when not null the request is a form-urlencoded POST. */
    public List<Param> params;
    /** Extra request headers. */
    public Map<String, String> headers;

    /** HTTP status code of the response. */
    public int code;
    /** Response headers, keys as the server sent them, looked up case-insensitively. */
    public Map<String, List<String>> responseHeaders;
    /** Url of the response, after redirects. */
    public String url;
}
