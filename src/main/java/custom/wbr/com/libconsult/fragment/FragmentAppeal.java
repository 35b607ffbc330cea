/*
 * Collects which kinds of advice the patient wants: four toggle labels, each backed by a 0/1 flag,
 * plus a free-text field with a 120-character limit. bindView pre-selects the first label, and
 * setListener wires the toggles, the live character counter and the next button, so bindView must
 * run first. On next, the input is checked, a JumpEvent(4) is posted, and the chosen label texts
 * and free text are joined into the appeal field of the host activity's shared ConsultMsg. That
 * ConsultMsg is then posted on EventBus.
 */
package custom.wbr.com.libconsult.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.umeng.analytics.MobclickAgent;

import custom.wbr.com.libconsult.R;
import custom.wbr.com.libconsult.activity.NewPatientZiXunActivity;
import custom.wbr.com.libconsult.bean.ConsultMsg;
import custom.wbr.com.libconsult.bean.JumpEvent;

import org.greenrobot.eventbus.EventBus;

import wbr.com.libbase.utils.ToastUtils;

public class FragmentAppeal extends Fragment {
    /**
     * One flag per toggle label, always 0 or 1: state_one for tv_stateOfAnIllness, state_two for
     * tv_useMedcin, state_three for tv_treat and state_four for tv_kangfu.
     */
    private int state_one, state_two, state_three, state_four;
    private EditText edt_content;
    private TextView tv_count;
    private TextView tv_stateOfAnIllness;
    private TextView tv_treat;
    private TextView tv_useMedcin;
    private TextView tv_kangfu;
    private Button btn_next;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_appeal, null);

        // Reset on every view creation so a recreated view does not inherit toggles from an
        // earlier one; bindView then sets state_one back to 1.
        state_one = 0;
        state_two = 0;
        state_three = 0;
        state_four = 0;

        // The listeners dereference the bound views, so binding has to happen first.
        bindView(rootView);
        setListener();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking starts and ends under the same string key, paired with onPause below.
        MobclickAgent.onPageStart(getString(R.string.FragmentAppeal));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.FragmentAppeal));
    }

    private void bindView(View rootView) {
        edt_content = rootView.findViewById(R.id.edt_content);
        tv_count = rootView.findViewById(R.id.tv_count);

        tv_stateOfAnIllness = rootView.findViewById(R.id.tv_stateOfAnIllness);
        tv_treat = rootView.findViewById(R.id.tv_treat);
        tv_useMedcin = rootView.findViewById(R.id.tv_useMedcin);
        tv_kangfu = rootView.findViewById(R.id.tv_kangfu);

        btn_next = rootView.findViewById(R.id.btn_next);
        // The first label starts selected: its flag is set to 1 and given the same colours as the
        // flag-1 branch of its click listener, so the flag and its look agree from the start.
        edt_content.setHint("其他建议");
        state_one = 1;
        tv_stateOfAnIllness.setTextColor(getResources().getColor(R.color.color_ffffff));
        tv_stateOfAnIllness.setBackgroundResource(R.drawable.ui_shape_5b8cff_5);
    }

    private void setListener() {
        tv_stateOfAnIllness.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click flips the flag and applies the matching style. The other three
                // listeners repeat this pattern for their own flag and label.
                if (state_one == 0) {
                    state_one = 1;
                    tv_stateOfAnIllness.setTextColor(getResources().getColor(R.color.color_ffffff));
                    tv_stateOfAnIllness.setBackgroundResource(R.drawable.ui_shape_5b8cff_5);
                } else {
                    state_one = 0;
                    tv_stateOfAnIllness.setTextColor(getResources().getColor(R.color.color_333333));
                    tv_stateOfAnIllness.setBackgroundResource(R.drawable.ui_shape_666666_5);
                }
            }
        });
        tv_useMedcin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state_two == 0) {
                    state_two = 1;
                    tv_useMedcin.setTextColor(getResources().getColor(R.color.color_ffffff));
                    tv_useMedcin.setBackgroundResource(R.drawable.ui_shape_5b8cff_5);
                } else {
                    state_two = 0;
                    tv_useMedcin.setTextColor(getResources().getColor(R.color.color_333333));
                    tv_useMedcin.setBackgroundResource(R.drawable.ui_shape_666666_5);
                }
            }
        });
        tv_treat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state_three == 0) {
                    state_three = 1;
                    tv_treat.setTextColor(getResources().getColor(R.color.color_ffffff));
                    tv_treat.setBackgroundResource(R.drawable.ui_shape_5b8cff_5);
                } else {
                    state_three = 0;
                    tv_treat.setTextColor(getResources().getColor(R.color.color_333333));
                    tv_treat.setBackgroundResource(R.drawable.ui_shape_666666_5);
                }
            }
        });
        tv_kangfu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state_four == 0) {
                    state_four = 1;
                    tv_kangfu.setTextColor(getResources().getColor(R.color.color_ffffff));
                    tv_kangfu.setBackgroundResource(R.drawable.ui_shape_5b8cff_5);
                } else {
                    state_four = 0;
                    tv_kangfu.setTextColor(getResources().getColor(R.color.color_333333));
                    tv_kangfu.setBackgroundResource(R.drawable.ui_shape_666666_5);
                }
            }
        });

        edt_content.setTextColor(this.requireContext().getResources().getColor(R.color.color_333333));
        edt_content.setHintTextColor(this.requireContext().getResources().getColor(R.color.color_999999));
        edt_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter shows the current length over 120, for example "130/120". Past 120
                // it switches to the warning colour, but typing is not blocked; the limit is
                // enforced only when next is pressed.
                tv_count.setText(edt_content.getText().toString().length() + "/120");
                if (edt_content.getText().toString().length() <= 120) {
                    tv_count.setTextColor(getResources().getColor(R.color.color_666666));
                } else {
                    tv_count.setTextColor(getResources().getColor(R.color.color_ff4934));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rejected only when all four flags are 0 and the text is empty. Any single
                // selected label, or any text at all, passes this check.
                if (state_one == 0 && state_two == 0 && state_three == 0 && state_four == 0 && TextUtils.isEmpty(edt_content.getText().toString())) {
                    ToastUtils.showToast(getContext(), "请填写希望获得的建议");
                } else {
                    // Over-length text stops here, before any event is posted.
                    if (edt_content.getText().toString().length() > 120) {
                        ToastUtils.showToast(getContext(), "其他建议字数超出限制，请核对");
                        return;
                    }
                    EventBus.getDefault().post(new JumpEvent(4));
                    // Selected label texts are appended in flag order one, two, three, four, each
                    // followed by a comma, and then the free text. With the first and fourth
                    // selected and text "x", the result is "A,D,x". With empty text it is "A,D,",
                    // keeping the trailing comma. The medication label comes before the treatment
                    // label here.
                    StringBuilder sb = new StringBuilder();
                    if (state_one == 1)
                        sb.append(tv_stateOfAnIllness.getText().toString()).append(",");
                    if (state_two == 1)
                        sb.append(tv_useMedcin.getText().toString()).append(",");
                    if (state_three == 1)
                        sb.append(tv_treat.getText().toString()).append(",");
                    if (state_four == 1)
                        sb.append(tv_kangfu.getText().toString()).append(",");
                    sb.append(edt_content.getText().toString());
                    // The host must be NewPatientZiXunActivity, or the cast throws. The appeal is
                    // written into the activity's ConsultMsg before that object is posted.
                    ConsultMsg consultMsg = ((NewPatientZiXunActivity) requireActivity()).getConsultMsg();
                    consultMsg.appeal = sb.toString();
                    EventBus.getDefault().post(consultMsg);
                }
            }
        });
    }
}
