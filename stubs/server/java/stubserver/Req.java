package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * One call to the stand-in server: its JSON, form or multipart body (or a page's query) as one
 * JsonObject of fields, the files of a multipart body, and the caller (from the "token" header or
 * body field).
 */
public class Req {

    /** Thrown when a call needs a logged-in user and has none; answered with code 2. */
    public static class LoggedOut extends RuntimeException {
    }

    public final StubServer server;
    public final String base;
    public final String path;
    /** The fields of the body (JSON object, form or multipart fields). */
    public final JsonObject body = new JsonObject();
    /** The whole JSON body, for the calls that post an array. */
    public JsonElement json;
    /** Files of a multipart body, saved in the server's upload folder, in the order sent. */
    public final List<String> files = new ArrayList<>();
    private final String token;

    Req(StubServer server, HttpExchange ex, String base, String path) throws IOException {
        this.server = server;
        this.base = base;
        this.path = path;
        byte[] raw = readAll(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/")) {
            parseMultipart(raw, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        } else {
            String text = new String(raw, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{") || text.startsWith("[") || text.startsWith("\"")) {
                json = JsonParser.parseString(text);
                if (json.isJsonObject()) {
                    for (String key : json.getAsJsonObject().keySet()) body.add(key, json.getAsJsonObject().get(key));
                }
            } else if (!text.isEmpty()) {
                form(text);
            }
        }
        // a page's query (GET) comes as fields too
        if (ex.getRequestURI().getRawQuery() != null) form(ex.getRequestURI().getRawQuery());
        String header = ex.getRequestHeaders().getFirst("token");
        this.token = header != null && !header.isEmpty() ? header : str("token");
    }

    /** A body field as text ("" when absent or null). */
    public String str(String key) {
        JsonElement e = body.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public int integer(String key, int dflt) {
        try {
            return Integer.parseInt(str(key));
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    public long number(String key, long dflt) {
        try {
            return (long) Double.parseDouble(str(key));
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    /** The logged-in caller's user row; a call without a valid token is answered "logged out". */
    public JsonObject user() {
        JsonObject user = server.store.userByToken(token);
        if (user == null) throw new LoggedOut();
        return user;
    }

    public String userId() {
        return user().get("userId").getAsString();
    }

    private void form(String text) throws IOException {
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            body.addProperty(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private void parseMultipart(byte[] raw, String boundary) throws IOException {
        String all = new String(raw, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head);
            String content = part.substring(head + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            String name = attr(headers, "name");
            String filename = attr(headers, "filename");
            if (filename != null) {
                String ext = filename.contains(".") ? filename.substring(filename.lastIndexOf('.')) : "";
                File out = File.createTempFile("file", ext, server.uploadDir);
                Files.write(out.toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
                files.add("upload/" + out.getName());
            } else if (name != null) {
                body.addProperty(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String attr(String headers, String key) {
        int i = headers.indexOf(key + "=\"");
        if (i < 0) return null;
        int start = i + key.length() + 2;
        return headers.substring(start, headers.indexOf('"', start));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
