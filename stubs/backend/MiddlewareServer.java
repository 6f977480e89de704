/*
 * Stand-in for the stethoscope SDK's middleware server (MiddlewareApiV1/V2), which can't be had
 * here: a small working replacement on the JDK's own HTTP server that keeps everything in memory.
 * It answers the stethoscope's auth challenge with the key it shares with the device, opens
 * visits, stores the WAV recordings uploaded for their points (and deletes them on request), and
 * answers a visit's check from the stored recordings with plain rules (duration, loudness,
 * envelope, clicks): estimates, not the maker's analysis.
 * Start: main() on 127.0.0.1:8091 (or the port and device key in hex given), or start(port, key)
 * in-process (port 0 = any).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class MiddlewareServer {
    /** The key of the stand-in devices unless another is given. */
    public static final byte[] DEFAULT_DEVICE_KEY = "stethoscope-key0".getBytes(StandardCharsets.US_ASCII);
    private static final int CHALLENGE_LENGTH = 16;
    /** Shorter or quieter recordings (16-bit RMS) are not valid. */
    private static final double MIN_SECONDS = 10;
    private static final double MIN_RMS = 200;

    private final HttpServer server;
    private final byte[] deviceKey;
    private final Gson gson = new Gson();
    private final Map<String, Visit> visits = new HashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private int lastVisitId;

    private static class Visit {
        final String owner;
        final boolean lungs;
        final long createdAt = Instant.now().getEpochSecond();
        final Map<Integer, byte[]> recordings = new TreeMap<>();
        JsonObject meta = new JsonObject();

        Visit(String owner, boolean lungs) {
            this.owner = owner;
            this.lungs = lungs;
        }
    }

    /** Port and device key (hex) from the arguments, else from the properties port and deviceKey. */
    public static void main(String[] args) throws IOException {
        String key = args.length > 1 ? args[1] : System.getProperty("deviceKey");
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("port", 8091);
        MiddlewareServer middleware = start(port, key != null ? hex(key) : DEFAULT_DEVICE_KEY);
        System.out.println("Middleware stand-in on http://127.0.0.1:" + middleware.getPort() + "/");
    }

    public static MiddlewareServer start(int port, byte[] deviceKey) throws IOException {
        return new MiddlewareServer(port, deviceKey);
    }

    private MiddlewareServer(int port, byte[] deviceKey) throws IOException {
        this.deviceKey = deviceKey.clone();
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

    /** Every request received, as "METHOD /path". */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** The answer to a challenge: the first 16 bytes of its HMAC-SHA256 under the device key. */
    public static byte[] answer(byte[] key, byte[] challenge) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return Arrays.copyOf(mac.doFinal(challenge), 16);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            requests.add(method + " " + path);
            String[] parts = path.replaceAll("^/+|/+$", "").split("/");
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            String token = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7).trim() : "";
            if (token.isEmpty()) {
                send(exchange, 401, message("JWT Token not found"));
                return;
            }

            if (method.equals("POST") && path.equals("/v2/auth")) {
                auth(exchange, token, body);
                return;
            }
            boolean v1 = parts.length == 4 && parts[0].equals("v1") && parts[1].equals("visit") && parts[3].equals("check");
            boolean v2 = parts.length >= 3 && parts[0].equals("v2") && parts[2].equals("visit")
                    && (parts[1].equals("pulmonary") || parts[1].equals("cardiac"));
            if (!v1 && !v2) {
                send(exchange, 404, message("Not found: " + method + " " + path));
                return;
            }
            boolean lungs = v1 || parts[1].equals("pulmonary");
            if (v2 && parts.length == 3 && method.equals("GET")) {
                String id = String.valueOf(++lastVisitId);
                visits.put(id, new Visit(token, lungs));
                JsonObject created = new JsonObject();
                created.addProperty("id", id);
                send(exchange, 200, created);
                return;
            }
            Visit visit = visits.get(parts[v1 ? 2 : 3]);
            if (visit == null || !visit.owner.equals(token) || visit.lungs != lungs) {
                send(exchange, 404, message("Visit not found"));
                return;
            }
            if (v1 || parts.length == 5 && parts[4].equals("check") && method.equals("GET")) {
                send(exchange, 200, lungs ? lungsCheck(visit) : heartCheck(visit));
            } else if (parts.length == 4 && method.equals("POST")) {
                upload(exchange, visit, parts[3], JsonParser.parseString(body).getAsJsonObject());
            } else if (parts.length == 4 && method.equals("DELETE")) {
                JsonArray deleted = new JsonArray();
                for (JsonElement position : JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("files")) {
                    if (visit.recordings.remove(position.getAsInt()) != null) deleted.add(position.getAsInt());
                }
                JsonObject answer = new JsonObject();
                answer.add("deleted", deleted);
                send(exchange, 200, answer);
            } else {
                send(exchange, 404, message("Not found: " + method + " " + path));
            }
        } catch (RuntimeException e) {
            send(exchange, 400, message(e.toString()));
        } finally {
            exchange.close();
        }
    }

    /** Body: base64 of the device's challenge followed by the caller's own token. */
    private void auth(HttpExchange exchange, String token, String body) throws IOException {
        byte[] sent = Base64.getMimeDecoder().decode(body.trim());
        byte[] operationToken = Arrays.copyOfRange(sent, Math.min(CHALLENGE_LENGTH, sent.length), sent.length);
        if (sent.length <= CHALLENGE_LENGTH || !token.equals(new String(operationToken, StandardCharsets.UTF_8))) {
            send(exchange, 403, message("Challenge not signed by this client"));
            return;
        }
        byte[] answer = answer(deviceKey, Arrays.copyOf(sent, CHALLENGE_LENGTH));
        byte[] text = Base64.getEncoder().encodeToString(answer).getBytes(StandardCharsets.US_ASCII);
        exchange.getResponseHeaders().set("Content-Type", "text/plain");
        exchange.sendResponseHeaders(200, text.length);
        exchange.getResponseBody().write(text);
    }

    /** Stores each file at its point position and answers whether each one is valid. */
    private void upload(HttpExchange exchange, Visit visit, String id, JsonObject request) throws IOException {
        if (request.has("meta") && request.get("meta").isJsonObject()) visit.meta = request.getAsJsonObject("meta");
        JsonArray points = new JsonArray();
        for (JsonElement element : request.getAsJsonArray("files")) {
            JsonObject file = element.getAsJsonObject();
            int position = file.get("position").getAsInt();
            byte[] wav = Base64.getMimeDecoder().decode(file.get("data").getAsString());
            visit.recordings.put(position, wav);
            JsonObject point = new JsonObject();
            point.addProperty("point", position);
            point.addProperty("valid", Recording.of(wav).valid());
            points.add(point);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("id", id);
        answer.addProperty("status", "complete");
        answer.add("points", points);
        send(exchange, 200, answer);
    }

    /**
     * Per point: valid, quality from the loudness, respiratory rate from the breathing envelope,
     * crackles from the clicks; the alarm is the highest point alarm of the valid points.
     */
    private JsonObject lungsCheck(Visit visit) {
        JsonArray points = new JsonArray();
        List<Double> rates = new ArrayList<>();
        int alarm = 0, valid = 0;
        for (Map.Entry<Integer, byte[]> stored : visit.recordings.entrySet()) {
            Recording recording = Recording.of(stored.getValue());
            int cycles = recording.breathingCycles();
            double rate = Math.round(cycles * 60 / recording.seconds());
            int clicks = recording.clicks();
            int ersAlarm = clicks == 0 ? 0 : clicks < 5 ? 1 : 2;
            JsonObject point = new JsonObject();
            point.addProperty("point", String.valueOf(stored.getKey()));
            point.addProperty("valid", recording.valid());
            point.addProperty("quality", recording.quality());
            point.addProperty("respiratory_rate", rate);
            point.addProperty("ers_alarm", ersAlarm);
            JsonObject traits = new JsonObject();
            traits.addProperty("breathing_cycle_present", cycles >= 2);
            traits.addProperty("noise_present", recording.clipped());
            point.add("traits", traits);
            JsonObject phenomena = new JsonObject();
            phenomena.addProperty("coarse crackles", clicks > 0 ? 1 : 0);
            phenomena.addProperty("fine crackles", 0);
            phenomena.addProperty("rhonchi", 0);
            phenomena.addProperty("wheeze", 0);
            point.add("ers_phenomenas", phenomena);
            points.add(point);
            if (recording.valid()) {
                valid++;
                alarm = Math.max(alarm, ersAlarm);
                rates.add(rate);
            }
        }
        JsonObject check = new JsonObject();
        check.addProperty("status", "complete");
        check.addProperty("alarm", alarm);
        addAverage(check, "respiratoryRate", rates);
        check.addProperty("confident", valid > 0 && valid == visit.recordings.size());
        check.addProperty("createdAtTs", visit.createdAt);
        JsonObject meta = visit.meta.deepCopy();
        JsonObject patient = meta.has("patient") ? meta.getAsJsonObject("patient") : new JsonObject();
        if (patient.has("age")) {
            patient.addProperty("birthDateTs", visit.createdAt - Math.round(patient.get("age").getAsDouble() * 365.25 * 86400));
        }
        meta.add("patient", patient);
        check.add("meta", meta);
        check.add("points", points);
        return check;
    }

    /**
     * Per point: valid, quality, heart rate from the beats of the envelope, murmur probability from
     * the sound between the beats; the alarm is 1 when a valid point has a rate outside 50-110 or a
     * murmur.
     */
    private JsonObject heartCheck(Visit visit) {
        JsonArray points = new JsonArray();
        List<Double> rates = new ArrayList<>();
        int alarm = 0, valid = 0;
        for (Map.Entry<Integer, byte[]> stored : visit.recordings.entrySet()) {
            Recording recording = Recording.of(stored.getValue());
            double bpm = recording.beatsPerMinute();
            double murmur = recording.murmurProbability();
            boolean ok = recording.valid() && bpm > 0;
            int cardiacAlarm = ok && (bpm < 50 || bpm > 110 || murmur > 0.5) ? 1 : 0;
            JsonObject point = new JsonObject();
            point.addProperty("point", stored.getKey());
            point.addProperty("valid", ok);
            point.addProperty("status", ok ? "ok" : "invalid");
            point.addProperty("quality", recording.quality());
            point.addProperty("bpm", bpm);
            point.addProperty("cardiac_alarm", cardiacAlarm);
            JsonObject phenomena = new JsonObject();
            phenomena.addProperty("murmur_probability", murmur);
            point.add("cardiac_phenomenas", phenomena);
            points.add(point);
            if (ok) {
                valid++;
                alarm = Math.max(alarm, cardiacAlarm);
                rates.add(bpm);
            }
        }
        JsonObject check = new JsonObject();
        check.addProperty("status", "complete");
        check.addProperty("alarm", (double) alarm);
        addAverage(check, "bpm", rates);
        check.addProperty("confident", valid > 0 && valid == visit.recordings.size());
        check.add("points", points);
        return check;
    }

    private static void addAverage(JsonObject check, String name, List<Double> values) {
        if (values.isEmpty()) return;
        double sum = 0, squares = 0;
        for (double value : values) sum += value;
        double average = sum / values.size();
        for (double value : values) squares += (value - average) * (value - average);
        check.addProperty(name + "Average", average);
        check.addProperty(name + "StandardDeviation", Math.sqrt(squares / values.size()));
    }

    /** The samples of a 16-bit PCM WAV file (its first channel) and the measures taken of them. */
    static final class Recording {
        final short[] samples;
        final int rate;
        final double rms;

        private Recording(short[] samples, int rate) {
            this.samples = samples;
            this.rate = rate;
            double squares = 0;
            for (short sample : samples) squares += (double) sample * sample;
            rms = samples.length == 0 ? 0 : Math.sqrt(squares / samples.length);
        }

        static Recording of(byte[] wav) {
            ByteBuffer in = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
            if (wav.length < 44 || in.getInt(0) != 0x46464952 || in.getInt(8) != 0x45564157) {
                throw new IllegalArgumentException("Not a WAV file");
            }
            int channels = 1, rate = 12000, position = 12;
            while (position + 8 <= wav.length) {
                int id = in.getInt(position), size = in.getInt(position + 4);
                if (id == 0x20746d66) { // "fmt "
                    channels = in.getShort(position + 10);
                    rate = in.getInt(position + 12);
                } else if (id == 0x61746164) { // "data"
                    int length = Math.min(size, wav.length - position - 8) / 2 / channels;
                    short[] samples = new short[length];
                    for (int i = 0; i < length; i++) samples[i] = in.getShort(position + 8 + 2 * i * channels);
                    return new Recording(samples, rate);
                }
                position += 8 + size;
            }
            return new Recording(new short[0], rate);
        }

        double seconds() {
            return Math.max(1e-3, (double) samples.length / rate);
        }

        boolean valid() {
            return seconds() >= MIN_SECONDS && rms >= MIN_RMS;
        }

        double quality() {
            return Math.round(Math.min(1, rms / 2000) * 100) / 100.0;
        }

        boolean clipped() {
            int clipped = 0;
            for (short sample : samples) if (Math.abs(sample) >= 32000) clipped++;
            return clipped > samples.length / 100;
        }

        /** RMS in windows of the given length. */
        double[] envelope(int windowMs) {
            int window = Math.max(1, rate * windowMs / 1000);
            double[] envelope = new double[samples.length / window];
            for (int w = 0; w < envelope.length; w++) {
                double squares = 0;
                for (int i = w * window; i < (w + 1) * window; i++) squares += (double) samples[i] * samples[i];
                envelope[w] = Math.sqrt(squares / window);
            }
            return envelope;
        }

        /** Rises of the 100 ms envelope through its mean, with 10 % hysteresis. */
        int breathingCycles() {
            double[] envelope = envelope(100);
            double mean = 0;
            for (double value : envelope) mean += value;
            mean /= Math.max(1, envelope.length);
            int cycles = 0;
            boolean high = envelope.length > 0 && envelope[0] > mean;
            for (double value : envelope) {
                if (!high && value > mean * 1.1) {
                    high = true;
                    cycles++;
                } else if (high && value < mean * 0.9) {
                    high = false;
                }
            }
            return cycles;
        }

        /** Sample peaks above six times the RMS, counted once within 50 ms. */
        int clicks() {
            int clicks = 0, last = -rate;
            for (int i = 0; i < samples.length; i++) {
                if (Math.abs(samples[i]) > 6 * rms && i - last > rate / 20) {
                    clicks++;
                    last = i;
                }
            }
            return clicks;
        }

        /** Peaks of the 10 ms envelope above half its maximum, at least 250 ms apart. */
        double beatsPerMinute() {
            double[] envelope = envelope(10);
            double max = 0;
            for (double value : envelope) max = Math.max(max, value);
            int first = -1, last = -1, beats = 0;
            for (int w = 1; w + 1 < envelope.length; w++) {
                boolean peak = envelope[w] > max / 2 && envelope[w] >= envelope[w - 1] && envelope[w] > envelope[w + 1];
                if (peak && (last < 0 || w - last >= 25)) {
                    if (first < 0) first = w;
                    last = w;
                    beats++;
                }
            }
            return beats < 2 ? 0 : Math.round(60.0 * (beats - 1) / ((last - first) * 0.01));
        }

        /** Twice the median of the 10 ms envelope over its maximum: sound that goes on between the beats. */
        double murmurProbability() {
            double[] envelope = envelope(10);
            if (envelope.length == 0) return 0;
            double[] sorted = envelope.clone();
            Arrays.sort(sorted);
            double max = sorted[sorted.length - 1];
            return max == 0 ? 0 : Math.round(Math.min(1, 2 * sorted[sorted.length / 2] / max) * 100) / 100.0;
        }
    }

    private static JsonObject message(String text) {
        JsonObject message = new JsonObject();
        message.addProperty("message", text);
        return message;
    }

    private void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    private static byte[] hex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        return bytes;
    }
}
