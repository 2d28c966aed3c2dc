// Stand-in for the app's servers (sign-in, the app's REST API, cloud storage, store and licensing services):
// one small local HTTP server on this machine, with routes per service that keep what they are sent, per user.
// The README's start command and the tests start it; its address goes into the setting the code reads
// (the system property "standin.server"), so no request leaves this machine.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class StandInServer {
    /** The setting every client reads to reach this server instead of the real host. */
    public static final String SETTING = "standin.server";

    /** One service's routes. */
    public interface Routes {
        void register(StandInServer server);
    }

    /** Answers one request. */
    public interface Handler {
        void handle(Exchange exchange) throws IOException;
    }

    // Each part of the app adds its service's routes here.
    private static final Routes[] ROUTES = {
        new ImsRoutes(),
        new FasApiRoutes(),
        new DcApiRoutes(),
        new AisRoutes(),
        new NglRoutes(),
        new CsdkRoutes(),
    };

    private static StandInServer sRunning;

    private final HttpServer mHttp;
    private final Map<String, Handler> mRoutes = new ConcurrentHashMap<>();
    private final Map<String, String> mUsersByToken = new ConcurrentHashMap<>();

    private StandInServer() throws IOException {
        // an idle connection stays open as long as a client pool keeps one (OkHttp: 5 minutes), not the JDK's 30 s
        System.setProperty("sun.net.httpserver.idleInterval", "600");
        mHttp = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mHttp.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-server");
            t.setDaemon(true);
            return t;
        }));
        mHttp.createContext("/", this::dispatch);
        for (Routes routes : ROUTES) routes.register(this);
        mHttp.start();
    }

    /**
     * Starts the server once per class loader (Robolectric gives each sandbox its own) and points the setting at the
     * caller's one.
     */
    public static synchronized StandInServer start() throws IOException {
        if (sRunning == null) {
            sRunning = new StandInServer();
        }
        System.setProperty(SETTING, sRunning.url());
        return sRunning;
    }

    public String url() {
        return "http://127.0.0.1:" + mHttp.getAddress().getPort();
    }

    /** Routes "METHOD /path" (a path ending in '*' matches every path under it). */
    public void route(String methodAndPath, Handler handler) {
        mRoutes.put(methodAndPath, handler);
    }

    /** The handler routed at "METHOD /path", so a test that routes another there can put it back. */
    public Handler handler(String methodAndPath) {
        return mRoutes.get(methodAndPath);
    }

    /** A new bearer token for a user the sign-in routes accepted. */
    public String issueToken(String userId) {
        String token = UUID.randomUUID().toString();
        mUsersByToken.put(token, userId);
        return token;
    }

    public void revokeToken(String token) {
        mUsersByToken.remove(token);
    }

    /** The user behind an "Authorization: Bearer ..." header, or null. */
    public String userFor(String authorization) {
        if (authorization == null) return null;
        String token = authorization.startsWith("Bearer ") ? authorization.substring(7).trim() : authorization.trim();
        return mUsersByToken.get(token);
    }

    private void dispatch(HttpExchange http) throws IOException {
        Exchange exchange = new Exchange(this, http);
        try {
            String key = http.getRequestMethod() + " " + http.getRequestURI().getPath();
            Handler handler = mRoutes.get(key);
            if (handler == null) {
                String best = null;
                for (String route : mRoutes.keySet()) {
                    if (route.endsWith("*") && key.startsWith(route.substring(0, route.length() - 1))
                            && (best == null || route.length() > best.length())) best = route;
                }
                handler = best == null ? null : mRoutes.get(best);
            }
            if (handler == null) exchange.send(404, "{\"error\":\"no route for " + key + "\"}");
            else handler.handle(exchange);
        } catch (RuntimeException e) {
            exchange.send(500, "{\"error\":\"" + e + "\"}");
        } finally {
            http.close();
        }
    }

    /** One request and its answer. */
    public static final class Exchange {
        public final StandInServer server;
        public final HttpExchange http;
        private byte[] mBody;

        Exchange(StandInServer server, HttpExchange http) {
            this.server = server;
            this.http = http;
        }

        public String method() {
            return http.getRequestMethod();
        }

        public String path() {
            return http.getRequestURI().getPath();
        }

        public String header(String name) {
            return http.getRequestHeaders().getFirst(name);
        }

        /** The signed-in user of this request (from its bearer token), or null. */
        public String user() {
            return server.userFor(header("Authorization"));
        }

        public byte[] body() throws IOException {
            if (mBody == null) {
                try (InputStream in = http.getRequestBody()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    in.transferTo(out);
                    mBody = out.toByteArray();
                }
            }
            return mBody;
        }

        public String bodyText() throws IOException {
            return new String(body(), StandardCharsets.UTF_8);
        }

        /** Query parameters, and form fields of an url-encoded body. */
        public Map<String, String> params() throws IOException {
            Map<String, String> params = new LinkedHashMap<>();
            parse(http.getRequestURI().getRawQuery(), params);
            String type = header("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) parse(bodyText(), params);
            return params;
        }

        private static void parse(String query, Map<String, String> into) {
            if (query == null || query.isEmpty()) return;
            for (String pair : query.split("&")) {
                int i = pair.indexOf('=');
                String key = i < 0 ? pair : pair.substring(0, i);
                String value = i < 0 ? "" : pair.substring(i + 1);
                into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }

        public void send(int status, String json) throws IOException {
            send(status, "application/json", json.getBytes(StandardCharsets.UTF_8));
        }

        public void send(int status, String contentType, byte[] body) throws IOException {
            http.getResponseHeaders().set("Content-Type", contentType);
            http.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            if (body.length > 0) {
                try (OutputStream out = http.getResponseBody()) {
                    out.write(body);
                }
            }
        }
    }
}
