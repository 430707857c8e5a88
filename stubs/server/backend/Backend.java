package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's server, which can't be had here. It listens on 127.0.0.1 on a free
 * port, keeps its data in memory (seeded from the tables of stubs/data/*.json) and answers the
 * endpoints the app calls: a flat JSON object with the data keys and "msg" at the top level,
 * and "success": false on a refusal (the app shows "msg").
 */
public class Backend {
    public interface Handler {
        /** A JSONObject, or a String sent as it is. */
        Object handle(Map<String, String> params, String id) throws Exception;
    }

    public final JSONObject db;
    /** Uploaded files by path, served as they are (userService/uploadImage). */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final HttpServer server;
    private final Map<String, Handler> routes = new HashMap<>();

    public Backend() throws Exception {
        db = new JSONObject();
        try (DirectoryStream<Path> files = Files.newDirectoryStream(Paths.get("stubs/data"), "*.json")) {
            for (Path file : files) {
                JSONObject tables = new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
                for (Iterator<String> it = tables.keys(); it.hasNext(); ) {
                    String table = it.next();
                    db.put(table, tables.get(table));
                }
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        LoginService.register(this);
        UserService.register(this);
        TaskUserService.register(this);
        ExamService.register(this);
        MyApplicationService.register(this);
        BlogService.register(this);
        ResourceService.register(this);
        CourseService.register(this);
        UserExpertService.register(this);
        TeacherService.register(this);
        ArticleService.register(this);
        NoticeService.register(this);
        JdxsService.register(this);
        VoteService.register(this);
        QuestionsService.register(this);
        MessageService.register(this);
        MsgService.register(this);
        SysService.register(this);
        ClassService.register(this);
        HelpMenuService.register(this);
        server.start();
    }

    /** The base URL the app's LMApplication.baseUrl is pointed at. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    public static JSONObject ok(String msg) throws Exception {
        return new JSONObject().put("success", true).put("msg", msg);
    }

    public static JSONObject fail(String msg) throws Exception {
        return new JSONObject().put("success", false).put("msg", msg);
    }

    /** The row of a table whose field equals the value, or null. */
    public JSONObject find(String table, String field, String value) {
        JSONArray rows = db.optJSONArray(table);
        for (int i = 0; rows != null && i < rows.length(); i++) {
            if (rows.optJSONObject(i).optString(field).equals(value)) return rows.optJSONObject(i);
        }
        return null;
    }

    /** The rows of a table whose fields equal the given values (field, value, ...); a null or "" value matches all. */
    public JSONArray rows(String table, String... fieldValues) {
        JSONArray rows = db.optJSONArray(table), found = new JSONArray();
        for (int i = 0; rows != null && i < rows.length(); i++) {
            boolean match = true;
            for (int f = 0; f < fieldValues.length; f += 2) {
                String value = fieldValues[f + 1];
                match &= value == null || value.isEmpty() || rows.optJSONObject(i).optString(fieldValues[f]).equals(value);
            }
            if (match) found.put(rows.optJSONObject(i));
        }
        return found;
    }

    /** Adds a row to a table and returns it. */
    public JSONObject add(String table, JSONObject row) throws Exception {
        if (!db.has(table)) db.put(table, new JSONArray());
        db.getJSONArray(table).put(row);
        return row;
    }

    /** The rows whose comma-separated "scope" holds the first of the scopes named (all rows if none is named). */
    public static JSONArray inScope(JSONArray rows, String scopes) {
        String scope = scopes == null ? "" : scopes.split(",")[0].trim();
        JSONArray found = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            if (scope.isEmpty() || ("," + rows.optJSONObject(i).optString("scope") + ",").contains("," + scope + ",")) {
                found.put(rows.optJSONObject(i));
            }
        }
        return found;
    }

    /** A new row id for a table: the prefix and the row count + 1. */
    public String nextId(String table, String prefix) {
        JSONArray rows = db.optJSONArray(table);
        return prefix + ((rows == null ? 0 : rows.length()) + 1);
    }

    /** Removes the rows of a table whose fields equal the given values (field, value, ...); returns how many. */
    public int remove(String table, String... fieldValues) {
        JSONArray rows = db.optJSONArray(table);
        int removed = 0;
        for (int i = rows == null ? -1 : rows.length() - 1; i >= 0; i--) {
            boolean match = true;
            for (int f = 0; f < fieldValues.length; f += 2) {
                match &= rows.optJSONObject(i).optString(fieldValues[f]).equals(fieldValues[f + 1]);
            }
            if (match) {
                rows.remove(i);
                removed++;
            }
        }
        return removed;
    }

    /** The rows sorted by a numeric field, newest (largest) first. */
    public static JSONArray newestFirst(JSONArray rows, String field) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) list.add(rows.optJSONObject(i));
        list.sort((a, b) -> Long.compare(b.optLong(field), a.optLong(field)));
        return new JSONArray(list);
    }

    /** One page of rows: the page number from pageNo, pageNum, page or currentPage (default 1), the size
     * from pageSize or rows (default 10); past the last page it is empty. */
    public static JSONArray page(JSONArray rows, Map<String, String> p) {
        int no = number(p, 1, "pageNo", "pageNum", "page", "currentPage");
        int size = number(p, 10, "pageSize", "rows");
        JSONArray page = new JSONArray();
        for (int i = (no - 1) * size; i >= 0 && i < rows.length() && i < no * size; i++) page.put(rows.opt(i));
        return page;
    }

    private static int number(Map<String, String> p, int otherwise, String... names) {
        for (String name : names) {
            try {
                return Integer.parseInt(p.get(name).trim());
            } catch (RuntimeException e) {
                // not sent or not a number: try the next name
            }
        }
        return otherwise;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath().replaceFirst("^/+", "");
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
        String id = "";
        Handler handler = routes.get(path);
        if (handler == null && path.contains("/")) {
            id = path.substring(path.lastIndexOf('/') + 1);
            handler = routes.get(path.substring(0, path.lastIndexOf('/') + 1));
        }
        if (handler == null && path.contains("/")) {
            id = path.substring(path.indexOf('/') + 1);
            handler = routes.get(path.substring(0, path.indexOf('/') + 1));
        }
        int status = 200;
        String body;
        String type = "application/json; charset=utf-8";
        try {
            if (files.containsKey(path)) {
                exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
                exchange.sendResponseHeaders(200, files.get(path).length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(files.get(path));
                }
                return;
            }
            if (handler == null) {
                status = 404;
                body = fail("not found: " + path).toString();
            } else {
                synchronized (this) {
                    Object answer = handler.handle(params, id);
                    if (answer instanceof String) type = "text/plain; charset=utf-8";
                    body = answer.toString();
                }
            }
        } catch (Exception e) {
            status = 500;
            body = "{\"success\":false,\"msg\":\"服务器异常\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parse(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
