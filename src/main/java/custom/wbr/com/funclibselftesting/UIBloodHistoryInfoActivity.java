/*
 * Shows one stored blood-oxygen record as read-only. jumpIntent packs the time and three value
 * strings into extras, and onCreate reads them back under the same keys into disabled EditTexts.
 * The submit button is hidden, so the form layout serves only as a display.
 */
package custom.wbr.com.funclibselftesting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.List;

import wbr.com.libbase.CommonUtils;

/**
 * Description: 血氧历史详细记录
 */

public class UIBloodHistoryInfoActivity extends Activity {
    private DecimalFormat df;
    private CommonUtils commonUtils;
    private List<String> tie;
    private EditText edt_bloodBaoHe, edt_xinlv, edt_huxilv;
    private Button btn_submit;

    private void bindViews() {

        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText("血氧测试历史记录");
        edt_bloodBaoHe = (EditText) findViewById(R.id.edt_bloodBaoHe);
        edt_xinlv = (EditText) findViewById(R.id.edt_xinlv);
        edt_huxilv = (EditText) findViewById(R.id.edt_huxilv);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        // Hidden because this screen only displays a record.
        btn_submit.setVisibility(View.GONE);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_activity_blood_history_info);
        df = new DecimalFormat("#0.00");
        commonUtils = new CommonUtils();
        bindViews();
        ((TextView) findViewById(R.id.tv_time)).setText(getIntent().getExtras().getString("createTime"));
        edt_bloodBaoHe.setEnabled(false);
        edt_xinlv.setEnabled(false);
        edt_huxilv.setEnabled(false);
        edt_bloodBaoHe.setText(getIntent().getExtras().getString("ox"));
        edt_xinlv.setText(getIntent().getExtras().getString("heart"));
        edt_huxilv.setText(getIntent().getExtras().getString("blood"));
    }


    /**
     * Each argument goes under the key onCreate reads; the blood argument is shown in edt_huxilv.
     */
    public static Intent jumpIntent(Activity activity, String createTime,
                                    String ox, String heart, String blood) {
        Intent intent = new Intent(activity, UIBloodHistoryInfoActivity.class);
        intent.putExtra("createTime", createTime);
        intent.putExtra("ox", ox);
        intent.putExtra("heart", heart);
        intent.putExtra("blood", blood);
        return intent;
    }
}
