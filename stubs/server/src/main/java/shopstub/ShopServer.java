/*
 * Stand-in for the app's shop server, which cannot be had here: a small working backend on this machine.
 * It answers the JSON API the app calls (scheme://host/app/...), in the envelope {isSuccess, errorCode, message, data};
 * errorCode "1" means "not logged in". State is in memory, per user, keyed by the App-Token header; the product
 * catalogue comes from catalogue.json beside this class; images are plain placeholders it draws itself.
 * Each area's endpoints are registered by a class of its own (StartupApi, ...).
 */
package shopstub;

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
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class ShopServer {

    /** A request as the handlers see it: path, merged query/body parameters, headers, and the caller's session. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params;
        public final Map<String, String> headers;
        public final byte[] body;
        public final String token;
        public final ShopServer server;

        Request(ShopServer server, String method, String path, Map<String, String> params, Map<String, String> headers,
                byte[] body) {
            this.server = server;
            this.method = method;
            this.path = path;
            this.params = params;
            this.headers = headers;
            this.body = body;
            this.token = headers.get("app-token");
        }

        public String param(String name) {
            return params.get(name);
        }

        public String param(String name, String def) {
            String v = params.get(name);
            return v == null || v.isEmpty() ? def : v;
        }

        public int intParam(String name, int def) {
            try {
                return Integer.parseInt(params.get(name));
            } catch (Exception e) {
                return def;
            }
        }

        /** The logged-in user of this request, or null. */
        public State.User user() {
            return token == null ? null : server.state.userByToken(token);
        }

        /** The logged-in user; throws the "not logged in" reply (errorCode 1) when there is none. */
        public State.User requireUser() {
            State.User u = user();
            if (u == null) {
                throw new ApiError("1", "请先登录");
            }
            return u;
        }

        /** The App-LocationId header: the delivery area that the product page chose. */
        public String area() {
            return headers.get("app-locationid");
        }
    }

    /** A failure reply: isSuccess false with this error code and message. */
    public static class ApiError extends RuntimeException {
        public final String code;
        public final Object data;

        public ApiError(String code, String message) {
            this(code, message, null);
        }

        public ApiError(String code, String message, Object data) {
            super(message);
            this.code = code;
            this.data = data;
        }
    }

    /** One endpoint: returns what goes under "data" (or a {@link Raw} reply). */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    /** A reply sent as it is, not wrapped in the envelope (web pages, images, top-level JSON). */
    public static class Raw {
        public final String contentType;
        public final byte[] bytes;

        public Raw(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }

        public static Raw html(String html) {
            return new Raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }

        public static Raw json(Object o) {
            return new Raw("application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
        }
    }

    static final Gson GSON = new Gson();

    public final Catalogue catalogue;
    public final State state;
    public final HomeApi home;
    public final SearchApi search;
    public final ProductApi product;
    public final CartApi cart;
    public final CheckoutApi checkout;
    public final OrderApi order;
    public final AccountApi account;
    public final MineApi mine;
    private final Map<String, Handler> routes = new ConcurrentHashMap<String, Handler>();
    private final Map<String, Handler> prefixRoutes = new ConcurrentHashMap<String, Handler>();
    private HttpServer http;

    public ShopServer() {
        this.catalogue = Catalogue.load();
        this.state = new State(catalogue);
        StartupApi.register(this);
        ChannelApi.register(this);
        home = new HomeApi(this);
        search = new SearchApi(this);
        product = new ProductApi(this);
        cart = new CartApi(this);
        checkout = new CheckoutApi(this);
        order = new OrderApi(this);
        account = new AccountApi(this);
        mine = new MineApi(this);
    }

    /** The absolute URL of a catalogue image (its name, e.g. "img/p1001"). */
    public String image(String name) {
        return "http://" + host() + "/" + name + ".png";
    }

    /** The product page's web address, which the app routes to its own product screen. */
    public String itemUrl(JsonObject product) {
        return "http://" + host() + "/item/" + product.get("skuId").getAsLong() + ".html";
    }

    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** A handler for every path that starts with the prefix (images, downloads, web pages). */
    public void routePrefix(String prefix, Handler handler) {
        prefixRoutes.put(prefix, handler);
    }

    /** Starts listening on 127.0.0.1:port (0 = any free port); returns the port. */
    public int start(int port) throws IOException {
        return start("127.0.0.1", port);
    }

    /** Starts listening on a loopback address and port (0 = any free port); returns the port. */
    public int start(String address, int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(address, port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
        return http.getAddress().getPort();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The host as the app's API host setting wants it: the address, and the port unless it is 80. */
    public String host() {
        String address = http.getAddress().getAddress().getHostAddress();
        return port() == 80 ? address : address + ":" + port();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
            Map<String, String> headers = new HashMap<String, String>();
            for (Map.Entry<String, java.util.List<String>> e : ex.getRequestHeaders().entrySet()) {
                headers.put(e.getKey().toLowerCase(), e.getValue().get(0));
            }
            byte[] body = readAll(ex.getRequestBody());
            Map<String, String> params = parseQuery(ex.getRequestURI().getRawQuery());
            String ct = headers.get("content-type");
            if (body.length > 0 && ct != null && ct.contains("json")) {
                JsonElement el = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                if (el.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> e : el.getAsJsonObject().entrySet()) {
                        JsonElement v = e.getValue();
                        params.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                    }
                }
            } else if (body.length > 0 && ct != null && ct.contains("x-www-form-urlencoded")) {
                params.putAll(parseQuery(new String(body, StandardCharsets.UTF_8)));
            }
            Request request = new Request(this, ex.getRequestMethod(), path, params, headers, body);
            Handler h = routes.get(path);
            for (Map.Entry<String, Handler> e : prefixRoutes.entrySet()) {
                if (h == null && path.startsWith(e.getKey())) {
                    h = e.getValue();
                }
            }
            if (h == null) {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
            Object result;
            try {
                result = h.handle(request);
            } catch (ApiError e) {
                result = envelope(false, e.code, e.getMessage(), e.data);
                out = GSON.toJson(result).getBytes(StandardCharsets.UTF_8);
                send(ex, type, out);
                return;
            }
            if (result instanceof Raw) {
                type = ((Raw) result).contentType;
                out = ((Raw) result).bytes;
            } else {
                out = GSON.toJson(envelope(true, "0", "", result)).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            out = GSON.toJson(envelope(false, "500", String.valueOf(e), null)).getBytes(StandardCharsets.UTF_8);
        }
        send(ex, type, out);
    }

    private static void send(HttpExchange ex, String type, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    static Map<String, Object> envelope(boolean ok, String code, String message, Object data) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("isSuccess", ok);
        m.put("errorCode", code);
        m.put("message", message);
        m.put("data", data);
        return m;
    }

    static Map<String, String> parseQuery(String q) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        if (q == null || q.isEmpty()) {
            return m;
        }
        for (String pair : q.split("&")) {
            int i = pair.indexOf('=');
            try {
                String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
                String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8");
                m.put(k, v);
            } catch (Exception ignored) {
                // a malformed pair is skipped
            }
        }
        return m;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bo.write(buf, 0, n);
        }
        return bo.toByteArray();
    }

    /** A JSON object built from key/value pairs. */
    public static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        }
        return o;
    }

    /** Runs the stand-in on the loopback address and port given (default 127.0.0.1:80) until the process ends. */
    public static void main(String[] args) throws Exception {
        String address = args.length > 0 ? args[0] : "127.0.0.1";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 80;
        ShopServer server = new ShopServer();
        server.start(address, port);
        System.out.println("shop stand-in listening on " + server.host());
    }
}
