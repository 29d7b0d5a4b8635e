/*
 * Stand-in for the app's three servers (the cloud server, the vehicle-tracking server and the news
 * API), which can't be reached here. One HTTP server on 127.0.0.1 answers the requests the app
 * makes, computing every answer from the request and from the data files in stubs/data. Changed
 * passwords and push registrations are kept in memory while it runs.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StubServer {
    private static final String TIME = "yyyy-MM-dd HH:mm";

    private final File dataDir;
    private final JsonObject vehicles;
    private final JsonArray alarms;
    private final JsonArray news;
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> registrations = new ConcurrentHashMap<>();
    private final HttpServer server;

    /** Serves the data of dataDir on 127.0.0.1:port (0: any free port). */
    public StubServer(File dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        vehicles = read("cloud.json").getAsJsonObject().getAsJsonObject("vehicles");
        alarms = read("alarms.json").getAsJsonArray();
        news = read("news.json").getAsJsonArray();
        for (Map.Entry<String, JsonElement> vehicle : vehicles.entrySet()) {
            passwords.put(vehicle.getKey(), vehicle.getValue().getAsJsonObject().get("password").getAsString());
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The address the app's settings point at: http://127.0.0.1:port/ */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The password the cloud server holds for a vehicle. */
    public String password(String vehicleId) {
        return passwords.get(vehicleId);
    }

    /** The push registration kept for an alias, or null. */
    public Map<String, String> registration(String alias) {
        return registrations.get(alias);
    }

    private JsonElement read(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, name).toPath()),
                StandardCharsets.UTF_8));
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            params.putAll(parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            String host = exchange.getRequestHeaders().getFirst("Host");
            switch (path) {
                case "/app/App/ImgFileInfoList.json":
                    json(exchange, fileList(params, "photos", "list"));
                    break;
                case "/app/App/AudioInfoList.json":
                    json(exchange, fileList(params, "clips", "obj"));
                    break;
                case "/app/App/GetImgFileStream.json":
                    send(exchange, "application/octet-stream", fileBytes(params, "photos"));
                    break;
                case "/app/App/GetAudioInfo.json":
                    send(exchange, "audio/amr", fileBytes(params, "clips"));
                    break;
                case "/app/AppSingle/modifyPwd.json":
                    json(exchange, modifyPassword(params));
                    break;
                case "/http/Push/AppRegister.json":
                    json(exchange, register(params));
                    break;
                case "/Install":
                    json(exchange, alarms(params));
                    break;
                case "/109-35":
                    json(exchange, news(params, host));
                    break;
                default:
                    File file = new File(dataDir, path.substring(1));
                    if (path.startsWith("/news/") && !path.contains("..") && file.isFile()) {
                        send(exchange, "image/png", Files.readAllBytes(file.toPath()));
                    } else {
                        exchange.sendResponseHeaders(404, -1);
                    }
            }
        } catch (Exception e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    /** {"flag":"1", key: [{"crateTime","size"}..]} of the vehicle's photos or clips. */
    private String fileList(Map<String, String> params, String kind, String key) {
        JsonObject vehicle = vehicles.getAsJsonObject(params.get("vehicleId"));
        JsonObject answer = new JsonObject();
        if (vehicle == null) {
            answer.addProperty("flag", "0");
            answer.addProperty("msg", "车辆不存在");
            return answer.toString();
        }
        JsonArray list = new JsonArray();
        for (JsonElement element : vehicle.getAsJsonArray(kind)) {
            JsonObject file = element.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.addProperty("crateTime", file.get("crateTime").getAsString());
            long length = new File(dataDir, file.get("file").getAsString()).length();
            item.addProperty("size", (length + 1023) / 1024 + "KB");
            list.add(item);
        }
        answer.addProperty("flag", "1");
        answer.add(key, list);
        return answer.toString();
    }

    /** The bytes of the vehicle's file whose create time is fileId; none when there is none. */
    private byte[] fileBytes(Map<String, String> params, String kind) throws IOException {
        JsonObject vehicle = vehicles.getAsJsonObject(params.get("vehicleId"));
        if (vehicle != null) {
            for (JsonElement element : vehicle.getAsJsonArray(kind)) {
                JsonObject file = element.getAsJsonObject();
                if (file.get("crateTime").getAsString().equals(params.get("fileId"))) {
                    return Files.readAllBytes(new File(dataDir, file.get("file").getAsString()).toPath());
                }
            }
        }
        return new byte[0];
    }

    private String modifyPassword(Map<String, String> params) {
        JsonObject answer = new JsonObject();
        String vid = params.get("vid");
        String newPwd = params.get("newPwd");
        if (vid == null || !passwords.containsKey(vid)) {
            answer.addProperty("flag", 0);
            answer.addProperty("msg", "车辆不存在");
        } else if (newPwd == null || newPwd.isEmpty()) {
            answer.addProperty("flag", 0);
            answer.addProperty("msg", "新密码不能为空");
        } else if (passwords.replace(vid, params.get("oldPwd"), newPwd)) {
            answer.addProperty("flag", 1);
            answer.addProperty("msg", "密码修改成功,请重新登录");
        } else {
            answer.addProperty("flag", 0);
            answer.addProperty("msg", "原密码错误");
        }
        return answer.toString();
    }

    private String register(Map<String, String> params) {
        JsonObject answer = new JsonObject();
        String missing = null;
        for (String key : new String[]{"id", "imei", "mask"}) {
            if (params.get(key) == null || params.get(key).isEmpty()) {
                missing = key;
            }
        }
        if (missing == null && !params.containsKey("vehicleId") && !params.containsKey("userId")) {
            missing = "vehicleId";
        }
        if (missing != null) {
            answer.addProperty("ret", "FAIL");
            answer.addProperty("msg", "注册推送失败: 缺少" + missing);
        } else {
            registrations.put(params.get("id"), params);
            answer.addProperty("ret", "OK");
        }
        return answer.toString();
    }

    /** The plate's alarms from..to (and of the type, if given); {"IsOver"} when there are none. */
    private String alarms(Map<String, String> params) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat(TIME);
        long from = format.parse(params.get("from")).getTime();
        long to = format.parse(params.get("to")).getTime();
        String type = params.get("type");
        JsonArray found = new JsonArray();
        for (JsonElement element : alarms) {
            JsonObject alarm = element.getAsJsonObject();
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_MONTH, -alarm.get("daysAgo").getAsInt());
            String time = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()) + " " + alarm.get("time").getAsString();
            long at = format.parse(time).getTime();
            if (alarm.get("Cph").getAsString().equals(params.get("Cph")) && at >= from && at <= to
                    && (type == null || type.isEmpty() || type.equals(alarm.get("AlarmType").getAsString()))) {
                JsonObject row = new JsonObject();
                row.addProperty("Cph", alarm.get("Cph").getAsString());
                row.addProperty("AlarmType", alarm.get("AlarmType").getAsString());
                row.addProperty("GpsTime", time);
                row.addProperty("Address", alarm.get("Address").getAsString());
                found.add(row);
            }
        }
        if (found.size() == 0) {
            JsonObject none = new JsonObject();
            none.addProperty("IsOver", "1");
            return none.toString();
        }
        return found.toString();
    }

    /** The showapi shape: items whose title holds the word, at most maxResult, page by page. */
    private String news(Map<String, String> params, String host) {
        String word = params.get("title") == null ? "" : params.get("title");
        int max = Integer.parseInt(params.get("maxResult"));
        int page = Integer.parseInt(params.get("page"));
        List<JsonObject> matching = new ArrayList<>();
        for (JsonElement element : news) {
            if (element.getAsJsonObject().get("title").getAsString().contains(word)) {
                matching.add(element.getAsJsonObject());
            }
        }
        JsonArray contentlist = new JsonArray();
        for (int i = (page - 1) * max; i < Math.min(matching.size(), page * max); i++) {
            JsonObject item = matching.get(i);
            JsonObject content = new JsonObject();
            content.addProperty("title", item.get("title").getAsString());
            content.addProperty("link", item.get("link").getAsString());
            JsonArray imageurls = new JsonArray();
            if (!item.get("image").getAsString().isEmpty()) {
                JsonObject image = new JsonObject();
                image.addProperty("url", "http://" + host + "/news/" + item.get("image").getAsString());
                imageurls.add(image);
            }
            content.add("imageurls", imageurls);
            contentlist.add(content);
        }
        JsonObject pagebean = new JsonObject();
        pagebean.addProperty("allNum", matching.size());
        pagebean.add("contentlist", contentlist);
        JsonObject body = new JsonObject();
        body.add("pagebean", pagebean);
        JsonObject answer = new JsonObject();
        answer.add("showapi_res_body", body);
        return answer.toString();
    }

    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void json(HttpExchange exchange, String body) throws IOException {
        send(exchange, "application/json;charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
