/*
 * Covers the two lists reached from a doctor's page: the posts the user keeps and the doctor's
 * reviews. Data goes straight into the stub server's store, through NewTieZiInfoActivityTest.keeps
 * or the review helper. The screens are then opened by clicking on the doctor page and picked up
 * with Ui.next. The lists fill asynchronously, so each check first waits for the adapter count to
 * reach the expected size.
 */
package com.dranotra.dell.brz002.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ListView;

import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.ServerRule;
import com.dranotra.dell.brz002.Ui;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The lists the doctor's page opens: the posts the user keeps, and the doctor's reviews. */
@RunWith(RobolectricTestRunner.class)
public class UsTieZiListActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * Builds a row straight from the adapter with no view to recycle, so it works whether or not
     * the ListView has laid out its children, and every call reflects the adapter's current data.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void listsOpensAndDropsTheKeptPosts() {
        JsonObject user = rule.login();
        NewTieZiInfoActivityTest.keeps(rule, user, 801);
        NewTieZiInfoActivityTest.keeps(rule, user, 803);
        NewDoctorInfoActivity doctor = NewTieZiInfoActivityTest.doctorPage(501);
        doctor.findViewById(R.id.linear_tiezi).performClick();
        UsTieZiListActivity posts = Ui.next(doctor, UsTieZiListActivity.class);
        ListView list = posts.findViewById(R.id.lsv_info);
        Ui.waitFor(() -> list.getAdapter().getCount() == 2);
        // newest kept first, with its author
        assertEquals("家庭氧疗的注意事项", FollowScene.text(row(list, 0), R.id.tv_post_title));
        assertEquals("王静", FollowScene.text(row(list, 0), R.id.tv_name));
        assertEquals("慢阻肺患者冬季如何预防急性加重", FollowScene.text(row(list, 1), R.id.tv_post_title));

        // Clicking the top row opens that post, whose content loads asynchronously; hence the wait
        // on its text before the author is checked.
        list.performItemClick(row(list, 0), 0, 0);
        NewTieZiInfoActivity post = Ui.next(posts, NewTieZiInfoActivity.class);
        View content = post.findViewById(android.R.id.content);
        Ui.waitFor(() -> FollowScene.text(content, R.id.tv_content).startsWith("长期家庭氧疗"));
        assertEquals("王静", FollowScene.text(content, R.id.tv_doctorname));

        // A long press on row 1 asks for confirmation; once it is confirmed, the list drops to one
        // row, the collect entry for post 801 is gone from the store, and the other post is left
        // on top.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), 1, 1);
        FollowScene.tapInDialog(R.id.dialog_confirm);
        Ui.waitFor(() -> list.getAdapter().getCount() == 1);
        assertNull(rule.server.store.first("collect", "collectId", "801"));
        assertEquals("家庭氧疗的注意事项", FollowScene.text(row(list, 0), R.id.tv_post_title));
    }

    @Test
    public void listsTheDoctorsReviews() {
        rule.login();
        // The second review has the later update time and is expected in row 0, so reviews are
        // listed newest first.
        review("李四", 5, "医生很耐心", "2024-01-10 10:00:00");
        review("王五", 4, "回复及时", "2024-01-12 10:00:00");
        NewDoctorInfoActivity doctor = NewTieZiInfoActivityTest.doctorPage(501);
        doctor.findViewById(R.id.linear_argument).performClick();
        UsArgumentListActivity reviews = Ui.next(doctor, UsArgumentListActivity.class);
        ListView list = reviews.findViewById(R.id.lsv_argument);
        Ui.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("王五", FollowScene.text(row(list, 0), R.id.tv_userName_argument));
        assertEquals("回复及时", FollowScene.text(row(list, 0), R.id.tv_content_argument));
        assertEquals("医生很耐心", FollowScene.text(row(list, 1), R.id.tv_content_argument));
    }

    /** A rating of doctor 501 (as comment/add stores it once a consultation is rated). */
    private void review(String name, int score, String text, String time) {
        // The ids come fresh from store.newId, and commentedId ties the review to doctor 501, the
        // page both tests open.
        JsonObject c = new JsonObject();
        c.addProperty("commentId", rule.server.store.newId());
        c.addProperty("consultId", rule.server.store.newId());
        c.addProperty("commentedId", 501L);
        c.addProperty("userId", String.valueOf(rule.server.store.newId()));
        c.addProperty("realname", name);
        c.addProperty("imgStr", "");
        c.addProperty("synScore", score);
        c.addProperty("postContent", text);
        c.addProperty("updateTime", time);
        rule.server.store.insert("comment", c);
    }
}
