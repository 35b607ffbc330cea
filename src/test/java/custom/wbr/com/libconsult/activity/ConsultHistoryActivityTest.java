/*
 * Covers the finished-consultation history: rating a closed consultation, deleting it, and paging.
 * A consultation is made finished by paying it and then setting conStatus 20 directly on its
 * stored row; the history screen lists such rows. The rating flow goes from a history row to the
 * rating screen and on to a new history screen. The test then checks the comment stored on the
 * server and the row's new status text, and confirms the deletion through the latest dialog
 * Robolectric recorded.
 */
package custom.wbr.com.libconsult.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.ServerRule;
import com.dranotra.dell.brz002.Ui;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import custom.wbr.com.libconsult.ConsultScene;
import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class ConsultHistoryActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void ratesAFinishedConsultationThenDeletesIt() throws Exception {
        JsonObject user = rule.login();
        JsonObject consult = ConsultScene.requestConsult(rule, 502, "胸闷气短");
        ConsultScene.paid(rule, consult.get("orderId").getAsLong());
        // the doctor has closed it
        JsonObject row = rule.server.store.first("consult", "conId", consult.get("conId").getAsString());
        row.addProperty("conStatus", 20);

        ConsultActivity consults = Robolectric.buildActivity(ConsultActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ConsultActivity.class)).setup().get();
        // The title's right button on the consultation list opens the history screen.
        consults.findViewById(R.id.title_right).performClick();
        ConsultHistoryActivity history = Ui.next(consults, ConsultHistoryActivity.class);
        ListView list = history.findViewById(R.id.lsv_msg);
        Ui.waitFor(() -> list.getAdapter().getCount() == 1);
        TextView status = row(list, 0).findViewById(R.id.tv_status);
        // A finished consultation that has no rating shows the to-be-rated status, and that status
        // text is itself what opens the rating screen.
        assertEquals("待评价", status.getText().toString());

        status.performClick();
        ChatPingJiaActivity rate = Ui.next(history, ChatPingJiaActivity.class);
        ((RatingBar) rate.findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) rate.findViewById(R.id.edt_content)).setText("王医生很耐心");
        rate.findViewById(R.id.btn_submit).performClick();
        // Submitting the rating opens a new history screen rather than returning to the first one,
        // so the later checks read that screen's list.
        ConsultHistoryActivity after = Ui.next(rate, ConsultHistoryActivity.class);
        JsonObject comment = rule.server.store.first("comment", "consultId", consult.get("conId").getAsString());
        assertNotNull(comment);
        // The comment names doctor 502 as the one rated, keeps the 4 stars as synScore and copies
        // the user's real name.
        assertEquals("502", Store.text(comment, "commentedId"));
        assertEquals(4, comment.get("synScore").getAsInt());
        assertEquals(Store.text(user, "realname"), Store.text(comment, "realname"));
        ListView rated = after.findViewById(R.id.lsv_msg);
        Ui.waitFor(() -> rated.getAdapter().getCount() == 1
                && "已评价".equals(((TextView) row(rated, 0).findViewById(R.id.tv_status)).getText().toString()));

        // long press → 删除
        rated.getOnItemLongClickListener().onItemLongClick(rated, row(rated, 0), 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_confirm).performClick();
        Ui.waitFor(() -> rated.getAdapter().getCount() == 0);
        // Deleting leaves an _hidden field on the stored consultation, and the list no longer
        // shows the row.
        assertTrue(row.has("_hidden"));
    }

    /** Pulling up past the first ten finished consultations loads the eleventh. */
    @Test
    public void pullingUpLoadsTheNextPage() throws Exception {
        rule.login();
        for (int i = 1; i <= 11; i++) {
            JsonObject consult = ConsultScene.requestConsult(rule, 502, "胸闷" + i);
            ConsultScene.paid(rule, consult.get("orderId").getAsLong());
            // Setting conStatus 20 on each stored row moves all eleven consultations into the
            // history.
            rule.server.store.first("consult", "conId", consult.get("conId").getAsString()).addProperty("conStatus", 20);
        }
        ConsultHistoryActivity history = Robolectric.buildActivity(ConsultHistoryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ConsultHistoryActivity.class)).setup().get();
        ListView list = history.findViewById(R.id.lsv_msg);
        Ui.waitFor(() -> list.getAdapter().getCount() == 10);
        ConsultScene.pullUp(history.findViewById(R.id.smartRefresh), list);
        Ui.waitFor(() -> list.getAdapter().getCount() == 11);
        // As in the open list, the newest come first, so the eleventh row, loaded by pulling up,
        // is 胸闷1, the first one created.
        assertEquals("胸闷1", ((TextView) row(list, 10).findViewById(R.id.tv_content)).getText().toString());
    }
}
