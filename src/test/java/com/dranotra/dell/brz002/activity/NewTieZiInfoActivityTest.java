/*
 * Opens a doctor's post as a user does, through the doctor's page and its list of posts the user
 * keeps, against the stub server. setUp logs in and adds a collect row for post 801, which is what
 * puts the post in that list. keeps and doctorPage are package-private so other tests can reuse
 * them. Each test then watches the server's postlike, postrev and postreport tables fill or empty
 * as the screens act. It polls with Ui.waitFor because every answer arrives asynchronously.
 */
package com.dranotra.dell.brz002.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.ServerRule;
import com.dranotra.dell.brz002.Ui;
import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import custom.wbr.com.libconsult.ConsultScene;
import stubserver.Store;

/** A doctor's post, opened from the doctor's page: reading, liking, commenting, reporting it. */
@RunWith(RobolectricTestRunner.class)
public class NewTieZiInfoActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * The logged-in user's server row, the source of the user id in lookups.
     */
    private JsonObject user;

    @Before
    public void setUp() {
        user = rule.login();
        // Without this row the doctor's page has no post to list, and openPost would wait in vain.
        keeps(rule, user, 801);
    }

    /** The user keeps the post (a collect row of type "03", as collect/addcollect stores it). */
    static void keeps(ServerRule rule, JsonObject user, long postId) {
        JsonObject c = new JsonObject();
        c.addProperty("userId", Store.text(user, "userId"));
        // Type "03" marks the collected item as a post, and collectId holds its id.
        c.addProperty("collectType", "03");
        c.addProperty("collectId", postId);
        rule.server.store.insert("collect", c);
    }

    /**
     * The doctor's page, as NewDoctorInfoActivity.jumpIntent opens it, loaded: its refresh loads his
     * latest review, then the posts the user keeps, and ends (every test here has one or the other;
     * the page's replies are bus events the screens it opens would take too).
     */
    static NewDoctorInfoActivity doctorPage(long docId) {
        // A plain activity serves only as the context jumpIntent needs.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        NewDoctorInfoActivity page = Robolectric.buildActivity(NewDoctorInfoActivity.class,
                NewDoctorInfoActivity.jumpIntent(from, docId, 0)).setup().get();
        ListView reviews = page.findViewById(R.id.lsv_argument);
        ListView posts = page.findViewById(R.id.lsv_tiezi);
        // The page is ready when both lists have adapters, at least one of them has a row, and the
        // refresh has ended; a page with no review and no kept post never meets this.
        Ui.waitFor(() -> reviews.getAdapter() != null && posts.getAdapter() != null
                && reviews.getAdapter().getCount() + posts.getAdapter().getCount() > 0
                && ((SmartRefreshLayout) page.findViewById(R.id.smartRefresh)).getState() == RefreshState.None);
        return page;
    }

    /** The doctor's page → the post in its list. */
    private NewTieZiInfoActivity openPost() {
        NewDoctorInfoActivity doctor = doctorPage(501);
        ListView posts = doctor.findViewById(R.id.lsv_tiezi);
        Ui.waitFor(() -> posts.getAdapter() != null && posts.getAdapter().getCount() == 1);
        // The row is built fresh by the adapter rather than taken from the screen, so its click
        // opens the post only through a listener set on the row view itself.
        View row = posts.getAdapter().getView(0, null, posts);
        assertEquals("慢阻肺患者冬季如何预防急性加重", FollowScene.text(row, R.id.tv_content));
        row.performClick();
        NewTieZiInfoActivity post = Ui.next(doctor, NewTieZiInfoActivity.class);
        // The post's text arrives after the screen opens, so the test waits for its known opening
        // words.
        Ui.waitFor(() -> FollowScene.text(content(post), R.id.tv_content).startsWith("冬季气温低"));
        return post;
    }

    private static View content(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    private List<JsonObject> likes() {
        // Post ids are compared as text, so a postId stored as the number 801 matches.
        return rule.server.store.select("postlike", l -> "801".equals(Store.text(l, "postId")));
    }

    private List<JsonObject> reviews() {
        return rule.server.store.select("postrev", v -> "801".equals(Store.text(v, "postId")));
    }

    private static void comment(NewTieZiInfoActivity post, String text) {
        ((EditText) post.findViewById(R.id.input)).setText(text);
        // When the comment succeeds the input is cleared and the list reloads, as the first test
        // checks.
        post.findViewById(R.id.send).performClick();
    }

    @Test
    public void readsLikesAndCommentsOnAPost() {
        // a review of another reader
        JsonObject other = new JsonObject();
        other.addProperty("revId", rule.server.store.newId());
        other.addProperty("postId", 801);
        other.addProperty("userId", "30001");
        other.addProperty("username", "李四");
        other.addProperty("imgStr", "");
        other.addProperty("postContent", "说得很好");
        other.addProperty("createTime", "2024-01-06 08:00:00");
        other.addProperty("updateTime", "2024-01-06 08:00:00");
        // The review is inserted before the post opens, so it is in the first load of the
        // comments.
        rule.server.store.insert("postrev", other);

        NewTieZiInfoActivity post = openPost();
        // No like yet, and one review counted, the one inserted above.
        assertEquals("0", FollowScene.text(content(post), R.id.tv_zan));
        assertEquals("1", FollowScene.text(content(post), R.id.tv_argument));
        assertEquals(2, ((GridView) post.findViewById(R.id.gv_thumb)).getAdapter().getCount());
        ListView comments = post.findViewById(R.id.lsv_tiezi);
        // The comment list loads separately from the post, so the test waits for its one row and
        // the end of its refresh.
        Ui.waitFor(() -> comments.getAdapter().getCount() == 1
                && ((SmartRefreshLayout) post.findViewById(R.id.smartRefresh)).getState() == RefreshState.None);
        assertEquals("说得很好", FollowScene.text(comments.getAdapter().getView(0, null, comments), R.id.tv_content));

        post.findViewById(R.id.linear_zan).performClick();
        // The like is sent in the background; the wait ends when the server has stored it.
        Ui.waitFor(() -> likes().size() == 1);
        assertEquals(Store.text(user, "userId"), Store.text(likes().get(0), "userId"));

        comment(post, "谢谢医生，很有用");
        // Two reviews: the other reader's and this one.
        Ui.waitFor(() -> reviews().size() == 2);
        JsonObject mine = rule.server.store.first("postrev", "postContent", "谢谢医生，很有用");
        // The stored review carries the logged-in user's name and id.
        assertEquals("张三", Store.text(mine, "username"));
        assertEquals(Store.text(user, "userId"), Store.text(mine, "userId"));
        // the list reloads with it, newest first
        Ui.waitFor(() -> comments.getAdapter().getCount() == 2);
        View row = comments.getAdapter().getView(0, null, comments);
        assertEquals("谢谢医生，很有用", FollowScene.text(row, R.id.tv_content));
        assertEquals("张三", FollowScene.text(row, R.id.tv_doctorname));
        // The input is emptied after sending.
        assertEquals("", ((EditText) post.findViewById(R.id.input)).getText().toString());
    }

    @Test
    public void sendsNoEmptyComment() {
        NewTieZiInfoActivity post = openPost();
        // Spaces alone count as empty, so nothing is sent.
        comment(post, "   ");
        Ui.waitFor(() -> "评论内容不能为空".equals(ConsultScene.toast()));
        // No review reaches the server.
        assertTrue(reviews().isEmpty());
    }

    /** Liked: the next tap takes the like back; a like given already elsewhere isn't given twice. */
    @Test
    public void likesOnce() {
        NewTieZiInfoActivity post = openPost();
        // Clears the last toast, so only the answer to this tap can meet the wait below.
        ConsultScene.freshToast();
        post.findViewById(R.id.linear_zan).performClick();
        // the screen has the answer
        Ui.waitFor(() -> "成功".equals(ConsultScene.toast()));
        // The server holds one like once the answer has come.
        assertEquals(1, likes().size());
        // A second tap on the same screen takes the like back.
        post.findViewById(R.id.linear_zan).performClick();
        Ui.waitFor(() -> likes().isEmpty());

        // liked from another phone after the post was opened here
        NewTieZiInfoActivity again = openPost();
        // This like is added on the server behind the screen, which opened with the post unliked.
        JsonObject like = new JsonObject();
        like.addProperty("postId", 801);
        like.addProperty("userId", Store.text(user, "userId"));
        rule.server.store.insert("postlike", like);
        ConsultScene.freshToast();
        again.findViewById(R.id.linear_zan).performClick();
        // The server refuses the second like, and the screen shows the refusal.
        Ui.waitFor(() -> "您已经点过赞了".equals(ConsultScene.toast()));
        // Still one like, the one added on the server.
        assertEquals(1, likes().size());
    }

    /** From the post: two reasons ticked and a text; the report is stored and the page closes. */
    @Test
    public void reportsThePost() {
        NewTieZiInfoActivity post = openPost();
        post.findViewById(R.id.imgv_jubao).performClick();
        // The report screen opens from the post's report icon.
        JuBaoActivity report = Ui.next(post, JuBaoActivity.class);
        assertEquals("举报", FollowScene.text(content(report), R.id.tv_title));
        report.findViewById(R.id.ck_one).performClick();
        // Ticks the first and third reasons.
        report.findViewById(R.id.ck_three).performClick();
        ((EditText) report.findViewById(R.id.edt_content)).setText("内容与医学无关");
        report.findViewById(R.id.btn_submit).performClick();
        Ui.waitFor(report::isFinishing);
        // The only report stored so far.
        JsonObject stored = rule.server.store.table("postreport").get(0);
        assertEquals(Store.text(user, "userId"), Store.text(stored, "userId"));
        // The ticked reasons' texts are joined with a comma, in the order of the boxes.
        assertEquals("广告或垃圾信息,人身攻击或不友善言论", Store.text(stored, "reason"));
        assertEquals("内容与医学无关", Store.text(stored, "content"));
    }
}
