/*
 * Covers the consultation list screen and the doctor search reached from it, against the server
 * held by ServerRule. Each test logs in and, where needed, seeds consultations through
 * ConsultScene. It then opens ConsultActivity directly and reads rows by inflating them from the
 * list adapter. The checks pair what the rows show with what the server store holds: the favourite
 * written when a doctor is starred, that unpaid requests are left out, and the paging of ten rows
 * at a time.
 */
package custom.wbr.com.libconsult.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.ServerRule;
import com.dranotra.dell.brz002.Ui;
import com.dranotra.dell.brz002.activity.MYTJActivity;
import com.dranotra.dell.brz002.activity.NewDoctorInfoActivity;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import bean.DoctorBean;
import custom.wbr.com.libconsult.ConsultScene;
import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class ConsultActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    private ConsultActivity openConsults() {
        // the Me tab's "咨询" row
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConsultActivity.class);
        return Robolectric.buildActivity(ConsultActivity.class, intent).setup().get();
    }

    /**
     * Inflates a fresh view for the position with no recycled view, so its text always reflects
     * the adapter's current item.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void findsADoctorFavouritesHimAndOpensHisPage() {
        JsonObject user = rule.login();
        ConsultActivity consults = openConsults();
        consults.findViewById(R.id.img_zixun).performClick();
        MYTJActivity doctors = Ui.next(consults, MYTJActivity.class);
        ListView list = doctors.findViewById(R.id.lsv_doctor);
        // The server offers three doctors, listed with doctor 501 first.
        Ui.waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("李明华", ((TextView) row(list, 0).findViewById(R.id.tv_docName)).getText().toString());

        // the search box filters the list on the server
        ((EditText) doctors.findViewById(R.id.edt_search)).setText("王");
        doctors.findViewById(R.id.img_search).performClick();
        Ui.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("王静", ((TextView) row(list, 0).findViewById(R.id.tv_docName)).getText().toString());

        // favourite him: stored on the server for this user
        row(list, 0).findViewById(R.id.star_button).performClick();
        // The adapter item's collect flag turning true shows that the star request has come back;
        // the store is read only after that.
        Ui.waitFor(() -> ((DoctorBean.DoctorListBean) list.getAdapter().getItem(0)).isCollectFlag());
        // The favourite is stored under the doctor's id as collectId, together with the logged-in
        // user's id.
        JsonObject collect = rule.server.store.first("collect", "collectId", "502");
        assertNotNull(collect);
        assertEquals(Store.text(user, "userId"), Store.text(collect, "userId"));
        assertEquals("02", Store.text(collect, "collectType"));

        // his page
        row(list, 0).performClick();
        NewDoctorInfoActivity page = Ui.next(doctors, NewDoctorInfoActivity.class);
        TextView name = page.findViewById(R.id.tv_doctorname);
        Ui.waitFor(() -> "王静".equals(name.getText().toString()));
        assertEquals("上海市肺科医院", ((TextView) page.findViewById(R.id.tv_hospitalName)).getText().toString());
        // The price shown on this doctor's page is 20.0 per consultation, unlike the 30.0 charged
        // by doctor 501 in the other tests.
        assertTrue(((TextView) page.findViewById(R.id.btn_wenzhen)).getText().toString().contains("20.0元/次"));
    }

    @Test
    public void listsTheOpenConsultationsOnly() throws Exception {
        rule.login();
        JsonObject paid = ConsultScene.requestConsult(rule, 501, "咳嗽一个月");
        ConsultScene.paid(rule, paid.get("orderId").getAsLong());
        // requested but never paid: not a consultation yet
        ConsultScene.requestConsult(rule, 502, "胸闷");
        ConsultActivity consults = openConsults();
        ListView list = consults.findViewById(R.id.lsv_msg);
        Ui.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("李明华", ((TextView) row(list, 0).findViewById(R.id.tv_name)).getText().toString());
    }

    /** Pulling up past the first ten consultations loads the eleventh. */
    @Test
    public void pullingUpLoadsTheNextPage() throws Exception {
        rule.login();
        for (int i = 1; i <= 11; i++) {
            // Each consultation is requested and paid in turn, so they are created in the order
            // 咳嗽1 through 咳嗽11.
            ConsultScene.paid(rule, ConsultScene.requestConsult(rule, 501, "咳嗽" + i).get("orderId").getAsLong());
        }
        ConsultActivity consults = openConsults();
        ListView list = consults.findViewById(R.id.lsv_msg);
        Ui.waitFor(() -> list.getAdapter().getCount() == 10);
        ConsultScene.pullUp(consults.findViewById(R.id.smartRefresh), list);
        Ui.waitFor(() -> list.getAdapter().getCount() == 11);
        // Worked order: the list runs newest first, so the first page holds 咳嗽11 down to 咳嗽2, and
        // pulling up appends 咳嗽1 at index 10.
        assertEquals("咳嗽1", ((TextView) row(list, 10).findViewById(R.id.tv_content)).getText().toString());
    }
}
