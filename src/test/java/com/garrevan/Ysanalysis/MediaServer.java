/*
 * Runs an HTTPS server on the loopback address that serves bodies held in memory, answering GET
 * and HEAD requests with an optional single byte range. A test calls put to store a body and its
 * content type in concurrent maps keyed by path, and gets back the URL, whose port the system
 * chose at bind time. refuse and slow attach per-path behaviour that the handler checks on every
 * request. The handler also logs the Range header of each ranged GET, which ranges reads back. The
 * server runs from construction until stop.
 */
package com.garrevan.Ysanalysis;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.tls.Certificates;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * The web the tests link to: an HTTPS server on 127.0.0.1 with the test certificate (src/test/resources/tls, whose
 * CA the test JVM trusts) serving the pages and media a test puts on it; GET and HEAD, byte ranges.
 */
public final class MediaServer {

    private final HttpsServer server;
    private final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    private final Map<String, String> types = new ConcurrentHashMap<>();
    /**
     * A request is refused only while the value before its decrement is positive, so refuse(p, 2)
     * refuses two requests and lets every later one through.
     */
    private final Map<String, AtomicInteger> refusals = new ConcurrentHashMap<>();
    private final Map<String, Integer> delays = new ConcurrentHashMap<>();
    /**
     * Handler threads append to these lists while a test may read them, hence the copy-on-write
     * lists.
     */
    private final Map<String, List<String>> ranges = new ConcurrentHashMap<>();

    public MediaServer() throws Exception {
        // This PEM holds the server's certificate and its key; the CA certificate joins the chain
        // sent in the handshake.
        HeldCertificate localhost = HeldCertificate.decode(resource("localhost.pem"));
        HandshakeCertificates certificates = new HandshakeCertificates.Builder()
                .heldCertificate(localhost, Certificates.decodeCertificatePem(resource("test-ca.pem")))
                .build();
        // Port 0 lets the system pick a free port, which url reads back; a backlog of 0 takes the
        // system default.
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(certificates.sslContext()));
        // A cached pool gives each exchange its own thread, so a slowed body doesn't hold up other
        // requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::serve);
        server.start();
    }

    /** Serves the body at this path and answers its https:// URL. */
    public String put(String path, String contentType, byte[] body) {
        bodies.put(path, body);
        types.put(path, contentType);
        return url(path);
    }

    public String put(String path, String html) {
        return put(path, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** The next {@code times} requests for this path are refused with 403. */
    public void refuse(String path, int times) {
        refusals.put(path, new AtomicInteger(times));
    }

    /** The body of this path is sent 4 KB at a time, with this pause before each piece. */
    public void slow(String path, int millisPerPiece) {
        delays.put(path, millisPerPiece);
    }

    /** The Range headers of the GET requests for this path, in order. */
    public List<String> ranges(String path) {
        // A path with no ranged GET yet yields an empty list, which isn't stored.
        return ranges.getOrDefault(path, new ArrayList<>());
    }

    public String url(String path) {
        return "https://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            byte[] body = bodies.get(path);
            AtomicInteger refusal = refusals.get(path);
            // A missing body is checked first, so a 404 never uses up a refusal; the length -1
            // sends the status with no body.
            if (body == null || (refusal != null && refusal.getAndDecrement() > 0)) {
                ex.sendResponseHeaders(body == null ? 404 : 403, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Type", types.get(path));
            ex.getResponseHeaders().set("Accept-Ranges", "bytes");
            int start = 0;
            int end = body.length - 1;
            int status = 200;
            String range = ex.getRequestHeaders().getFirst("Range");
            if (range != null && range.startsWith("bytes=")) {
                if ("GET".equals(ex.getRequestMethod())) ranges.computeIfAbsent(path, p -> new CopyOnWriteArrayList<>()).add(range);
                // For bytes=100-199 on a 1000-byte body the bounds are 100 and 199. For bytes=100-
                // the limit -1 keeps the empty second part, so end stays 999 and Content-Range
                // reads bytes 100-999/1000.
                String[] bounds = range.substring(6).split("-", -1);
                start = Integer.parseInt(bounds[0]);
                end = bounds[1].isEmpty() ? end : Math.min(end, Integer.parseInt(bounds[1]));
                status = 206;
                ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + body.length);
            }
            int length = end - start + 1;
            // A HEAD answer sends no body (-1), so its size is put in Content-Length by hand.
            if ("HEAD".equals(ex.getRequestMethod())) {
                ex.getResponseHeaders().set("Content-Length", String.valueOf(length));
                ex.sendResponseHeaders(status, -1);
                return;
            }
            ex.sendResponseHeaders(status, length);
            int delay = delays.getOrDefault(path, 0);
            try (OutputStream out = ex.getResponseBody()) {
                // Pieces start at start and step by 4096, so 0-9999 goes out as 4096, 4096 and
                // 1808 bytes. Each piece is flushed so the client has it before the next pause.
                for (int at = start; at <= end; at += 4096) {
                    if (delay > 0) sleep(delay);
                    out.write(body, at, Math.min(4096, end + 1 - at));
                    out.flush();
                }
            }
        }
    }

    /**
     * Turns an interruption into an IOException, the only checked exception the handler may throw.
     */
    private static void sleep(int millis) throws IOException {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    /**
     * Reads a PEM file from the tls folder on the test classpath as ASCII text.
     */
    private static String resource(String name) throws IOException {
        try (InputStream in = MediaServer.class.getResourceAsStream("/tls/" + name)) {
            return new String(in.readAllBytes(), StandardCharsets.US_ASCII);
        }
    }
}
