/*
 * Stand-in for the app's REST backend (the prod-api server behind app.network.ApiService), which
 * can't be had here. An HTTP server on 127.0.0.1 keeps its state in memory, seeded from
 * backend-seed.json, and serves the API under prod-api/, the files its answers point at under
 * files/ and the video upload addresses under upload/.
 */
package com.mm.whiteboard.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public final class FakeBackend {
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    /** Routes answered as BasePageResponse (rows, total) instead of BaseResponse (data). */
    private static final Set<String> PAGED = new HashSet<>(Arrays.asList("web/subject/getSubjectsList",
            "web/materials/getMaterials", "app/video/getVideoList", "app/questionCollection/getQuestionCollectionList"));
    private static final Set<String> POSTED = new HashSet<>(Arrays.asList("app/user/loginByApp",
            "app/video/addVideo", "app/video/uploadPersonResourse"));

    private final JsonObject db;
    private final Map<String, Long> tokens = new HashMap<>();       // token -> userId
    private final Map<String, JsonObject> slots = new HashMap<>();  // vod id -> upload slot
    private final Map<String, byte[]> files = new HashMap<>();      // "files/..." -> bytes
    private final JsonArray links = new JsonArray();
    private final HttpServer server;
    private final ExecutorService pool;
    private final String url;
    private long nextVideoId = 1;

    private FakeBackend(int port) throws IOException {
        try (InputStream in = FakeBackend.class.getResourceAsStream("backend-seed.json")) {
            if (in == null) throw new IOException("backend-seed.json not on the class path");
            db = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        }
        generateFiles(db);
        for (JsonElement v : db.getAsJsonArray("videos")) {
            nextVideoId = Math.max(nextVideoId, v.getAsJsonObject().get("videoId").getAsLong() + 1);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "fake-backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public static FakeBackend start() {
        return start(0);
    }

    /** Serves on the given port (0: any free one). */
    public static FakeBackend start(int port) {
        try {
            return new FakeBackend(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The app's base URL, with the trailing slash. */
    public String url() {
        return url;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** The check loginByApp makes; a fresh token, or null for a wrong name or password. */
    public synchronized String login(String loginName, String password) {
        JsonObject u = find(db.getAsJsonArray("users"), "loginName", loginName);
        if (u == null || password == null || !password.equals(u.get("password").getAsString())) return null;
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.getAsJsonObject("userInfo").get("userId").getAsLong());
        return token;
    }

    /** Every video in state (all users), with its userId and relative file paths. */
    public synchronized JsonArray videos() {
        return db.getAsJsonArray("videos").deepCopy();
    }

    /** The video's uploadFlag, or -1 when there is no such video. */
    public synchronized int uploadFlag(long videoId) {
        JsonObject v = find(db.getAsJsonArray("videos"), "videoId", videoId);
        return v == null ? -1 : v.get("uploadFlag").getAsInt();
    }

    /** The bodies uploadPersonResource recorded, each with the caller's userId. */
    public synchronized JsonArray links() {
        return links.deepCopy();
    }

    /** The bytes served at a path such as "files/vod/<id>.mp4", or null. */
    public synchronized byte[] file(String path) {
        return files.get(path);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            String method = ex.getRequestMethod();
            if (path.startsWith("files/")) {
                byte[] body = file(path);
                if (body == null || !method.equals("GET")) send(ex, body == null ? 404 : 405, null, null);
                else send(ex, 200, contentType(path), body);
            } else if (path.startsWith("upload/")) {
                if (!method.equals("POST") && !method.equals("PUT")) {
                    send(ex, 405, null, null);
                } else {
                    byte[] body = readAll(ex.getRequestBody());
                    send(ex, upload(path.substring(7), ex.getRequestHeaders().getFirst("Authorization"), body), null, null);
                }
            } else if (path.startsWith("prod-api/")) {
                String route = path.substring(9);
                if (!method.equals(POSTED.contains(route) ? "POST" : "GET")) {
                    send(ex, 405, null, null);
                    return;
                }
                JsonObject r = api(route, query(ex.getRequestURI().getRawQuery()),
                        method.equals("POST") ? new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8) : null,
                        ex.getRequestHeaders().getFirst("Authorization"));
                if (r == null) {
                    send(ex, 404, null, null);
                    return;
                }
                if (PAGED.contains(route) && !r.has("rows")) {
                    r.remove("data");
                    r.add("rows", new JsonArray());
                    r.addProperty("total", 0);
                }
                send(ex, 200, "application/json;charset=utf-8", GSON.toJson(r).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, null, null);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, null, null);
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) q.put(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
        }
        return q;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String contentType(String path) {
        String ext = path.substring(path.lastIndexOf('.') + 1);
        switch (ext) {
            case "pdf": return "application/pdf";
            case "png": return "image/png";
            case "jpg": return "image/jpeg";
            case "mp4": return "video/mp4";
            default: return "application/octet-stream";
        }
    }

    /** Stores the file bytes of an upload slot; the HTTP status to answer. */
    private synchronized int upload(String vodId, String auth, byte[] body) {
        JsonObject slot = slots.get(vodId);
        if (slot == null) return 404;
        if (!slot.get("uploadAuth").getAsString().equals(auth)) return 403;
        String fileName = slot.get("fileName").getAsString();
        String path = "files/vod/" + vodId + (fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : ".mp4");
        files.put(path, body);
        slot.addProperty("path", path);
        return 200;
    }

    // ---- API ----

    /** The answer for one API call, or null for an unknown route. */
    private synchronized JsonObject api(String route, Map<String, String> q, String bodyText, String auth) {
        try {
            JsonObject body = bodyText == null ? new JsonObject() : GSON.fromJson(bodyText, JsonObject.class);
            if (route.equals("app/user/loginByApp")) {
                String token = login(str(body, "loginName"), str(body, "password"));
                if (token == null) return fail(500, "用户名或密码错误");
                JsonObject d = new JsonObject();
                d.add("userInfo", user(tokens.get(token)).get("userInfo").deepCopy());
                d.addProperty("token", token);
                return ok(d);
            }
            Long uid = auth == null ? null : tokens.get(auth);
            if (uid == null) return fail(401, "认证失败，无法访问系统资源");
            switch (route) {
                case "app/user/getUserDetail": {
                    JsonObject u = user(num(q.get("userId")));
                    return u == null ? fail(500, "用户不存在") : ok(u.get("userInfo").deepCopy());
                }
                case "web/subject/getSubjectsList":
                    return page(db.getAsJsonArray("subjects").deepCopy(), db.getAsJsonArray("subjects").size());
                case "back/mxjbSubjectGradeEdition/getGradeEditionList": {
                    long subjectId = num(q.get("subjectId"));
                    JsonArray out = new JsonArray();
                    for (JsonElement e : db.getAsJsonArray("editions")) {
                        if (e.getAsJsonObject().get("subjectId").getAsLong() == subjectId) out.add(copy(e, "subjectId"));
                    }
                    return ok(out);
                }
                case "web/materials/getMaterials": {
                    JsonArray out = new JsonArray();
                    for (JsonElement e : db.getAsJsonArray("materials")) {
                        if (e.getAsJsonObject().get("customerId").getAsLong() == uid) out.add(absolute(copy(e), "materialUrl"));
                    }
                    return page(out, out.size());
                }
                case "common/chapter/getChapterTreeList": {
                    // pharseId is required but not matched: the grade already fixes the stage.
                    num(q.get("pharseId"));
                    return ok(tree("chapters", "subjectId", num(q.get("subjectId")), "editionId", num(q.get("editionId")),
                            "gradeId", num(q.get("gradeId"))));
                }
                case "mingxue/knowledgeLevel/getKnowledgeLevelTree":
                    return ok(tree("knowledge", "subjectId", num(q.get("subjectId")), "pharseId", num(q.get("pharseId"))));
                case "app/video/getVideoList": {
                    JsonArray out = new JsonArray();
                    for (JsonElement e : db.getAsJsonArray("videos")) {
                        if (e.getAsJsonObject().get("userId").getAsLong() == uid) out.add(video(e.getAsJsonObject()));
                    }
                    return page(out, out.size());
                }
                case "app/video/getVideoDetail": {
                    JsonObject v = ownVideo(num(q.get("videoId")), uid);
                    return ok(v == null ? null : video(v));
                }
                case "app/questionCollection/getQuestionCollectionList": {
                    JsonArray all = db.getAsJsonArray("questions");
                    long pageNum = q.containsKey("pageNum") ? num(q.get("pageNum")) : 1;
                    long size = q.containsKey("pageSize") ? num(q.get("pageSize")) : 10;
                    if (size < 1) return fail(500, "参数错误");
                    JsonArray out = new JsonArray();
                    for (long i = Math.max(0, (pageNum - 1) * size); i < Math.min(all.size(), pageNum * size); i++) {
                        out.add(absolute(copy(all.get((int) i), "picId", "createTime"), "picUrl"));
                    }
                    return page(out, all.size());
                }
                case "app/questionCollection/getQuestionPicDetail": {
                    JsonObject qu = find(db.getAsJsonArray("questions"), "questionId", num(q.get("questionId")));
                    return ok(qu == null ? null : absolute(copy(qu, "title", "type"), "picUrl"));
                }
                case "common/vod/createUploadVideo": {
                    String fileName = q.get("fileName");
                    if (fileName == null || fileName.isEmpty()) return fail(500, "文件名不能为空");
                    num(q.get("fileSize"));
                    String vodId = UUID.randomUUID().toString().replace("-", "");
                    JsonObject slot = new JsonObject();
                    slot.addProperty("userId", uid);
                    slot.addProperty("fileName", fileName);
                    slot.addProperty("title", q.getOrDefault("title", fileName));
                    slot.addProperty("uploadAuth", UUID.randomUUID().toString());
                    slots.put(vodId, slot);
                    JsonObject d = new JsonObject();
                    d.addProperty("videoId", vodId);
                    d.addProperty("uploadAuth", slot.get("uploadAuth").getAsString());
                    d.addProperty("uploadAddress", url + "upload/" + vodId);
                    return ok(d);
                }
                case "app/video/addVideo": {
                    String vodId = str(body, "videoUrl");
                    JsonObject slot = vodId == null ? null : slots.get(vodId);
                    if (slot == null || slot.get("userId").getAsLong() != uid || !slot.has("path")) {
                        return fail(500, "视频未上传");
                    }
                    slots.remove(vodId);
                    long id = nextVideoId++;
                    String name = str(body, "videoName");
                    JsonObject v = new JsonObject();
                    v.addProperty("videoId", id);
                    v.addProperty("userId", uid);
                    v.addProperty("videoName", name == null ? slot.get("title").getAsString() : name);
                    v.addProperty("coverUri", "files/covers/" + id + ".png");
                    v.addProperty("videoUrl", slot.get("path").getAsString());
                    v.addProperty("uploadFlag", 0);
                    v.addProperty("fileSize", body.has("fileSize") ? body.get("fileSize").getAsFloat() : 0f);
                    v.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                    db.getAsJsonArray("videos").add(v);
                    files.put("files/covers/" + id + ".png", png("files/covers/" + id + ".png", "png"));
                    JsonObject d = new JsonObject();
                    d.addProperty("videoId", id);
                    return ok(d);
                }
                case "app/video/uploadPersonResourse": {
                    JsonObject v = ownVideo(num(str(body, "videoId")), uid);
                    if (v == null) return fail(500, "视频不存在");
                    long type = num(str(body, "type"));
                    if (type != 1 && type != 2) return fail(500, "参数错误");
                    if (type == 2 && find(db.getAsJsonArray("questions"), "questionId", num(str(body, "questionId"))) == null) {
                        return fail(500, "题目不存在");
                    }
                    if (type == 1 && find(db.getAsJsonArray("subjects"), "subjectid", num(str(body, "subjectId"))) == null) {
                        return fail(500, "学科不存在");
                    }
                    JsonObject link = body.deepCopy();
                    link.addProperty("userId", uid);
                    links.add(link);
                    v.addProperty("uploadFlag", 1);
                    return ok(null);
                }
                default:
                    return null;
            }
        } catch (RuntimeException e) { // missing or malformed parameter or body
            return fail(500, "参数错误");
        }
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject r = fail(200, "操作成功");
        r.add("data", data);
        return r;
    }

    private static JsonObject page(JsonArray rows, int total) {
        JsonObject r = new JsonObject();
        r.addProperty("msg", "查询成功");
        r.addProperty("code", 200);
        r.add("rows", rows);
        r.addProperty("total", total);
        return r;
    }

    private static JsonObject fail(int code, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("msg", msg);
        r.addProperty("code", code);
        r.add("data", null);
        return r;
    }

    private JsonObject user(long userId) {
        for (JsonElement e : db.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (u.getAsJsonObject("userInfo").get("userId").getAsLong() == userId) return u;
        }
        return null;
    }

    private JsonObject ownVideo(long videoId, long uid) {
        JsonObject v = find(db.getAsJsonArray("videos"), "videoId", videoId);
        return v == null || v.get("userId").getAsLong() != uid ? null : v;
    }

    /** A video as MineVideo, with absolute URLs and without its owner. */
    private JsonObject video(JsonObject v) {
        return absolute(absolute(copy(v, "userId"), "coverUri"), "videoUrl");
    }

    /** The tree of the first entry in a seed list whose keys match, or an empty list. */
    private JsonArray tree(String list, Object... keyValues) {
        next:
        for (JsonElement e : db.getAsJsonArray(list)) {
            for (int i = 0; i < keyValues.length; i += 2) {
                if (e.getAsJsonObject().get((String) keyValues[i]).getAsLong() != (Long) keyValues[i + 1]) continue next;
            }
            return e.getAsJsonObject().getAsJsonArray("tree").deepCopy();
        }
        return new JsonArray();
    }

    /** The first object in the array whose field equals the value (compared as text). */
    private static JsonObject find(JsonArray array, String field, Object value) {
        for (JsonElement e : array) {
            JsonElement f = e.getAsJsonObject().get(field);
            if (f != null && value != null && f.getAsString().equals(String.valueOf(value))) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject copy(JsonElement e, String... drop) {
        JsonObject c = e.getAsJsonObject().deepCopy();
        for (String d : drop) c.remove(d);
        return c;
    }

    private JsonObject absolute(JsonObject o, String field) {
        o.addProperty(field, url + o.get(field).getAsString());
        return o;
    }

    private static String str(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** A whole number; decimals from Gson's Map serialisation (e.g. "1.0") are accepted. */
    private static long num(String s) {
        if (s == null) throw new IllegalArgumentException("missing");
        return new java.math.BigDecimal(s).longValueExact();
    }

    // ---- generated files ----

    /** Makes the bytes of every "files/..." path the seed names. */
    private void generateFiles(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) generateFiles(m.getValue());
        } else if (e.isJsonArray()) {
            for (JsonElement c : e.getAsJsonArray()) generateFiles(c);
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("files/")) {
            String path = e.getAsString();
            String ext = path.substring(path.lastIndexOf('.') + 1);
            files.put(path, ext.equals("pdf") ? pdf(path) : ext.equals("mp4") ? MP4 : png(path, ext));
        }
    }

    /** An ISO base-media header (ftyp box) plus filler: enough to be taken for an mp4 file. */
    private static final byte[] MP4 = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
            'i', 's', 'o', 'm', 'm', 'p', '4', '1', 0, 0, 0, 8, 'f', 'r', 'e', 'e'};

    /** A picture of 160 x 120 pixels whose colours follow from its path. */
    private static byte[] png(String path, String ext) {
        BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        int h = path.hashCode();
        g.setColor(new Color(0xE0E0E0 | (h & 0x1F1F1F)));
        g.fillRect(0, 0, 160, 120);
        g.setColor(new Color((h >>> 8) & 0x7F7F7F));
        g.fillRect(20, 20, 40 + (h & 0x3F), 20);
        g.fillOval(30, 50, 50, 50);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, ext.equals("jpg") ? "jpg" : "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** A two-page PDF, each page showing the file name and its page number. */
    private static byte[] pdf(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        List<String> objects = new java.util.ArrayList<>(Arrays.asList(
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R 5 0 R] /Count 2 >>"));
        for (int page = 1; page <= 2; page++) {
            String text = "BT /F1 24 Tf 72 720 Td (" + name + " - page " + page + ") Tj ET";
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents " + (objects.size() + 2)
                    + " 0 R /Resources << /Font << /F1 7 0 R >> >> >>");
            objects.add("<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream");
        }
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.size(); i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }
}
