/*
 * Opens the self-test hub the way the app reaches it: a plain host activity builds the intent with
 * jumpIntent, and the hub is then started through a full Robolectric setup.
 */
package custom.wbr.com.funclibselftesting;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;

/** What the self-test tests share: the hub as the Service tab's 更多 opens it. */
final class SelfTestScreens {

    private SelfTestScreens() {
    }

    /** The hub, started with the intent the Service tab builds (tab index 2). */
    static SelfTestToolsActivity openHub() {
        // The bare Activity only serves as the context the intent is built from.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = SelfTestToolsActivity.jumpIntent(from, 2);
        return Robolectric.buildActivity(SelfTestToolsActivity.class, intent).setup().get();
    }
}
