package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stands in for the app's two servers, which can't be had here: the patient API at "/" and the
 * doctor API at "/doctor/", in one process over one store. Every call is a POST answered with the
 * envelope {code, msg, timestamp, data} (code 1 success, 2 logged out); GET serves the pages
 * built from the store, the plain pages in data/html and the files uploaded through
 * file/uploadimgs and file/uploadfiles.
 * Run it with `java stubserver.StubServer [port]`, or start it in-process from a test.
 */
public class StubServer {

    /** One endpoint: returns the reply's data, or a {@link Reply} for anything but plain success. */
    public interface Handler {
        Object handle(Req req) throws Exception;
    }

    public final Store store;
    public final File dataDir;
    public final File uploadDir;
    private final Map<String, Handler> routes = new HashMap<>();
    private HttpServer http;

    public StubServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        this.uploadDir = Files.createTempDirectory("stubserver-upload").toFile();
        this.store = new Store(dataDir);
        UserApi.register(this);
        ContentApi.register(this);
        SyncApi.register(this);
        FileApi.register(this);
        WarnApi.register(this);
        ConsultApi.register(this);
        MessageApi.register(this);
        MiscApi.register(this);
        FollowApi.register(this);
        PostApi.register(this);
        CourseApi.register(this);
    }

    /**
     * Registers an endpoint; base is "P" (patient API), "D" (doctor API) or "GET" (a page of the
     * patient host built on request: the handler returns its HTML).
     */
    public void on(String base, String path, Handler handler) {
        if (routes.put(base + ":" + path, handler) != null) {
            throw new IllegalStateException("registered twice: " + base + ":" + path);
        }
    }

    public StubServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /** The host root, e.g. http://127.0.0.1:8090 — the setting that points the app here. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            String base = "P";
            String rel = path.substring(1);
            if (rel.startsWith("doctor/")) {
                base = "D";
                rel = rel.substring("doctor/".length());
            }
            if ("GET".equals(ex.getRequestMethod())) {
                Handler page = routes.get("GET:" + path.substring(1));
                if (page != null) {
                    send(ex, 200, "text/html;charset=utf-8",
                            String.valueOf(page.handle(new Req(this, ex, base, rel))).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                // uploads come back under /doctor/upload/, everything else from the data folder
                File root = "D".equals(base) && rel.startsWith("upload/") ? uploadDir : dataDir;
                File file = new File(root, root == uploadDir ? rel.substring("upload/".length()) : path.substring(1));
                if (file.isFile() && file.getCanonicalPath().startsWith(root.getCanonicalPath())) {
                    send(ex, 200, type(file.getName()), Files.readAllBytes(file.toPath()));
                } else {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            Handler handler = routes.get(base + ":" + rel);
            if (handler == null && "D".equals(base)) {
                // the patient API has paths under doctor/ too (doctor/list, doctor/doctorinfo)
                handler = routes.get("P:" + path.substring(1));
            }
            Reply reply;
            if (handler == null) {
                reply = Reply.fail(404, "no such call: " + path);
            } else {
                Req req = new Req(this, ex, base, rel);
                Object out;
                try {
                    out = handler.handle(req);
                } catch (Req.LoggedOut e) {
                    out = Reply.logout();
                }
                reply = out instanceof Reply ? (Reply) out : Reply.ok(out);
            }
            send(ex, 200, "application/json;charset=utf-8", reply.toJson().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String type(String name) {
        if (name.endsWith(".html")) return "text/html;charset=utf-8";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) return "image/jpeg";
        if (name.endsWith(".mp4")) return "video/mp4";
        return "application/octet-stream";
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** The envelope every call answers with. */
    public static class Reply {
        final int code;
        final String msg;
        final JsonElement data;

        Reply(int code, String msg, JsonElement data) {
            this.code = code;
            this.msg = msg;
            this.data = data;
        }

        public static Reply ok(Object data) {
            return new Reply(1, "成功", Json.tree(data));
        }

        public static Reply fail(String msg) {
            return fail(-1, msg);
        }

        public static Reply fail(int code, String msg) {
            return new Reply(code, msg, null);
        }

        public static Reply logout() {
            return new Reply(2, "登录已失效，请重新登录", null);
        }

        String toJson() {
            JsonObject o = new JsonObject();
            o.addProperty("code", code);
            o.addProperty("msg", msg);
            o.addProperty("timestamp", System.currentTimeMillis());
            if (data != null) o.add("data", data);
            return o.toString();
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        File data = new File(System.getProperty("stubserver.data", "stubs/server/data"));
        StubServer server = new StubServer(data).start(port);
        System.out.println("stub server at " + server.url());
    }
}
