package stubserver;

import com.google.gson.JsonObject;

/** What the back office publishes: app versions (and, with the later screens, news, banners, ads...). */
final class ContentApi {

    private ContentApi() {
    }

    static void register(StubServer s) {
        Store store = s.store;
        // code 1 only when a newer version of the app is out; the app goes on for any other code
        s.on("P", "sys/checkversion", r -> {
            JsonObject newest = null;
            for (JsonObject v : store.select("appversion", v -> r.str("appId").equals(Store.text(v, "appId")))) {
                if (newest == null || compare(Store.text(v, "appVer"), Store.text(newest, "appVer")) > 0) newest = v;
            }
            if (newest == null || compare(Store.text(newest, "appVer"), r.str("appVer")) <= 0) {
                return StubServer.Reply.fail(3, "当前已是最新版本");
            }
            return Store.out(newest);
        });
    }

    /** Compares dotted version names number by number. */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0, q = i < y.length ? parse(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
