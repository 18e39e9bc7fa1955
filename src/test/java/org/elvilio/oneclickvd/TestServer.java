/*
 * An in-process HTTP server for the app's download and player tests. Tests register routes with
 * add, build addresses with url, and afterwards inspect requests, a log of every request with its
 * Range and clientKey headers. Adding a path to cut makes its answers fail midway. One handler
 * serves every path: it picks the added route, the generated live playlist or a generated segment,
 * answers ranges and HEAD, and streams the body in chunks. close stops the server.
 */
package org.elvilio.oneclickvd;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Pages, files, playlists and streams for the tests, served on 127.0.0.1 only. A file answers a
 * "Range: bytes=N-" request with 206 and the rest of it; a throttled one is sent slowly so a test
 * can pause it; /live.m3u8 is a live playlist whose media sequence moves on with every request.
 * A path in cut breaks off halfway through each answer, as a dropped connection does.
 */
class TestServer implements AutoCloseable {
    private final HttpServer server;
    private final Map<String, Object[]> routes = new ConcurrentHashMap<>();
    /**
     * Synchronized because handlers run on pool threads while the test reads the list.
     */
    final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    final Set<String> cut = ConcurrentHashMap.newKeySet();
    /**
     * Guarded by livePlaylist's lock; starts at 5.
     */
    private int liveSequence = 5;

    static {
        // a TLS hello, which the app sends when it retries over https, is dropped within a second
        System.setProperty("sun.net.httpserver.maxReqTime", "1");
    }

    TestServer() throws IOException {
        // Port 0 lets the system pick a free port, which url reads back; only the loopback address
        // is bound.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this::handle);
        // A cached pool gives each exchange its own thread, so a slow throttled answer does not
        // hold up other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * Text bodies are sent as UTF-8 and are never throttled.
     */
    TestServer add(String path, String type, String body) {
        return add(path, type, body.getBytes(StandardCharsets.UTF_8), false);
    }

    TestServer add(String path, String type, byte[] body, boolean throttled) {
        // The array holds content type, body and throttled flag, which handle reads back by
        // position.
        routes.put(path, new Object[]{type, body, throttled});
        return this;
    }

    private synchronized String livePlaylist() {
        // Each call moves the sequence on: the first answer starts at 5 and lists seg5.ts and
        // seg6.ts; the next starts at 6 with seg6.ts and seg7.ts.
        int sequence = liveSequence++;
        StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:1\n#EXT-X-MEDIA-SEQUENCE:" + sequence + "\n");
        for (int i = sequence; i < sequence + 2; i++) {
            playlist.append("#EXTINF:1.0,\nseg").append(i).append(".ts\n");
        }
        return playlist.toString();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String range = exchange.getRequestHeaders().getFirst("Range");
        // Logged before routing, so 404s and HEAD requests appear too, for example "GET /a.mp4
        // bytes=100- clientKey=null".
        requests.add(exchange.getRequestMethod() + " " + path + (range == null ? "" : " " + range)
                + " clientKey=" + exchange.getRequestHeaders().getFirst("clientKey"));
        Object[] route = routes.get(path);
        // The live playlist is generated on each request and wins over any added route. Segment
        // names fall back to 2000 zero bytes only when no route was added for them.
        if (path.equals("/live.m3u8")) {
            route = new Object[]{"application/vnd.apple.mpegurl", livePlaylist().getBytes(StandardCharsets.UTF_8), false};
        } else if (route == null && path.matches("/seg\\d+\\.ts")) {
            route = new Object[]{"video/mp2t", new byte[2000], false};
        }
        if (route == null) {
            // A length of -1 sends no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = (byte[]) route[1];
        int from = 0;
        int status = 200;
        if (range != null && range.startsWith("bytes=")) {
            // Only the start of the range is read; the end is ignored. "bytes=100-" on a 1000-byte
            // body gives 206, Content-Range "bytes 100-999/1000" and 900 bytes.
            from = Integer.parseInt(range.substring(6, range.indexOf('-')));
            status = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
        }
        exchange.getResponseHeaders().set("Content-Type", (String) route[0]);
        if (exchange.getRequestMethod().equals("HEAD")) {
            // HEAD gets the same status and headers, without a body.
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
            return;
        }
        if (cut.contains(path)) {
            // Length 0 means a chunked answer. Half the remaining bytes go out, then the exception
            // ends the exchange without the final chunk, so the client reads 500 of 1000 bytes and
            // then fails.
            exchange.sendResponseHeaders(status, 0);
            exchange.getResponseBody().write(body, from, (body.length - from) / 2);
            exchange.getResponseBody().flush();
            throw new IOException("connection dropped");
        }
        exchange.sendResponseHeaders(status, body.length - from);
        try (OutputStream out = exchange.getResponseBody()) {
            // Each write is 16 KiB and is flushed at once. A throttled route sleeps 30 ms after
            // each write, so 1 MiB, 64 chunks, takes about two seconds.
            for (int i = from; i < body.length; i += 16384) {
                out.write(body, i, Math.min(16384, body.length - i));
                out.flush();
                if ((Boolean) route[2]) {
                    Thread.sleep(30);
                }
            }
        } catch (IOException | InterruptedException e) {
            // the client went away, as a paused download does
        }
    }

    @Override
    public void close() {
        // stop(0) closes at once, without waiting for open exchanges.
        server.stop(0);
    }
}
