/*
 * Shows a consultation order's form, lets the patient pay for it through Alipay or start a refund
 * request, and copies the form into the local LitePal database. The order id, amount and status
 * arrive as intent extras. doBusiness then asks OrderManagerApi for the order, and each server
 * reply comes back as an EventBus event handled on the main thread by one of the onMessageEvent
 * overloads. An order reply fills mConsultBean, stores and displays the form and, for a non-zero
 * status, triggers a refund check that decides whether the pay bar and refund button stay visible.
 * Paying runs from the order-string request, to the Alipay SDK call on a background thread, to
 * mHandler on the main thread, to a server-side pay check, and finally to the chat screen.
 */
package custom.wbr.com.libconsult.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;

import custom.wbr.com.libcommonview.MyListView;
import custom.wbr.com.libcommonview.base.BaseActivity;
import custom.wbr.com.libconsult.R;
import custom.wbr.com.libconsult.adapter.BingLiAdapter;
import custom.wbr.com.libconsult.bean.PayResult;
import custom.wbr.com.libconsult.bean.RequestAlipayBean;
import custom.wbr.com.libconsult.bean.ResponseAliPayBean;
import custom.wbr.com.libconsult.bean.ResponseCheckPayBean;
import custom.wbr.com.libconsult.bean.ResponseCheckRefundBean;
import custom.wbr.com.libconsult.bean.ResponseOrderInfoBean;
import custom.wbr.com.libconsult.http.OrderManagerApi;
import custom.wbr.com.libdb.BrzDbCheckList;
import custom.wbr.com.libdb.BrzDbConsultForm;
import custom.wbr.com.libdb.BrzDbImgRelates;
import custom.wbr.com.libdb.DBConsultFormChecklists;
import custom.wbr.com.libdb.DBConsultImgRelatesBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.crud.DataSupport;

import wbr.com.libbase.ArchTaskExecutor;
import wbr.com.libbase.LoaderFactory;
import wbr.com.libbase.SpfUser;
import wbr.com.libbase.TelCheck;
import wbr.com.libbase.event.ConsultBean;
import wbr.com.libbase.event.EventManager;
import wbr.com.libbase.utils.ToastUtils;

/**
 * 订单详情 - 同问诊单
 */
public class OrderInfoActivity extends BaseActivity {

    private NestedScrollView scrollView;
    private LinearLayout linearWenzhen;
    private LinearLayout llRightForm;
    private TextView tvBingqing;
    private TextView tvUseMed;
    private TextView tvGms;
    private TextView tvTip;
    private TextView tvBingli;
    private TextView tvPatientName;
    private TextView tvPatientInfo;
    private MyListView gvThumb;
    private LinearLayout linearPay;
    private Button btnPay;//支付界面
    /**
     * Final and reused: initData(ResponseOrderInfoBean) overwrites its fields on each order reply,
     * and the same object is passed to ChatMsgActivity once payment is confirmed.
     */
    private final ConsultBean mConsultBean = new ConsultBean();//订单的基本信息
    private BingLiAdapter bingLiAdapter;
    /**
     * Read from the intent in initData(Bundle), then used for the order query, the Alipay request,
     * the pay check and the refund screen.
     */
    private long orderId;
    private int orderType;
    private double money;
    /**
     * 0 makes bindView show the pay bar and skips the refund check; 30 hides both the pay bar and
     * the refund button when a refund check allows a refund.
     */
    private int orderStatus;
    /**
     * Payer account taken from the order reply and handed to RefundActivity.
     */
    private String account = "";

    /**
     * Builds the launch intent; its keys must match the ones initData(Bundle) reads back.
     */
    public static Intent jumpIntent(Activity activity, long orderId, int orderType, double money, int orderStatus) {
        Intent intent = new Intent(activity, OrderInfoActivity.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("orderType", 10);
        intent.putExtra("money", money);
        intent.putExtra("orderStatus", orderStatus);
        return intent;

    }

    /**
     * Shorthand for an alert with no dismiss listener.
     */
    private static void showAlert(Context ctx, String info) {
        showAlert(ctx, info, null);
    }

    /**
     * Shows a one-button dialog; onDismiss may be null, and then nothing runs when it closes.
     */
    private static void showAlert(Context ctx, String info, DialogInterface.OnDismissListener onDismiss) {
        new AlertDialog.Builder(ctx)
                .setMessage(info)
                .setPositiveButton("确定", null)
                .setOnDismissListener(onDismiss)
                .show();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_wenzhen_doc;
    }

    @Override
    public void initData(Bundle bundle) {
        super.initData(bundle);
        // Missing extras default to 0. bindView reads orderStatus, so these values must be set
        // before initView runs.
        orderId = getIntent().getLongExtra("orderId", 0);//首次传递进来的 订单号
        orderType = getIntent().getIntExtra("orderType", 0);//首次传递进来的 订单类型
        money = getIntent().getDoubleExtra("money", 0);
        orderStatus = getIntent().getIntExtra("orderStatus", 0);
    }


    @Override
    public void initView(Bundle savedInstanceState, View contentView) {
        // Registered here and unregistered in onDestroy, so replies that arrive after the screen
        // is destroyed are not delivered to it.
        EventManager.register(this);
        bindView();

    }


    @Override
    public void doBusiness() {
        // Starts the load; the reply arrives as a ResponseOrderInfoBean event handled below.
        OrderManagerApi api = new OrderManagerApi();
        Map<String, Object> rqContent = new HashMap<>();
        rqContent.put("orderId", orderId);
        rqContent.put("orderType", 10);
        api.orderSelect(this, rqContent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventManager.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResponseAliPayBean responseAliPayBean) {
        if (responseAliPayBean != null) {
            // Any code other than 1 is treated as an error and only its message is shown, the same
            // rule every handler here follows.
            if (responseAliPayBean.getCode() != 1) {
                ToastUtils.showToast(this, responseAliPayBean.getMsg());
            } else {
                // payV2 runs off the main thread; its result map is posted back to mHandler,
                // tagged with SDK_PAY_FLAG, so it is read on the main thread.
                Runnable payRunnable = () -> {
                    Map<String, String> result = LoaderFactory.getInstance().getAlipay()
                            .payV2(mActivity, responseAliPayBean.getData(), true);
                    Message msg = new Message();
                    msg.what = SDK_PAY_FLAG;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                };
                ArchTaskExecutor.getInstance().executeOnDiskIO(payRunnable);//开启子线程调用 安卓支付宝接口
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResponseOrderInfoBean responseOrderInfoBean) {
        if (responseOrderInfoBean != null) {
            if (responseOrderInfoBean.getCode() != 1) {
                ToastUtils.showToast(this, responseOrderInfoBean.getMsg());
            } else {
                initData(responseOrderInfoBean);

                // Only orders with a non-zero status are checked for refund eligibility; the reply
                // arrives as a ResponseCheckRefundBean event.
                if (orderStatus != 0) {
                    OrderManagerApi api = new OrderManagerApi();
                    Map<String, Object> rqContent = new HashMap<>();
                    rqContent.put("orderId", responseOrderInfoBean.getData().getOrder().getOrderId());
                    api.checkrefund(this, rqContent);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResponseCheckPayBean responseCheckPayBean) {
        if (responseCheckPayBean != null) {
            if (responseCheckPayBean.getCode() != 1) {
                ToastUtils.showToast(this, responseCheckPayBean.getMsg());
            } else {
                // The server confirmed the payment, so the chat opens with the order's consult
                // data.
                startActivity(ChatMsgActivity.jumpIntent(this, mConsultBean));
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResponseCheckRefundBean responseCheckRefundBean) {
        if (responseCheckRefundBean != null) {
            if (responseCheckRefundBean.getCode() != 1) {
                ToastUtils.showToast(this, responseCheckRefundBean.getMsg());
            } else {
                // A data value of 1 allows a refund; any other value only hides the refund button
                // and leaves the pay bar as bindView set it.
                if (responseCheckRefundBean.getData() == 1) {
                    if (mConsultBean.conStatus == 20 || orderStatus == 30) {
                        linearPay.setVisibility(View.GONE);
                        findViewById(R.id.title_right).setVisibility(View.GONE);
                    } else {
                        linearPay.setVisibility(View.GONE);
                        // Blank text makes the pay click handler skip its request, because that
                        // handler only acts when the text contains 支付.
                        btnPay.setText(" ");
                    }
                    // Runs after the branch above, so with conStatus 0 the pay bar comes back
                    // showing the amount; for example, money 50.0 gives 支付金额 ￥ 50.0元.
                    if (mConsultBean.conStatus == 0) {
                        linearPay.setVisibility(View.VISIBLE);
                        btnPay.setText("支付金额 ￥ " + money + "元");
                    }
                } else {
                    findViewById(R.id.title_right).setVisibility(View.GONE);
                }
            }
        }
    }

    private void bindView() {
        linearWenzhen = findViewById(R.id.linear_wenzhen);
        scrollView = findViewById(R.id.scrollView);
        llRightForm = findViewById(R.id.ll_right_form);
        tvPatientName = findViewById(R.id.tv_patient_name);
        tvPatientInfo = findViewById(R.id.tv_patientInfo);
        tvBingqing = findViewById(R.id.tv_bingqing);
        tvUseMed = findViewById(R.id.tv_useMed);
        tvGms = findViewById(R.id.tv_gms);
        tvTip = findViewById(R.id.tv_tip);
        tvBingli = findViewById(R.id.tv_bingli);
        gvThumb = findViewById(R.id.gv_thumb);
        linearPay = findViewById(R.id.linear_pay);
        btnPay = findViewById(R.id.btn_pay);

        findViewById(R.id.title_left).setOnClickListener(v -> finish());

        Button btnRight = findViewById(R.id.title_right);
        // The refund click handler compares against this exact text.
        btnRight.setText("申请退款");
        btnRight.setTextColor(getResources().getColor(R.color.color_25544));
        ((TextView) findViewById(R.id.tv_title)).setText("问诊单");

        scrollView.smoothScrollBy(0, 0);
        btnPay.setVisibility(View.GONE);
        // Unpaid orders (status 0) show the pay bar with 去支付 until the order reply replaces that
        // label with the amount.
        if (orderStatus == 0) {
            linearPay.setVisibility(View.VISIBLE);
            btnPay.setText("去支付");
            btnPay.setVisibility(View.VISIBLE);

        } else {
            linearPay.setVisibility(View.GONE);
        }

        // Both 去支付 and 支付金额 … contain 支付, so either label sends the Alipay order-string request;
        // the reply comes back as a ResponseAliPayBean event.
        btnPay.setOnClickListener(v -> {
            //去支付
            if (btnPay.getText().toString().contains("支付")) {
                //支付宝支付 获得订单号
                OrderManagerApi api = new OrderManagerApi();
                RequestAlipayBean requestAlipayBean = new RequestAlipayBean();
                RequestAlipayBean.OrderBean orderBean = new RequestAlipayBean.OrderBean();
                RequestAlipayBean.UserGoodsBean userGoodsBean = new RequestAlipayBean.UserGoodsBean();
                orderBean.setBuyCost(money);
                orderBean.setOrderId(orderId);

                userGoodsBean.setGoodsName("咨询服务");
                requestAlipayBean.setOrder(orderBean);
                requestAlipayBean.setUserGoods(userGoodsBean);
                api.alipayAlipayorderstr(this, requestAlipayBean);
            }
        });
        btnRight.setOnClickListener(v -> {
            if (btnRight.getText().toString().equals("申请退款")) {
                startActivity(RefundActivity.jumpIntent(this, orderId, account, money));
            }
        });
    }


    /**
     * 接收到订单详情数据
     */
    private void initData(ResponseOrderInfoBean responseOrderInfoBean) {
        //数据转换
        try {
            // A null anywhere along these chains throws and is logged, and the assignments after
            // it, including count and conStatus, do not run.
            account = responseOrderInfoBean.getData().getOrder().getPayAccount();
            mConsultBean.orderId = responseOrderInfoBean.getData().getOrder().getOrderId();
            mConsultBean.conId = responseOrderInfoBean.getData().getConsultForm().conId;
            mConsultBean.formId = responseOrderInfoBean.getData().getConsultForm().formId;
            mConsultBean.docId = responseOrderInfoBean.getData().getConsultForm().docId;
            mConsultBean.realname = responseOrderInfoBean.getData().getConsultForm().realname;
            mConsultBean.count = 0;
            mConsultBean.conStatus = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        BrzDbConsultForm form = responseOrderInfoBean.getData().getConsultForm();
        // Without a form nothing is saved or displayed.
        if (form == null) {
            return;
        }

        setConsultData(form);
    }

    private void setConsultData(BrzDbConsultForm form) {
        //保存表单值到数据库
        form.conId = mConsultBean.conId;
        form.formId = mConsultBean.formId;
        form.localUserId = SpfUser.getInstance().getCurrUserId();//更新登录用户Id
        List<DBConsultFormChecklists> formChecklists = form.formChecklists;
        if (formChecklists != null) {
            for (DBConsultFormChecklists checklists : formChecklists) {
                checklists.setFormId(form.formId);
                checklists.setTypeParent("资料");
                checklists.setCheckDate(checklists.getCheckDate());
                checklists.setCheckType(checklists.getCheckType());
                checklists.setRemark(checklists.getRemark());
                // LitePal updates the row whose checklistId matches or inserts a new one, so
                // reloading an order does not duplicate checklists.
                checklists.saveOrUpdate("checklistId = ?", String.valueOf(checklists.getChecklistId()));
                for (int j = 0; j < checklists.getImgRelates(0).size(); j++) {
                    DBConsultImgRelatesBean bean = checklists.getImgRelates(0).get(j);
                    DBConsultImgRelatesBean dbConsultImgRelatesBean = new DBConsultImgRelatesBean();
                    dbConsultImgRelatesBean.setImgNo(bean.getImgNo());
                    dbConsultImgRelatesBean.setImgSource("2005");
                    dbConsultImgRelatesBean.setImgType("咨询");
                    dbConsultImgRelatesBean.setImgStr(bean.getImgStr());
                    dbConsultImgRelatesBean.setImgUrl(bean.getImgUrl());
                    dbConsultImgRelatesBean.setFormId(form.formId);
                    dbConsultImgRelatesBean.setCreateTime(bean.getCreateTime());
                    dbConsultImgRelatesBean.setRemark(bean.getRemark());
                    dbConsultImgRelatesBean.setUpdateTime(bean.getUpdateTime());
                    dbConsultImgRelatesBean.setUserId(bean.getUserId());
                    dbConsultImgRelatesBean.setValidFlag(bean.isValidFlag());
                    dbConsultImgRelatesBean.setRelateId(checklists.getChecklistId());
                    // Images are keyed by formId and imgNo together, so the same image number
                    // under another form stays a separate row.
                    dbConsultImgRelatesBean.saveOrUpdate("formId = ? and imgNo = ?", String.valueOf(form.formId),
                            String.valueOf(dbConsultImgRelatesBean.getImgNo()));
                }
            }
        }
        form.saveOrUpdate("formId = ?", "" + form.formId);

        //设置界面数据
        try {
            // Replaces the 去支付 label from bindView with the amount.
            btnPay.setText("支付金额 ￥ " + money + "元");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 主患者信息
        tvPatientName.setText(form.realname);
        try {
            // Age is worked out from the birthday; if that throws, the text falls back to the sex
            // followed directly by 0岁.
            tvPatientInfo.setText(form.sex + "  " + TelCheck.getCurrentAgeByBirthdate(form.birthday) + "岁");
        } catch (Exception e) {
            tvPatientInfo.setText(form.sex + "0岁");
            e.printStackTrace();
        }
        setBingQing(tvBingqing, form);
        setUserMed(tvUseMed, form);
        // Four history fields on separate lines; a null field appears as the word null through
        // string concatenation.
        tvGms.setText(form.alleHis + "\n"
                + form.medHis + "\n"
                + form.opeHis + "\n"
                + form.faMedHis);
        String tip = form.expectDoc;
        if (TextUtils.isEmpty(tip)) {
            tip = "";
        }
        // Splits on commas, removes duplicates and drops empty entries: a,b,,a gives the set {a,
        // b} and the text a, b. HashSet order means the names may appear in any order, and any [
        // or ] inside a name is stripped as well.
        String[] split = tip.split(",");
        Set<String> set = new HashSet<>(Arrays.asList(split));
        set.remove("");
        tvTip.setText(set.toString().replace("[", "").replace("]", ""));

        // Reads the checklists back from the database rather than from the reply, so rows saved
        // earlier under the same formId are listed too.
        List<DBConsultFormChecklists> dbConsultFormChecklists = DataSupport.where("formId = ?", String.valueOf(form.formId)).find(DBConsultFormChecklists.class);
        List<BrzDbCheckList> liBrzDbCheckList = new ArrayList<>();
        for (DBConsultFormChecklists checklists : dbConsultFormChecklists) {
            BrzDbCheckList brzDbCheckList = new BrzDbCheckList();
            brzDbCheckList.checklistId = 123L;
            ArrayList<BrzDbImgRelates> liDBConsultImgRelatesBean = new ArrayList<>();
            brzDbCheckList.checkDate = checklists.getCheckDate();
            brzDbCheckList.checkType = checklists.getCheckType();
            brzDbCheckList.remark = checklists.getRemark();

            for (DBConsultImgRelatesBean checklistsImgRelate : checklists.getImgRelates()) {
                BrzDbImgRelates liBrzDbCheckItemImg = new BrzDbImgRelates();
                liBrzDbCheckItemImg.imgNo = checklistsImgRelate.getImgNo();
                liBrzDbCheckItemImg.checklistId = 123L;
                liBrzDbCheckItemImg.imgSource = "2005";
                liBrzDbCheckItemImg.imgType = "咨询";
                liBrzDbCheckItemImg.imgStr = checklistsImgRelate.getImgStr();
                liBrzDbCheckItemImg.imgUrl = checklistsImgRelate.getImgUrl();
                liDBConsultImgRelatesBean.add(liBrzDbCheckItemImg);
            }
            brzDbCheckList.setImgRelates(liDBConsultImgRelatesBean);
            liBrzDbCheckList.add(brzDbCheckList);
        }

        // The heading above the list is hidden when there are no checklists.
        bingLiAdapter = new BingLiAdapter(this, liBrzDbCheckList, null, false, true);
        gvThumb.setAdapter(bingLiAdapter);
        tvBingli.setVisibility(bingLiAdapter.getCount() == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * 病情及症状频次，症状格式为 symptomName&frequency，以 | 分隔
     *
     * @param textView 控件
     */
    private void setBingQing(TextView textView, BrzDbConsultForm form) {
        // If sickMsg is null and symps parses, the text begins with "null"; if symps also fails,
        // the text shows "无".
        String sickMsg = form.sickMsg;
        // Example: symps cough&3|fever&1 appends a newline, then cough\t\t3\t\t次/日 and
        // fever\t\t1\t\t次/日, each on its own line; the final newline is trimmed below.
        try {
            String symps = form.symps;
            String[] split = symps.split("\\|");
            StringBuilder stringBuilder = new StringBuilder();
            for (String string : split) {
                int indexOf = string.indexOf('&');
                // An entry without & makes indexOf return -1 and substring throw; because sickMsg
                // is only extended after the loop, it is then left as it was.
                String symptomName = string.substring(0, indexOf);
                String frequency = string.substring(indexOf + 1);

                stringBuilder.append(symptomName);
                stringBuilder.append("\t\t");

                stringBuilder.append(frequency).append("\t\t次/日\n");
            }
            sickMsg += ("\n" + stringBuilder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(sickMsg) && sickMsg.endsWith("\n")) {
            sickMsg = sickMsg.substring(0, sickMsg.length() - 1);
        }
        textView.setText(TextUtils.isEmpty(sickMsg) ? "无" : sickMsg);
    }

    /**
     * 目前用药
     */
    private void setUserMed(TextView textView, BrzDbConsultForm form) {
        String currentMed = "";
        try {
            // Same name&count format as the symptoms but with 次 as the unit. A null currentMed or
            // an entry without & throws, currentMed stays empty, and 无 is shown.
            String[] split = form.currentMed.split("\\|");
            StringBuilder stringBuilder = new StringBuilder();
            for (String string : split) {
                int indexOf = string.indexOf('&');
                String symptomName = string.substring(0, indexOf);
                String frequency = string.substring(indexOf + 1);

                stringBuilder.append(symptomName);
                stringBuilder.append("\t\t");

                stringBuilder.append(frequency).append("\t\t次\n");
            }
            currentMed = stringBuilder.toString();
            if (currentMed.length() > 0 && currentMed.endsWith("\n")) {
                currentMed = currentMed.substring(0, currentMed.length() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        textView.setText(TextUtils.isEmpty(currentMed) ? "无" : currentMed);
    }


    /**
     * Tag for the Alipay result message posted to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;

    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    // Only 9000 counts as success. The server is then asked to confirm the
                    // payment, and its reply arrives as a ResponseCheckPayBean event; any other
                    // status shows a failure alert.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        //支付成功  发送一个 给后台
                        OrderManagerApi api = new OrderManagerApi();
                        Map<String, Object> rqContent = new HashMap<>();
                        rqContent.put("orderId", orderId);
                        api.alipayCheckalipay(OrderInfoActivity.this, rqContent);
                    } else {
                        // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                        showAlert(OrderInfoActivity.this, "支付失败" + payResult);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };


}
