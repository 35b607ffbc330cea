/*
 * Robolectric tests of the six-step consultation request form, reached from the recommended-doctor
 * list. openForm waits for the three doctor rows and taps the consult button on the row with the
 * given name. step waits until a fragment of the given type is the visible one and returns its
 * view, so each step's controls are touched only once that step is on show. fillUntilImages and
 * fillAndSubmit walk the steps in order, and the tests then check the form, consult, order and
 * medical rows in the server store. They also cover the paid and free doctors, adding a check
 * sheet from the picker, the nine-sheet limit, and the checks that stop a step from being skipped
 * or left empty.
 */
package custom.wbr.com.libconsult.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import org.robolectric.RuntimeEnvironment;

import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.ServerRule;
import com.dranotra.dell.brz002.Ui;
import com.dranotra.dell.brz002.activity.AddBingLiCheckActivity;
import com.dranotra.dell.brz002.activity.MYTJActivity;
import com.dranotra.dell.brz002.activity.MeTabViews;
import com.dranotra.dell.brz002.activity.SelectBingLiPictureActivity;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import custom.wbr.com.libconsult.ConsultScene;
import custom.wbr.com.libconsult.fragment.FragmentAppeal;
import custom.wbr.com.libconsult.fragment.FragmentConsult;
import custom.wbr.com.libconsult.fragment.FragmentMedicalHistory;
import custom.wbr.com.libconsult.fragment.FragmentMedicalHistoryImage;
import custom.wbr.com.libconsult.fragment.FragmentPharmacy;
import custom.wbr.com.libconsult.fragment.FragmentStateOfAnIllness;
import custom.wbr.com.libdb.BrzDbCheckList;
import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class NewPatientZiXunActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    /** The doctor list's "consult" button on the doctor's row opens the request form. */
    private NewPatientZiXunActivity openForm(String docName) {
        MYTJActivity doctors = Robolectric.buildActivity(MYTJActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MYTJActivity.class)).setup().get();
        ListView list = doctors.findViewById(R.id.lsv_doctor);
        // The rows load asynchronously. All three are checked, and only the row whose name matches
        // gets its button clicked.
        Ui.waitFor(() -> list.getAdapter().getCount() == 3);
        for (int i = 0; i < 3; i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (docName.equals(((android.widget.TextView) row.findViewById(R.id.tv_docName)).getText().toString())) {
                row.findViewById(R.id.btn_wenzhen).performClick();
            }
        }
        return Ui.next(doctors, NewPatientZiXunActivity.class);
    }

    /** The view of the step on show. */
    private static View step(NewPatientZiXunActivity form, Class<? extends Fragment> type) {
        // shown can return null while fragments are changing, so the condition is checked again on
        // each poll until the wanted type is visible.
        Ui.waitFor(() -> shown(form) != null && type.isInstance(shown(form)));
        return shown(form).requireView();
    }

    private static Fragment shown(NewPatientZiXunActivity form) {
        List<Fragment> fragments = form.getSupportFragmentManager().getFragments();
        for (Fragment f : fragments) {
            // The first fragment that is added and not hidden is taken as the step on show. A null
            // result keeps step waiting.
            if (f.isAdded() && !f.isHidden()) return f;
        }
        return null;
    }

    /** Fills the six steps as a user does and submits the request. */
    private static void fillAndSubmit(NewPatientZiXunActivity form, String sickMsg) {
        View images = fillUntilImages(form, sickMsg);
        // After the photo step comes the consult step, and its next button submits the request.
        images.findViewById(R.id.btn_next).performClick();
        View consult = step(form, FragmentConsult.class);
        consult.findViewById(R.id.btn_next).performClick();
    }

    /** Fills the first four steps; returns the photo step's view. */
    private static View fillUntilImages(NewPatientZiXunActivity form, String sickMsg) {
        View illness = step(form, FragmentStateOfAnIllness.class);
        ((EditText) illness.findViewById(R.id.edt_content)).setText(sickMsg);
        illness.findViewById(R.id.btn_next).performClick();
        View pharmacy = step(form, FragmentPharmacy.class);
        ((EditText) pharmacy.findViewById(R.id.edt_medName)).setText("噻托溴铵");
        ((EditText) pharmacy.findViewById(R.id.edt_dos)).setText("1");
        // tv_add adds the medicine to the list before moving on. The stored currentMed "噻托溴铵&1|"
        // is the name, then "&", the dose and a trailing "|".
        pharmacy.findViewById(R.id.tv_add).performClick();
        pharmacy.findViewById(R.id.btn_next).performClick();
        View history = step(form, FragmentMedicalHistory.class);
        history.findViewById(R.id.btn_next).performClick();
        View appeal = step(form, FragmentAppeal.class);
        // This chip is added to the preselected one, so expectDoc is later expected to hold two
        // comma-terminated entries.
        appeal.findViewById(R.id.tv_useMedcin).performClick();
        appeal.findViewById(R.id.btn_next).performClick();
        return step(form, FragmentMedicalHistoryImage.class);
    }

    @Test
    public void requestsAConsultationAndTheUnpaidOrderStaysUnpaid() {
        rule.login();
        // The doctor chosen decides the order. This one leads to an unpaid order of 30.0, while
        // the doctor in the next test gives an order with status 10 and no _orderStr.
        NewPatientZiXunActivity form = openForm("李明华");
        fillAndSubmit(form, "反复咳嗽咳痰两周");

        // the Alipay stand-in answers unpaid: the user is told, the order stays payable
        Ui.waitFor(() -> ConsultScene.dialogMessage() != null && ConsultScene.dialogMessage().startsWith("支付失败"));
        assertFalse(form.isFinishing());

        JsonObject formRow = rule.server.store.first("form", "sickMsg", "反复咳嗽咳痰两周");
        assertNotNull(formRow);
        assertEquals("噻托溴铵&1|", Store.text(formRow, "currentMed"));
        assertEquals("病情解读,用药指导,", Store.text(formRow, "expectDoc"));
        JsonObject consult = rule.server.store.first("consult", "formId", Store.text(formRow, "formId"));
        JsonObject order = rule.server.store.first("order", "orderId", Store.text(consult, "orderId"));
        // orderStatus 0 with a kept _orderStr is the unpaid, still payable order.
        assertEquals(0, order.get("orderStatus").getAsInt());
        assertEquals(30.0, order.get("buyCost").getAsDouble(), 0);
        assertTrue(order.has("_orderStr"));
        // the history step saved the medical history
        assertEquals(1, rule.server.store.table("medical").size());
    }

    @Test
    public void aFreeConsultationOpensTheChat() {
        rule.login();
        NewPatientZiXunActivity form = openForm("赵志强");
        fillAndSubmit(form, "想了解呼吸康复");
        ChatMsgActivity chat = Ui.next(form, ChatMsgActivity.class);
        assertNotNull(chat);
        // The store holds exactly one order here, so row 0 is the one just created.
        JsonObject order = rule.server.store.table("order").get(0);
        assertEquals(10, order.get("orderStatus").getAsInt());
        assertFalse(order.has("_orderStr"));
    }

    @Test
    public void aSheetAddedFromThePickerShowsThere() {
        rule.login();
        NewPatientZiXunActivity form = openForm("李明华");
        fillUntilImages(form, "咳嗽").findViewById(R.id.linearLayout_add).performClick();
        // The picker opens as a popup window. It lists nothing because no check sheets are stored
        // yet.
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView sheets = picker.findViewById(R.id.lsv_medicalHistoryImagePop);
        assertEquals(0, sheets.getAdapter().getCount());

        // 新增: a lung function sheet with a photo
        picker.findViewById(R.id.title_right).performClick();
        AddBingLiCheckActivity add = Ui.next(form, AddBingLiCheckActivity.class);
        add.findViewById(R.id.btn_add).performClick();
        MeTabViews.chooseInLatestDialog("选择图片");
        MeTabViews.galleryPicks(add, MeTabViews.photo("fev1"));
        SelectBingLiPictureActivity select = Ui.next(add, SelectBingLiPictureActivity.class);
        select.findViewById(R.id.iv_toolbar_right).performClick();
        // The selection screen's result is handed back to the add screen before saving.
        MeTabViews.returnResult(add, select);
        add.findViewById(R.id.btn_save).performClick();
        assertTrue(add.isFinishing());

        // The same popup's list now shows the new sheet, with its type as the first row.
        assertEquals(1, sheets.getAdapter().getCount());
        View row = sheets.getAdapter().getView(0, null, sheets);
        assertEquals("肺功能检查", ((android.widget.TextView) row.findViewById(R.id.tv_type)).getText().toString());
    }

    /** More than nine sheets are refused; cancelling then keeps the sheet chosen before. */
    @Test
    public void moreThanNineSheetsAreRefused() {
        rule.login();
        // Ten sheets with ids 1 to 10 are stored locally, so the picker has one more row than the
        // limit allows.
        for (int i = 0; i < 10; i++) {
            BrzDbCheckList sheet = new BrzDbCheckList();
            sheet.checklistId = i + 1;
            sheet.checkType = "血常规";
            sheet.checkDate = "2024-01-1" + i;
            sheet.localOperation(RuntimeEnvironment.getApplication(), 0);
        }
        NewPatientZiXunActivity form = openForm("李明华");
        View images = fillUntilImages(form, "咳嗽");
        images.findViewById(R.id.linearLayout_add).performClick();
        // Only row 0 is chosen and confirmed, leaving one sheet in the step's list.
        pickSheets(0, 1);
        popup().findViewById(R.id.btn_exit).performClick();
        ListView chosen = images.findViewById(R.id.lsv_medicalHistoryImage);
        assertEquals(1, chosen.getAdapter().getCount());

        images.findViewById(R.id.relative_add).performClick();
        // Rows 1 to 9 are tapped. Nine alone is within the limit, so the refusal that follows
        // counts the sheet chosen before as well.
        pickSheets(1, 10);
        ConsultScene.freshToast();
        popup().findViewById(R.id.btn_exit).performClick();
        assertEquals("最多只能选择九项", ConsultScene.toast());
        // Cancelling after the refusal must leave the earlier single choice in place.
        popup().findViewById(R.id.btn_cancel).performClick();
        assertEquals(1, chosen.getAdapter().getCount());
    }

    private static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Taps the check mark of the picker's rows from to (exclusive) to. */
    private static void pickSheets(int from, int to) {
        ListView sheets = popup().findViewById(R.id.lsv_medicalHistoryImagePop);
        for (int i = from; i < to; i++) {
            sheets.getAdapter().getView(i, null, sheets).findViewById(R.id.imgv_select).performClick();
        }
    }

    @Test
    public void aStepCannotBeSkippedNorLeftEmpty() {
        rule.login();
        NewPatientZiXunActivity form = openForm("李明华");
        // the last step before the first one is done
        ConsultScene.freshToast();
        // The last step's tab is tapped while the first step is still unfilled. A toast asks for
        // the illness first, and the form stays on step one.
        form.findViewById(R.id.tv_consult).performClick();
        assertEquals("请先填写病情，谢谢", ConsultScene.toast());
        assertTrue(shown(form) instanceof FragmentStateOfAnIllness);

        View illness = step(form, FragmentStateOfAnIllness.class);
        // The first three steps are passed with nothing entered. Only the appeal step refuses to
        // move on.
        illness.findViewById(R.id.btn_next).performClick();
        step(form, FragmentPharmacy.class).findViewById(R.id.btn_next).performClick();
        step(form, FragmentMedicalHistory.class).findViewById(R.id.btn_next).performClick();
        // nothing asked of the doctor: the preselected chip taken off
        View appeal = step(form, FragmentAppeal.class);
        appeal.findViewById(R.id.tv_stateOfAnIllness).performClick();
        ConsultScene.freshToast();
        appeal.findViewById(R.id.btn_next).performClick();
        assertEquals("请填写希望获得的建议", ConsultScene.toast());
        assertTrue(shown(form) instanceof FragmentAppeal);
        // Jumping ahead by tab from the unfinished appeal step is refused too, and no consultation
        // reaches the server.
        form.findViewById(R.id.tv_consult).performClick();
        assertTrue(shown(form) instanceof FragmentAppeal);
        assertTrue(rule.server.store.table("consult").isEmpty());
    }
}
