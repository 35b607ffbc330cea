/*
 * Checks the order pages reached from the Me tab: the order list, an order's detail with its pay
 * and refund actions, and the income statement. Orders are made through ConsultScene, paid or
 * unpaid. The tests compare the status text on the list's first row and the detail screen with
 * orderStatus in the server store. Payment goes through PayTask, whose next result the test can
 * set, and a refund request goes through RefundActivity back to a new order list. In these tests
 * orderStatus 0 is unpaid, 10 is paid and 20 is in refund.
 */
package custom.wbr.com.libconsult.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.ServerRule;
import com.dranotra.dell.brz002.Ui;
import com.dranotra.dell.brz002.activity.WoInComeActivity;
import com.dranotra.dell.brz002.activity.WoOrderActivity;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import custom.wbr.com.libconsult.ConsultScene;
import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class OrderInfoActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    /** The Me tab's "我的订单" row. */
    private WoOrderActivity openOrders() {
        return Robolectric.buildActivity(WoOrderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WoOrderActivity.class)).setup().get();
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Reads the status button of the first row, which is enough because every test here has
     * exactly one order.
     */
    private static String status(ListView list) {
        return ((Button) row(list, 0).findViewById(R.id.btn_status)).getText().toString();
    }

    /**
     * Reads the order from the store on every call, so the asserts see status changes made after
     * the screen acted.
     */
    private JsonObject order(JsonObject consult) {
        return rule.server.store.first("order", "orderId", consult.get("orderId").getAsString());
    }

    @Test
    public void anUnpaidOrderStaysPayableFromTheOrderPage() throws Exception {
        rule.login();
        JsonObject consult = ConsultScene.requestConsult(rule, 501, "咳嗽");
        WoOrderActivity orders = openOrders();
        ListView list = orders.findViewById(R.id.lsv_info);
        Ui.waitFor(() -> list.getAdapter().getCount() == 1);
        // An unpaid order's row offers to pay.
        assertEquals("去支付", status(list));

        row(list, 0).performClick();
        OrderInfoActivity info = Ui.next(orders, OrderInfoActivity.class);
        Button pay = info.findViewById(R.id.btn_pay);
        // The detail loads asynchronously; once it is in, the pay button carries the amount, 30.0
        // for doctor 501.
        Ui.waitFor(() -> "支付金额 ￥ 30.0元".equals(pay.getText().toString()));

        // Alipay (the stand-in) answers unpaid
        pay.performClick();
        // With no result set on PayTask, the payment is reported as failed and the order stays
        // unpaid.
        Ui.waitFor(() -> ConsultScene.dialogMessage() != null && ConsultScene.dialogMessage().startsWith("支付失败"));
        assertEquals(0, order(consult).get("orderStatus").getAsInt());

        // paying again, this time Alipay takes the money: the chat opens
        order(consult).remove("_orderStr");
        Map<String, String> paid = new HashMap<>();
        // 9000 is the resultStatus that Alipay returns for a successful payment.
        paid.put("resultStatus", "9000");
        paid.put("result", "");
        paid.put("memo", "");
        PayTask.setNextResult(paid);
        pay.performClick();
        ConsultScene.payWhenAsked(rule, consult.get("orderId").getAsLong());
        // The chat opening shows that the payment went through, and the stored order now reads
        // paid.
        ChatMsgActivity chat = Ui.next(info, ChatMsgActivity.class);
        assertNotNull(chat);
        assertEquals(10, order(consult).get("orderStatus").getAsInt());
    }

    @Test
    public void aRefundRequestPutsTheOrderInRefund() throws Exception {
        rule.login();
        JsonObject consult = ConsultScene.requestConsult(rule, 502, "气喘");
        ConsultScene.paid(rule, consult.get("orderId").getAsLong());
        WoOrderActivity orders = openOrders();
        ListView list = orders.findViewById(R.id.lsv_info);
        Ui.waitFor(() -> list.getAdapter().getCount() == 1);
        // A paid order's row shows the paid status.
        assertEquals("已付款", status(list));
        row(list, 0).performClick();
        OrderInfoActivity info = Ui.next(orders, OrderInfoActivity.class);
        Button refund = info.findViewById(R.id.title_right);
        // The refund button's visibility is checked only after the detail has loaded, which the
        // filled-in patient name shows.
        Ui.waitFor(() -> ((TextView) info.findViewById(R.id.tv_patient_name)).getText().length() > 0);
        assertEquals(View.VISIBLE, refund.getVisibility());
        refund.performClick();
        RefundActivity form = Ui.next(info, RefundActivity.class);

        // no reason chosen
        ((EditText) form.findViewById(R.id.edt_content)).setText("医生一直没有回复");
        ConsultScene.freshToast();
        form.findViewById(R.id.btn_submit).performClick();
        // Without a reason, the submit is refused with a toast and the order stays paid.
        assertEquals("请选择退款原因", ConsultScene.toast());
        assertEquals(10, order(consult).get("orderStatus").getAsInt());

        // linear_one is the first reason; its text becomes applyData, and the typed text goes to
        // remark.
        form.findViewById(R.id.linear_one).performClick();
        form.findViewById(R.id.btn_submit).performClick();
        WoOrderActivity back = Ui.next(form, WoOrderActivity.class);
        // Submitting puts the order in refund (20) and returns to a new order list, whose row then
        // reads as in refund.
        assertEquals(20, order(consult).get("orderStatus").getAsInt());
        JsonObject request = rule.server.store.first("refund", "orderId", consult.get("orderId").getAsString());
        assertEquals("医生没有回复有效消息", Store.text(request, "applyData"));
        assertEquals("医生一直没有回复", Store.text(request, "remark"));
        ListView again = back.findViewById(R.id.lsv_info);
        Ui.waitFor(() -> again.getAdapter().getCount() == 1 && "退款中".equals(status(again)));
    }

    @Test
    public void theIncomeStatementListsThePayment() throws Exception {
        rule.login();
        JsonObject consult = ConsultScene.requestConsult(rule, 501, "咳嗽");
        ConsultScene.paid(rule, consult.get("orderId").getAsLong());
        WoInComeActivity income = Robolectric.buildActivity(WoInComeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WoInComeActivity.class)).setup().get();
        ListView list = income.findViewById(R.id.lsv_info);
        Ui.waitFor(() -> list.getAdapter().getCount() == 1);
        View bill = row(list, 0);
        assertEquals("咨询订单", ((TextView) bill.findViewById(R.id.tv_billType)).getText().toString());
        // The paid 30.0 consultation appears as a single consultation bill with its amount.
        assertEquals("30.0元", ((TextView) bill.findViewById(R.id.tv_cost)).getText().toString());
    }
}
