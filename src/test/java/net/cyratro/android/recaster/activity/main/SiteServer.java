/*
 * Lets tests answer http requests locally: the constructor binds a loopback server on a free port
 * and points the JVM-wide http proxy properties at it, page registers a body and headers for a
 * url, handle records each request and answers it from those maps, and close stops the server and
 * clears the properties. The proxy properties stay set for the whole JVM until close runs, so
 * every test that creates a SiteServer has to close it.
 */
package net.cyratro.android.recaster.activity.main;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Answers as the sites: a local HTTP server that the JVM's proxy settings point every http url
 * at, serving the bodies registered for absolute urls (a url's query may be left out). A request
 * is recorded as its url, followed by its body when it sends one.
 */
public final class SiteServer implements Closeable {
    private final HttpServer server;
    /**
     * Keyed by the same url as bodies; handle reads both maps on the server's thread while tests
     * register pages and read requests on their own thread.
     */
    private final Map<String, Map<String, String>> headers = new ConcurrentHashMap<>();
    private final Map<String, String> bodies = new ConcurrentHashMap<>();
    /**
     * Tests read this while the server thread appends to it.
     */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public SiteServer() throws IOException {
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        // Only the http scheme is routed here, and a proxied request carries the absolute url in
        // its request line, which handle relies on.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public SiteServer page(String url, String body, String... headerPairs) {
        Map<String, String> pageHeaders = new HashMap<>();
        // Names and values come in pairs, and a trailing name without a value is dropped: ("A",
        // "*", "B") registers only A.
        for (int i = 0; i + 1 < headerPairs.length; i += 2) {
            pageHeaders.put(headerPairs[i], headerPairs[i + 1]);
        }
        // Registering the same url again replaces its body and headers.
        bodies.put(url, body);
        headers.put(url, pageHeaders);
        return this;
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        // A request that did not come through the proxy has only a path, so the url is rebuilt
        // from the Host header.
        String url = uri.isAbsolute() ? uri.toString()
                : "http://" + exchange.getRequestHeaders().getFirst("Host") + uri;
        // The \A delimiter makes the whole body a single token; an empty body gives no token,
        // which is read as "".
        Scanner request = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
        String sent = request.hasNext() ? request.next() : "";
        requests.add(sent.isEmpty() ? url : url + " " + sent);
        String key = bodies.containsKey(url) ? url : url.split("\\?")[0];
        String body = bodies.get(key);
        // Unregistered urls are answered 404 with the body "not found" and none of the extra
        // headers.
        byte[] bytes = (body != null ? body : "not found").getBytes(StandardCharsets.UTF_8);
        if (body != null) {
            for (Map.Entry<String, String> header : headers.get(key).entrySet()) {
                exchange.getResponseHeaders().add(header.getKey(), header.getValue());
            }
        }
        // The length is the UTF-8 byte count, which differs from the string length once the body
        // holds non-ASCII text.
        exchange.sendResponseHeaders(body != null ? 200 : 404, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }
}
