/*
 * Shows a summary of the consultation held in the host activity's ConsultMsg, submits it, and
 * drives payment. The button submits only when all five completion flags are 1. The
 * ResponseConsultBean reply fills mConsultBean, stores the form locally, and then either requests
 * a payment order string (freeFlag 10) or opens the chat (freeFlag 20). The payment call runs on a
 * background executor and reports to mHandler, which asks the server to verify the order. A
 * successful ResponseCheckPayBean then opens the chat and finishes the activity.
 */
package custom.wbr.com.libconsult.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.umeng.analytics.MobclickAgent;

import custom.wbr.com.libcommonview.LoadingUtils;
import custom.wbr.com.libcommonview.MyListView;
import custom.wbr.com.libconsult.R;
import custom.wbr.com.libconsult.activity.ChatMsgActivity;
import custom.wbr.com.libconsult.activity.NewPatientZiXunActivity;
import custom.wbr.com.libconsult.adapter.BingLiAdapter;
import custom.wbr.com.libconsult.bean.ConsultMsg;
import custom.wbr.com.libconsult.bean.PayResult;
import custom.wbr.com.libconsult.bean.RequestAlipayBean;
import custom.wbr.com.libconsult.bean.ResponseAliPayBean;
import custom.wbr.com.libconsult.bean.ResponseCheckPayBean;
import custom.wbr.com.libconsult.bean.ResponseConsultBean;
import custom.wbr.com.libconsult.http.OrderManagerApi;
import custom.wbr.com.libconsult.http.ZiXunManagerApi;
import custom.wbr.com.libdb.BrzDbConsultForm;
import custom.wbr.com.libdb.ConsultParams;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import wbr.com.libbase.ActivityJump;
import wbr.com.libbase.ArchTaskExecutor;
import wbr.com.libbase.LoaderFactory;
import wbr.com.libbase.SpfUser;
import wbr.com.libbase.TimeUtils;
import wbr.com.libbase.event.ConsultBean;
import wbr.com.libbase.event.EventManager;
import wbr.com.libbase.utils.ToastUtils;

public class FragmentConsult extends Fragment {
    private MyListView lsv_bingli;
    TextView tv_userName, tv_userNameInfo, tv_state_of_an_illness, tv_state_of_an_illnessInfo, tv_symptom, tv_pharmacy, tv_pharmacyInfo,
            tv_medicalHistory, tv_medicalHistoryInfo, tv_medicalHistoryImage, tv_appeal, tv_appealInfo;
    private Button btn_next;
    LoadingUtils brzProgressDialog;
    /**
     * Filled from the submit response and reused later: mHandler reads its orderId for
     * verification, and both chat jumps pass it along. Being final, the same object is shared
     * across all events.
     */
    private final ConsultBean mConsultBean = new ConsultBean();
    SpfUser spfUser;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_consult, null);
        bindView(rootView);

        // Registered here and unregistered in onDestroy, so the EventBus handlers below receive
        // replies while the fragment exists, even if it is hidden.
        EventManager.register(this);
        // Assigned after bindView. This works because the click lambda reads spfUser only when
        // clicked, and showData first runs in onResume, which comes later.
        spfUser = SpfUser.getInstance();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getString(R.string.FragmentConsult));

        // Refreshing on every resume lets the summary pick up changes that other steps made to the
        // shared ConsultMsg.
        showData();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.FragmentConsult));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventManager.unregister(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Being shown again after hide does not trigger onResume, so the summary is refreshed here
        // too. isAdded guards the requireActivity call inside showData.
        if (isAdded() && !hidden)
            showData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResponseConsultBean mResponseConsultBean) {
        brzProgressDialog.hide();
        // Code 1 means the consultation was created, code 2 sends the user to login, and any other
        // code shows the server's message.
        switch (mResponseConsultBean.getCode()) {
            case 1:
                ConsultMsg consultMsg = ((NewPatientZiXunActivity) requireActivity()).getConsultMsg();
                //保存数据库
                long formId = mResponseConsultBean.getData().getFormId();
                long conId = mResponseConsultBean.getData().getConId();
                long docId = mResponseConsultBean.getData().getDocId();
                long orderId = mResponseConsultBean.getData().getOrderId();

                // startTime is the local moment the reply is handled; createTime is that same
                // instant formatted as text.
                mConsultBean.startTime = System.currentTimeMillis();
                mConsultBean.conStatus = 0;
                mConsultBean.conId = conId;
                mConsultBean.formId = formId;
                mConsultBean.docId = docId;
                mConsultBean.orderId = orderId;

                mConsultBean.realname = consultMsg.docRealName;
                mConsultBean.imgStr = consultMsg.docImgStr;
                mConsultBean.imgUrl = consultMsg.docImgUrl;
                mConsultBean.proTitle = consultMsg.docProTitle;
                mConsultBean.conUser = SpfUser.getInstance().getCurrUserId();
                mConsultBean.createTime = TimeUtils.stamp2Time(mConsultBean.startTime, "yyyy-MM-dd HH:mm:ss");

                // The local record mirrors the form sent in the click handler, adding the
                // server-issued formId and conId.
                BrzDbConsultForm form = new BrzDbConsultForm();
                form.formId = mResponseConsultBean.getData().getFormId();
                form.conId = mResponseConsultBean.getData().getConId();
                form.realname = tv_userName.getText().toString();
                form.sex = spfUser.getCurrUserSex();
                form.birthday = spfUser.getCurrUserBirth();
                form.city = spfUser.getCurrUserAddress();
                form.telephone = spfUser.getCurrUserPhone();
                form.relation = "本人";
                form.sickTime = "无";
                form.sickMsg = consultMsg.stateOfIllness;
                form.currentMed = consultMsg.pharmacy;
                form.symps = consultMsg.symptomInfo;
                form.alleHis = consultMsg.allergicHistory;
                form.medHis = consultMsg.medicalHistory;
                form.opeHis = consultMsg.surgicalHistory;
                form.faMedHis = consultMsg.familyHistory;
                form.expectDoc = consultMsg.appeal;
                form.localUserId = SpfUser.getInstance().getCurrUserId();
                form.localOperation(requireActivity(), 1);
                //判断支付 代付款-->跳转支付页面
                if (mResponseConsultBean.getData().getFreeFlag() == 10) {
                    brzProgressDialog.show();
                    OrderManagerApi orderManagerApi = new OrderManagerApi();
                    RequestAlipayBean requestAlipayBean = new RequestAlipayBean();
                    RequestAlipayBean.OrderBean orderBean = new RequestAlipayBean.OrderBean();
                    RequestAlipayBean.UserGoodsBean userGoods = new RequestAlipayBean.UserGoodsBean();
                    orderBean.setBuyCost(consultMsg.consult_money);
                    orderBean.setOrderId(mResponseConsultBean.getData().getOrderId());
                    userGoods.setGoodsName("咨询服务");
                    requestAlipayBean.setOrder(orderBean);
                    requestAlipayBean.setUserGoods(userGoods);
                    orderManagerApi.alipayAlipayorderstr(getContext(), requestAlipayBean);

                } else if (mResponseConsultBean.getData().getFreeFlag() == 20) {// 20 免费-跳转聊天界面
                    // Finishing the activity keeps Back from returning to this summary.
                    startActivity(ChatMsgActivity.jumpIntent(requireActivity(), mConsultBean));
                    this.getActivity().finish();
                }
                break;
            case 2:
                ActivityJump.jumpUserLoginActivity(requireContext());
                break;
            default:
                ToastUtils.showToast(getContext(), mResponseConsultBean.getMsg());
                break;
        }
    }

    /**
     * -----------支付宝--------
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResponseAliPayBean mResponseAliPayBean) {
        brzProgressDialog.hide();
        if (mResponseAliPayBean != null) {
            if (mResponseAliPayBean.getCode() == 1) {
                // payV2 is called off the main thread through executeOnDiskIO. Its result map goes
                // to mHandler with what = 1, so result handling runs on the handler's thread.
                Runnable payRunnable = () -> {
                    Map<String, String> result = LoaderFactory.getInstance().getAlipay().payV2(requireActivity(), mResponseAliPayBean.getData(), true);
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                };
                ArchTaskExecutor.getInstance().executeOnDiskIO(payRunnable);
            } else {
                ToastUtils.showToast(getActivity(), mResponseAliPayBean.getMsg());
            }
        }
    }

    /**
     * -----------支付后检查支付返回状态码--------
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResponseCheckPayBean mResponse) {
        brzProgressDialog.hide();
        if (mResponse != null) {
            // Code 1 means the server confirmed payment, so the chat opens with the consultation
            // built from the submit reply.
            if (mResponse.getCode() == 1) {
                startActivity(ChatMsgActivity.jumpIntent(requireActivity(), mConsultBean));
                this.getActivity().finish();
            } else {
                ToastUtils.showToast(getContext(), mResponse.getMsg());
            }
        }
    }

    /**
     * -----------设置支付宝回调----------
     */
    private final Handler mHandler = new Handler() {
        @Override
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // Wraps the map produced by payV2 in the background runnable above.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 向服务端核对订单支付状态
                        OrderManagerApi orderManagerApi = new OrderManagerApi();
                        Map<String, Object> paramearrs = new HashMap<>();
                        // The order id comes from the earlier submit reply stored in mConsultBean,
                        // not from the payment result.
                        paramearrs.put("orderId", mConsultBean.orderId);
                        orderManagerApi.alipayCheckalipay(getContext(), paramearrs);
                    } else {
                        // Any other status shows a dialog built from the PayResult's string form,
                        // and no verification is requested.
                        showAlert(getActivity(), "支付失败" + payResult);
                    }

                }
                default:
                    break;
            }
        }
    };

    /**
     * Convenience overload with no dismiss listener.
     */
    private static void showAlert(Context ctx, String info) {
        showAlert(ctx, info, null);
    }

    private static void showAlert(Context ctx, String info, DialogInterface.OnDismissListener onDismiss) {
        new AlertDialog.Builder(ctx).setMessage(info).setPositiveButton("确定", null).setOnDismissListener(onDismiss).show();
    }


    private void bindView(View rootView) {
        tv_userName = rootView.findViewById(R.id.tv_userName);
        tv_userNameInfo = rootView.findViewById(R.id.tv_userNameInfo);
        tv_state_of_an_illness = rootView.findViewById(R.id.tv_state_of_an_illness);
        tv_state_of_an_illnessInfo = rootView.findViewById(R.id.tv_state_of_an_illnessInfo);
        tv_symptom = rootView.findViewById(R.id.tv_symptomInfo);
        tv_pharmacy = rootView.findViewById(R.id.tv_pharmacy);
        tv_pharmacyInfo = rootView.findViewById(R.id.tv_pharmacyInfo);
        tv_medicalHistory = rootView.findViewById(R.id.tv_medicalHistory);
        tv_medicalHistoryInfo = rootView.findViewById(R.id.tv_medicalHistoryInfo);
        tv_appeal = rootView.findViewById(R.id.tv_appeal);
        tv_appealInfo = rootView.findViewById(R.id.tv_appealInfo);
        tv_medicalHistoryImage = rootView.findViewById(R.id.tv_medicalHistoryImage);
        lsv_bingli = rootView.findViewById(R.id.lsv_medicalHistoryImage);
        btn_next = rootView.findViewById(R.id.btn_next);

        // The price label is set once at view creation; showData does not refresh it.
        ConsultMsg consultMsg = ((NewPatientZiXunActivity) requireActivity()).getConsultMsg();
        btn_next.setText("去支付（" + consultMsg.consult_money + "元)");

        btn_next.setOnClickListener((v) -> {
            // ConsultMsg is re-read at click time so the flags reflect the latest input.
            ConsultMsg consultMsg1 = ((NewPatientZiXunActivity) requireActivity()).getConsultMsg();
            int state_one = consultMsg1.state_one;
            int state_two = consultMsg1.state_two;
            int state_three = consultMsg1.state_three;
            int state_four = consultMsg1.state_four;
            int state_five = consultMsg1.state_five;

            // All five flags must be 1; if any is 0, the user gets a toast and nothing is sent.
            if (state_one == 1 && state_two == 1 && state_three == 1 && state_four == 1 && state_five == 1) {
                ConsultParams params = new ConsultParams();//咨询服务表单
                params.setDocId(consultMsg1.consult_docId);
                // A single goods line is built: id 1, type 10, quantity 1, priced at
                // consult_money.
                params.setOderType(10);//订单类型

                ConsultParams.UserGoods goodsBean = new ConsultParams.UserGoods();
                goodsBean.goodsId = 1L;
                goodsBean.goodsName = "咨询服务";
                goodsBean.goodsType = 10;
                goodsBean.buyNum = 1;
                goodsBean.goodsPrice = consultMsg1.consult_money;
                params.setUserGoods(goodsBean);

                ConsultParams.ConsultForm form = new ConsultParams.ConsultForm();
                // The name is taken from tv_userName, which showData filled from spfUser. The
                // remaining personal fields come straight from spfUser.
                form.realname = tv_userName.getText().toString();
                form.sex = spfUser.getCurrUserSex();
                form.birthday = spfUser.getCurrUserBirth();
                form.city = spfUser.getCurrUserAddress();
                form.telephone = spfUser.getCurrUserPhone();
                form.relation = "本人";
                form.sickTime = "无";
                form.sickMsg = consultMsg1.stateOfIllness;
                form.currentMed = consultMsg1.pharmacy;
                form.symps = consultMsg1.symptomInfo;
                form.alleHis = consultMsg1.allergicHistory;
                form.medHis = consultMsg1.medicalHistory;
                form.opeHis = consultMsg1.surgicalHistory;
                form.faMedHis = consultMsg1.familyHistory;
                form.expectDoc = consultMsg1.appeal;

                params.setConsultForm(form);
                params.setBrzDbCheckLists(consultMsg1.lst_bingli);

                // A new cancelable loading dialog is created on each submit; the reply handlers
                // hide it.
                brzProgressDialog = LoadingUtils.newBuilder().withCancelable(true).withContext(requireContext()).build();
                brzProgressDialog.show();
                ZiXunManagerApi ziXunManagerApi = new ZiXunManagerApi();
                ziXunManagerApi.consultsetStart(getContext(), params);
            } else
                ToastUtils.showToast(getContext(), "请完善咨询信息");
        });
    }

    private void showData() {
        ConsultMsg consultMsg = ((NewPatientZiXunActivity) requireActivity()).getConsultMsg();
        tv_userName.setText(spfUser.getCurrUserRealName());
        tv_userNameInfo.setText(spfUser.getCurrUserSex() + "    " + spfUser.getCurrUserAge() + "岁");
        tv_state_of_an_illnessInfo.setText(consultMsg.stateOfIllness);

        try {
            // symptomInfo is expected as '|'-separated "name&count" entries. For example,
            // "A&3|B&1" becomes "A    3    次/日" and "B    1    次/日" on separate lines. An entry
            // without '&' gives indexOf -1, and substring(0, -1) throws. A null field also throws.
            // The exception is caught, so tv_symptom keeps its previous text.
            String[] split = consultMsg.symptomInfo.split("\\|");
            StringBuilder sb = new StringBuilder();
            for (String s : split) {
                int x = s.indexOf('&');
                String s1 = s.substring(0, x);
                String s2 = s.substring(x + 1);
                sb.append(s1 + "    " + s2 + "    次/日").append("\n");
            }
            tv_symptom.setText(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Same "name&count" parsing as above, with the unit "次". A malformed entry likewise
            // leaves tv_pharmacyInfo unchanged.
            String[] split = consultMsg.pharmacy.split("\\|");
            StringBuilder sb = new StringBuilder();
            for (String s : split) {
                int x = s.indexOf('&');
                String s1 = s.substring(0, x);
                String s2 = s.substring(x + 1);
                sb.append(s1 + "    " + s2 + "    次").append("\n");
            }
            tv_pharmacyInfo.setText(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The four history fields are shown one per line in a fixed order: medical, surgical,
        // allergic, family.
        tv_medicalHistoryInfo.setText(consultMsg.medicalHistory + "\n" + consultMsg.surgicalHistory + "\n" + consultMsg.allergicHistory + "\n" + consultMsg.familyHistory);

        tv_appealInfo.setText(consultMsg.appeal);

        // A new adapter is built over lst_bingli on every refresh, so the image list always
        // reflects the current ConsultMsg.
        BingLiAdapter bingLiAdapter = new BingLiAdapter(getContext(), consultMsg.lst_bingli, null, true, false);
        lsv_bingli.setAdapter(bingLiAdapter);
    }
}
