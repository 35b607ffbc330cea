/*
 * Result screen for a finished six-minute walk test. It receives a SelfTest6mwt through the intent
 * built by jumpIntent. It copies the distance, oxygen, heart and Borg values into a new BrzDb6mwt,
 * adds a reference target and timestamps from the current time, and displays them. Saving writes
 * the record locally and then posts it to monitorData/add; on success it marks the record as
 * synced, opens the shared result screen and closes. The back arrow asks before discarding, and on
 * confirm leaves without writing anything.
 */
package custom.wbr.com.funclibselftesting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import bean.SelfTest;

import custom.wbr.com.funclibselftesting.ble.SelfTest6mwt;
import custom.wbr.com.libcommonview.DrawableUtils;
import custom.wbr.com.libcommonview.base.BaseActivity;
import custom.wbr.com.libcommonview.dialog.BaseDialog;
import custom.wbr.com.libcommonview.widget.UnitTextView;
import custom.wbr.com.libdb.BrzDb6mwt;

import wbr.com.libbase.ActivityJump;
import wbr.com.libbase.SpfUser;
import wbr.com.libbase.TimeUtils;
import wbr.com.libbase.okhttps.BaseResult;
import wbr.com.libbase.okhttps.OkNet;
import wbr.com.libbase.okhttps.impl.BaseResultCall;
import wbr.com.libbase.utils.DpSpPxUtils;
import wbr.com.libbase.utils.ToastUtils;
import wbr.com.libbase.utils.UserUtils;

/**
 * 6mwt- 测试结果
 */
public class SelfTest6mwtResultActivity extends BaseActivity {

    /**
     * Null when the launch extras lack the result, in which case doBusiness closes the screen
     * before any view is filled.
     */
    private SelfTest6mwt selfTest6mwt;

    private UnitTextView mTvDistance;
    private TextView mTvDistanceTarget;
    private UnitTextView mUtvOxygen0;
    private UnitTextView mUtvHeart0;
    private UnitTextView mUtvOxygen1;
    private UnitTextView mUtvHeart1;
    private Button mBtnSave;

    /**
     * The key "self_test_6mwt" must match the one initData reads back with getSerializable.
     */
    public static Intent jumpIntent(Context context, SelfTest6mwt selfTest6mwt) {
        Intent intent = new Intent(context, SelfTest6mwtResultActivity.class);
        intent.putExtra("self_test_6mwt", selfTest6mwt);
        return intent;
    }

    @Override
    public void initData(Bundle bundle) {
        super.initData(bundle);
        if (bundle != null) {
            // The bundle holds the jump intent's extras, where jumpIntent puts the result;
            // without it doBusiness finishes at once.
            selfTest6mwt = (SelfTest6mwt) bundle.getSerializable("self_test_6mwt");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_selftest_6mwt_result;
    }

    @Override
    public void initView(Bundle savedInstanceState, View view) {
        final ImageView ivToolbarLeft = findViewById(R.id.iv_toolbar_left);
        final TextView tvToolbarTitle = findViewById(R.id.tv_toolbar_title);

        ivToolbarLeft.setVisibility(View.VISIBLE);
        // Confirming calls ActivityJump.jumpZice and finishes, so the result is never stored
        // locally or uploaded.
        ivToolbarLeft.setOnClickListener(v -> new BaseDialog.Builder(mActivity)
                .setContentView(R.layout.dialog_custom)
                .setText(R.id.dialog_message, "是否放弃保存本次测试结果?")
                .setOnClickListener(R.id.dialog_cancel, (dialog, dialogView) -> dialog.dismiss())
                .setOnClickListener(R.id.dialog_confirm, (dialog, dialogView) -> {
                    ActivityJump.jumpZice(mActivity);
                    finish();
                }).create().show());
        tvToolbarTitle.setText("6MWT测试结果");

        mBtnSave = findViewById(R.id.btn_save);
        mTvDistance = findViewById(R.id.tv_distance);
        mTvDistanceTarget = findViewById(R.id.tv_distance_target);
        mUtvOxygen0 = findViewById(R.id.utv_oxygen_0);
        mUtvHeart0 = findViewById(R.id.utv_heart_0);
        mUtvOxygen1 = findViewById(R.id.utv_oxygen_1);
        mUtvHeart1 = findViewById(R.id.utv_heart_1);
    }

    @Override
    public void doBusiness() {
        if (selfTest6mwt == null) {
            finish();
            return;
        }
        // A 50 dp corner radius gives the target label a pill-shaped background.
        final GradientDrawable gd = new GradientDrawable();
        gd.setColor(Color.parseColor("#e1e9ff"));
        gd.setCornerRadius(DpSpPxUtils.dip2px(mActivity, 50));
        mTvDistanceTarget.setBackground(gd);

        final BrzDb6mwt brzDb6mwt = new BrzDb6mwt();
        brzDb6mwt.distance = selfTest6mwt.distance;
        // The target comes from UserUtils.test6mwdDouble, not from the test data; refresh formats
        // it with convertValueStr and a second argument of 1.
        brzDb6mwt.target = UserUtils.test6mwdDouble();
        brzDb6mwt.bloodOxygen0 = selfTest6mwt.ox0;
        brzDb6mwt.bloodOxygen1 = selfTest6mwt.ox1;
        brzDb6mwt.heart0 = selfTest6mwt.heart0;
        brzDb6mwt.heart1 = selfTest6mwt.heart1;
        brzDb6mwt.borgLevel = selfTest6mwt.borgLevel;

        // One timestamp feeds every time field, so createTime, updateTime and recordTime are the
        // same "yyyy-MM-dd HH:mm:ss" string, and recordDay is derived from the same instant.
        final long currentTime = System.currentTimeMillis();
        brzDb6mwt.createTime = TimeUtils.stamp2Time(currentTime, "yyyy-MM-dd HH:mm:ss");
        brzDb6mwt.updateTime = brzDb6mwt.createTime;
        brzDb6mwt.recordTime = brzDb6mwt.createTime;
        brzDb6mwt.recordDay = TimeUtils.stampDayMin(currentTime);

        // The same millisecond value becomes the record id; the list screen later sends it as
        // dataId when deleting.
        brzDb6mwt.recId = currentTime;

        refresh(brzDb6mwt);

        mBtnSave.setBackground(DrawableUtils.getSaveBg(mActivity));
        mBtnSave.setOnClickListener(v -> {
            // The local write and the "saved" toast happen before the upload and regardless of its
            // result.
            brzDb6mwt.localOperation(mActivity, 1);
            ToastUtils.showToast(mActivity, "已保存");
            OkNet.post().url(SpfUser.getBaseUrl() + "monitorData/add")
                    .upJson(brzDb6mwt.getUploadMap())
                    .build()
                    .enqueue(new BaseResultCall() {
                        @Override
                        public void onComplete(BaseResult result) {
                            if (result.isSuccess()) {
                                brzDb6mwt.netOperation(getApplicationContext());
                                final SelfTest selfTest = new SelfTest(SelfTest.TYPE_6MWT, true);
                                selfTest.set6mwtResult(brzDb6mwt);
                                startActivity(SelfTestResultActivity.jumpIntent(mActivity, selfTest));
                                finish();
                            } else if (result.isLogout()) {
                                ActivityJump.jumpUserLoginActivity(mActivity);
                            } else {
                                showToast(result.getResultMsg());
                            }
                        }
                    });
        });
    }

    /**
     * Fills the labels from the record, not from selfTest6mwt, so the screen shows exactly what a
     * save would write, except that the target passes through convertValueStr.
     */
    private void refresh(BrzDb6mwt brzDb6mwt) {
        mTvDistance.setTvText(String.valueOf(brzDb6mwt.distance));
        mTvDistanceTarget.setText(String.format("参考距离%s米", UserUtils.convertValueStr(brzDb6mwt.target, 1)));

        mUtvOxygen0.setTvText(String.valueOf(brzDb6mwt.bloodOxygen0));
        mUtvOxygen1.setTvText(String.valueOf(brzDb6mwt.bloodOxygen1));
        mUtvHeart0.setTvText(String.valueOf(brzDb6mwt.heart0));
        mUtvHeart1.setTvText(String.valueOf(brzDb6mwt.heart1));
    }

}
