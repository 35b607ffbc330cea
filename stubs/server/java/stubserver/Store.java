package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * The stand-in server's one store, kept in memory: users and their sessions, the SMS codes sent,
 * and tables of JSON rows. Tables start from the seed files data/NAME.json (the rows only the real
 * back office would enter); what one call writes is what later calls read. Fields starting with
 * "_" are the store's own and are never sent.
 */
public class Store {

    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long lastStamp;
    private long nextId = 10001;

    Store(File dataDir) throws IOException {
        File[] seeds = dataDir.listFiles((d, n) -> n.endsWith(".json"));
        if (seeds != null) {
            for (File f : seeds) {
                JsonArray rows = JsonParser.parseString(new String(Files.readAllBytes(f.toPath()),
                        StandardCharsets.UTF_8)).getAsJsonArray();
                List<JsonObject> list = table(f.getName().replace(".json", ""));
                for (JsonElement e : rows) list.add(e.getAsJsonObject());
            }
        }
    }

    /** A time-like stamp that grows with every write, so "changed since" never misses a row. */
    public synchronized long stamp() {
        lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
        return lastStamp;
    }

    public synchronized long newId() {
        return nextId++;
    }

    public synchronized List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    public synchronized List<JsonObject> select(String table, Predicate<JsonObject> where) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : table(table)) {
            if (where.test(row)) out.add(row);
        }
        return out;
    }

    public synchronized JsonObject first(String table, String key, String value) {
        for (JsonObject row : table(table)) {
            if (value.equals(text(row, key))) return row;
        }
        return null;
    }

    public synchronized void insert(String table, JsonObject row) {
        table(table).add(row);
    }

    public synchronized boolean remove(String table, Predicate<JsonObject> where) {
        return table(table).removeIf(where);
    }

    // ---------------------------------------------------------------- users and sessions

    public synchronized JsonObject userByToken(String token) {
        String userId = token == null ? null : sessions.get(token);
        return userId == null ? null : first("user", "userId", userId);
    }

    /** Opens a session for the user and returns its token (sent to the app as "sign"). */
    public synchronized String login(JsonObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, text(user, "userId"));
        return token;
    }

    public synchronized void logoutAll(String userId) {
        sessions.values().removeIf(userId::equals);
    }

    /** Makes up an SMS code for the phone; there is no SMS gateway, so it is printed instead. */
    public synchronized String sendCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("[stub server] SMS code for " + phone + ": " + code);
        return code;
    }

    /** The last code sent to the phone (what the user would read on the phone). */
    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    /** A code is good once. */
    public synchronized boolean useCode(String phone, String code) {
        if (code == null || !code.equalsIgnoreCase(codes.get(phone))) return false;
        codes.remove(phone);
        return true;
    }

    // ---------------------------------------------------------------- synced records

    /**
     * Adds or replaces the user's row whose idKey matches the posted one (the client makes the
     * ids); the row is live until deleted.
     */
    public synchronized JsonObject upsert(String table, String idKey, String userId, JsonObject posted) {
        JsonObject row = posted.deepCopy();
        row.remove("token");
        row.addProperty("userId", userId);
        row.addProperty("validFlag", true);
        row.addProperty("_stamp", stamp());
        String id = text(row, idKey);
        List<JsonObject> rows = table(table);
        for (int i = 0; i < rows.size(); i++) {
            if (userId.equals(text(rows.get(i), "userId")) && id.equals(text(rows.get(i), idKey))) {
                rows.set(i, row);
                return row;
            }
        }
        rows.add(row);
        return row;
    }

    /** Deletes by keeping a tombstone (validFlag false), so other devices learn of the deletion. */
    public synchronized boolean tombstone(String table, String idKey, String userId, String id, String updateTime) {
        for (JsonObject row : table(table)) {
            if (userId.equals(text(row, "userId")) && id.equals(text(row, idKey))) {
                row.addProperty("validFlag", false);
                if (updateTime != null && !updateTime.isEmpty()) row.addProperty("updateTime", updateTime);
                row.addProperty("_stamp", stamp());
                return true;
            }
        }
        return false;
    }

    /** The user's rows (live and deleted) changed after lastSync. */
    public synchronized List<JsonObject> changedSince(String table, String userId, long lastSync) {
        return select(table, r -> userId.equals(text(r, "userId")) && r.has("_stamp")
                && r.get("_stamp").getAsLong() > lastSync);
    }

    /** The user's live rows. */
    public synchronized List<JsonObject> live(String table, String userId) {
        return select(table, r -> userId.equals(text(r, "userId"))
                && (!r.has("validFlag") || r.get("validFlag").getAsBoolean()));
    }

    // ---------------------------------------------------------------- helpers

    public static String text(JsonObject row, String key) {
        JsonElement e = row.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** A copy of the rows without the store's own fields, ready to send. */
    public static JsonArray out(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject row : rows) a.add(out(row));
        return a;
    }

    public static JsonObject out(JsonObject row) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : row.entrySet()) {
            if (!e.getKey().startsWith("_") && !e.getKey().equals("password")) o.add(e.getKey(), e.getValue());
        }
        return o;
    }

    /** A page (0-based) of rows. */
    public static List<JsonObject> page(List<JsonObject> rows, int page, int size) {
        int from = Math.max(0, page) * size;
        return from >= rows.size() ? new ArrayList<>() : new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size)));
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
