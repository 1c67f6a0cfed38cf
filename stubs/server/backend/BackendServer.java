package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * STAND-IN for the app's own backend server, which cannot be had here (see README, "Stand-ins").
 *
 * A small HTTP server (the JDK's com.sun.net.httpserver + Gson) on 127.0.0.1 only, keeping its state in memory,
 * with exactly the endpoints {@code com.garrevan.Ysanalysis.data.network.ApiService} declares. Every answer is the
 * app's BaseResponse envelope: {@code {"code":"200"|error, "message", "data", "totalCount"}}. The caller is known
 * from the {@code Access-Token} header. Each area of the API registers its routes from its own class.
 *
 * Started in-process by the tests and by the start command: {@link #start()} (idempotent) on {@link #PORT}, the
 * port the app's setting {@code api_base_url} names.
 */
public final class BackendServer {

    public static final int PORT = 18080;
    public static final String BASE_URL = "http://127.0.0.1:" + PORT + "/";
    private static final String PORT_HOLDER = "backend.stand-in.server";

    private static BackendServer instance;

    final Gson gson = new Gson();
    private final HttpServer http;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final Map<String, RawRoute> rawRoutes = new ConcurrentHashMap<>();
    private volatile Request lastRequest;

    /** In-memory state of every area */
    public final Accounts accounts = new Accounts();
    /** VIP plans and payment orders */
    public final VipRoutes vip = new VipRoutes(this);
    /** Check-in and share submissions */
    public final ActivityRoutes activity = new ActivityRoutes(this);
    /** Download logs and the history built from them */
    public final DownloadLogs downloadLogs = new DownloadLogs();
    /** The app configuration the server hands out (from app-data.json; a test may change it) */
    public JsonObject appConfig;
    final JsonObject data;

    /** A route answers the envelope's data (or a {@link Page}); it throws {@link ApiException} for an error code. */
    public interface Route {
        Object handle(Request request) throws Exception;
    }

    /** A route that answers raw bytes (web pages and images the config links to). */
    public interface RawRoute {
        void handle(HttpExchange exchange) throws IOException;
    }

    /** One page of a paged list: the envelope carries totalCount beside data. */
    public static final class Page {
        final Object list;
        final int totalCount;

        public Page(Object list, int totalCount) {
            this.list = list;
            this.totalCount = totalCount;
        }
    }

    public static final class ApiException extends Exception {
        final String code;

        public ApiException(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** What a route sees of a request. */
    public final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> headers = new HashMap<>();
        public final Map<String, String> query = new HashMap<>();
        public final String body;

        Request(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.isEmpty() ? "" : v.get(0)));
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) {
                for (String pair : q.split("&")) {
                    int i = pair.indexOf('=');
                    if (i > 0) {
                        query.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                                URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
                    }
                }
            }
            try (InputStream in = ex.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }

        /** The JSON body as an object (empty when there is none). */
        public JsonObject json() {
            if (body == null || body.isBlank()) return new JsonObject();
            JsonElement e = JsonParser.parseString(body);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }

        /** A string field of the JSON body, or "" */
        public String field(String name) {
            JsonElement e = json().get(name);
            return e == null || e.isJsonNull() ? "" : e.getAsString();
        }

        /** The logged-in user named by Access-Token (and User-Id when sent); refuses otherwise. */
        public Accounts.UserRecord user() throws ApiException {
            Accounts.UserRecord user = accounts.byToken(header("Access-Token"));
            if (user == null) throw new ApiException("401", "登录已失效，请重新登录");
            String userId = header("User-Id");
            if (userId != null && !userId.isEmpty() && !userId.equals(String.valueOf(user.id))) {
                throw new ApiException("401", "用户信息不匹配，请重新登录");
            }
            return user;
        }
    }

    private BackendServer(int port) throws IOException {
        data = JsonParser.parseString(readResource("/backend/app-data.json")).getAsJsonObject();
        appConfig = data.getAsJsonObject("appConfig").deepCopy();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::dispatch);
        ConfigRoutes.register(this);
        accounts.register(this);
        vip.register();
        activity.register();
        new MediaExtractor().register(this);
        downloadLogs.register(this);
        http.start();
        System.out.println("[backend stand-in] listening on " + BASE_URL);
    }

    /**
     * Starts the stand-in once per JVM (class loader) on {@link #PORT}; later calls answer the same one. Robolectric
     * runs tests of another kind (native graphics) in another class loader with its own stand-in: the one that starts
     * takes the port from the one that held it, and that one starts anew with fresh state when it is asked again.
     */
    public static synchronized BackendServer start() {
        Object holder = System.getProperties().get(PORT_HOLDER);
        if (instance == null || holder != instance.http) {
            if (holder instanceof HttpServer) ((HttpServer) holder).stop(0);
            try {
                instance = new BackendServer(PORT);
            } catch (IOException e) {
                throw new IllegalStateException("backend stand-in cannot listen on " + PORT, e);
            }
            System.getProperties().put(PORT_HOLDER, instance.http);
        }
        return instance;
    }

    /** Stops it (a test of "server down"); {@link #start()} starts a new one with fresh state. */
    public static synchronized void stop() {
        if (instance != null) {
            instance.http.stop(0);
            System.getProperties().remove(PORT_HOLDER, instance.http);
            instance = null;
        }
    }

    public static void main(String[] args) {
        start();
    }

    public void route(String method, String path, Route route) {
        routes.put(method + " " + path, route);
    }

    public void rawRoute(String pathPrefix, RawRoute route) {
        rawRoutes.put(pathPrefix, route);
    }

    /** The last API request, for a test to see what the app sent. */
    public Request lastRequest() {
        return lastRequest;
    }

    private void dispatch(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            for (Map.Entry<String, RawRoute> raw : rawRoutes.entrySet()) {
                if (path.startsWith(raw.getKey())) {
                    raw.getValue().handle(ex);
                    return;
                }
            }
            Request request = new Request(ex);
            Route route = routes.get(request.method + " " + path);
            if (route == null) {
                send(ex, 404, "text/plain; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            lastRequest = request;
            Map<String, Object> envelope = new LinkedHashMap<>();
            try {
                Object result = route.handle(request);
                envelope.put("code", "200");
                envelope.put("message", "success");
                if (result instanceof Page) {
                    envelope.put("data", ((Page) result).list);
                    envelope.put("totalCount", ((Page) result).totalCount);
                } else {
                    envelope.put("data", result);
                }
            } catch (ApiException e) {
                envelope.put("code", e.code);
                envelope.put("message", e.getMessage());
            }
            send(ex, 200, "application/json; charset=utf-8", gson.toJson(envelope).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    static String readResource(String name) throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream(name)) {
            if (in == null) throw new IOException("missing " + name);
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
