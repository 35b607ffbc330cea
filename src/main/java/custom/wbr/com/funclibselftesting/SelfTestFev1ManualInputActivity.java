/*
 * Records a manually entered lung-function result. doBusiness computes the predicted FEV1, FVC and
 * PEF from the stored user profile and shows them. save() validates the three entered values,
 * writes a BrzDbFev1 row locally, then posts the same record to the server and closes the screen
 * when the call completes. The local write must succeed before any upload, and a successful upload
 * is recorded with netOperation.
 */
package custom.wbr.com.funclibselftesting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import custom.wbr.com.libcommonview.LoadingUtils;
import custom.wbr.com.libcommonview.base.BaseActivity;
import custom.wbr.com.libdb.BrzDbFev1;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import wbr.com.libbase.SpfUser;
import wbr.com.libbase.utils.UserUtils;
import wbr.com.libbase.TelCheck;
import wbr.com.libbase.TimeUtils;
import wbr.com.libbase.okhttps.BaseResult;
import wbr.com.libbase.okhttps.OkNet;
import wbr.com.libbase.okhttps.impl.BaseResultCall;
import wbr.com.libbase.utils.NumberFormat;
import wbr.com.libbase.utils.ToastUtils;

/**
 * 肺功能手工录入
 * 录入FEV1、FVC、PEF测试值，预计值按用户资料计算（同测试结果页），先存本地再上传
 */
public class SelfTestFev1ManualInputActivity extends BaseActivity {

    private EditText edt_fev1, edt_fvc, edt_pef;
    private LoadingUtils commonUtils;
    // 预计值
    private double fev1Real, fvcReal, pefReal;

    public static Intent jumpIntent(Activity activity) {
        return new Intent(activity, SelfTestFev1ManualInputActivity.class);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_selftest_fev1_manual_input;
    }

    @Override
    public void initView(Bundle savedInstanceState, View contentView) {
        commonUtils = LoadingUtils.newBuilder().withCancelable(true).withContext(this).build();
        findViewById(R.id.title_left).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title)).setText("肺功能手工录入");
        edt_fev1 = findViewById(R.id.edt_fev1);
        edt_fvc = findViewById(R.id.edt_fvc);
        edt_pef = findViewById(R.id.edt_pef);
        findViewById(R.id.btn_submit).setOnClickListener(v -> save());
    }

    @Override
    public void doBusiness() {
        // Must run before the text views are filled, since they read fev1Real, fvcReal and
        // pefReal.
        initPredicted();
        ((TextView) findViewById(R.id.tv_fev1)).setText(NumberFormat.formatToNumber(new BigDecimal(fev1Real)));
        ((TextView) findViewById(R.id.tv_fvc)).setText(NumberFormat.formatToNumber(new BigDecimal(fvcReal)));
        ((TextView) findViewById(R.id.tv_pef)).setText(NumberFormat.formatToNumber(new BigDecimal(pefReal)));
    }

    /**
     * 计算肺功能预计值，公式与缺省值同测试结果页（PEF年龄公式在计算处除以60，与缺省值同为 L/s）
     */
    private void initPredicted() {
        // These values stay when the sex is neither of the two handled values; PEF also keeps its
        // value below age 18.
        double predictedFev1 = 6.58;
        double predictedPef = 5.58;
        double predictedFvc = 4.58;
        double age = 0;//用户年龄
        // A birth date that cannot be read leaves age at 0, and the formulas still run with it.
        try {
            age = TelCheck.getCurrentAgeByBirthdate(SpfUser.getInstance().getCurrUserBirth() + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        double weight = UserUtils.profileValue(SpfUser.getInstance().getCurrUserWeight());//体重
        double height = UserUtils.profileValue(SpfUser.getInstance().getCurrUserHeight());//身高
        String sex = SpfUser.getInstance().getCurrUserSex();
        if ("男".equals(sex)) {
            // Example: age 40, height 170 and weight 70 give -3.655 - 0.740 + 7.281 + 0.646 ≈
            // 3.53.
            predictedFev1 = -3.65523 - age * 0.01850 + height * 0.04283 + weight * 0.009228832;
            predictedFvc = -4.33058 - age * 0.01326 + height * 0.04669 + weight * 0.01664;
            if (age >= 18) {
                predictedPef = (75.6 + 20.4 * age - 0.41 * age * age + 0.002 * age * age * age + 1.19 * height) / 60;
            }
        }
        if ("女".equals(sex)) {
            predictedFev1 = -4.04947 - age * 0.01850 + height * 0.04283 + weight * 0.009228832;
            predictedFvc = -4.79287 - age * 0.01326 + height * 0.04669 + weight * 0.01664;
            if (age >= 18) {
                predictedPef = (282 + 1.79 * age - 0.046 * age * age + height * 0.68) / 60;
            }
        }
        // 与结果页一致：保存的是显示（两位小数）后的值
        fev1Real = Double.parseDouble(NumberFormat.formatToNumber(new BigDecimal(predictedFev1)));
        pefReal = Double.parseDouble(NumberFormat.formatToNumber(new BigDecimal(predictedPef)));
        fvcReal = Double.parseDouble(NumberFormat.formatToNumber(new BigDecimal(predictedFvc)));
    }

    private void save() {
        String fev1Text = edt_fev1.getText().toString().trim();
        String fvcText = edt_fvc.getText().toString().trim();
        String pefText = edt_pef.getText().toString().trim();
        // Checks run in order: empty fields, then parsing, then range. The first failure stops
        // with its own message.
        if (TextUtils.isEmpty(fev1Text)) {
            ToastUtils.showToast(this, "FEV1不能为空，请核对");
            return;
        }
        if (TextUtils.isEmpty(fvcText)) {
            ToastUtils.showToast(this, "FVC不能为空，请核对");
            return;
        }
        if (TextUtils.isEmpty(pefText)) {
            ToastUtils.showToast(this, "PEF不能为空，请核对");
            return;
        }
        double fev1Test, fvcTest, pefTest;
        try {
            fev1Test = Double.parseDouble(fev1Text);
            fvcTest = Double.parseDouble(fvcText);
            pefTest = Double.parseDouble(pefText);
        } catch (NumberFormatException e) {
            ToastUtils.showToast(this, "请输入正确的数值");
            return;
        }
        // 范围同历史曲线的纵轴：FEV1、FVC 0~10L，PEF 0~15L/s
        if (fev1Test <= 0 || fev1Test > 10) {
            ToastUtils.showToast(this, "FEV1不正确，请核对");
            return;
        }
        if (fvcTest <= 0 || fvcTest > 10) {
            ToastUtils.showToast(this, "FVC不正确，请核对");
            return;
        }
        if (pefTest <= 0 || pefTest > 15) {
            ToastUtils.showToast(this, "PEF不正确，请核对");
            return;
        }

        BrzDbFev1 dbfev1 = new BrzDbFev1();
        long currentTime = System.currentTimeMillis();
        // One timestamp feeds the day stamp, both time strings and fev1Id, so they always agree;
        // fev1Id is the current time in milliseconds.
        dbfev1.testDayStamp = TimeUtils.stampDayMin(currentTime);
        dbfev1.testDay = TimeUtils.stamp2Time(currentTime, "yyyy-MM-dd");
        dbfev1.createTime = TimeUtils.stamp2Time(currentTime, "yyyy-MM-dd HH:mm:ss");
        dbfev1.updateTime = dbfev1.createTime;
        dbfev1.fev1Id = currentTime;
        dbfev1.fev1Test = fev1Test;
        dbfev1.fvcTest = fvcTest;
        dbfev1.pefTest = pefTest;
        dbfev1.fev1 = fev1Real;
        dbfev1.fvc = fvcReal;
        dbfev1.pef = pefReal;
        // Fixed codes for the local row; the upload below sends its own testType value rather than
        // this one.
        dbfev1.testType = "5001";
        dbfev1.status = 3;
        dbfev1.remark = "";
        // If the local write fails the method stops, so nothing is uploaded without a local copy.
        if (!dbfev1.localOperation(this, 1)) {
            ToastUtils.showToast(this, "保存失败");
            return;
        }
        ToastUtils.showToast(this, "保存成功");
        // The dialog was built cancelable in initView and is hidden only in the callback.
        commonUtils.show("加载中...");
        Map<String, Object> params = new HashMap<>();
        params.put("token", SpfUser.getInstance().getCurrUserToken());
        params.put("createTime", dbfev1.createTime);
        params.put("updateTime", dbfev1.updateTime);
        params.put("fev1Id", dbfev1.fev1Id);
        // 服务端 fev1/pef/fvc 为测试值，f004/f005/f006 为预计值 fvc/fev1/pef
        params.put("fev1", dbfev1.fev1Test);
        params.put("pef", dbfev1.pefTest);
        params.put("fvc", dbfev1.fvcTest);
        params.put("f004", dbfev1.fvc);
        params.put("f005", dbfev1.fev1);
        params.put("f006", dbfev1.pef);
        params.put("testType", "3");
        params.put("remark", dbfev1.remark);
        params.put("status", dbfev1.status);
        // The server receives the numeric day stamp, not the testDay date string.
        params.put("testDay", dbfev1.testDayStamp);
        OkNet.post()
                .url(SpfUser.getBaseUrl() + "fev1/addfev1")
                .upJson(params)
                .build()
                .enqueue(new BaseResultCall() {
                    @Override
                    public void onComplete(BaseResult result) {
                        // 上传失败时本地记录保持待上传，由同步服务补传
                        if (result.isSuccess()) {
                            dbfev1.netOperation(getApplicationContext());
                        }
                        // The screen closes whether or not the upload succeeded.
                        commonUtils.hide();
                        finish();
                    }
                });
    }
}
