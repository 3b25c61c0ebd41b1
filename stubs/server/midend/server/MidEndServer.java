package midend.server;

import android.util.Base64;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import app.report.DeviceReportBase;
import app.utils.CryptoUtils;

/**
 * Stand-in for the mid-end server, for the tests and the run example (compiled with the tests only).
 * It listens on all local addresses of a port and answers the app's signed module posts ("ip", "new_user",
 * "open", "action_data") and its statistics GETs, from what its caller set: attribution records, refused
 * devices, state codes. What it received stays readable in {@link #posts} and {@link #events}.
 */
public class MidEndServer {

    /** One attribution record: a device whose address is {@code ip} was brought by this delivery. */
    public static class Record {
        public final String ip;
        public final String channel;
        public final int matchType;
        public final String promotionId;
        public final String advertiserId;
        public final String projectId;

        public Record(String ip, String channel, int matchType, String promotionId, String advertiserId,
                      String projectId) {
            this.ip = ip;
            this.channel = channel;
            this.matchType = matchType;
            this.promotionId = promotionId;
            this.advertiserId = advertiserId;
            this.projectId = projectId;
        }
    }

    /** One stored statistics event: how it came ("get" or "post"), the device fields and the event. */
    public static class Event {
        public final String via;
        public final JSONObject device;
        public final JSONObject data;

        Event(String via, JSONObject device, JSONObject data) {
            this.via = via;
            this.device = device;
            this.data = data;
        }
    }

    private static MidEndServer running;

    public final List<Record> records = Collections.synchronizedList(new ArrayList<>());
    public final Set<String> refusedDevices = Collections.synchronizedSet(new HashSet<>());
    public final Map<String, Integer> stateCodes = Collections.synchronizedMap(new HashMap<>());
    /** time1: state-check timer seconds; time2/time3: the errno codes that put a device in state 1/2. */
    public volatile int timerSeconds;
    public volatile int stateOneCode;
    public volatile int stateTwoCode;

    /** Decrypted bodies of the signed posts, in order. */
    public final List<JSONObject> posts = Collections.synchronizedList(new ArrayList<>());
    public final List<Event> events = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, String> firstSeen = Collections.synchronizedMap(new HashMap<>());

    private final DeviceReportBase keys = new DeviceReportBase.DeviceConfigReport("");

    /**
     * @return the server on this port, started once per process and emptied of what callers set and read.
     */
    public static synchronized MidEndServer start(int port) throws IOException {
        if (running == null) {
            running = new MidEndServer();
            HttpServer http = HttpServer.create(new InetSocketAddress(port), 0);
            http.createContext("/mid_end/post", running::post);
            http.createContext("/mid_end/stat", running::stat);
            http.start();
        }
        running.reset();
        return running;
    }

    public void reset() {
        records.clear();
        refusedDevices.clear();
        stateCodes.clear();
        posts.clear();
        events.clear();
        firstSeen.clear();
        timerSeconds = stateOneCode = stateTwoCode = 0;
    }

    private void post(HttpExchange exchange) throws IOException {
        try {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String data = query(form).get("data");
            String sign = query(exchange.getRequestURI().getRawQuery()).get("sign");
            if (data == null || !CryptoUtils.digest(keys.signPrefix + CryptoUtils.digest(data) + keys.signSuffix).equals(sign)) {
                reply(exchange, 403, "");
                return;
            }
            JSONObject body;
            try {
                body = new JSONObject(new String(CryptoUtils.decrypt(Base64.decode(data, Base64.NO_WRAP), keys.encryptKey),
                        StandardCharsets.UTF_8));
            } catch (Exception e) {
                reply(exchange, 200, "{\"errno\":1,\"msg\":\"undecryptable\"}");
                return;
            }
            posts.add(body);
            JSONObject device = body.optJSONObject("device");
            String deviceId = device == null ? "" : device.optString("device_id");
            String seen = seen(deviceId);
            JSONObject requested = body.optJSONObject("modules");
            JSONObject modules = new JSONObject();
            for (Iterator<String> it = requested.keys(); it.hasNext(); ) {
                String name = it.next();
                JSONObject module = requested.getJSONObject(name);
                JSONObject answer = new JSONObject();
                switch (name) {
                    case "ip":
                        answer.put("errno", 0).put("data", new JSONObject()
                                .put("ip", exchange.getRemoteAddress().getAddress().getHostAddress()));
                        break;
                    case "new_user":
                        answer.put("errno", 0).put("data", match(module, seen));
                        break;
                    case "open":
                        answer.put("errno", refusedDevices.contains(deviceId) ? 1 : 200);
                        break;
                    case "action_data":
                        events.add(new Event("post", device, module));
                        Integer code = stateCodes.get(deviceId);
                        answer.put("errno", code == null ? 0 : code);
                        break;
                    default:
                        answer.put("errno", 404);
                }
                modules.put(name, answer);
            }
            reply(exchange, 200, new JSONObject().put("errno", 0).put("msg", "ok").put("modules", modules).toString());
        } catch (Exception e) {
            reply(exchange, 500, String.valueOf(e));
        }
    }

    private void stat(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> params = query(exchange.getRequestURI().getRawQuery());
            JSONObject data = new JSONObject(params.remove("action_data"));
            JSONObject device = new JSONObject(params);
            seen(device.optString("device_id"));
            events.add(new Event("get", device, data));
            reply(exchange, 200, "");
        } catch (Exception e) {
            reply(exchange, 400, String.valueOf(e));
        }
    }

    private JSONObject match(JSONObject body, String seen) throws Exception {
        Record found = null;
        synchronized (records) {
            for (Record record : records) {
                if (record.ip.equals(body.optString("ipv4")) || record.ip.equals(body.optString("ipv6"))) {
                    found = record;
                }
            }
        }
        return new JSONObject()
                .put("jihuo_time", seen)
                .put("match_type", found == null ? 0 : found.matchType)
                .put("channel", found == null ? "" : found.channel)
                .put("promotion_id", found == null ? "" : found.promotionId)
                .put("advertiser_id", found == null ? "" : found.advertiserId)
                .put("project_id", found == null ? "" : found.projectId)
                .put("time1", timerSeconds)
                .put("time2", stateOneCode)
                .put("time3", stateTwoCode);
    }

    private String seen(String deviceId) {
        synchronized (firstSeen) {
            String time = firstSeen.get(deviceId);
            if (time == null) {
                time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
                firstSeen.put(deviceId, time);
            }
            return time;
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
