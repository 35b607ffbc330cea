package stubserver;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * Articles for a self-test or a course: the back office's articles (table "information", rows
 * as the app reads them: informationId, title, label, url1, source, createTime...) that carry
 * the asked label and were published by the given date, newest first.
 */
final class ArticleApi {

    private ArticleApi() {
    }

    static void register(StubServer s) {
        Store store = s.store;
        s.on("P", "information/getSimilar", r -> {
            String label = r.str("label");
            String date = r.str("date");
            List<JsonObject> rows = store.select("information", row -> label.equals(Store.text(row, "label"))
                    && (date.isEmpty() || Store.text(row, "createTime").compareTo(date) <= 0));
            // "yyyy-MM-dd HH:mm:ss" sorts as text
            rows.sort((a, b) -> Store.text(b, "createTime").compareTo(Store.text(a, "createTime")));
            return Json.obj("informationList", Store.out(rows));
        });
    }
}
