/*
 * Stand-in for the app's REST backend, which can't be had here: a small working replacement on the
 * JDK's own HTTP server that keeps everything in memory. It serves the paths the app's Retrofit
 * services call (the README lists them), plus a few set-up paths that stand for the portal: issue
 * a token, store a user or a client configuration, create a video call.
 * Start: main() on 127.0.0.1:8090 (or the port given), or start(port) in-process (port 0 = any).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class BackendServer {
    /** The backend's date form, always in UTC here. */
    private static final DateTimeFormatter SERVER_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSSSSS").withZone(ZoneOffset.UTC);
    /** measurement_at as the app sends it. */
    private static final DateTimeFormatter CLIENT_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ");
    private static final int PAGE_SIZE = 10;
    /** The stethoscope type id the app reads as a lung recording; any other id is a heart one. */
    private static final String LUNG_TYPE_ID = "dwzxm530pvwkg74ezq48lo6nbjqeda9x";
    private static final String HEART_TYPE_ID = "heart";
    private static final List<String> FAMILIES = List.of("values", "oximetry", "blood-pressure", "ecg", "weight", "otoscope", "stethoscope", "torlarel");

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final AtomicLong ids = new AtomicLong();
    /** token → expiry, epoch seconds */
    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<String, JsonObject> users = new HashMap<>();
    private final Map<String, JsonObject> configs = new HashMap<>();
    private final Map<String, JsonObject> videoCalls = new HashMap<>();
    /** family → measures of every user, in the order they came */
    private final Map<String, List<JsonObject>> measures = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    /** user id → {token, client_id} for the stethoscope SDK */
    private final Map<String, JsonObject> stethoTokens = new HashMap<>();
    /** user (auth_id) → verification code of a pushed video call */
    private final Map<String, String> verificationCodes = new HashMap<>();

    public static void main(String[] args) throws IOException {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("Backend stand-in on http://127.0.0.1:" + backend.getPort() + "/");
    }

    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    //region Set-up (the portal's part)
    /** A bearer token for userId that expires after the given seconds (0 or less: already expired). */
    public synchronized String issueToken(String userId, long expiresInSeconds) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, Instant.now().getEpochSecond() + expiresInSeconds);
        return token;
    }

    public synchronized void putUser(String id, JsonObject user) {
        JsonObject stored = user.deepCopy();
        stored.addProperty("id", id);
        users.put(id, stored);
    }

    public synchronized void putClientConfig(String clientId, JsonObject config) {
        configs.put(clientId, config.deepCopy());
    }

    /** The server a launcher calls file started (patient). */
    private static BackendServer launched;

    /**
     * For a launcher calls file (README): serves on port (the first call starts the server) and
     * sets up a patient there: the user userId, the bearer token given, valid for an hour, and the
     * client's configuration listing devices (comma-separated).
     */
    public static void patient(String port, String userId, String token, String clientId, String devices) throws IOException {
        if (launched == null) {
            launched = start(Integer.parseInt(port));
        }
        synchronized (launched) {
            launched.tokens.put(token, Instant.now().getEpochSecond() + 3600);
        }
        launched.putUser(userId, new JsonObject());
        JsonObject config = new JsonObject();
        JsonArray list = new JsonArray();
        for (String device : devices.split(",")) {
            list.add(device.trim());
        }
        config.add("medical_devices", list);
        launched.putClientConfig(clientId, config);
    }

    /**
     * A requested video call for userId; auth_id and auth_code (what the push carries) can be
     * changed for a token once at v1/oauth/token.
     */
    public synchronized JsonObject createVideoCall(String userId) {
        String id = UUID.randomUUID().toString();
        JsonObject call = new JsonObject();
        call.addProperty("id", id);
        call.addProperty("user_id", userId);
        call.addProperty("session_id", UUID.randomUUID().toString());
        call.addProperty("patient_token", UUID.randomUUID().toString());
        call.add("status", category("path", "/video-call-status/requested"));
        call.add("created_at", date(Instant.now()));
        call.add("service_type", category("type", "opentok"));
        videoCalls.put(id, call);
        String code = UUID.randomUUID().toString();
        verificationCodes.put(userId, code);
        JsonObject created = call.deepCopy();
        created.addProperty("auth_id", userId);
        created.addProperty("auth_code", code);
        return created;
    }
    //endregion

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            String[] parts = path.split("/");
            Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);

            // Paths open without a bearer token: the token grant and the set-up.
            if (method.equals("POST") && path.equals("v1/oauth/token")) {
                Map<String, String> form = parse(body);
                String user = form.get("username");
                if (!"verification_code_grant".equals(form.get("grant_type")) || user == null
                        || form.get("code") == null || !form.get("code").equals(verificationCodes.get(user))) {
                    send(exchange, 401, error(401, "Invalid verification code"));
                    return;
                }
                verificationCodes.remove(user);
                JsonObject token = new JsonObject();
                token.addProperty("access_token", issueToken(user, 3600));
                token.addProperty("token_type", "Bearer");
                token.addProperty("expires_in", 3600);
                send(exchange, 200, token);
                return;
            }
            if (method.equals("POST") && path.equals("v1/tokens")) {
                Map<String, String> form = parse(body);
                long expiresIn = Long.parseLong(form.getOrDefault("expires_in", "3600"));
                JsonObject token = new JsonObject();
                token.addProperty("access_token", issueToken(form.get("user_id"), expiresIn));
                token.addProperty("expires_at", Instant.now().getEpochSecond() + expiresIn);
                send(exchange, 200, token);
                return;
            }
            if (method.equals("PUT") && parts.length == 3 && path.startsWith("v1/users/")) {
                putUser(parts[2], JsonParser.parseString(body).getAsJsonObject());
                send(exchange, 200, data(users.get(parts[2])));
                return;
            }
            if (method.equals("PUT") && parts.length == 4 && path.startsWith("v1/clients/") && parts[3].equals("config")) {
                putClientConfig(parts[2], JsonParser.parseString(body).getAsJsonObject());
                send(exchange, 200, data(configs.get(parts[2])));
                return;
            }
            // The video room asks for its session's token at baseUrl/token, with no bearer token.
            if (method.equals("GET") && path.equals("token")) {
                for (JsonObject call : videoCalls.values()) {
                    if (call.get("session_id").getAsString().equals(query.get("session_id"))) {
                        JsonObject token = new JsonObject();
                        token.addProperty("token", call.get("patient_token").getAsString());
                        send(exchange, 200, token);
                        return;
                    }
                }
                send(exchange, 404, error(404, "Session not found"));
                return;
            }
            if (method.equals("POST") && path.equals("v1/video-calls")) {
                send(exchange, 201, data(createVideoCall(parse(body).get("user_id"))));
                return;
            }

            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            Long expiry = authorization != null && authorization.startsWith("Bearer ") ? tokens.get(authorization.substring(7)) : null;
            if (expiry == null || expiry <= Instant.now().getEpochSecond()) {
                send(exchange, 401, error(401, expiry == null ? "Unauthenticated." : "Token expired"));
                return;
            }

            if (parts.length == 3 && path.startsWith("v1/measures/") && FAMILIES.contains(parts[2])) {
                if (method.equals("POST")) addMeasure(exchange, parts[2], body);
                else listMeasures(exchange, parts[2], query);
            } else if (method.equals("GET") && path.equals("v1/server-time")) {
                JsonObject time = new JsonObject();
                time.add("time", date(Instant.now()));
                send(exchange, 200, data(time));
            } else if (method.equals("GET") && parts.length == 3 && path.startsWith("v1/users/")) {
                JsonObject user = users.get(parts[2]);
                send(exchange, user != null ? 200 : 404, user != null ? data(user) : error(404, "User not found"));
            } else if (method.equals("GET") && parts.length == 4 && path.startsWith("v1/clients/") && parts[3].equals("config")) {
                JsonObject config = configs.get(parts[2]);
                send(exchange, config != null ? 200 : 404, config != null ? data(config) : error(404, "Client not found"));
            } else if (parts.length >= 3 && path.startsWith("v1/video-calls/")) {
                videoCall(exchange, method, parts);
            } else if (method.equals("POST") && path.equals("v1/stetho-me/token")) {
                String userId = parse(body).get("user_id");
                JsonObject token = stethoTokens.computeIfAbsent(userId, u -> {
                    JsonObject t = new JsonObject();
                    t.addProperty("token", UUID.randomUUID().toString());
                    t.addProperty("client_id", ids.incrementAndGet());
                    return t;
                });
                send(exchange, 200, data(token));
            } else if (method.equals("GET") && parts.length == 3 && path.startsWith("v1/files/") && files.containsKey(parts[2])) {
                byte[] file = files.get(parts[2]);
                exchange.getResponseHeaders().set("Content-Type", parts[2].endsWith(".wav") ? "audio/wav" : "image/jpeg");
                exchange.sendResponseHeaders(200, file.length);
                exchange.getResponseBody().write(file);
            } else {
                send(exchange, 404, error(404, "Not found: " + method + " /" + path));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, error(500, e.toString()));
        } finally {
            exchange.close();
        }
    }

    private void addMeasure(HttpExchange exchange, String family, String body) throws IOException {
        JsonObject request = JsonParser.parseString(body).getAsJsonObject();
        if (!request.has("measure") || !request.get("measure").isJsonObject() || !request.has("user_id")) {
            JsonObject invalid = new JsonObject();
            invalid.addProperty("message", "The given data was invalid.");
            JsonObject errors = new JsonObject();
            JsonArray required = new JsonArray();
            required.add("The user_id and measure fields are required.");
            errors.add("measure", required);
            invalid.add("errors", errors);
            send(exchange, 422, invalid);
            return;
        }
        String id = String.valueOf(ids.incrementAndGet());
        JsonObject measure = request.getAsJsonObject("measure").deepCopy();
        if (family.equals("otoscope") || family.equals("stethoscope")) {
            // Uploaded files are kept and served back at v1/files/{name}.
            String name = id + (family.equals("otoscope") ? ".jpg" : ".wav");
            files.put(name, Base64.getMimeDecoder().decode(measure.get("binaries").getAsString()));
            String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/v1/files/" + name;
            String type = measure.has("stethoscope_type_code") ? measure.get("stethoscope_type_code").getAsString() : "heart";
            measure = new JsonObject();
            if (family.equals("otoscope")) {
                measure.addProperty("image_url", url);
                measure.addProperty("thumbnail_url", url);
            } else {
                measure.addProperty("audio_url", url);
                measure.addProperty("stethoscope_type_code", type);
                measure.addProperty("stethoscope_type_id", type.equals("lung") ? LUNG_TYPE_ID : HEART_TYPE_ID);
            }
        }
        Instant at = request.has("measurement_at") && !request.get("measurement_at").isJsonNull()
                ? OffsetDateTime.parse(request.get("measurement_at").getAsString(), CLIENT_DATE).toInstant() : Instant.now();
        JsonObject stored = new JsonObject();
        stored.addProperty("id", id);
        stored.add("user_id", request.get("user_id"));
        stored.add("source", category("path", request.has("source") && !request.get("source").isJsonNull() ? request.get("source").getAsString() : "user"));
        stored.add("type", category("path", request.has("type") && !request.get("type").isJsonNull() ? request.get("type").getAsString() : family));
        stored.add("measurement_at", date(at));
        stored.add("measure", measure);
        measures.computeIfAbsent(family, f -> new ArrayList<>()).add(stored);
        send(exchange, 201, data(stored));
    }

    /**
     * Filters by user_id and type[code], sorts by order[0][field]/order[0][sort] (measurement_at),
     * and gives one page of per_page (limit) items; links.next carries the same query.
     */
    private void listMeasures(HttpExchange exchange, String family, Map<String, String> query) throws IOException {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject measure : measures.getOrDefault(family, new ArrayList<>())) {
            if (query.containsKey("user_id") && !query.get("user_id").equals(measure.get("user_id").getAsString())) continue;
            if (query.containsKey("type[code]") && !query.get("type[code]").equals(path(measure.get("type")))) continue;
            list.add(measure);
        }
        if ("measurement_at".equals(query.get("order[0][field]"))) {
            Comparator<JsonObject> byDate = Comparator.comparing((JsonObject m) -> m.getAsJsonObject("measurement_at").get("date").getAsString())
                    .thenComparingLong(m -> Long.parseLong(m.get("id").getAsString()));
            list.sort("DESC".equalsIgnoreCase(query.get("order[0][sort]")) ? byDate.reversed() : byDate);
        }
        int perPage = Math.max(1, Integer.parseInt(query.getOrDefault("limit", String.valueOf(PAGE_SIZE))));
        int page = Math.max(1, Integer.parseInt(query.getOrDefault("page", "1")));
        int totalPages = Math.max(1, (list.size() + perPage - 1) / perPage);
        List<JsonObject> items = list.subList(Math.min(list.size(), (page - 1) * perPage), Math.min(list.size(), page * perPage));

        JsonObject links = new JsonObject();
        if (page < totalPages) {
            String raw = exchange.getRequestURI().getRawQuery();
            String rest = raw == null ? "" : raw.replaceAll("(^|&)page=[^&]*", "");
            links.addProperty("next", "http://" + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI().getPath()
                    + "?" + (rest.isEmpty() ? "" : rest.replaceAll("^&", "") + "&") + "page=" + (page + 1));
        }
        JsonObject pagination = new JsonObject();
        pagination.addProperty("total", list.size());
        pagination.addProperty("count", items.size());
        pagination.addProperty("per_page", perPage);
        pagination.addProperty("current_page", page);
        pagination.addProperty("total_pages", totalPages);
        pagination.add("links", links);
        JsonObject meta = new JsonObject();
        meta.add("pagination", pagination);
        JsonObject response = data(gson.toJsonTree(items));
        response.add("meta", meta);
        send(exchange, 200, response);
    }

    /** GET v1/video-calls/{id}; PUT …/{id}/received, pick-up, hang-up move it to calling, accepted, finished. */
    private void videoCall(HttpExchange exchange, String method, String[] parts) throws IOException {
        JsonObject call = videoCalls.get(parts[2]);
        Map<String, String> moves = new LinkedHashMap<>();
        moves.put("received", "calling");
        moves.put("pick-up", "accepted");
        moves.put("hang-up", "finished");
        if (call == null) {
            send(exchange, 404, error(404, "Video call not found"));
        } else if (method.equals("GET") && parts.length == 3) {
            send(exchange, 200, data(call));
        } else if (method.equals("PUT") && parts.length == 4 && moves.containsKey(parts[3])) {
            if (path(call.get("status")).endsWith("/finished")) {
                send(exchange, 422, error(422, "The video call has finished."));
                return;
            }
            call.add("status", category("path", "/video-call-status/" + moves.get(parts[3])));
            send(exchange, 200, data(call));
        } else {
            send(exchange, 404, error(404, "Not found"));
        }
    }

    //region JSON helpers
    private static JsonObject data(JsonElement element) {
        JsonObject wrapper = new JsonObject();
        wrapper.add("data", element);
        return wrapper;
    }

    /** {"data":{key:value}}, the form of the backend's categories. */
    private static JsonObject category(String key, String value) {
        JsonObject inner = new JsonObject();
        inner.addProperty(key, value);
        return data(inner);
    }

    private static String path(JsonElement category) {
        return category.getAsJsonObject().getAsJsonObject("data").get("path").getAsString();
    }

    private static JsonObject date(Instant instant) {
        JsonObject date = new JsonObject();
        date.addProperty("date", SERVER_DATE.format(instant));
        date.addProperty("timezone_type", 3);
        date.addProperty("timezone", "UTC");
        return date;
    }

    /** The error body of every status but 422; hint is numeric. */
    private static JsonObject error(int status, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("status_code", status);
        error.addProperty("message", message);
        error.addProperty("hint", 0);
        return error;
    }
    //endregion

    private void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    /** A query string or form body as a map; keys and values URL-decoded. */
    private static Map<String, String> parse(String encoded) {
        Map<String, String> map = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return map;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
