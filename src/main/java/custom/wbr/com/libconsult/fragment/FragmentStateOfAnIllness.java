/*
 * Handles the illness-description step of a consultation: a free-text description capped at 120
 * characters, six symptom rows with day counts, and a popup for reusing earlier descriptions.
 * onCreateView binds views and handlers, labels the rows, registers for events, builds a loading
 * dialog and prefills the day counts from local symptom records. Tapping the history link shows
 * the dialog and calls sickmsglist. onMessageEvent receives a SickListBean on the main thread,
 * hides the dialog and opens a popup with duplicate messages removed. The next button posts a
 * JumpEvent, then writes stateOfIllness and symptomInfo onto the host activity's ConsultMsg,
 * posting it after each.
 */
package custom.wbr.com.libconsult.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.umeng.analytics.MobclickAgent;

import custom.wbr.com.libcommonview.LoadingUtils;
import custom.wbr.com.libconsult.R;
import custom.wbr.com.libconsult.activity.NewPatientZiXunActivity;
import custom.wbr.com.libconsult.adapter.SickAdapter;
import custom.wbr.com.libconsult.bean.ConsultMsg;
import custom.wbr.com.libconsult.bean.JumpEvent;
import custom.wbr.com.libconsult.bean.SickListBean;
import custom.wbr.com.libconsult.http.ZiXunManagerApi;
import custom.wbr.com.libdb.BrzDbSymptom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import wbr.com.libbase.TimeUtils;
import wbr.com.libbase.event.EventManager;
import wbr.com.libbase.utils.ToastUtils;

public class FragmentStateOfAnIllness extends Fragment {

    private TextView tv_state_of_an_illness_history;
    private EditText edt_content;
    private TextView tv_count;
    private LinearLayout linear_one, linear_two, linear_three, linear_four, linear_five, linear_six;
    private TextView tv_kesou, tv_ketan, tv_chuanxi, tv_fare, tv_xiongtong, tv_exin;
    private EditText edt_kesou, edt_ketan, edt_chuanxi, edt_fare, edt_xiongtong, edt_exin;
    private Button btn_next;

    LoadingUtils brzProgressDialog;

    private Button btn_exit, btn_cancel;
    private PopupWindow popupWindow;
    /**
     * Holds the message currently chosen in the popup. It persists between popups and is what the
     * confirm button copies into the description.
     */
    private String sickInfo;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_state_of_an_illness,null);
        bindView(view);
        initView();
        // Paired with EventManager.unregister in onDestroy.
        EventManager.register(this);
        // The dialog is built after bindView, but the history click handler and onMessageEvent
        // only use it later, so this order works.
        brzProgressDialog = LoadingUtils.newBuilder().withCancelable(true).withContext(requireContext()).build();
        // Runs after bindView so the day fields exist, and overwrites them with the stored counts.
        showSymptomData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics page tracking is paired with onPageEnd in onPause under the same string
        // resource.
        MobclickAgent.onPageStart(getString(R.string.FragmentStateOfAnIllness));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.FragmentStateOfAnIllness));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreateView.
        EventManager.unregister(this);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final SickListBean bean) {
        // The dialog is hidden first, for any bean including null, so it closes whatever the reply
        // holds.
        brzProgressDialog.hide();
        if (bean != null) {
            // Only code 1 goes on to the list; any other code shows the bean's own message.
            if (bean.getCode() == 1) {
                List<SickListBean.DataBean.SickMsgListBean> lst_sick = bean.getData().getSickMsgList();
                // A missing or empty list shows a toast and opens no popup, so from here
                // showWindow gets at least one item.
                if (lst_sick == null || lst_sick.isEmpty()){
                    ToastUtils.showToast(getActivity(), "暂无病情描述");
                    return;
                }
                // The LinkedHashSet keeps first occurrences in arrival order: messages a, b, a, c
                // leave a, b, c.
                Set<String> set = new LinkedHashSet<String>();
                List<SickListBean.DataBean.SickMsgListBean> lst_sick_tmp = new ArrayList<SickListBean.DataBean.SickMsgListBean>();
                for (SickListBean.DataBean.SickMsgListBean sickMsgListBean : lst_sick) {
                    // A repeated message is skipped; only its first entry is kept.
                    if (set.contains(sickMsgListBean.getSickMsg())){

                    }else {
                        set.add(sickMsgListBean.getSickMsg());
                        lst_sick_tmp.add(sickMsgListBean);
                    }
                }
                // The popup is anchored to the activity's decor view so it covers the whole
                // window.
                showWindow(getActivity().getWindow().getDecorView(), getActivity(), lst_sick_tmp);
            } else {
                ToastUtils.showToast(getActivity(), bean.getMsg());
            }
        }
    }
    /**
     * Builds and shows a full-screen popup listing the messages, tracks the chosen one in
     * sickInfo, and returns the shown window. Each call overwrites popupWindow and the two button
     * fields.
     */
    public PopupWindow showWindow(View view, final Context mActivity, final List<SickListBean.DataBean.SickMsgListBean> lst_sick) {
        LayoutInflater mLayoutInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = mLayoutInflater.inflate(R.layout.pop_sick, null);
        btn_exit = contentView.findViewById(R.id.btn_exit);
        btn_cancel = contentView.findViewById(R.id.btn_cancel);
        ListView listView = contentView.findViewById(R.id.lsv_sick);
        final SickAdapter sickAdapter = new SickAdapter(mActivity, lst_sick);
        listView.setAdapter(sickAdapter);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The popup is not focusable and outside touches do not dismiss it; the two buttons below
        // call dismiss.
        popupWindow.setFocusable(false);

        popupWindow.setOutsideTouchable(false);
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        // The first message is preselected, so confirming without tapping a row copies it. With an
        // empty list, sickInfo keeps its earlier value.
        if (lst_sick.size()>=1){
            sickInfo = lst_sick.get(0).getSickMsg();
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position goes to the adapter, the list is redrawn, and sickInfo
                // follows the tap.
                sickAdapter.setPos(position);
                sickAdapter.notifyDataSetChanged();
                sickInfo = lst_sick.get(position).getSickMsg();
            }
        });
        // The confirm label is set in code rather than taken from the layout.
        btn_exit.setText("确定");
        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                // Confirm replaces the whole description with the chosen message; cancel leaves it
                // unchanged.
                edt_content.setText(sickInfo);
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        return popupWindow;
    }
    private void bindView(View view){
        tv_state_of_an_illness_history = view.findViewById(R.id.tv_state_of_an_illness_history);
        edt_content = view.findViewById(R.id.edt_content);
        tv_count = view.findViewById(R.id.tv_count);
        linear_one = view.findViewById(R.id.linear_symptom_1);
        linear_two = view.findViewById(R.id.linear_symptom_2);
        linear_three = view.findViewById(R.id.linear_symptom_3);
        linear_four = view.findViewById(R.id.linear_symptom_4);
        linear_five = view.findViewById(R.id.linear_symptom_5);
        linear_six = view.findViewById(R.id.linear_symptom_6);

        // Every symptom row reuses the same child ids, so each lookup is scoped to its row
        // container to reach that row's label and day field.
        tv_kesou = linear_one.findViewById(R.id.tv_symptomName);
        tv_ketan = linear_two.findViewById(R.id.tv_symptomName);
        tv_chuanxi = linear_three.findViewById(R.id.tv_symptomName);
        tv_fare = linear_four.findViewById(R.id.tv_symptomName);
        tv_xiongtong = linear_five.findViewById(R.id.tv_symptomName);
        tv_exin = linear_six.findViewById(R.id.tv_symptomName);

        edt_kesou = linear_one.findViewById(R.id.edt_day);
        edt_ketan = linear_two.findViewById(R.id.edt_day);
        edt_chuanxi = linear_three.findViewById(R.id.edt_day);
        edt_fare = linear_four.findViewById(R.id.edt_day);
        edt_xiongtong = linear_five.findViewById(R.id.edt_day);
        edt_exin = linear_six.findViewById(R.id.edt_day);
        btn_next = view.findViewById(R.id.btn_next);

        // The hint is visible only once the preset text below is deleted.
        edt_content.setHint("请描述病情的诱因、不适部位、持续时间和伴随症状等。\n例如：持续了一个月的咳嗽，胸闷，气喘。");
        // The description starts with the default text, the same value the next button substitutes
        // for an empty field.
        edt_content.setText("无");
        edt_content.setTextColor(requireContext().getResources().getColor(R.color.color_333333));
        edt_content.setHintTextColor(requireContext().getResources().getColor(R.color.color_999999));

        tv_state_of_an_illness_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                brzProgressDialog.show();

                ZiXunManagerApi ziXunManagerApi = new ZiXunManagerApi();
                // The request is sent with an empty parameter map. Nothing is read back here; the
                // dialog shown above is hidden in onMessageEvent.
                HashMap<String, Object> map = new HashMap<>();

                ziXunManagerApi.sickmsglist(getActivity(), map);
            }
        });
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转下一步
                if (edt_content.getText().toString().length()<=120){
                    // Reached only when the description is at most 120 characters, the same limit
                    // the counter uses. A longer description shows a toast and nothing is posted.
                    EventBus.getDefault().post(new JumpEvent(1));
                    //发送病症信息
                    ConsultMsg consultMsg = ((NewPatientZiXunActivity)requireActivity()).getConsultMsg();
                    //发送病情
                    if (TextUtils.isEmpty(edt_content.getText().toString())){
                        // An empty description is sent as the default text rather than as an empty
                        // string.
                        consultMsg.stateOfIllness = "无";
                    }else {
                        consultMsg.stateOfIllness = edt_content.getText().toString();
                    }
                    // The first post carries the description. The message is then fetched from the
                    // activity again and posted a second time once symptomInfo is set.
                    EventBus.getDefault().post(consultMsg);

                    // Builds six entries in fixed order, each label&days and joined by |, with an
                    // empty field sent as 0. A cough count of 3 with the rest empty gives
                    // 咳嗽&3|咳痰&0|喘息&0|发热&0|胸痛&0|恶心&0.
                    StringBuilder stringBuilder = new StringBuilder();
                    if (TextUtils.isEmpty(edt_kesou.getText().toString())){
                        stringBuilder.append("咳嗽&0");
                    }else {
                        stringBuilder.append("咳嗽&"+edt_kesou.getText().toString());
                    }
                    if (TextUtils.isEmpty(edt_ketan.getText().toString())){
                        stringBuilder.append("|咳痰&0");
                    }else {
                        stringBuilder.append("|咳痰&"+edt_ketan.getText().toString());
                    }
                    if (TextUtils.isEmpty(edt_chuanxi.getText().toString())){
                        stringBuilder.append("|喘息&0");
                    }else {
                        stringBuilder.append("|喘息&"+edt_chuanxi.getText().toString());
                    }
                    if (TextUtils.isEmpty(edt_fare.getText().toString())){
                        stringBuilder.append("|发热&0");
                    }else {
                        stringBuilder.append("|发热&"+edt_fare.getText().toString());
                    }
                    if (TextUtils.isEmpty(edt_xiongtong.getText().toString())){
                        stringBuilder.append("|胸痛&0");
                    }else {
                        stringBuilder.append("|胸痛&"+edt_xiongtong.getText().toString());
                    }
                    if (TextUtils.isEmpty(edt_exin.getText().toString())){
                        stringBuilder.append("|恶心&0");
                    }else {
                        stringBuilder.append("|恶心&"+edt_exin.getText().toString());
                    }

                    //症状信息
                    consultMsg = ((NewPatientZiXunActivity)requireActivity()).getConsultMsg();
                    // Uses the same label order as initView and the rows bound in bindView.
                    consultMsg.symptomInfo = stringBuilder.toString();
                    EventBus.getDefault().post(consultMsg);
                }else {
                    ToastUtils.showToast(getContext(), "病情描述字数超限制，请核对");
                }
            }
        });

        edt_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter shows the field's current length, for example 35/120. At 121 or more
                // it turns red, matching the check the next button applies.
                tv_count.setText(edt_content.getText().toString().length()+"/120");
                if (edt_content.getText().toString().length()<=120){
                    tv_count.setTextColor(getResources().getColor(R.color.color_333333));
                }else {
                    tv_count.setTextColor(getResources().getColor(R.color.color_ff4934));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * The labels follow the row order and must match the labels the next button writes into
     * symptomInfo.
     */
    private void initView(){
        tv_kesou.setText("咳嗽");
        tv_ketan.setText("咳痰");
        tv_chuanxi.setText("喘息");
        tv_fare.setText("发热");
        tv_xiongtong.setText("胸痛");
        tv_exin.setText("恶心");
    }

    private void showSymptomData(){
        // The window starts thirty days back. The 30l literal forces long arithmetic, because
        // 30*24*3600*1000 is 2,592,000,000, which is past the int maximum of 2,147,483,647. Both
        // ends go through TimeUtils.stampDayMin.
        long startTime = TimeUtils.stampDayMin(System.currentTimeMillis()-30l*24*3600*1000);
        long endTime = TimeUtils.stampDayMin(System.currentTimeMillis());
        // The counts come back keyed by code strings, and each key is read below into one day
        // field.
        TreeMap<String, Integer> map = BrzDbSymptom.loadSymptomCount(requireContext(), startTime, endTime);
        // Each field shows the count stored under its key, turned into text by concatenation. This
        // replaces whatever the field held before.
        edt_kesou.setText(""+map.get("002"));
        edt_ketan.setText(""+map.get("003"));
        edt_chuanxi.setText(""+map.get("004"));
        edt_fare.setText(""+map.get("005"));
        edt_exin.setText(""+map.get("006"));
        edt_xiongtong.setText(""+map.get("007"));
    }
}
