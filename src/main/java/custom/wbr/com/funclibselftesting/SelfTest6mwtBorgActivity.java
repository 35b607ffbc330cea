/*
 * Lets the user pick one of ten Borg breathlessness levels and returns the choice to the caller.
 * jumpIntent builds the launch intent, initData restores level and desc from saved state, initView
 * looks up the ten BorgView rows and the save button, and doBusiness wires them all to one shared
 * click listener. Clicking a row resets every other row, animates the chosen one and copies its
 * level and description into the shared fields. Save returns those two fields as a RESULT_OK
 * intent under the same "level" and "desc" keys the launch intent uses.
 */
package custom.wbr.com.funclibselftesting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import custom.wbr.com.libcommonview.DrawableUtils;
import custom.wbr.com.libcommonview.base.BaseActivity;

/**
 * 6MWT Borg呼吸困难评分
 */
public class SelfTest6mwtBorgActivity extends BaseActivity {

    private ImageView mIvToolbarLeft;
    private TextView mTvToolbarTitle;
    /**
     * -1 means nothing is chosen yet; it keeps the save button disabled and matches no case in the
     * preselect switch in doBusiness.
     */
    private int level = -1;
    private String desc;
    private BorgView mBorgView0;
    private BorgView mBorgView1;
    private BorgView mBorgView2;
    private BorgView mBorgView3;
    private BorgView mBorgView4;
    private BorgView mBorgView5;
    private BorgView mBorgView6;
    private BorgView mBorgView7;
    private BorgView mBorgView8;
    private BorgView mBorgView9;
    private Button mBtnSave;

    /**
     * Puts level and desc under the keys "level" and "desc", the same keys the save button writes
     * into the result intent.
     */
    public static Intent jumpIntent(Context context, int level, String desc) {
        Intent intent = new Intent(context, SelfTest6mwtBorgActivity.class);
        intent.putExtra("level", level);
        intent.putExtra("desc", desc);
        return intent;
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Only a non-null saved state changes level and desc; a missing "level" key yields -1, so
        // no row is preselected.
        if (savedInstanceState != null) {
            level = savedInstanceState.getInt("level", -1);
            desc = savedInstanceState.getString("desc");
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_selftest_6mwt_borg;
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState, View mContentView) {
        mIvToolbarLeft = findViewById(R.id.iv_toolbar_left);
        mTvToolbarTitle = findViewById(R.id.tv_toolbar_title);

        mBorgView0 = findViewById(R.id.borgView0);
        mBorgView1 = findViewById(R.id.borgView1);
        mBorgView2 = findViewById(R.id.borgView2);
        mBorgView3 = findViewById(R.id.borgView3);
        mBorgView4 = findViewById(R.id.borgView4);
        mBorgView5 = findViewById(R.id.borgView5);
        mBorgView6 = findViewById(R.id.borgView6);
        mBorgView7 = findViewById(R.id.borgView7);
        mBorgView8 = findViewById(R.id.borgView8);
        mBorgView9 = findViewById(R.id.borgView9);
        mBtnSave = findViewById(R.id.btn_save);

    }

    @Override
    public void doBusiness() {
        mIvToolbarLeft.setOnClickListener(v -> finish());
        mIvToolbarLeft.setVisibility(View.VISIBLE);
        mTvToolbarTitle.setText("Borg呼吸困难评分");

        mBorgView0.setOnClickListener(onClickListener);
        mBorgView1.setOnClickListener(onClickListener);
        mBorgView2.setOnClickListener(onClickListener);
        mBorgView3.setOnClickListener(onClickListener);
        mBorgView4.setOnClickListener(onClickListener);
        mBorgView5.setOnClickListener(onClickListener);
        mBorgView6.setOnClickListener(onClickListener);
        mBorgView7.setOnClickListener(onClickListener);
        mBorgView8.setOnClickListener(onClickListener);
        mBorgView9.setOnClickListener(onClickListener);
        // Replays the stored level as a click on its row, so the shared listener highlights it and
        // resets the rest. Any value outside 0 to 9, such as the default -1, selects nothing. The
        // listeners must be set first, or performClick would find no listener to call.
        switch (level){
            case 0:
                mBorgView0.performClick();
                break;
            case 1:
                mBorgView1.performClick();
                break;
            case 2:
                mBorgView2.performClick();
                break;
            case 3:
                mBorgView3.performClick();
                break;
            case 4:
                mBorgView4.performClick();
                break;
            case 5:
                mBorgView5.performClick();
                break;
            case 6:
                mBorgView6.performClick();
                break;
            case 7:
                mBorgView7.performClick();
                break;
            case 8:
                mBorgView8.performClick();
                break;
            case 9:
                mBorgView9.performClick();
                break;
        }
        // Enabled only when a level is already set; otherwise the row listener enables it on the
        // first click. For level 3, the click above has already enabled it and this line keeps it
        // enabled.
        mBtnSave.setEnabled(level >= 0);
        // Hands back whatever the last row click stored, then closes the screen.
        mBtnSave.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.putExtra("level", level);
            intent.putExtra("desc", desc);
            setResult(Activity.RESULT_OK, intent);
            finish();
        });
        mBtnSave.setBackground(DrawableUtils.getSaveBg(mActivity));
    }

    /**
     * Shared by all ten rows; the instanceof check ignores any other view. Resetting before
     * startAnim leaves a single row highlighted, and level and desc come from the clicked row
     * itself rather than from which field holds it.
     */
    private final View.OnClickListener onClickListener = v -> {
        if (v instanceof BorgView) {
            BorgView borgView = (BorgView)v;
            reset(borgView);
            borgView.startAnim();
            level = borgView.getLevel();
            desc = borgView.getDesc();
            mBtnSave.setEnabled(true);
        }
    };

    /**
     * Compares view ids rather than references, so it relies on the ten rows having distinct ids;
     * the selected row is left untouched while each of the other nine is reset.
     */
    private void reset(BorgView mSelect) {
        if (mBorgView0.getId() != mSelect.getId()){
            mBorgView0.reset();
        }
        if (mBorgView1.getId() != mSelect.getId()){
            mBorgView1.reset();
        }
        if (mBorgView2.getId() != mSelect.getId()){
            mBorgView2.reset();
        }
        if (mBorgView3.getId() != mSelect.getId()){
            mBorgView3.reset();
        }
        if (mBorgView4.getId() != mSelect.getId()){
            mBorgView4.reset();
        }
        if (mBorgView5.getId() != mSelect.getId()){
            mBorgView5.reset();
        }
        if (mBorgView6.getId() != mSelect.getId()){
            mBorgView6.reset();
        }
        if (mBorgView7.getId() != mSelect.getId()){
            mBorgView7.reset();
        }
        if (mBorgView8.getId() != mSelect.getId()){
            mBorgView8.reset();
        }
        if (mBorgView9.getId() != mSelect.getId()){
            mBorgView9.reset();
        }
    }
}
