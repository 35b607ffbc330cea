/*
 * Binds a device to a medicine. The device name and address arrive as launch extras, and the
 * medicine comes from a launch extra or from MedcinBaseActivity. Submitting saves a BrzDbDevice
 * row locally and starts DeviceSyncService. If the medicine has no valid plan yet, it also creates
 * local records and uploads them. For a daily-use medicine it adds a default plan and a favourite,
 * and the plan is sent through addplan. For an urgent medicine it adds only a favourite, sent
 * through addusermed on a disk-IO thread. Then it opens DeviceListActivity and finishes.
 */
package com.dranotra.dell.brz002.activity;

import Interface.IHttpRequest;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import bean.selfTestBaseData;

import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.service.DeviceSyncService;
import com.google.gson.Gson;

import custom.wbr.com.libdb.BrzDbDevice;
import custom.wbr.com.libdb.BrzDbMedicinePlan;
import custom.wbr.com.libdb.DBMedcin;
import custom.wbr.com.libdb.DBUserMedcin;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.litepal.crud.DataSupport;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import utils.TelCheck;

import wbr.com.libbase.ArchTaskExecutor;
import wbr.com.libbase.SpfUser;
import wbr.com.libbase.utils.ToastUtils;

//手机首次连接设备页面
public class BindDeviceActivity extends Activity {

    private EditText edt_deviceName;
    private TextView tv_address;
    private EditText edt_medName;
    private Button btn_submit;
    private RadioButton rbtn_use, rbtn_urgent;
    /**
     * Built in the submit handler just before addplan is called, and read again in addplan's
     * success callback, so it must be assigned before that upload starts.
     */
    BrzDbMedicinePlan medcinPlan;
    /**
     * Zero means no medicine chosen yet. It is set from the launch extra in onCreate or from the
     * picker result in onActivityResult, and copied into the device, plan and favourite rows on
     * submit.
     */
    private Long medId = 0L;//绑定页面选中的药品id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.pop_bind_device);
        // On API 26 only, a translucent or floating activity has its requested orientation cleared
        // before views are bound; setRequestedOrientation below ignores requests in the same case.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            if (isTranslucentOrFloating()) {
                fixOrientation();
            }
        }
        bindViews();


        // The medicine field opens the picker with type 4 and request code 1; the picked id and
        // name come back through onActivityResult.
        edt_medName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BindDeviceActivity.this, MedcinBaseActivity.class);
                intent.putExtra("type", 4);
                startActivityForResult(intent, 1);
            }
        });
        try {
            // A non-zero medId extra locks the medicine and both type buttons. An isUrgent of 0
            // checks the use button and any other value checks the urgent button. A missing extra
            // leaves everything editable with medId 0.
            long medId = getIntent().getLongExtra("UserMedcinPlanAdapter_medId", 0);
            String medName = getIntent().getStringExtra("UserMedcinPlanAdapter_medName");
            int isUrgent = getIntent().getIntExtra("isUrgent", 0);
            if (medId != 0) {
                this.medId = medId;
                edt_medName.setText(medName);
                edt_medName.setEnabled(false);
                rbtn_use.setEnabled(false);
                rbtn_urgent.setEnabled(false);
                if (isUrgent == 0) {
                    rbtn_use.setChecked(true);
                } else {
                    rbtn_urgent.setChecked(true);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Any result is read regardless of request code. If data is null, as when the picker
            // is left without choosing, the call throws inside the try and leaves medId and the
            // field text unchanged.
            medId = data.getExtras().getLong("medId");
            edt_medName.setText(data.getExtras().getString("medName"));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Drops orientation requests on API 26 when the window is translucent or floating, matching
     * the check in onCreate; all other cases reach the normal Activity behaviour.
     */
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            if (isTranslucentOrFloating()) {
                return;
            }
        }
        super.setRequestedOrientation(requestedOrientation);
    }

    /**
     * Posts the plan map as a JSON body asynchronously; Retrofit on Android delivers these
     * callbacks on the main thread, so toasts and finish can be called directly.
     */
    private void addplan(Map<String, Object> map) {
        IHttpRequest iHttpRequest = BRZApplication.retrofit.create(IHttpRequest.class);
        Call<selfTestBaseData<Map<String, String>>> call = iHttpRequest.addplan(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(map)));
        call.enqueue(new Callback<selfTestBaseData<Map<String, String>>>() {
            @Override
            public void onFailure(Call<selfTestBaseData<Map<String, String>>> call, Throwable t) {
                // A connection failure shows error_code2; every other failure, including a null
                // message, shows error_code3.
                if (t.getMessage() != null && t.getMessage().contains("Failed to connect to")) {
                    ToastUtils.showToast(BindDeviceActivity.this, getString(R.string.error_code2));
                } else {
                    ToastUtils.showToast(BindDeviceActivity.this, getString(R.string.error_code3));
                }
            }

            @Override
            public void onResponse(Call<selfTestBaseData<Map<String, String>>> call, Response<selfTestBaseData<Map<String, String>>> selfTestDataResponse) {
                try {
                    selfTestBaseData<Map<String, String>> selfTestData = new selfTestBaseData<>();
                    selfTestData = selfTestDataResponse.body();
                    // Code 1 means the server accepted the plan. medcinPlan then runs its
                    // netOperation, the server's lastSync is stored, and the activity finishes;
                    // any other code shows the server message.
                    if (1 == selfTestData.getCode()) {
                        //返回同步结果，只同步成功 成功返回code 1成功0 失败
                        medcinPlan.netOperation(BindDeviceActivity.this);
                        // lastSync comes back as a string and is parsed to Long; a null body or a
                        // non-numeric value throws into the catch below, so finish is skipped.
                        SpfUser.getInstance().setLastSyncMedPlan(Long.valueOf(selfTestData.getData().get("lastSync")));
                        finish();
                    } else {
                        ToastUtils.showToast(BindDeviceActivity.this, selfTestData.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Blocking call (execute, not enqueue), so it must run off the main thread; the urgent branch
     * calls it from the disk-IO executor. On code 1 it stores lastSync and rewrites the same medId
     * and userId row with uploadServicer 1 to mark it uploaded.
     */
    private void addusermed(Map<String, Object> map, DBUserMedcin dbUserMedcin) {
        try {
            IHttpRequest iHttpRequest = BRZApplication.retrofit.create(IHttpRequest.class);
            Call<selfTestBaseData<Map<String, Long>>> call = iHttpRequest.addusermed(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(map)));
            Response<selfTestBaseData<Map<String, Long>>> response = call.execute();
            if (response.body() != null && 1 == response.body().getCode()) {
                SpfUser.getInstance().setLastSyncMedCommon(response.body().getData().get("lastSync"));
                dbUserMedcin.setUploadServicer(1);
                dbUserMedcin.saveOrUpdate("medId = ? and userId = ? ", dbUserMedcin.getMedId() + "", dbUserMedcin.getUserId() + "");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void bindViews() {
        edt_deviceName = (EditText) findViewById(R.id.tv_deviceName);
        tv_address = (TextView) findViewById(R.id.tv_address);
        edt_medName = (EditText) findViewById(R.id.edt_medName);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        rbtn_use = (RadioButton) findViewById(R.id.rbtn_use);
        rbtn_urgent = (RadioButton) findViewById(R.id.rbtn_urgent);

        try {
            // The address view is hidden, but its text is still read on submit as the device's MAC
            // address.
            edt_deviceName.setText(getIntent().getStringExtra("devicename"));
            tv_address.setText(getIntent().getStringExtra("devicemac"));
            tv_address.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both checks must pass before anything is saved: a type must be selected, and the
                // medicine text must not still be the placeholder "请选择药品".
                if (
                        !rbtn_use.isChecked() && !rbtn_urgent.isChecked()) {
                    ToastUtils.showToast(BindDeviceActivity.this, "请选择药品类型");
                    return;
                }

                if (edt_medName.getText().toString().equals("请选择药品")) {
                    ToastUtils.showToast(BindDeviceActivity.this, "请选择药品");
                    return;
                }

                // Both timestamps come from the same time value. devId is a fresh millisecond
                // clock reading and devType is fixed at "01".
                BrzDbDevice brzDbDevice = new BrzDbDevice();
                long time = System.currentTimeMillis();
                brzDbDevice.createTime = TelCheck.timeFormat(time + "", "yyyy-MM-dd HH:mm:ss");
                brzDbDevice.updateTime = TelCheck.timeFormat(time + "", "yyyy-MM-dd HH:mm:ss");
                brzDbDevice.medId = medId;
                brzDbDevice.devId = System.currentTimeMillis();
                brzDbDevice.devType = "01";
                brzDbDevice.devName = edt_deviceName.getText().toString();
                brzDbDevice.macAddress = tv_address.getText().toString();
                // Everything after this, including the toast, sync service, plan creation and
                // navigation, runs only when the local save returns true; otherwise the activity
                // stays open with no message.
                if (brzDbDevice.localOperation(BindDeviceActivity.this, 1)) {
                    ToastUtils.showToast(BindDeviceActivity.this, "绑定成功");
                    startService(new Intent(BindDeviceActivity.this, DeviceSyncService.class));
                    // A plan or favourite is created only when this medicine has no valid plan in
                    // the queried range; a null or empty result counts as none.
                    List<BrzDbMedicinePlan> bdmp_list = BrzDbMedicinePlan.loadAllValidFromTo(BindDeviceActivity.this, medId, System.currentTimeMillis(), time);
                    if (bdmp_list == null || bdmp_list.size() == 0) {

                        if (rbtn_use.isChecked()) {
                            // findLast returns null when the medicine is not cached locally; the
                            // dose fields below then keep their default values.
                            DBMedcin dbMedcin = DataSupport.where("medId = ?", String.valueOf(medId) + "").findLast(DBMedcin.class);

                            medcinPlan = new BrzDbMedicinePlan();
                            long plan_id = System.currentTimeMillis();
                            medcinPlan.medId = medId;
                            medcinPlan.medName = edt_medName.getText().toString();
                            medcinPlan.planId = plan_id;

                            // The plan starts 24 hours (86400000 ms) before now and ends 365 days
                            // after it. At clock value T, startDay is T − 86400000 and endDay is T
                            // + 31536000000.
                            medcinPlan.startDay = System.currentTimeMillis() - 86400000L;

                            long d_endDay = System.currentTimeMillis() + 86400000L * 365;
                            medcinPlan.endDay = d_endDay;
                            if (dbMedcin != null) {
                                medcinPlan.dayCount = dbMedcin.getSugCount();
                                medcinPlan.setEveDos(dbMedcin.getEveDos());
                            }
                            // Eight fixed daily reminder times; planTime is then derived from them
                            // by getPlanTime, so these must be set first.
                            medcinPlan.plan_time_1 = "8:00";
                            medcinPlan.plan_time_2 = "9:45";
                            medcinPlan.plan_time_3 = "11:30";
                            medcinPlan.plan_time_4 = "13:15";
                            medcinPlan.plan_time_5 = "15:00";
                            medcinPlan.plan_time_6 = "16:45";
                            medcinPlan.plan_time_7 = "18:30";
                            medcinPlan.plan_time_8 = "20:00";
                            medcinPlan.planTime = medcinPlan.getPlanTime();
                            medcinPlan.createTime = TelCheck.timeFormat(plan_id + "", "yyyy-MM-dd HH:mm:ss");
                            medcinPlan.updateTime = TelCheck.timeFormat(plan_id + "", "yyyy-MM-dd HH:mm:ss");

                            medcinPlan.isRemind = true;
                            medcinPlan.urgentType = false;

                            // The plan is saved locally first, then the favourite row, then the
                            // plan map is uploaded; addplan's callback relies on medcinPlan
                            // already holding this plan.
                            medcinPlan.localOperation(BindDeviceActivity.this, 1);

                            // Registers the medicine as a user favourite with uploadServicer 0,
                            // meaning not yet synced. Keyed by medId and userId, so binding again
                            // updates this user's row instead of adding a duplicate.
                            DBUserMedcin dbUserMedcin = new DBUserMedcin();
                            dbUserMedcin.setUserId(SpfUser.getInstance().getCurrUserId());
                            dbUserMedcin.setOperType(0);//本地操作
                            dbUserMedcin.setCollection(true);
                            dbUserMedcin.setMedName(medcinPlan.medName);
                            dbUserMedcin.setUrgentType(false);
                            dbUserMedcin.setCollection(true);
                            dbUserMedcin.setMedId(medcinPlan.medId);
                            dbUserMedcin.setUploadServicer(0);
                            dbUserMedcin.setCreateTime(TelCheck.timeFormat(System.currentTimeMillis() + "", "yyyy-MM-dd HH:mm:ss"));
                            dbUserMedcin.setUpdateTime(TelCheck.timeFormat(System.currentTimeMillis() + "", "yyyy-MM-dd HH:mm:ss"));
                            dbUserMedcin.saveOrUpdate("medId = ? and userId = ? ", dbUserMedcin.getMedId() + "", dbUserMedcin.getUserId() + "");
                            addplan(medcinPlan.getUploadMap(BindDeviceActivity.this));
                        }

                        // An urgent medicine gets no plan, only a favourite row. The upload is
                        // scheduled only if saveOrUpdate reports success.
                        if (rbtn_urgent.isChecked()) {
                            try {
                                DBUserMedcin dbUserMedcin = new DBUserMedcin();
                                dbUserMedcin.setUserId(SpfUser.getInstance().getCurrUserId());
                                dbUserMedcin.setMedId(medId);
                                dbUserMedcin.setOperType(0);//本地操作
                                dbUserMedcin.setCollection(true);
                                dbUserMedcin.setMedName(edt_medName.getText().toString());
                                dbUserMedcin.setUrgentType(true);
                                dbUserMedcin.setCollection(true);
                                dbUserMedcin.setUploadServicer(0);
                                dbUserMedcin.setCreateTime(TelCheck.timeFormat(System.currentTimeMillis() + "", "yyyy-MM-dd HH:mm:ss"));
                                dbUserMedcin.setUpdateTime(TelCheck.timeFormat(System.currentTimeMillis() + "", "yyyy-MM-dd HH:mm:ss"));
                                if (dbUserMedcin.saveOrUpdate("medId = ? and userId = ? ", dbUserMedcin.getMedId() + "", dbUserMedcin.getUserId() + "")) {
                                    // The disk-IO executor is used because addusermed blocks on
                                    // the network call.
                                    ArchTaskExecutor.getInstance().executeOnDiskIO(new Runnable() {
                                        @Override
                                        public void run() {
                                            Map<String, Object> map = new HashMap<>();
                                            map.put("token", SpfUser.getInstance().getCurrUserToken());
                                            map.put("medId", dbUserMedcin.getMedId());
                                            map.put("medName", dbUserMedcin.getMedName());
                                            map.put("urgentType", dbUserMedcin.isUrgentType());
                                            map.put("createTime", dbUserMedcin.getCreateTime());
                                            map.put("updateTime", dbUserMedcin.getUpdateTime());
                                            addusermed(map, dbUserMedcin);
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Navigation happens as soon as the local bind succeeds; the plan and
                    // favourite uploads finish in the background.
                    Intent intent = new Intent(BindDeviceActivity.this, DeviceListActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    /**
     * Uses reflection to set Activity's private mActivityInfo.screenOrientation to -1
     * (SCREEN_ORIENTATION_UNSPECIFIED). It returns true on success and false when any reflective
     * step throws.
     */
    private boolean fixOrientation() {
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo o = (ActivityInfo) field.get(this);
            o.screenOrientation = -1;
            field.setAccessible(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }

    /**
     * Reads the internal Window styleable array, obtains those attributes for this activity's
     * theme, and calls the hidden static ActivityInfo.isTranslucentOrFloating on them. Any
     * reflection failure yields false, so the normal orientation path is used.
     */
    private boolean isTranslucentOrFloating() {
        boolean isTranslucentOrFloating = false;
        try {
            int[] styleableRes = (int[]) Class.forName("com.android.internal.R$styleable").getField("Window").get(null);
            final TypedArray ta = obtainStyledAttributes(styleableRes);
            Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            m.setAccessible(true);
            isTranslucentOrFloating = (boolean) m.invoke(null, ta);
            m.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isTranslucentOrFloating;
    }
}
