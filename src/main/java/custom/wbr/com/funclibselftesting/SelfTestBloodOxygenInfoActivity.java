/*
 * Shows one saved blood-oxygen reading read-only. A caller builds the launch intent with
 * jumpIntent, passing the time and three values as strings. initView then copies those extras into
 * the time label and three disabled edit fields, which bindViews has looked up just before. The
 * submit button is hidden, so nothing can be saved from this screen.
 */
package custom.wbr.com.funclibselftesting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import custom.wbr.com.libcommonview.base.BaseActivity;

public class SelfTestBloodOxygenInfoActivity extends BaseActivity {

    /**
     * All values travel as strings under fixed extra keys, and initView reads back exactly these
     * keys, so renaming one here breaks the display. The fourth argument is stored under "blood".
     */
    public static Intent jumpIntent(Activity mActivity, String createTime,String hoxygen, String xinlv, String huxilv) {
        Intent mIntent = new Intent(mActivity, SelfTestBloodOxygenInfoActivity.class);
        mIntent.putExtra("createTime", createTime);
        mIntent.putExtra("ox", hoxygen);
        mIntent.putExtra("heart", xinlv);
        mIntent.putExtra("blood", huxilv);
        return mIntent;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_selftest_blood_oxygen_info;
    }

    @Override
    public void initView(Bundle savedInstanceState, View view) {
        // Must run first: it assigns the three edit fields used below, which are null until then.
        bindViews();

        ((TextView)findViewById(R.id.tv_time)).setText(getIntent().getExtras().getString("createTime"));
        // The fields are disabled so the shown record can only be viewed, not edited.
        edt_bloodBaoHe.setEnabled(false);
        edt_xinlv.setEnabled(false);
        edt_huxilv.setEnabled(false);
        edt_bloodBaoHe.setText(getIntent().getExtras().getString("ox"));
        edt_xinlv.setText(getIntent().getExtras().getString("heart"));
        edt_huxilv.setText(getIntent().getExtras().getString("blood"));
    }

    @Override
    public void doBusiness() {

    }

    /**
     * Set only by bindViews.
     */
    private EditText edt_bloodBaoHe,edt_xinlv,edt_huxilv;

    private void bindViews() {
        findViewById(R.id.title_left).setOnClickListener((v) -> {
            finish();
        });
        ((TextView)findViewById(R.id.tv_title)).setText("血氧测试历史记录");
        edt_bloodBaoHe = (EditText) findViewById(R.id.edt_bloodBaoHe);
        edt_xinlv = (EditText) findViewById(R.id.edt_xinlv);
        edt_huxilv = (EditText) findViewById(R.id.edt_huxilv);
        ((Button)findViewById(R.id.btn_submit)).setVisibility(View.GONE);
    }

}
