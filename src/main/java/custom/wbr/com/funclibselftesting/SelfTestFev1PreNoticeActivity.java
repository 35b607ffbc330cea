/*
 * Shows the lung-function test notice page with a back button and a title. The start button opens
 * the result page and closes this one, so only one notice page stays on the back stack.
 */
package custom.wbr.com.funclibselftesting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import custom.wbr.com.libcommonview.base.BaseActivity;

/**
 * 肺功能测试须知
 * 看完须知后开始测试，进入测试结果页（结果页的“重新测试”和“保存”都会回到本页）
 */
public class SelfTestFev1PreNoticeActivity extends BaseActivity {

    /**
     * Builds a plain explicit intent with no extras; the caller still has to start it.
     */
    public static Intent jumpIntent(Activity activity) {
        return new Intent(activity, SelfTestFev1PreNoticeActivity.class);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_selftest_fev1_prenotice;
    }

    @Override
    public void initView(Bundle savedInstanceState, View contentView) {
        findViewById(R.id.title_left).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title)).setText("肺功能测试须知");
    }

    @Override
    public void doBusiness() {
        findViewById(R.id.btn_start).setOnClickListener(v -> {
            // 结果页会重新打开须知页，这里关闭自己，避免须知页叠在栈里
            startActivity(new Intent(mActivity, SelfTestFev1ResultActivity.class));
            finish();
        });
    }
}
