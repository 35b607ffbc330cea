/*
 * Lets the user create or edit a medication plan: pick a medicine, a date range, a daily frequency
 * with one reminder time per dose, a dose amount and an alarm flag, then save it to the local
 * database. A plan id in the launch intent switches the screen to edit mode, where doBusiness
 * loads the stored plan into the same widgets that initView set up with defaults. Changing the
 * frequency text rewrites and shows or hides the eight time slots. Saving writes the plan, posts
 * an event and starts a sync service. For two medicine types it then offers to bind a device,
 * whose scan result is stored as a device record tied to the same medicine id.
 */
package com.dranotra.dell.brz002.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import bean.EventMed;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.service.DeviceSyncService;
import com.dranotra.dell.brz002.service.MedPlanSyncService;
import com.umeng.analytics.MobclickAgent;

import custom.wbr.com.libcommonview.SimpleTextWatcher;
import custom.wbr.com.libcommonview.base.BaseActivity;
import custom.wbr.com.libcommonview.date.CardDatePickerDialog;
import custom.wbr.com.libcommonview.date.DateTimePicker;
import custom.wbr.com.libcommonview.dialog.BaseDialog;
import custom.wbr.com.libdb.BrzDbDevice;
import custom.wbr.com.libdb.BrzDbMedicinePlan;
import custom.wbr.com.libdb.DBMedcin;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import utils.TelCheck;

import wbr.com.libbase.TimeUtils;
import wbr.com.libbase.utils.ToastUtils;
import wbr.com.libbase.utils.UserUtils;

/**
 * Picker results come back through onActivityResult. The request code says whether the result is a
 * medicine choice or a scanned device.
 */
public class AddMedcinPlanActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Rows one to eight each hold one daily reminder time. medTimes shows only as many rows as the
     * chosen daily frequency.
     */
    private LinearLayout linear_medName, linear_six, linear_eight, linear_seven, linear_four, linear_five, linear_two, linear_three, linear_one;
    /**
     * tv_one to tv_eight show the times of the eight slots. savePlan reads their text straight
     * into plan_time_1 to plan_time_8, so even a hidden, empty slot is saved as an empty string.
     */
    private TextView tv_startTime, tv_endTime, tv_four, tv_five, tv_six, tv_time, tv_seven, tv_eight, tv_one, tv_two, tv_three, edt_useLiang, tv_medName;
    private Button btn_save;

    /**
     * Frequency choices "1" to "8", filled in initView. The picker's selected index maps onto this
     * list, so index 0 gives "1".
     */
    private final List<String> lst_time = new ArrayList<>();

    /**
     * Null while creating a new plan. It holds the loaded plan in edit mode, and savePlan reuses
     * that object to choose between insert and update.
     */
    private BrzDbMedicinePlan brzDbMedicinePlan;
    private CheckBox ck_alarm;
    private boolean isRemind = false;

    /**
     * Zero means no medicine has been chosen yet; savePlan refuses to save in that case. It is set
     * from the medicine picker result, the launch intent or the loaded plan.
     */
    private Long medId = 0L;
    /**
     * Copied from the chosen medicine so that savePlan can store them on the plan. medType also
     * decides whether the device binding prompt appears.
     */
    private String medType = "", medUnit = "";

    /**
     * Intent for a new plan. With no planId extra, doBusiness leaves every widget at its initView
     * default.
     */
    public static Intent jumpIntent(Context context) {
        return new Intent(context, AddMedcinPlanActivity.class);
    }

    /**
     * Intent for editing. doBusiness reads "planId", and a value of 0 is treated the same as no
     * plan, so the screen falls back to create mode.
     */
    public static Intent jumpIntent(Context context, long planId) {
        Intent intent = new Intent(context, AddMedcinPlanActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("planId", planId);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    public void onClick(View view) {
        int widId = view.getId();
        // Frequency picker. Choosing an entry sets tv_time, and the text watcher from initView
        // then calls medTimes, which replaces any custom slot times with the defaults for that
        // count.
        if (widId == R.id.tv_time) {
            OptionsPickerView pickerView = new OptionsPickerBuilder(this, (option1, option2, option3, v) -> {
                String str = lst_time.get(option1);
                tv_time.setText(str);
            }).build();
            pickerView.setPicker(lst_time);
            pickerView.show();
        } else if (widId == R.id.linear_medName) {
            // The medicine list answers with a "medId" extra, which onActivityResult handles under
            // REQUEST_CODE_MED.
            startActivityForResult(MedFactoryActivity.jumpIntent(this, MedFactoryActivity.TYPE_PLAN_MED), REQUEST_CODE_MED);
        } else if (widId == R.id.tv_startTime) {
            selectDate(tv_startTime);
        } else if (widId == R.id.tv_endTime) {
            selectDate(tv_endTime);
        } else if (widId == R.id.tv_first) {
            selectTime(tv_one);
        } else if (widId == R.id.tv_second) {
            selectTime(tv_two);
        } else if (widId == R.id.tv_three) {
            selectTime(tv_three);
        } else if (widId == R.id.tv_four) {
            selectTime(tv_four);
        } else if (widId == R.id.tv_five) {
            selectTime(tv_five);
        } else if (widId == R.id.tv_six) {
            selectTime(tv_six);
        } else if (widId == R.id.tv_seven) {
            selectTime(tv_seven);
        } else if (widId == R.id.tv_eight) {
            selectTime(tv_eight);
        } else if (widId == R.id.ll_yongliang) {//用量
            // Falls back to a "medId" extra in the launch intent when no medicine has been picked
            // yet.
            if (medId == 0 && getIntent() != null && getIntent().getExtras() != null)
                medId = getIntent().getExtras().getLong("medId", 0);

            DBMedcin dbMedcin = DBMedcin.getMedicineById(medId);//药品库的药品信息
            // In edit mode the plan's bound medicine takes priority over the one looked up by id.
            if (brzDbMedicinePlan != null) dbMedcin = brzDbMedicinePlan.getBindMed();
            if (dbMedcin == null) {
                ToastUtils.showToast(mActivity, "药品信息缺失");
                return;
            }
            // Dose choices run in steps of half the medicine's single dose, up to ten steps. For
            // example, eveDos "2" gives the values 1, 2, 3 … 10, each formatted by
            // convertValueStr. If eveDos can't be parsed, dosage stays 0 and the early return
            // below shows no picker.
            double dosage = 0.0, interval = 0.0;
            try {
                dosage = Double.parseDouble(dbMedcin.eveDos);
                interval = dosage / 2;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            final List<String> listDosage = new ArrayList<>();
            if(dosage==0) return;
            for (int i = 1; i <= 10; i++) {
                double value = interval * i;
                listDosage.add(UserUtils.convertValueStr(value, 1));
            }
            OptionsPickerView pvCustomOptions = new OptionsPickerBuilder(this, (options1, options2, options3, v) -> {
                //返回的分别是三个级别的选中位置
                String tx = listDosage.get(options1);
                edt_useLiang.setText(tx);
            }).build();
            pvCustomOptions.setPicker(listDosage);
            pvCustomOptions.show();
        }
    }

    /**
     * Hour and minute picker that starts at the current time. The choice is written to the given
     * slot as "HH:mm".
     */
    private void selectTime(final TextView tvTime) {
        CardDatePickerDialog dialog = new CardDatePickerDialog.Builder(AddMedcinPlanActivity.this).setDisplayType(DateTimePicker.HOUR, DateTimePicker.MIN).
                setModel(1).
                setDefaultTime(System.currentTimeMillis()).setDateLabel(true).setFocusDateInfo(false).setOnChooseListener(time -> tvTime.setText(TimeUtils.stamp2Time(time, "HH:mm"))).build();
        dialog.show();
    }

    /**
     * Year, month and day picker. The choice is written as "yyyy-MM-dd", the same text format
     * savePlan later parses with TelCheck.getTime.
     */
    private void selectDate(final TextView tv_time) {
        CardDatePickerDialog dialog = new CardDatePickerDialog.Builder(AddMedcinPlanActivity.this).setDisplayType(DateTimePicker.YEAR, DateTimePicker.MONTH, DateTimePicker.DAY).
                setModel(1).
                setDefaultTime(System.currentTimeMillis()).setDateLabel(true).setFocusDateInfo(false).setOnChooseListener(time -> tv_time.setText(TimeUtils.stamp2Time(time, "yyyy-MM-dd"))).build();
        dialog.show();
    }

    /**
     * Null or empty text shows the grey "please choose" placeholder. Real values are shown in dark
     * grey.
     */
    private void setText(TextView textView, String text) {
        if (TextUtils.isEmpty(text)) {
            textView.setText("请选择");
            textView.setTextColor(Color.parseColor("#999999"));
        } else {
            textView.setText(text);
            textView.setTextColor(Color.parseColor("#333333"));
        }
    }

    /**
     * Non-cancelable prompt shown after a save. Declining closes the screen, and confirming opens
     * the device scan. Either way the plan is already saved.
     */
    private void showAlertBindDevice() {
        BaseDialog.Builder builder = new BaseDialog.Builder(this).setContentView(R.layout.dialog_custom)
                .setText(R.id.dialog_message, "是否绑定设备？")
                .setText(R.id.dialog_confirm, "绑定")
                .setOnClickListener(R.id.dialog_cancel, (dialog, value) -> {
                    dialog.dismiss();
                    finish();
                })
                .setOnClickListener(R.id.dialog_confirm, (dialog, value) -> {
                    dialog.dismiss();
                    startActivityForResult(new Intent(this, SearchDeviceActivity.class), REQUEST_CODE_DEVICE);
                })
                .setCancelable(false);
        builder.create().show();
    }

    /**
     * Request codes only need to differ from each other so that onActivityResult can tell the two
     * results apart.
     */
    private static final int REQUEST_CODE_DEVICE = 0xE6;
    private static final int REQUEST_CODE_MED = 0xD6;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_DEVICE) {
            String deviceName = null;
            String deviceAddress = null;
            if (data != null && data.getExtras() != null) {
                // Empty defaults mean a missing extra is caught by the isEmpty checks below, so no
                // device is created.
                deviceName = data.getExtras().getString("leDeviceName", "");
                deviceAddress = data.getExtras().getString("leDeviceAddress", "");
            }

            if (!TextUtils.isEmpty(deviceAddress) && !TextUtils.isEmpty(deviceName)) {
                BrzDbDevice brzDbDevice = new BrzDbDevice();
                long now = System.currentTimeMillis();

                brzDbDevice.createTime = TelCheck.timeFormat("" + now, "yyyy-MM-dd HH:mm:ss");
                brzDbDevice.updateTime = TelCheck.timeFormat("" + now, "yyyy-MM-dd HH:mm:ss");
                // The device is linked to the plan's medicine through medId, which is the key
                // savePlan later uses to look up devices with loadByMedId.
                brzDbDevice.medId = medId;
                // The device id is the current time in milliseconds, just as new plans take their
                // planId from the save time.
                brzDbDevice.devId = System.currentTimeMillis();
                brzDbDevice.devType = "01";
                brzDbDevice.devName = deviceName;
                // The MAC address is stored without separators, so "AA:BB:CC:DD:EE:FF" becomes
                // "AABBCCDDEEFF".
                brzDbDevice.macAddress = deviceAddress.replaceAll(":", "");
                // Flag 1 is the same value savePlan passes when inserting a new plan. The sync
                // service runs only if the local write succeeds.
                if (brzDbDevice.localOperation(getApplicationContext(), 1)) {
                    startService(new Intent(this, DeviceSyncService.class));
                } else {
                    ToastUtils.showToast(mActivity, "设备绑定失败");
                }
            }
            // The device flow only starts after a successful save, so the screen closes whether
            // the scan returned a device or not.
            finish();
        } else if (requestCode == REQUEST_CODE_MED) {//用药计划药品相关数据
            DBMedcin dbMedcin = null;
            if (data != null && data.getExtras() != null) {
                medId = data.getExtras().getLong("medId", 0L);
                dbMedcin = DBMedcin.getMedicineById(medId);
            }
            if (dbMedcin != null) {
                setText(tv_medName, dbMedcin.medName);
                // Choosing a medicine resets the dose to its default single dose. It also sets the
                // frequency to its suggested count, which through the watcher replaces the slot
                // times with the defaults.
                edt_useLiang.setText(dbMedcin.eveDos);
                setText(tv_time, "" + dbMedcin.sugCount);//用药频次
                ((TextView) findViewById(R.id.tv_unit)).setText(dbMedcin.medUnit);
                medUnit = dbMedcin.medUnit;
                medType = dbMedcin.medType;
            }
            // The save button background is chosen by whether a medicine name is showing.
            if (TextUtils.isEmpty(tv_medName.getText().toString()))
                btn_save.setBackgroundResource(R.drawable.shape_rectangle_153153153_5);
            else btn_save.setBackgroundResource(R.drawable.shape_rectangle_96162245_5);
        }
    }

    @Override
    public void initView(Bundle savedInstanceState, View rootView) {
        findViewById(R.id.title_left).setOnClickListener(view -> finish());
        ((TextView) findViewById(R.id.tv_title)).setText("添加用药计划");

        // Every view lookup must happen before the watcher and the default texts below, because
        // medTimes uses the slot and row fields.
        btn_save = findViewById(R.id.btn_save_bottom);

        linear_medName = findViewById(R.id.linear_medName);
        linear_one = findViewById(R.id.linear_one);
        linear_two = findViewById(R.id.linear_two);
        linear_three = findViewById(R.id.linear_three);
        linear_four = findViewById(R.id.linear_four);
        linear_five = findViewById(R.id.linear_five);
        linear_six = findViewById(R.id.linear_six);
        linear_seven = findViewById(R.id.linear_seven);
        linear_eight = findViewById(R.id.linear_eight);

        tv_medName = findViewById(R.id.tv_medName);
        tv_startTime = findViewById(R.id.tv_startTime);
        tv_endTime = findViewById(R.id.tv_endTime);
        tv_time = findViewById(R.id.tv_time);
        tv_one = findViewById(R.id.tv_first);
        tv_two = findViewById(R.id.tv_second);
        tv_three = findViewById(R.id.tv_three);
        tv_four = findViewById(R.id.tv_four);
        tv_five = findViewById(R.id.tv_five);
        tv_six = findViewById(R.id.tv_six);
        tv_seven = findViewById(R.id.tv_seven);
        tv_eight = findViewById(R.id.tv_eight);
        edt_useLiang = findViewById(R.id.edt_useLiang);

        ck_alarm = findViewById(R.id.ck_alarm);

        btn_save.setTextColor(ContextCompat.getColor(this, R.color.color_ffffff));
        btn_save.setBackground(ContextCompat.getDrawable(this, R.drawable.shape_rectangle_96162245_5));

        long now = System.currentTimeMillis();
        setText(tv_startTime, TelCheck.timeFormat("" + System.currentTimeMillis(), "yyyy-MM-dd"));
        // 31536000000 ms is 365 × 24 × 3600 × 1000, so the default end date is 365 days after
        // today.
        now = now + 31536000000L;//设置默认结束时间为当前时间加一年
        setText(tv_endTime, TelCheck.timeFormat("" + now, "yyyy-MM-dd"));
        Log.e("" + System.currentTimeMillis(), "" + now);

        ck_alarm.setChecked(true);
        setText(tv_medName, null);


        btn_save.setOnClickListener(view -> savePlan());
        // Any change to the frequency text rebuilds the slots through medTimes. Code that sets
        // tv_time must set custom slot times afterwards, or they are overwritten.
        tv_time.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                int time = Integer.parseInt(tv_time.getText().toString());
                medTimes(time);
            }
        });
        // Set after the watcher is registered, so the default two-dose plan shows the 8:00 and
        // 20:00 rows from the start.
        tv_time.setText("2");

        tv_time.setOnClickListener(this);
        linear_medName.setOnClickListener(this);
        tv_startTime.setOnClickListener(this);
        tv_endTime.setOnClickListener(this);
        tv_one.setOnClickListener(this);
        tv_two.setOnClickListener(this);
        tv_three.setOnClickListener(this);
        tv_four.setOnClickListener(this);
        tv_five.setOnClickListener(this);
        tv_six.setOnClickListener(this);
        tv_seven.setOnClickListener(this);
        tv_eight.setOnClickListener(this);
        findViewById(R.id.ll_yongliang).setOnClickListener(this);//用量

        edt_useLiang.setText("3");

        // Frequencies 1 to 8 match the eight slot rows that medTimes can show.
        for (int i = 1; i <= 8; i++)
            lst_time.add(i + "");//每日用药次数

    }

    @Override
    public void doBusiness() {
        // doBusiness runs after initView. It overwrites the defaults only when a stored plan and
        // its bound medicine are both found.
        Bundle bundle = getIntent().getExtras();
        long planId = 0L;
        if (bundle != null) {
            planId = bundle.getLong("planId", 0);
        }
        if (planId != 0) {
            brzDbMedicinePlan = BrzDbMedicinePlan.getValidByPlanId(mActivity, planId);
            if (brzDbMedicinePlan != null) {
                DBMedcin dbMedcin = brzDbMedicinePlan.getBindMed();
                if (dbMedcin != null) {
                    // Passes the stored planTime back through setPlanTime before the slot fields
                    // are read below.
                    brzDbMedicinePlan.setPlanTime(brzDbMedicinePlan.planTime);
                    medId = brzDbMedicinePlan.medId;
                    tv_startTime.setText(TelCheck.timeFormat("" + brzDbMedicinePlan.startDay, "yyyy-MM-dd"));
                    tv_endTime.setText(TelCheck.timeFormat("" + brzDbMedicinePlan.endDay, "yyyy-MM-dd"));
                    // The frequency is set before the slot times, because the watcher resets every
                    // slot; the stored times written next take effect only in this order.
                    tv_time.setText(String.valueOf(brzDbMedicinePlan.dayCount));
                    edt_useLiang.setText(brzDbMedicinePlan.getEveDos());
                    tv_one.setText(brzDbMedicinePlan.plan_time_1);
                    tv_two.setText(brzDbMedicinePlan.plan_time_2);
                    tv_three.setText(brzDbMedicinePlan.plan_time_3);
                    tv_four.setText(brzDbMedicinePlan.plan_time_4);
                    tv_five.setText(brzDbMedicinePlan.plan_time_5);
                    tv_six.setText(brzDbMedicinePlan.plan_time_6);
                    tv_seven.setText(brzDbMedicinePlan.plan_time_7);
                    tv_eight.setText(brzDbMedicinePlan.plan_time_8);
                    ck_alarm.setChecked(brzDbMedicinePlan.isRemind);

                    setText(tv_medName, dbMedcin.medName);
                    ((TextView) findViewById(R.id.tv_unit)).setText(dbMedcin.medUnit);
                    medUnit = dbMedcin.medUnit;
                    medType = dbMedcin.medType;
                }
            }
        }
    }

    /**
     * Clears and hides all eight slots, then fills the first value slots with default times
     * between 8:00 and 20:00. For example, 3 gives 8:00, 14:00 and 20:00, and 4 gives 8:00, 12:00,
     * 16:00 and 20:00. A value outside 1–8 matches no case and leaves every slot empty and hidden.
     */
    private void medTimes(int value) {
        tv_one.setText("");
        tv_two.setText("");
        tv_three.setText("");
        tv_four.setText("");
        tv_five.setText("");
        tv_six.setText("");
        tv_seven.setText("");
        tv_eight.setText("");
        linear_one.setVisibility(View.GONE);
        linear_two.setVisibility(View.GONE);
        linear_three.setVisibility(View.GONE);
        linear_four.setVisibility(View.GONE);
        linear_five.setVisibility(View.GONE);
        linear_six.setVisibility(View.GONE);
        linear_seven.setVisibility(View.GONE);
        linear_eight.setVisibility(View.GONE);

        switch (value) {
            case 1:
                tv_one.setText("8:00");
                linear_one.setVisibility(View.VISIBLE);
                break;
            case 2:
                tv_one.setText("8:00");
                tv_two.setText("20:00");
                linear_one.setVisibility(View.VISIBLE);
                linear_two.setVisibility(View.VISIBLE);
                break;
            case 3:
                tv_one.setText("8:00");
                tv_two.setText("14:00");
                tv_three.setText("20:00");
                linear_one.setVisibility(View.VISIBLE);
                linear_two.setVisibility(View.VISIBLE);
                linear_three.setVisibility(View.VISIBLE);
                break;
            case 4:
                tv_one.setText("8:00");
                tv_two.setText("12:00");
                tv_three.setText("16:00");
                tv_four.setText("20:00");
                linear_one.setVisibility(View.VISIBLE);
                linear_two.setVisibility(View.VISIBLE);
                linear_three.setVisibility(View.VISIBLE);
                linear_four.setVisibility(View.VISIBLE);
                break;
            case 5:
                tv_one.setText("8:00");
                tv_two.setText("11:00");
                tv_three.setText("14:00");
                tv_four.setText("17:00");
                tv_five.setText("20:00");
                linear_one.setVisibility(View.VISIBLE);
                linear_two.setVisibility(View.VISIBLE);
                linear_three.setVisibility(View.VISIBLE);
                linear_four.setVisibility(View.VISIBLE);
                linear_five.setVisibility(View.VISIBLE);
                break;
            case 6:
                tv_one.setText("8:00");
                tv_two.setText("10:00");
                tv_three.setText("12:00");
                tv_four.setText("14:00");
                tv_five.setText("16:00");
                tv_six.setText("20:00");
                linear_one.setVisibility(View.VISIBLE);
                linear_two.setVisibility(View.VISIBLE);
                linear_three.setVisibility(View.VISIBLE);
                linear_four.setVisibility(View.VISIBLE);
                linear_five.setVisibility(View.VISIBLE);
                linear_six.setVisibility(View.VISIBLE);
                break;
            case 7:
                tv_one.setText("8:00");
                tv_two.setText("10:00");
                tv_three.setText("12:00");
                tv_four.setText("14:00");
                tv_five.setText("16:00");
                tv_six.setText("18:00");
                tv_seven.setText("20:00");
                linear_one.setVisibility(View.VISIBLE);
                linear_two.setVisibility(View.VISIBLE);
                linear_three.setVisibility(View.VISIBLE);
                linear_four.setVisibility(View.VISIBLE);
                linear_five.setVisibility(View.VISIBLE);
                linear_six.setVisibility(View.VISIBLE);
                linear_seven.setVisibility(View.VISIBLE);
                break;
            case 8:
                // Unlike the other cases, rows are shown before the texts are set. The end state
                // is the same.
                linear_one.setVisibility(View.VISIBLE);
                linear_two.setVisibility(View.VISIBLE);
                linear_three.setVisibility(View.VISIBLE);
                linear_four.setVisibility(View.VISIBLE);
                linear_five.setVisibility(View.VISIBLE);
                linear_six.setVisibility(View.VISIBLE);
                linear_seven.setVisibility(View.VISIBLE);
                linear_eight.setVisibility(View.VISIBLE);
                tv_one.setText("8:00");
                tv_two.setText("9:45");
                tv_three.setText("11:30");
                tv_four.setText("13:15");
                tv_five.setText("15:00");
                tv_six.setText("16:45");
                tv_seven.setText("18:30");
                tv_eight.setText("20:00");
                break;
        }
    }

    /**
     * Checks run in this order: a medicine is chosen, the end date is not before the start of
     * today, then frequency and dose are not empty. Only after all three pass is the plan built
     * and written.
     */
    private void savePlan() {
        String startTime = tv_startTime.getText().toString();
        String endTime = tv_endTime.getText().toString();
        String runCount = tv_time.getText().toString();
        String medDose = edt_useLiang.getText().toString();

        if (medId == 0L) {
            ToastUtils.showToast(this, "请先选择药品");
            return;
        }
        isRemind = ck_alarm.isChecked();
        // An end date before today is cleared from the field so that the user has to pick it
        // again.
        if (TelCheck.getTime(tv_endTime.getText().toString()) < TimeUtils.stampDayMin(System.currentTimeMillis())) {//结束日期不能小于当前时间
            tv_endTime.setText("");
            ToastUtils.showToast(AddMedcinPlanActivity.this, "结束日期不能小于当前时间");
            return;
        }
        if (TextUtils.isEmpty(runCount) || TextUtils.isEmpty(medDose)) {
            ToastUtils.showToast(this, "用药次数或用量为空,请核对");
            return;
        }

        long now = System.currentTimeMillis();
        // Flag 2 updates the loaded plan. A new plan gets flag 1 and the current time as its
        // planId. The same flag goes to localOperation and the EventMed event.
        int logFlag = 2;
        if (brzDbMedicinePlan == null) {
            brzDbMedicinePlan = new BrzDbMedicinePlan();
            brzDbMedicinePlan.planId = now;
            logFlag = 1;
        }

        brzDbMedicinePlan.medId = medId;
        brzDbMedicinePlan.medName = tv_medName.getText().toString();
        brzDbMedicinePlan.medType = medType;
        brzDbMedicinePlan.medUnit = medUnit;
        // Dates are parsed from the "yyyy-MM-dd" text the date pickers and the loaders write.
        brzDbMedicinePlan.startDay = TelCheck.getTime(startTime);
        brzDbMedicinePlan.endDay = TelCheck.getTime(endTime);
        brzDbMedicinePlan.dayCount = Integer.parseInt(runCount);
        brzDbMedicinePlan.setEveDos(medDose);
        brzDbMedicinePlan.plan_time_1 = tv_one.getText().toString();
        brzDbMedicinePlan.plan_time_2 = tv_two.getText().toString();
        brzDbMedicinePlan.plan_time_3 = tv_three.getText().toString();
        brzDbMedicinePlan.plan_time_4 = tv_four.getText().toString();
        brzDbMedicinePlan.plan_time_5 = tv_five.getText().toString();
        brzDbMedicinePlan.plan_time_6 = tv_six.getText().toString();
        brzDbMedicinePlan.plan_time_7 = tv_seven.getText().toString();
        brzDbMedicinePlan.plan_time_8 = tv_eight.getText().toString();
        brzDbMedicinePlan.planTime = "";// getPlanTime rebuilds it from the slots above
        brzDbMedicinePlan.planTime = brzDbMedicinePlan.getPlanTime();
        // Both timestamps are set to the save time on every save, whether creating or editing.
        brzDbMedicinePlan.createTime = TelCheck.timeFormat("" + now, "yyyy-MM-dd HH:mm:ss");
        brzDbMedicinePlan.updateTime = TelCheck.timeFormat("" + now, "yyyy-MM-dd HH:mm:ss");
        brzDbMedicinePlan.isRemind = isRemind;
        brzDbMedicinePlan.urgentType = false;
        // mDialog is hidden on the failure path and before the binding prompt. A successful save
        // otherwise ends by closing the screen.
        mDialog.show();
        if (brzDbMedicinePlan.localOperation(this, logFlag)) {
            EventBus.getDefault().post(new EventMed(EventMed.medTypePlan, logFlag));
            startService(new Intent(getApplicationContext(), MedPlanSyncService.class));
            // A device is looked up by the plan's medicine, so a medicine that already has a bound
            // device is never prompted again.
            BrzDbDevice brzDbDevice = BrzDbDevice.loadByMedId(this, brzDbMedicinePlan.medId);

            // Only these two medicine types trigger the binding prompt; the result then returns
            // through REQUEST_CODE_DEVICE.
            if (brzDbDevice == null && (TextUtils.equals("气雾剂", brzDbMedicinePlan.medType) || TextUtils.equals("粉雾剂", brzDbMedicinePlan.medType))) {
                mDialog.hide();
                showAlertBindDevice();
            } else {
                finish();
            }
        } else {
            mDialog.hide();
            ToastUtils.showToast(this, "保存失败");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getString(R.string.AddMedcinPlanActivity));
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        // Ends the page session that onResume started. The names must match for the time on the
        // page to be counted.
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.AddMedcinPlanActivity));
        MobclickAgent.onPause(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_medcin_plan;
    }
}
