/*
 * Shows four free-text history fields (medical, surgical, family, allergic) prefilled from the
 * newest local BrzDbMedicalInfo record, or from a new record when none exists. Each field has a
 * live "n/120" counter that switches to a warning color past 120 characters; the text itself is
 * not cut. On Next, the fragment posts a JumpEvent(3), writes labelled copies of the four values
 * into the host activity's ConsultMsg and posts it on EventBus. It then copies the raw values into
 * the record, sends them to "medical/addmedical", and calls netOperation on the record only when
 * the server reports success. The record in dbBingLiInfo is shared between the load in
 * showMedicalHistory and the Next handler, so the load must run before any click.
 */
package custom.wbr.com.libconsult.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.umeng.analytics.MobclickAgent;

import custom.wbr.com.libconsult.R;
import custom.wbr.com.libconsult.activity.NewPatientZiXunActivity;
import custom.wbr.com.libconsult.bean.ConsultMsg;
import custom.wbr.com.libconsult.bean.JumpEvent;
import custom.wbr.com.libdb.BrzDbMedicalInfo;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import wbr.com.libbase.SpfUser;
import wbr.com.libbase.TimeUtils;
import wbr.com.libbase.okhttps.BaseResult;
import wbr.com.libbase.okhttps.OkNet;
import wbr.com.libbase.okhttps.impl.BaseResultCall;

public class FragmentMedicalHistory extends Fragment {
    private Button btn_next;
    private EditText edt_medicalHistory;
    private EditText edt_surgicalHistory;
    private EditText edt_familyHistory;
    private EditText edt_allergicHistory;
    private TextView tv_medicalHistoryCount;
    private TextView tv_surgicalHistoryCount;
    private TextView tv_familyHistoryCount;
    private TextView tv_allergicHistoryCount;
    private LinearLayout linear_medicalHistory;
    private LinearLayout linear_surgicalHistory;
    private LinearLayout linear_familyHistory;
    private LinearLayout linear_allergicHistory;
    /**
     * Set once in showMedicalHistory. It is edited in place on Next, and its medicalId and
     * createTime are sent with every upload, so repeated submits from this screen keep the same
     * record identity.
     */
    private BrzDbMedicalInfo dbBingLiInfo;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the layout root's own layout_ attributes from XML are
        // not applied.
        View view = inflater.inflate(R.layout.fragment_medicalhistory, null);
        // bindView must run first because the next two calls use its fields. Listeners are
        // attached before showMedicalHistory fills the fields, so its setText calls already run
        // the watchers and set each counter's color from the loaded text.
        bindView(view);
        setListener();
        showMedicalHistory();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
       // Analytics page timing keyed by the string resource; paired with onPageEnd in onPause.
       MobclickAgent.onPageStart(getString(R.string.FragmentMedicalHistory));
    }

    @Override
    public void onPause() {
        super.onPause();
       MobclickAgent.onPageEnd(getString(R.string.FragmentMedicalHistory));
    }

    /**
     * Sends the map as a JSON body to the base URL plus "medical/addmedical". When the result is
     * not a success nothing more happens here: the edits already copied into dbBingLiInfo stay
     * only in memory and netOperation is not called.
     */
    private void addmedicalgen(Map<String, Object> parms) {
        // requireContext throws IllegalStateException if the fragment is not attached when this
        // runs.
        final Context appContext = requireContext().getApplicationContext();
        OkNet.post()
                .url(SpfUser.getBaseUrl() + "medical/addmedical")
                .upJson(parms)
                .build()
                .enqueue(new BaseResultCall() {
                    @Override
                    public void onComplete(BaseResult baseResult) {
                        if (baseResult.isSuccess()) {
                            // The application context is taken up front, since the fragment may
                            // be detached by the time the response arrives.
                            dbBingLiInfo.netOperation(appContext);
                        }
                    }
                });
    }

    /**
     * Each of the four sections holds the same inner ids (edt_content, tv_count), so the lookups
     * are scoped to the section's LinearLayout. A lookup from the root view would return the first
     * section's match for all four.
     */
    private void bindView(View view) {
        linear_medicalHistory = (LinearLayout) view.findViewById(R.id.layout_medicalHistory);
        edt_medicalHistory = (EditText) linear_medicalHistory.findViewById(R.id.edt_content);
        tv_medicalHistoryCount = (TextView) linear_medicalHistory.findViewById(R.id.tv_count);
        linear_surgicalHistory = (LinearLayout) view.findViewById(R.id.layout_surgicalHistory);
        edt_surgicalHistory = (EditText) linear_surgicalHistory.findViewById(R.id.edt_content);
        tv_surgicalHistoryCount = (TextView) linear_surgicalHistory.findViewById(R.id.tv_count);
        linear_familyHistory = (LinearLayout) view.findViewById(R.id.layout_familyHistory);
        edt_familyHistory = (EditText) linear_familyHistory.findViewById(R.id.edt_content);
        tv_familyHistoryCount = (TextView) linear_familyHistory.findViewById(R.id.tv_count);
        linear_allergicHistory = (LinearLayout) view.findViewById(R.id.layout_allergicHistory);
        edt_allergicHistory = (EditText) linear_allergicHistory.findViewById(R.id.edt_content);
        tv_allergicHistoryCount = (TextView) linear_allergicHistory.findViewById(R.id.tv_count);
        btn_next = (Button) view.findViewById(R.id.btn_next);
    }

    private void setListener() {
        edt_medicalHistory.setTextColor(requireContext().getResources().getColor(R.color.color_333333));
        edt_medicalHistory.setHintTextColor(requireContext().getResources().getColor(R.color.color_999999));
        // 输入框监听
        edt_medicalHistory.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter uses the whole current text length. For example, 121 characters
                // shows "121/120" in color_ff4934, while exactly 120 shows "120/120" in
                // color_666666, because the limit test below is inclusive.
                tv_medicalHistoryCount.setText(edt_medicalHistory.getText().toString().length() + "/120");
                if (edt_medicalHistory.getText().toString().length() <= 120) {
                    // Fragment.getResources needs an attached context; the watcher only fires on
                    // text changes while this view exists.
                    tv_medicalHistoryCount.setTextColor(getResources().getColor(R.color.color_666666));
                } else {
                    tv_medicalHistoryCount.setTextColor(getResources().getColor(R.color.color_ff4934));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        edt_allergicHistory.setTextColor(requireContext().getResources().getColor(R.color.color_333333));
        edt_allergicHistory.setHintTextColor(requireContext().getResources().getColor(R.color.color_999999));
        // Same counter and color rule as the medical field, applied to the allergic field and its
        // own counter.
        edt_allergicHistory.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tv_allergicHistoryCount.setText(edt_allergicHistory.getText().toString().length() + "/120");
                if (edt_allergicHistory.getText().toString().length() <= 120) {
                    tv_allergicHistoryCount.setTextColor(getResources().getColor(R.color.color_666666));
                } else {
                    tv_allergicHistoryCount.setTextColor(getResources().getColor(R.color.color_ff4934));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        edt_surgicalHistory.setTextColor(requireContext().getResources().getColor(R.color.color_333333));
        edt_surgicalHistory.setHintTextColor(requireContext().getResources().getColor(R.color.color_999999));
        // Same counter rule for the surgical field.
        edt_surgicalHistory.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tv_surgicalHistoryCount.setText(edt_surgicalHistory.getText().toString().length() + "/120");
                if (edt_surgicalHistory.getText().toString().length() <= 120) {
                    tv_surgicalHistoryCount.setTextColor(getResources().getColor(R.color.color_666666));
                } else {
                    tv_surgicalHistoryCount.setTextColor(getResources().getColor(R.color.color_ff4934));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        edt_familyHistory.setTextColor(requireContext().getResources().getColor(R.color.color_333333));
        edt_familyHistory.setHintTextColor(requireContext().getResources().getColor(R.color.color_999999));
        // Same counter rule for the family field.
        edt_familyHistory.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tv_familyHistoryCount.setText(edt_familyHistory.getText().toString().length() + "/120");
                if (edt_familyHistory.getText().toString().length() <= 120) {
                    tv_familyHistoryCount.setTextColor(getResources().getColor(R.color.color_666666));
                } else {
                    tv_familyHistoryCount.setTextColor(getResources().getColor(R.color.color_ff4934));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page switch is requested first, before the message is built and regardless
                // of how the upload below turns out.
                EventBus.getDefault().post(new JumpEvent(3));//跳转页面
                String strContentMedical = edt_medicalHistory.getText().toString();
                String strContentAllergic = edt_allergicHistory.getText().toString();
                String strContentSurgical = edt_surgicalHistory.getText().toString();
                String strContentFamily = edt_familyHistory.getText().toString();
                // Empty fields become 无, so both the message and the server always get a non-empty
                // value. Text made only of spaces is not empty for TextUtils.isEmpty and is sent
                // as typed.
                if (TextUtils.isEmpty(strContentMedical)) {
                    strContentMedical = "无";
                }
                if (TextUtils.isEmpty(strContentAllergic)) {
                    strContentAllergic = "无";
                }
                if (TextUtils.isEmpty(strContentSurgical)) {
                    strContentSurgical = "无";
                }
                if (TextUtils.isEmpty(strContentFamily)) {
                    strContentFamily = "无";
                }
                //发送病历信息
                ConsultMsg mConsultMsg = ((NewPatientZiXunActivity) requireActivity()).getConsultMsg();
                // mConsultMsg is the host activity's shared object, mutated in place and then
                // posted; the cast requires the host to be NewPatientZiXunActivity. Each value
                // gets a label prefix, so an empty medical field becomes "患病史:无".
                mConsultMsg.medicalHistory = "患病史:" + strContentMedical;
                mConsultMsg.surgicalHistory = "手术史:" + strContentSurgical;
                mConsultMsg.allergicHistory = "过敏史:" + strContentAllergic;
                mConsultMsg.familyHistory = "家族病史:" + strContentFamily;
                EventBus.getDefault().post(mConsultMsg);//发送病历信息

                //保存病历信息
                dbBingLiInfo.allergicHis = strContentAllergic;
                // The record stores the values without labels, so the next prefill from this
                // record shows the bare text.
                dbBingLiInfo.familyMedHis = strContentFamily;
                dbBingLiInfo.opeHis = strContentSurgical;
                dbBingLiInfo.medHistory = strContentMedical;
                Map<String, Object> params = new HashMap<>();
                //添加病历
                params.put("token", SpfUser.getInstance().getCurrUserToken());
                // For a record created in showMedicalHistory, medicalId is the millisecond time at
                // load and createTime is that same moment formatted as "yyyy-MM-dd HH:mm:ss".
                // updateTime below is the click time, so the two differ on every submit.
                params.put("medicalId", dbBingLiInfo.medicalId);
                params.put("medHistory", strContentMedical);
                params.put("allergicHis", strContentAllergic);
                params.put("familyMedHis", strContentFamily);
                params.put("opeHis", strContentSurgical);
                params.put("updateTime", TimeUtils.stamp2Time(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
                params.put("createTime", dbBingLiInfo.createTime);
                // The request is only queued here; the Next handler returns at once and the
                // success step runs in the callback.
                addmedicalgen(params);
            }
        });
    }

    /**
     * loadNewest may return null, and then a fresh record is built with the current time as both
     * its id and its creation time. Empty stored fields are shown as 无, so an untouched form
     * resubmits 无 rather than an empty string.
     */
    private void showMedicalHistory() {
        dbBingLiInfo = BrzDbMedicalInfo.loadNewest(requireContext());
        if (dbBingLiInfo == null) {
            dbBingLiInfo = new BrzDbMedicalInfo();
            dbBingLiInfo.medicalId = System.currentTimeMillis();
            dbBingLiInfo.createTime = TimeUtils.stamp2Time(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
        }
        edt_medicalHistory.setText(TextUtils.isEmpty(dbBingLiInfo.medHistory) ? "无" : dbBingLiInfo.medHistory);
        edt_allergicHistory.setText(TextUtils.isEmpty(dbBingLiInfo.allergicHis) ? "无" : dbBingLiInfo.allergicHis);
        edt_familyHistory.setText(TextUtils.isEmpty(dbBingLiInfo.familyMedHis) ? "无" : dbBingLiInfo.familyMedHis);
        edt_surgicalHistory.setText(TextUtils.isEmpty(dbBingLiInfo.opeHis) ? "无" : dbBingLiInfo.opeHis);
        // Counters are set explicitly as well, so a field that shows 无 reads "1/120".
        tv_medicalHistoryCount.setText(edt_medicalHistory.getText().toString().length() + "/120");
        tv_allergicHistoryCount.setText(edt_allergicHistory.getText().toString().length() + "/120");
        tv_familyHistoryCount.setText(edt_familyHistory.getText().toString().length() + "/120");
        tv_surgicalHistoryCount.setText(edt_surgicalHistory.getText().toString().length() + "/120");
    }
}
