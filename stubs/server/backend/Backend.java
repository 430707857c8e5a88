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
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for the app's server, which can't be had here. It listens on 127.0.0.1 on a free
 * port, keeps its data in memory (seeded from the tables of stubs/data/*.json) and answers the
 * endpoints the app calls: a flat JSON object with the data keys and "msg" at the top level,
 * and "success": false on a refusal (the app shows "msg").
 */
public class Backend {
    public interface Handler {
        JSONObject handle(Map<String, String> params, String id) throws Exception;
    }

    public final JSONObject db;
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
        int status = 200;
        String body;
        try {
            if (handler == null) {
                status = 404;
                body = fail("not found: " + path).toString();
            } else {
                synchronized (this) {
                    body = handler.handle(params, id).toString();
                }
            }
        } catch (Exception e) {
            status = 500;
            body = "{\"success\":false,\"msg\":\"服务器异常\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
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
