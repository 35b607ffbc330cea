/*
 * Lets the user type in a blood-oxygen reading by hand, checks it, saves it locally and then
 * pushes the day's pending records to a server. onClick parses and range-checks the three fields
 * and fills a BrzDbBloodOxygen. When the day already has two or more valid records, it either
 * rejects the new value or marks a surpassed stored extreme with localOperation(-1). After a
 * successful local save, a disk-IO task sends every record of that day that still needs upload to
 * addOX or delOx, chosen by its localStatus, and then hides the loading dialog and closes the
 * screen.
 */
package custom.wbr.com.funclibselftesting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.umeng.analytics.MobclickAgent;

import custom.wbr.com.libcommonview.InputFilterMinMax;
import custom.wbr.com.libcommonview.LoadingUtils;
import custom.wbr.com.libcommonview.base.BaseActivity;
import custom.wbr.com.libdb.BrzDbBloodOxygen;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import wbr.com.libbase.ArchTaskExecutor;
import wbr.com.libbase.CommonUtils;
import wbr.com.libbase.SpfUser;
import wbr.com.libbase.TimeUtils;
import wbr.com.libbase.okhttps.OkNet;
import wbr.com.libbase.utils.DpSpPxUtils;
import wbr.com.libbase.utils.ToastUtils;

public class SelfTestBloodOxygenManualInputActivity extends BaseActivity implements View.OnClickListener{

    private EditText edt_bloodBaoHe,edt_xinlv,edt_huxilv;
    private Button btn_submit;
    /**
     * Replaced on each submit click; the background upload task reads its testDay.
     */
    private BrzDbBloodOxygen dbBlood;
    /**
     * Loading dialog shown while the upload task runs and hidden at its end.
     */
    private LoadingUtils commonUtils;

    public static Intent jumpIntent(Activity mActivity) {
        Intent mIntent = new Intent(mActivity, SelfTestBloodOxygenManualInputActivity.class);
        return mIntent;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_selftest_blood_oxygen_manual_input;
    }

    @Override
    public void initView(Bundle savedInstanceState, View view) {
        commonUtils = LoadingUtils.newBuilder()
                .withCancelable(true)
                .withContext(this)
                .build();
        findViewById(R.id.title_left).setOnClickListener((v) -> {
            finish();
        });
        ((TextView)findViewById(R.id.tv_title)).setText("血氧测试手工录入");
        edt_bloodBaoHe = (EditText) findViewById(R.id.edt_bloodBaoHe);
        edt_xinlv = (EditText) findViewById(R.id.edt_xinlv);
        edt_huxilv = (EditText) findViewById(R.id.edt_huxilv);
        TextView tv_tips = findViewById(R.id.tv_tips);
        Drawable drawable = ContextCompat.getDrawable(mActivity, R.drawable.ui_fgny_info);
        // requireNonNull throws at once if the drawable resource cannot be loaded. Otherwise the
        // icon is given a 30dp square box, which setCompoundDrawables needs in order to draw it.
        Objects.requireNonNull(drawable).setBounds(1, 1, DpSpPxUtils.dip2px(mActivity,30), DpSpPxUtils
                .dip2px(mActivity,30));
        tv_tips.setCompoundDrawables(drawable, null, null, null);
        btn_submit = findViewById(R.id.btn_submit);
        // The filters only limit what can be typed; onClick applies its own, narrower ranges, for
        // example 50 to 100 for oxygen even though 1 is accepted here.
        edt_bloodBaoHe.setFilters(new InputFilter[]{new InputFilterMinMax(1,100)});
        edt_xinlv.setFilters(new InputFilter[]{new InputFilterMinMax(1,999)});
        edt_huxilv.setFilters(new InputFilter[]{new InputFilterMinMax((float) 0.1, (float) 100)});
        btn_submit.setOnClickListener(this);
        CommonUtils.edtListener(edt_huxilv, DpSpPxUtils.sp2px(mActivity,16), getResources().getColor(R
                .color.color_999999), DpSpPxUtils.sp2px(mActivity,18), getResources().getColor(R.color
                .color_333333));
        CommonUtils.edtListener(edt_xinlv, DpSpPxUtils.sp2px(mActivity,16), getResources().getColor(R
                .color.color_999999), DpSpPxUtils.sp2px(mActivity,18), getResources().getColor(R.color
                .color_333333));
        CommonUtils.edtListener(edt_bloodBaoHe, DpSpPxUtils.sp2px(mActivity,16), getResources().getColor
                (R.color.color_999999), DpSpPxUtils.sp2px(mActivity,18), getResources().getColor(R.color
                .color_333333));
    }

    @Override
    public void doBusiness() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The same string resource is passed to onPageStart here and onPageEnd in onPause, so the
        // two calls pair up for one page.
        MobclickAgent.onPageStart(getString(R.string.UIBLoodSGLTActivity));
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.UIBLoodSGLTActivity));
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.btn_submit) {
            try {
                dbBlood = new BrzDbBloodOxygen();
                MobclickAgent.onEvent(this, getString(R.string.ox_hand_save));
                if (TextUtils.isEmpty(edt_bloodBaoHe.getText().toString())) {
                    ToastUtils.showToast(this, "血氧饱和度不能为空，请核对");
                } else {
                    // A non-numeric oxygen text throws here; the outer catch only prints it, so
                    // nothing is saved and no toast is shown.
                    double ox = Double.parseDouble(edt_bloodBaoHe.getText().toString());
                    double heart = 0;
                    // An empty or bad heart rate leaves heart at 0, which then fails the heart <=
                    // 0 check below and shows the heart-rate error.
                    try {
                        heart = Double.parseDouble(edt_xinlv.getText().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    double huxi = 0;
                    try {
                        huxi = Double.parseDouble(edt_huxilv.getText().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Checks run in order and stop at the first failure, so only one error toast
                    // appears per click.
                    if (ox > 100 || ox < 50) {
                        ToastUtils.showToast(this, "血氧饱和度不正确，请核对");
                    } else if (heart > 300 || heart <= 0) {
                        ToastUtils.showToast(this, "心率不正确，请核对");
                    } else if (huxi > 100 || huxi <= 0) {
                        ToastUtils.showToast(this, "PI不正确，请核对");
                    } else {
                        long time = System.currentTimeMillis();
                        dbBlood.testDay = TimeUtils.stampDayMin(time);
                        dbBlood.createTime = TimeUtils.stamp2Time(time, "yyyy-MM-dd HH:mm:ss");
                        dbBlood.updateTime = dbBlood.createTime;
                        dbBlood.testType = "5005";
                        dbBlood.status = 1;
                        dbBlood.remark = "";
                        // The millisecond timestamp doubles as the record id that delOx later
                        // sends to the server.
                        dbBlood.oxId = time;
                        dbBlood.ox = ox;
                        // Rounded to the nearest whole beat: 72.5 becomes 73 and 72.4 becomes 72.
                        dbBlood.heartRate = (int) Math.round(heart);
                        dbBlood.bloodFlow = huxi;
                        // Only the day's highest and lowest readings are kept; a new extreme replaces the old one
                        if (BrzDbBloodOxygen.loadValidCountByDay(this, dbBlood.testDay) >= 2) {
                            // The code treats bloods[1] as the day's upper bound and bloods[0] as
                            // the lower one. Example with stored 92 and 97: a new 95 lies between
                            // them, so it is rejected and nothing is saved. A new 90 marks the 92
                            // record for deletion and the 90 is saved. A new 99 marks the 97
                            // record instead.
                            BrzDbBloodOxygen[] bloods = BrzDbBloodOxygen.loadMaxAndMin(this, dbBlood.testDay);
                            BrzDbBloodOxygen bloodn = bloods[1];
                            BrzDbBloodOxygen bloodx = bloods[0];
                            if (bloodn.ox >= dbBlood.ox && dbBlood.ox >= bloodx.ox) {
                                if (dbBlood.ox != 0) {
                                    ToastUtils.showToast(this, "该值在最大记录和最小记录之间");
                                    return;
                                }
                            }
                            if (bloodx.ox > dbBlood.ox) {
                                // The -1 mark only flags the old record locally; the server delete
                                // happens in the upload task through delOx.
                                bloodx.localOperation(this, -1);
                            }
                            if (bloodn.ox < dbBlood.ox) {
                                bloodn.localOperation(this, -1);
                            }
                        }
                        // Only a successful local insert starts the upload; if it fails, the
                        // screen stays open with the failure toast.
                        if (dbBlood.localOperation(this, 1)) {
                            ToastUtils.showToast(this, "保存成功");
                            commonUtils.show("加载中...");
                            ArchTaskExecutor.getInstance().executeOnDiskIO(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs off the main thread because addOX and delOx make
                                    // blocking network calls. It picks up every pending record of
                                    // that day, including ones left over from earlier failed
                                    // uploads.
                                    List<BrzDbBloodOxygen> dbBloodOxygen = BrzDbBloodOxygen.loadAllNeedUpload(SelfTestBloodOxygenManualInputActivity.this, BrzDbBloodOxygen.class, dbBlood
                                            .testDay);
                                    for (BrzDbBloodOxygen blood : dbBloodOxygen) {
                                        if (blood.localStatus == 1) {
                                            addOX(SelfTestBloodOxygenManualInputActivity.this, blood);
                                        } else if (blood.localStatus == -1) {
                                            delOx(SelfTestBloodOxygenManualInputActivity.this, blood);
                                        }
                                    }
                                    // Reached after every record has been tried, whether or not
                                    // each network call succeeded.
                                    commonUtils.hide();
                                    finish();
                                }
                            });
                        } else {
                            ToastUtils.showToast(this, "保存失败");
                        }
                    }
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * Posts the record's fields as JSON to the base URL plus "ox/addox". It returns the result of
     * netOperation only when the server reports success, and false otherwise.
     */
    private boolean addOX(Context mContext, BrzDbBloodOxygen model) {
        Map<String, Object> params = new HashMap<>();
        params.put("token", SpfUser.getInstance().getCurrUserToken());
        params.put("createTime", model.createTime);
        params.put("updateTime", model.updateTime);
        params.put("oxId", model.oxId);
        params.put("testType", model.testType);
        params.put("testDay", model.testDay);
        params.put("ox", model.ox);
        params.put("heartRate", model.heartRate);
        params.put("bloodFlow", model.bloodFlow);
        params.put("remark", model.remark);
        params.put("status", model.status);
        if (OkNet.post().url(SpfUser.getBaseUrl()+"ox/addox").upJson(params).build().executeBaseResult().isSuccess()) {
            return model.netOperation(mContext);
        }
        return false;
    }

    /**
     * Sends only the token, a fresh update time and the record's oxId to "ox/delox". It returns
     * netOperation's result on success and false otherwise.
     */
    private boolean delOx(Context mContext, BrzDbBloodOxygen model) {
        Map<String, Object> params = new HashMap<>();
        params.put("token", SpfUser.getInstance().getCurrUserToken());
        params.put("updateTime", TimeUtils.stamp2Time(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        params.put("oxId", model.oxId);
        if (OkNet.post().url(SpfUser.getBaseUrl()+"ox/delox").upJson(params).build()
                .executeBaseResult().isSuccess()) {
            return model.netOperation(mContext);
        }
        return false;
    }
}
