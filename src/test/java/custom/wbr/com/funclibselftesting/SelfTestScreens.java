package custom.wbr.com.funclibselftesting;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;

import org.robolectric.Robolectric;

import stubserver.Store;

/** What the self-test tests share: the hub as the Service tab's 更多 opens it, and the back office's articles. */
final class SelfTestScreens {

    private SelfTestScreens() {
    }

    /** The hub, started with the intent the Service tab builds (tab index 2). */
    static SelfTestToolsActivity openHub() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = SelfTestToolsActivity.jumpIntent(from, 2);
        return Robolectric.buildActivity(SelfTestToolsActivity.class, intent).setup().get();
    }

    /** An article the back office published under a self-test label. */
    static void article(Store store, long id, String label, String title, String createTime) {
        JsonObject row = new JsonObject();
        row.addProperty("informationId", id);
        row.addProperty("title", title);
        row.addProperty("label", label);
        row.addProperty("source", "呼吸健康");
        row.addProperty("url1", "information/" + id + ".html");
        row.addProperty("createTime", createTime);
        row.addProperty("validFlag", true);
        store.insert("information", row);
    }
}
