// Stand-in for the app's booking API server, which can't be had here: a small working replacement
// on the JDK's HTTP server. It serves only the paths the app calls, on its own data files in
// stubs/server/data, and keeps users, tokens, orders and payments in memory while it runs.
package bookingserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

public class BookingServer {

    /** The port the app's base_url, base_v2_url, base_v3_url and tour_url string resources name. */
    public static final int PORT = 8765;

    static final Gson GSON = new Gson();

    /** A handler answers one request; returning a JsonElement (or a String, a plain page) gives 200, throwing HttpError another code. */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    public static class HttpError extends RuntimeException {
        final int code;
        final Object body;

        public HttpError(int code, Object body) {
            super(String.valueOf(body));
            this.code = code;
            this.body = body;
        }
    }

    public static class Request {
        public final String path;
        final String rawBody;
        final String authorization;
        final BookingServer server;

        Request(BookingServer server, HttpExchange exchange, String path, String rawBody) {
            this.server = server;
            this.path = path;
            this.rawBody = rawBody;
            this.authorization = exchange.getRequestHeaders().getFirst("Authorization");
        }

        /** The JSON body as an object; an empty or non-object body gives an empty object. */
        public JsonObject json() {
            JsonElement e = rawBody.isEmpty() ? null : new JsonParser().parse(rawBody);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }

        /** The user whose token the Authorization header carries ("JWT <token>"), or 401. */
        public Store.User user() {
            Store.User user = server.store.userForToken(authorization);
            if (user == null) throw new HttpError(401, error("token expired"));
            return user;
        }

        /** The path part after the given route prefix, e.g. the id in "notification/<id>". */
        public String tail(String prefix) {
            return path.substring(prefix.length());
        }
    }

    public static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("message", message);
        return o;
    }

    final Store store;
    private final HttpServer http;
    private final Map<String, Handler> exact = new LinkedHashMap<>();
    private final Map<String, Handler> prefixes = new LinkedHashMap<>();

    public BookingServer(int port, Path dataDir) throws IOException {
        store = new Store(dataDir);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        CoreApi.register(this);
        HotelApi.register(this);
        FlightApi.register(this);
        BusRoutesApi.register(this);
        InsuranceApi.register(this);
        TrainApi.register(this);
        TourApi.register(this);
        CityApi.register(this);
        PaymentApi.register(this);
        OrdersApi.register(this);
        NotificationApi.register(this);
    }

    /** Registers a handler for one method and path; a path ending in "/" matches every path below it. */
    public void route(String method, String path, Handler handler) {
        (path.endsWith("/") ? prefixes : exact).put(method + " " + path, handler);
    }

    public Store store() {
        return store;
    }

    public void start() {
        http.start();
    }

    /** Starts a server on the app's port with the data in stubs/server/data (relative to the project root). */
    public static BookingServer startDefault() throws IOException {
        BookingServer server = new BookingServer(PORT, Paths.get("stubs", "server", "data"));
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        startDefault();
        System.out.println("Booking server stand-in listening on http://127.0.0.1:" + PORT);
        Thread.currentThread().join();
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int code = 200;
        Object result;
        try {
            String body = readAll(exchange.getRequestBody());
            Handler handler = find(exchange.getRequestMethod(), path);
            if (handler == null) throw new HttpError(404, error("no such path " + path));
            synchronized (store) {
                result = handler.handle(new Request(this, exchange, path, body));
            }
        } catch (HttpError e) {
            code = e.code;
            result = e.body;
        } catch (Exception e) {
            code = 400;
            result = error(String.valueOf(e.getMessage()));
        }
        byte[] out = (result instanceof String ? (String) result : GSON.toJson(result)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", (result instanceof String ? "text/plain" : "application/json") + "; charset=utf-8");
        exchange.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private Handler find(String method, String path) {
        Handler h = exact.get(method + " " + path);
        if (h != null) return h;
        String best = null;
        for (String key : prefixes.keySet())
            if ((method + " " + path).startsWith(key) && (best == null || key.length() > best.length())) best = key;
        return best == null ? null : prefixes.get(best);
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) buffer.write(chunk, 0, n);
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }

    static String readData(Path dir, String name) throws IOException {
        return new String(Files.readAllBytes(dir.resolve(name)), StandardCharsets.UTF_8);
    }
}
