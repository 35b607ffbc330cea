/*
 * Robolectric tests for the follow-up questionnaire screen and for the questionnaire message in a
 * doctor chat. setUp logs in a user, makes the user follow doctor 501 and has that doctor send
 * form 901. The form's stored record, held in a field, is then read as the app changes it. The
 * tests reach the screens through the Service tab's cards via FollowScene. Answering is simulated
 * in two steps. The answers are posted to the stub server as the page would post them, and the
 * page's "submitStatus" message is then sent through the web view's JavaScript bridge. The tests
 * then check the list, the history of answers and the stored flags.
 */
package com.dranotra.dell.brz002.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.ServerRule;
import com.dranotra.dell.brz002.Ui;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import custom.wbr.com.libcommonview.widget.statuslayout.StateLayout;
import custom.wbr.com.libcommonview.widget.statuslayout.Status;
import custom.wbr.com.libconsult.ConsultScene;
import stubserver.Store;

/** 随访问卷 (the Service tab's card): the questionnaires the doctors sent, filling one in, the answers. */
@RunWith(RobolectricTestRunner.class)
public class FollowupQuestionActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * The logged-in user's record from the stub server; its userId and the name given to the
     * answer are compared with the stored answer.
     */
    private JsonObject user;
    /**
     * The stored record of the sent questionnaire; its id forms the msgId in the page URLs, and
     * its valid flags show where a delete took effect.
     */
    private JsonObject form;

    @Before
    public void setUp() {
        user = rule.login();
        FollowScene.follows(rule, user, 501, 20, null);
        // The title string holds the questionnaire name and the doctor after "||"; the rows show
        // these as title and "来源:李明华".
        form = FollowScene.doctorSendsForm(rule, user, 501, 901, "慢阻肺稳定期随访问卷||李明华");
    }

    /** The Service tab's 随访问卷 card → the screen. */
    private static FollowupQuestionActivity open() {
        // Position 3 of the Service tab's cards opens this screen; position 2 opens the doctor
        // list used by the chat test.
        return Ui.next(FollowScene.tapServiceCard(3), FollowupQuestionActivity.class);
    }

    /**
     * The WebView sits as the first child of a frame that is itself the first child of
     * web_container.
     */
    private static WebView webView(CustomWebUrlActivity page) {
        ViewGroup frame = (ViewGroup) ((ViewGroup) page.findViewById(R.id.web_container)).getChildAt(0);
        return (WebView) frame.getChildAt(0);
    }

    /**
     * What the page does once its answers are stored: tells the app through its "jsObj", which the
     * web view calls on its own bridge thread, not the main one.
     */
    private static void pageSays(WebView webView, String message) throws Exception {
        // The bridge object's class is not visible to the test, so submitStatus is looked up and
        // invoked by reflection.
        Object jsObj = shadowOf(webView).getJavascriptInterface("jsObj");
        // A one-element array lets the lambda hand a failure back to the test thread, since a
        // lambda can only capture effectively final locals.
        Throwable[] failed = new Throwable[1];
        Thread bridge = new Thread(() -> {
            try {
                jsObj.getClass().getMethod("submitStatus", String.class).invoke(jsObj, message);
            } catch (Throwable e) {
                failed[0] = e;
            }
        });
        bridge.start();
        // Joining before the check means any failure on the bridge thread is seen before the test
        // goes on.
        bridge.join();
        // A failure inside submitStatus arrives wrapped in InvocationTargetException, which is
        // rethrown as an AssertionError so the test fails.
        if (failed[0] != null) throw new AssertionError(failed[0]);
    }

    @Test
    public void fillsInAQuestionnaire() throws Exception {
        FollowupQuestionActivity screen = open();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // The list is filled asynchronously, so the test waits for the single sent questionnaire.
        Ui.waitFor(() -> list.getAdapter().getItemCount() == 1);
        View row = FollowScene.row(list, 0);
        assertEquals("慢阻肺稳定期随访问卷", FollowScene.text(row, R.id.tv_title));
        assertEquals("请根据近一个月的情况填写", FollowScene.text(row, R.id.tv_remark));
        assertEquals("来源:李明华", FollowScene.text(row, R.id.tv_source));

        row.performClick();
        CustomWebUrlActivity page = Ui.next(screen, CustomWebUrlActivity.class);
        String msgId = Store.text(form, "id");
        String url = shadowOf(webView(page)).getLastLoadedUrl();
        // The form page is opened under the stub server's URL, and its fragment carries the
        // message id followed by further parameters.
        assertTrue(url, url.startsWith(rule.server.url() + "/sys/form.html#?msgId=" + msgId + "&"));
        // the page the web view loads is there; the user answers in it and it posts the answers
        assertTrue(FollowScene.page(url.substring(0, url.indexOf('#'))).contains("respondents/add"));
        JsonObject answered = FollowScene.pageCall(rule, "respondents/add", "{\"msgId\":\"" + msgId + "\",\"answers\":["
                + "{\"questionId\":1,\"title\":\"近一个月是否有急性加重（需要就医或加用药物）？\",\"answer\":\"没有\"},"
                + "{\"questionId\":2,\"title\":\"现在每天的活动中，气短的程度是？\",\"answer\":\"快走或上坡时\"},"
                + "{\"questionId\":3,\"title\":\"是否每天按时使用吸入药物？\",\"answer\":\"是\"},"
                + "{\"questionId\":4,\"title\":\"想对医生说的话\",\"answer\":\"\"}]}");
        // A code of 1 is the server's success reply to the posted answers.
        assertEquals(1, answered.get("code").getAsInt());
        pageSays(webView(page), "提交成功");
        // The success message brings up a dialog; confirming it closes the web page.
        FollowScene.tapInDialog(R.id.dialog_confirm);
        assertTrue(page.isFinishing());

        // answered: off the list, into the history of answers
        Ui.waitFor(() -> ((StateLayout) screen.findViewById(R.id.state_layout)).getStatus() == Status.EMPTY);
        assertEquals(0, list.getAdapter().getItemCount());
        JsonObject answer = rule.server.store.first("respondents", "followMsgId", msgId);
        // The stored answer records the user as the person who answered, by id and by name.
        assertEquals(Store.text(user, "userId"), Store.text(answer, "answerId"));
        assertEquals("张三", Store.text(answer, "answerName"));

        screen.findViewById(R.id.iv_toolbar_right).performClick();
        FollowFormAnswersActivity answers = Ui.next(screen, FollowFormAnswersActivity.class);
        RecyclerView answerList = answers.findViewById(R.id.recyclerView);
        Ui.waitFor(() -> answerList.getAdapter().getItemCount() == 1);
        View answerRow = FollowScene.row(answerList, 0);
        assertEquals("慢阻肺稳定期随访问卷", FollowScene.text(answerRow, R.id.tv_title));
        assertEquals("来源:李明华", FollowScene.text(answerRow, R.id.tv_source));
        answerRow.performClick();
        CustomWebUrlActivity again = Ui.next(answers, CustomWebUrlActivity.class);
        // Opening an answered questionnaire loads the same form page for the same message.
        assertTrue(shadowOf(webView(again)).getLastLoadedUrl().contains("/sys/form.html#?msgId=" + msgId + "&"));
    }

    @Test
    public void deletesAQuestionnaire() {
        FollowupQuestionActivity screen = open();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        Ui.waitFor(() -> list.getAdapter().getItemCount() == 1);
        FollowScene.row(list, 0).performLongClick();
        FollowScene.tapInDialog(R.id.dialog_confirm);
        Ui.waitFor(() -> "已删除".equals(ConsultScene.toast()));
        // The delete clears only the list flag of the stored record; the chat flag stays set, so
        // the message remains in the chat.
        assertEquals("0", Store.text(form, "patientListValid"));
        // still in the chat
        assertEquals("1", Store.text(form, "patientValid"));
        assertEquals(Status.EMPTY, ((StateLayout) screen.findViewById(R.id.state_layout)).getStatus());
    }

    /** The questionnaire in the chat: its link opens the form; a long press takes it out of the chat. */
    @Test
    public void opensAndDeletesAQuestionnaireInTheChat() {
        FollowupActivity doctors = Ui.next(FollowScene.tapServiceCard(2), FollowupActivity.class);
        RecyclerView doctorList = doctors.findViewById(R.id.recyclerView);
        Ui.waitFor(() -> doctorList.getAdapter().getItemCount() == 1);
        FollowScene.row(doctorList, 0).performClick();
        FollowChatActivity chat = Ui.next(doctors, FollowChatActivity.class);
        // The chat's list can be missing at first, so both its presence and its single message are
        // waited for.
        Ui.waitFor(() -> chat.findViewById(R.id.recyclerView) != null
                && ((RecyclerView) chat.findViewById(R.id.recyclerView)).getAdapter().getItemCount() == 1);
        RecyclerView messages = chat.findViewById(R.id.recyclerView);
        View bubble = FollowScene.row(messages, 0);
        assertEquals("[随访问卷]慢阻肺稳定期随访问卷", FollowScene.text(bubble, R.id.msg_follow));

        bubble.findViewById(R.id.msg_follow_detail).performClick();
        CustomWebUrlActivity page = Ui.next(chat, CustomWebUrlActivity.class);
        // The chat's detail link opens the same form page as the questionnaire list.
        assertTrue(shadowOf(webView(page)).getLastLoadedUrl().contains("/sys/form.html#?msgId=" + Store.text(form, "id") + "&"));

        bubble.performLongClick();
        FollowScene.tapInDialog(R.id.dialog_confirm);
        // A long press in the chat clears the chat flag of the stored record.
        Ui.waitFor(() -> "0".equals(Store.text(form, "patientValid")));
        assertEquals(0, messages.getAdapter().getItemCount());
    }
}
