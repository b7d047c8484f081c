// Stand-in for the BirdsEye web service that helper/BirdsEyeNetworkClient and
// service/DownloadService talk to: a small HTTP server on the JDK's com.sun.net.httpserver and
// Jackson, answering every endpoint from the data in stubs/backend/data (BackendData), its stored
// state (BackendState) and the request. Media URLs in replies point at this server's own base.
//
// Data folder: system property "birdseye.backend_data", default "stubs/backend/data" relative to
// the working directory (run from the project root). State folder: the one given at start, or a
// new temp directory.
// Run: java -cp <classpath> backend.BackendServer [port [stateDir]]  (port 0 = any free port); it
// prints the base URL. The app uses it when started with -Dbirdseye.base_url=<that URL>.
// From code: BackendServer.start(port, stateDir) ... port(), baseUrl(), stop().
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {

    private static final String JSON = "application/json; charset=utf-8";
    private static final String HTML = "text/html; charset=utf-8";
    private static final int DEFAULT_WEEKS = 4;

    private final ObjectMapper mapper = new ObjectMapper();
    private final BackendData data;
    private final BackendState state;
    private final HttpServer server;
    private final ExecutorService executor;

    private BackendServer(BackendData data, BackendState state, HttpServer server, ExecutorService executor) {
        this.data = data;
        this.state = state;
        this.server = server;
        this.executor = executor;
    }

    public static BackendServer start(int port, Path stateDir) {
        try {
            BackendData data = new BackendData(Paths.get(System.getProperty("birdseye.backend_data", "stubs/backend/data")));
            BackendState state = new BackendState(stateDir != null ? stateDir : Files.createTempDirectory("birdseye-backend"));
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            ExecutorService executor = Executors.newFixedThreadPool(8);
            BackendServer backend = new BackendServer(data, state, server, executor);
            server.createContext("/", backend::handle);
            server.setExecutor(executor);
            server.start();
            return backend;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + port() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? Paths.get(args[1]) : null);
        System.out.println(backend.baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (path.startsWith("media/")) {
                media(ex, path);
                return;
            }
            switch (ex.getRequestMethod() + " " + path) {
                case "GET birds/list":
                    if (String.valueOf(data.birdsVersion).equals(q.get("v"))) {
                        status(ex, 204);
                    } else {
                        json(ex, 200, data.birds(base(ex), q.get("language")));
                    }
                    break;
                case "GET birds/text":
                    Map<String, Object> texts = data.texts(q.getOrDefault("product_id", BackendData.FREE_PRODUCT), q.get("language"));
                    if (texts == null) {
                        status(ex, 404);
                    } else {
                        json(ex, 200, texts);
                    }
                    break;
                case "GET products/list":
                    if (data.productsVersion.equals(q.get("v"))) {
                        status(ex, 204);
                    } else {
                        json(ex, 200, data.products(base(ex)));
                    }
                    break;
                case "GET regions/list":
                    // Always 200: the client asks only while its region table is empty.
                    json(ex, 200, data.regions());
                    break;
                case "POST users/login":
                    login(ex);
                    break;
                case "POST users/add":
                    addUser(ex);
                    break;
                case "POST users/edit":
                    editUser(ex);
                    break;
                case "POST users/password/reset":
                    status(ex, state.requestReset(body(ex).path("email").asText()) ? 204 : 400);
                    break;
                case "POST users/login/ebird":
                    ebirdLogin(ex);
                    break;
                case "GET users/lifelist":
                    lifeList(ex, q);
                    break;
                case "POST users/lifelist/edit":
                    editLifeList(ex);
                    break;
                case "GET users/products":
                    BackendState.User owner = user(ex);
                    if (owner == null) {
                        status(ex, 401);
                    } else {
                        json(ex, 200, userProducts(owner));
                    }
                    break;
                case "GET users/assets":
                    BackendState.User holder = user(ex);
                    if (holder == null) {
                        status(ex, 401);
                    } else {
                        Map<String, Object> assets = new LinkedHashMap<>();
                        assets.put("products", userProducts(holder));
                        assets.put("permissions", permissions(holder));
                        json(ex, 200, assets);
                    }
                    break;
                case "POST users/products/add":
                    addProduct(ex);
                    break;
                case "GET birds/photos":
                    json(ex, 200, data.photos(base(ex), Integer.parseInt(q.get("taxonid")), owned(user(ex))));
                    break;
                case "GET birds/sounds":
                    json(ex, 200, data.sounds(base(ex), Integer.parseInt(q.get("taxonid")), owned(user(ex))));
                    break;
                case "GET birds/sightings":
                    json(ex, 200, data.sightings(Integer.parseInt(q.get("taxonid")), number(q, "lat"), number(q, "lng"),
                            Integer.parseInt(q.get("dist")), weeks(q)));
                    break;
                case "GET birds/nearby":
                    BackendState.User viewer = user(ex);
                    json(ex, 200, data.nearby(number(q, "lat"), number(q, "lng"), Integer.parseInt(q.get("dist")), weeks(q),
                            viewer != null && !permissions(viewer).isEmpty()));
                    break;
                case "GET birds/notable":
                    if (allowedNotableAndRare(ex)) {
                        json(ex, 200, data.notable(number(q, "lat"), number(q, "lng"), Integer.parseInt(q.get("dist")), weeks(q)));
                    }
                    break;
                case "GET birds/rare":
                    if (allowedNotableAndRare(ex)) {
                        json(ex, 200, data.rare(weeks(q)));
                    }
                    break;
                case "GET locations/nearby":
                    json(ex, 200, data.locations(number(q, "lat"), number(q, "lng"), Integer.parseInt(q.get("dist")), weeks(q)));
                    break;
                case "GET apps/message":
                    send(ex, 200, HTML, data.message);
                    break;
                case "GET apps/about":
                    send(ex, 200, HTML, data.about.replace("{base}", base(ex)).getBytes(StandardCharsets.UTF_8));
                    break;
                case "POST log/event":
                    state.logEvent(user(ex), ex.getRequestHeaders().getFirst("User-Agent"), body(ex).path("message").asText());
                    json(ex, 200, Map.of());
                    break;
                default:
                    status(ex, 404);
            }
        } catch (NumberFormatException | NullPointerException e) {
            // A missing or malformed query value.
            status(ex, 400);
        } catch (Exception e) {
            System.err.println("BackendServer: " + ex.getRequestURI() + ": " + e);
            status(ex, 500);
        } finally {
            ex.close();
        }
    }

    private void login(HttpExchange ex) throws IOException {
        JsonNode body = body(ex);
        BackendState.User user = state.login(body.path("email").asText(), body.path("password").asText());
        if (user == null) {
            status(ex, 401);
        } else {
            json(ex, 200, userReply(user, state.newToken(user)));
        }
    }

    private void addUser(HttpExchange ex) throws IOException {
        JsonNode body = body(ex);
        BackendState.User user = state.add(body.path("email").asText(), body.path("password").asText(),
                Boolean.parseBoolean(body.path("newsletter").asText()));
        if (user == null) {
            status(ex, 409);
        } else {
            json(ex, 200, userReply(user, state.newToken(user)));
        }
    }

    private void editUser(HttpExchange ex) throws IOException {
        BackendState.User user = user(ex);
        JsonNode body = body(ex);
        if (user == null) {
            status(ex, 401);
        } else if (!state.edit(user, body.path("email").asText(), body.path("password").asText(),
                Boolean.parseBoolean(body.path("newsletter").asText()))) {
            status(ex, 409);
        } else {
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("userid", user.userid);
            reply.put("authtoken", state.newToken(user));
            reply.put("email", user.email);
            json(ex, 200, reply);
        }
    }

    private void ebirdLogin(HttpExchange ex) throws IOException {
        BackendState.User user = user(ex);
        JsonNode body = body(ex);
        String username = body.path("username").asText();
        if (user == null || data.ebirdTaxa(username, body.path("password").asText(), null, null) == null) {
            status(ex, 401);
        } else {
            state.linkEbird(user, username);
            status(ex, 204);
        }
    }

    // bith: the user's own records; partner: the linked eBird account's, when the eBird headers match it.
    private void lifeList(HttpExchange ex, Map<String, String> q) throws IOException {
        BackendState.User user = user(ex);
        if (user == null) {
            status(ex, 401);
            return;
        }
        String region = q.get("region");
        String timeframe = q.get("timeframe");
        String ebirdUsername = ex.getRequestHeaders().getFirst("BITH-eBird-Username");
        Set<Integer> partner = null;
        if (ebirdUsername != null && ebirdUsername.equals(user.ebirdUsername)) {
            partner = data.ebirdTaxa(ebirdUsername, ex.getRequestHeaders().getFirst("BITH-eBird-Password"), region, timeframe);
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("bith", state.lifeListTaxa(user, region, timeframe, data));
        reply.put("partner", partner != null ? partner : List.of());
        json(ex, 200, reply);
    }

    private void editLifeList(HttpExchange ex) throws IOException {
        BackendState.User user = user(ex);
        JsonNode body = body(ex);
        if (user == null) {
            status(ex, 401);
            return;
        }
        state.editLifeList(user, ints(body.path("add")), ints(body.path("remove")),
                body.path("region").asText(null), body.path("timeframe").asText(null), data);
        json(ex, 200, Map.of());
    }

    private void addProduct(HttpExchange ex) throws IOException {
        BackendState.User user = user(ex);
        JsonNode body = body(ex);
        if (user == null) {
            status(ex, 401);
            return;
        }
        String[] variant = data.variantBySku(body.path("play_product_id").asText());
        if (variant == null) {
            status(ex, 400);
            return;
        }
        long time = body.path("play_purchase_time").asLong(0);
        LocalDate bought = time > 0 ? Instant.ofEpochMilli(time).atZone(ZoneId.systemDefault()).toLocalDate() : LocalDate.now();
        String expires = variant[1].equals("monthly") ? bought.plusMonths(1).toString()
                : variant[1].equals("yearly") ? bought.plusYears(1).toString() : "";
        BackendState.Purchase purchase = state.addPurchase(user, variant[0], body.path("play_order_id").asText(null),
                body.path("play_purchase_token").asText(null), expires);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("product_id", purchase.productId);
        reply.put("expires", purchase.expires);
        json(ex, 200, reply);
    }

    private Map<String, Object> userReply(BackendState.User user, String token) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("userid", user.userid);
        reply.put("authtoken", token);
        reply.put("email", user.email);
        reply.put("products", userProducts(user));
        reply.put("permissions", permissions(user));
        return reply;
    }

    // One entry per product owned, with the latest expiry ("" = never).
    private List<Object> userProducts(BackendState.User user) {
        Map<String, String> expires = new LinkedHashMap<>();
        for (BackendState.Purchase p : state.activePurchases(user)) {
            String known = expires.get(p.productId);
            if (known == null || (!known.isEmpty() && (p.expires.isEmpty() || p.expires.compareTo(known) > 0))) {
                expires.put(p.productId, p.expires);
            }
        }
        List<Object> products = new ArrayList<>();
        for (Map.Entry<String, String> e : expires.entrySet()) {
            Map<String, Object> product = new LinkedHashMap<>();
            product.put("product_id", e.getKey());
            product.put("expires", e.getValue());
            products.add(product);
        }
        return products;
    }

    private List<String> permissions(BackendState.User user) {
        Set<String> permissions = new LinkedHashSet<>();
        for (BackendState.Purchase p : state.activePurchases(user)) {
            permissions.addAll(data.grants(p.productId));
        }
        return new ArrayList<>(permissions);
    }

    private Set<String> owned(BackendState.User user) {
        Set<String> owned = new LinkedHashSet<>();
        if (user != null) {
            for (BackendState.Purchase p : state.activePurchases(user)) {
                owned.add(p.productId);
            }
        }
        return owned;
    }

    // 401 without a signed-in user, 403 without the notable_and_rare permission.
    private boolean allowedNotableAndRare(HttpExchange ex) throws IOException {
        BackendState.User user = user(ex);
        if (user == null) {
            status(ex, 401);
            return false;
        }
        if (!permissions(user).contains("notable_and_rare")) {
            status(ex, 403);
            return false;
        }
        return true;
    }

    private BackendState.User user(HttpExchange ex) {
        return state.authenticate(ex.getRequestHeaders().getFirst("BITH-UserID"), ex.getRequestHeaders().getFirst("BITH-AuthToken"));
    }

    // Media URLs use the host the client reached this server by.
    private String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return host != null ? "http://" + host + "/" : baseUrl();
    }

    // GET media/<photos|thumbs|sounds|products>/<file>, with single-range requests answered by 206.
    private void media(HttpExchange ex, String path) throws IOException {
        String[] parts = path.split("/");
        Path file = parts.length == 3 ? data.mediaFile(parts[1], parts[2]).normalize() : null;
        if (file == null || !file.startsWith(data.dir.resolve("media").normalize()) || !Files.isRegularFile(file)) {
            status(ex, 404);
            return;
        }
        String name = file.getFileName().toString();
        String type = name.endsWith(".jpg") ? "image/jpeg" : name.endsWith(".png") ? "image/png" : "audio/wav";
        byte[] bytes = Files.readAllBytes(file);
        String range = ex.getRequestHeaders().getFirst("Range");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
            String[] span = range.substring(6).split("-", -1);
            int from = span[0].isEmpty() ? Math.max(0, bytes.length - Integer.parseInt(span[1])) : Integer.parseInt(span[0]);
            int to = span[0].isEmpty() || span[1].isEmpty() ? bytes.length - 1 : Math.min(Integer.parseInt(span[1]), bytes.length - 1);
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
                status(ex, 416);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
            byte[] part = new byte[to - from + 1];
            System.arraycopy(bytes, from, part, 0, part.length);
            send(ex, 206, type, part);
        } else {
            send(ex, 200, type, bytes);
        }
    }

    private JsonNode body(HttpExchange ex) throws IOException {
        byte[] bytes = ex.getRequestBody().readAllBytes();
        return bytes.length == 0 ? mapper.createObjectNode() : mapper.readTree(bytes);
    }

    private static List<Integer> ints(JsonNode array) {
        List<Integer> ints = new ArrayList<>();
        array.forEach(n -> ints.add(n.asInt()));
        return ints;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    private static double number(Map<String, String> q, String key) {
        return Double.parseDouble(q.get(key));
    }

    private static int weeks(Map<String, String> q) {
        return q.containsKey("weeks") ? Integer.parseInt(q.get("weeks")) : DEFAULT_WEEKS;
    }

    private void json(HttpExchange ex, int status, Object body) throws IOException {
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        send(ex, status, JSON, mapper.writeValueAsBytes(body));
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void status(HttpExchange ex, int status) throws IOException {
        if (status < 400) {
            ex.sendResponseHeaders(status, -1);
            return;
        }
        // Errors carry a small body, as the client's HTTP stack reads an error stream for them.
        byte[] body = ("{\"status\":" + status + "}").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
