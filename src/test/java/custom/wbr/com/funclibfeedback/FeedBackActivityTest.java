/*
 * Checks the feedback form, its history list and the detail screen against the stub server. The
 * first test submits text with a photo, checks the stored suggestion and its uploaded image files,
 * then opens the history from a new form and follows a row into its details. The second test
 * checks that empty and over-long text are refused with a toast and that nothing reaches the
 * server.
 */
package custom.wbr.com.funclibfeedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranotra.dell.brz002.ServerRule;
import com.dranotra.dell.brz002.Ui;
import com.dranotra.dell.brz002.activity.MeTabViews;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * Reads a TextView's text under any root, whether an activity's decor view or a list row.
     */
    private static String text(android.view.View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void sendsFeedbackWithAPhotoAndReadsItBack() {
        JsonObject user = rule.login();
        FeedBackActivity form = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        ((TabLayout) form.findViewById(R.id.tab_layout)).getTabAt(1).select();
        ((TextView) form.findViewById(R.id.edt_content)).setText("夜间同步数据太慢");
        // The counter shows the 8 characters typed against the limit of 120.
        assertEquals("8/120", text(form.getWindow().getDecorView(), R.id.tv_count));
        form.findViewById(R.id.btn_add).performClick();
        // Stands in for the gallery returning one photo to the form, which then shows it as one
        // item.
        MeTabViews.galleryPicks(form, MeTabViews.photo("sputum"));
        assertEquals(1, ((RecyclerView) form.findViewById(R.id.recycler)).getAdapter().getItemCount());
        form.findViewById(R.id.btn_submit).performClick();

        Ui.waitFor(form::isFinishing);
        List<JsonObject> rows = rule.server.store.select("suggestion", r -> true);
        assertEquals(1, rows.size());
        JsonObject sug = rows.get(0);
        assertEquals(Store.text(user, "userId"), Store.text(sug, "userId"));
        assertEquals("夜间同步数据太慢", Store.text(sug, "sugContent"));
        assertEquals("02", Store.text(sug, "sugType"));
        JsonArray imgs = sug.getAsJsonArray("imgRelates");
        assertEquals(1, imgs.size());
        JsonObject img = imgs.get(0).getAsJsonObject();
        // Feedback photos are marked with source "2004".
        assertEquals("2004", Store.text(img, "imgSource"));
        // the small and the large copy, both kept by the server
        assertTrue(new File(rule.server.uploadDir, Store.text(img, "imgStr").substring("upload/".length())).isFile());
        assertTrue(new File(rule.server.uploadDir, Store.text(img, "imgUrl").substring("upload/".length())).isFile());

        // the history, from the form's title bar
        FeedBackActivity again = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        again.findViewById(R.id.title_right).performClick();
        FeedBackListActivity history = Ui.next(again, FeedBackListActivity.class);
        ListView list = history.findViewById(R.id.lsv_feedback);
        Ui.waitFor(() -> list.getChildCount() == 1);
        assertEquals("夜间同步数据太慢", text(list.getChildAt(0), R.id.tv_content));
        assertEquals("性能问题", text(list.getChildAt(0), R.id.tv_feedType));
        // Tapping the first row at position 0 opens its details.
        list.performItemClick(list.getChildAt(0), 0, 0);
        FeedBackInfoActivity info = Ui.next(history, FeedBackInfoActivity.class);
        assertEquals("夜间同步数据太慢", text(info.getWindow().getDecorView(), R.id.tv_content));
        assertEquals("性能问题", text(info.getWindow().getDecorView(), R.id.tv_feedType));
        // The one uploaded photo comes back as one thumbnail.
        assertEquals(1, ((GridView) info.findViewById(R.id.gv_thumb)).getAdapter().getCount());
    }

    @Test
    public void feedbackMustHaveTextOfAtMost120Characters() {
        rule.login();
        FeedBackActivity form = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals("请填写反馈意见", MeTabViews.latestToast());

        StringBuilder tooLong = new StringBuilder();
        // 121 characters, one more than the limit.
        for (int i = 0; i < 121; i++) tooLong.append('字');
        ((TextView) form.findViewById(R.id.edt_content)).setText(tooLong);
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals("反馈意见不能超过120个字符,请核对", MeTabViews.latestToast());

        // The condition already holds; the call only gives any request from the refused taps a
        // turn to reach the store before the check below.
        Ui.waitFor(() -> true);
        assertTrue(rule.server.store.select("suggestion", r -> true).isEmpty());
    }
}
