/*
 * Provides a screen for creating a new check record with a date, a check type, a remark and
 * between one and nine images. The check type starts as 肺功能检查 and is replaced whenever a CheckType
 * event arrives while the screen is registered. Images are added through a bottom dialog that
 * opens the picture picker. The picked file is compressed on a disk IO thread and passed to
 * SelectBingLiPictureActivity with request code 500, and the path it returns is appended to the
 * grid. Saving validates the fields, writes one image-relation row per picture and then the
 * checklist row locally. On success it notifies listeners, starts the sync service and finishes
 * with result code 3.
 */
package com.dranotra.dell.brz002.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bean.CheckType;

import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.event.EventChecklist;
import com.dranotra.dell.brz002.service.ChecklistSyncService;
import com.longsh.optionframelibrary.OptionBottomDialog;
import com.umeng.analytics.MobclickAgent;

import custom.wbr.com.libcommonview.GridImageAdapter;
import custom.wbr.com.libcommonview.GridItemDecoration;
import custom.wbr.com.libcommonview.OnItemClickListener;
import custom.wbr.com.libcommonview.date.CardDatePickerDialog;
import custom.wbr.com.libcommonview.date.DateTimePicker;
import custom.wbr.com.libdb.BrzDbCheckList;
import custom.wbr.com.libdb.BrzDbImgRelates;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import utils.TelCheck;

import wbr.com.libbase.ArchTaskExecutor;
import wbr.com.libbase.LoaderFactory;
import wbr.com.libbase.TimeUtils;
import wbr.com.libbase.base.pick.OnPickResult;
import wbr.com.libbase.base.pick.PictureOptions;
import wbr.com.libbase.base.pick.PictureProcessor;
import wbr.com.libbase.event.EventManager;
import wbr.com.libbase.utils.DpSpPxUtils;
import wbr.com.libbase.utils.ToastUtils;

public class AddBingLiCheckActivity extends AppCompatActivity {

    private RecyclerView mRecyclerView;
    /** * 新增照片页面的九宫格适配器 */
    private GridImageAdapter mGridImageAdapter;
    private TextView tv_date;
    private TextView tv_checkType;
    private Button btn_save;
    File photoFile;
    private TextView tv_remark;
    private EditText edt_remark;
    /**
     * Static, so it is shared by every instance of the screen and reset to a fresh object on each
     * onCreate. The save handler reads its name.
     */
    public static CheckType addcheckType;

    private final BrzDbCheckList mBrzDbCheckList = new BrzDbCheckList();
    //九宫格 最后一个
    private View btnAdd;

    /**
     * Runs on the main thread for any CheckType posted between register in onCreate and unregister
     * in onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheckType(CheckType checkType) {
        addcheckType = checkType;
        tv_checkType.setText(checkType.getCheckName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bingli_check);
        EventManager.register(this);
        // The type object must exist before any event can arrive. tv_checkType is only looked up
        // inside initView, so the default name can only be shown after initView.
        addcheckType = new CheckType();
        initView();
        addcheckType.setCheckName("肺功能检查");
        tv_checkType.setText(addcheckType.getCheckName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventManager.unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picture confirmation round trip is handled here. data is assumed to be non-null
        // and to carry selectPicPath.
        if (500 == resultCode && 500 == requestCode) {
            String selectPic = data.getStringExtra("selectPicPath");
            mGridImageAdapter.addLast(selectPic);
            // Once the grid holds 9 pictures the add button is disabled. It is enabled again only
            // by the delete listener.
            btnAdd.setEnabled(mGridImageAdapter.getItemCount() < 9);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The analytics page end and pause calls pair with the start and resume calls in onResume.
        MobclickAgent.onPageEnd(getString(R.string.AddBingLiCheckActivity));
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getString(R.string.AddBingLiCheckActivity));
        MobclickAgent.onResume(this);
    }

    /**
     * 初始化
     */
    private void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("新增病历");
        edt_remark = findViewById(R.id.edt_remark);
        tv_remark = findViewById(R.id.tv_remark);
        btn_save = findViewById(R.id.btn_save);
        btnAdd = findViewById(R.id.btn_add);
        btn_save.setText("保存");
        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddBingLiCheckActivity.this.finish();
            }
        });
        findViewById(R.id.linear_type).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type picker is blocked while the shown date is at or after the current
                // instant. In that case the date is cleared and the user is warned.
                if (TelCheck.getTime(tv_date.getText().toString()) >= System.currentTimeMillis()) {
                    tv_date.setText("");
                    ToastUtils.showToast(AddBingLiCheckActivity.this, "日期不能大于当前时间");
                } else {
                    Intent intent = new Intent(AddBingLiCheckActivity.this, BingLiCheckType.class);
                    // onActivityResult only acts on request code 500, so any result from this
                    // request is ignored there.
                    startActivityForResult(intent, 1);
                }
            }
        });
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler);
        tv_date = findViewById(R.id.tv_date);
        tv_checkType = findViewById(R.id.tv_checkType);
        mGridImageAdapter = new GridImageAdapter(this);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        // Adding the 10-pixel spacing decoration only when none is present stops the gaps from
        // doubling if this setup runs again on the same RecyclerView.
        int itemDecorationCount = mRecyclerView.getItemDecorationCount();
        if (itemDecorationCount == 0) {
            mRecyclerView.addItemDecoration(new GridItemDecoration(10));
        }
        mRecyclerView.setAdapter(mGridImageAdapter);
        mGridImageAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                PictureProcessor picture = LoaderFactory.getInstance().getPicture();
                picture.startPreview(AddBingLiCheckActivity.this, position, mGridImageAdapter.getData());
            }
        });
        // Removing any picture frees a slot under the 9-picture limit.
        mGridImageAdapter.setOnItemDelListener(position -> btnAdd.setEnabled(true));
        GradientDrawable pressed = new GradientDrawable();
        pressed.setShape(GradientDrawable.RECTANGLE);
        pressed.setCornerRadius(DpSpPxUtils.dip2px(this, 15));
        pressed.setColor(Color.parseColor("#6a96ff"));
        GradientDrawable unable = new GradientDrawable();
        unable.setShape(GradientDrawable.RECTANGLE);
        unable.setCornerRadius(DpSpPxUtils.dip2px(this, 15));
        unable.setColor(Color.parseColor("#e5e5e5"));
        // A StateListDrawable uses the first state that matches. The enabled (blue) state is
        // therefore added before the empty catch-all (grey) state, which covers the disabled
        // button.
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_enabled}, pressed);
        drawable.addState(new int[]{}, unable);
        btnAdd.setBackground(drawable);
        btnAdd.setOnClickListener((v) -> {
            List<String> mm = new ArrayList<>();
            mm.add("拍照");
            mm.add("选择图片");
            OptionBottomDialog mOptionBottomDialog = new OptionBottomDialog(AddBingLiCheckActivity.this, mm);
            // The clicked position is not read, so both options start the same picker
            // configuration: single picture, cropping on, and a camera entry shown inside the
            // picker.
            mOptionBottomDialog.setItemClickListener((dialog, view, position, id) -> {
                LoaderFactory.getInstance().
                    getPicture().select(AddBingLiCheckActivity.this, PictureOptions.

                            Builder.aPictureOptions()
                            .withIsCamera(false)
                            .withIsCrop(true)
                            .withIsSingle(true)
                            .withShowCamera(true)
                            .withIsSquareCrop(false)
                            .build(), new OnPickResult() {
                        @Override
                        public void onResult(List<String> list) {
                            // Compression runs off the main thread. list.get(0) is the only entry
                            // because the picker is set to single selection. The compressed file's
                            // path is then sent to the confirmation screen under request code 500.
                            ArchTaskExecutor.getInstance().executeOnDiskIO(() -> {
                                photoFile = LoaderFactory.getInstance().getCompress().compressOneLarge(AddBingLiCheckActivity.this, list.get(0));
                                startActivityForResult(SelectBingLiPictureActivity.jumpIntent(AddBingLiCheckActivity.this, photoFile.getAbsolutePath()), 500);
                            });
                        }

                        @Override
                        public void onCancel() { }
                    });
                // The dialog is closed as soon as the picker has been started, without waiting for
                // its result.
                mOptionBottomDialog.dismiss();
            });
        });
        edt_remark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter shows the current remark length against 120, for example 15/120
                // after 15 characters.
                tv_remark.setText(edt_remark.getText().toString().length() + "/120");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The date defaults to today, and the picker's max time of now keeps later days from being
        // chosen.
        tv_date.setText(TelCheck.timeFormat(System.currentTimeMillis() + "", "yyyy-MM-dd"));
        tv_date.setOnClickListener((v) -> {
            new CardDatePickerDialog.Builder(AddBingLiCheckActivity.this).setDisplayType(DateTimePicker.YEAR, DateTimePicker.MONTH, DateTimePicker.DAY).setModel(1).setDefaultTime(System.currentTimeMillis()).setDateLabel(true).setFocusDateInfo(false).setMaxTime(System.currentTimeMillis()).setOnChooseListener(time -> tv_date.setText(TimeUtils.stamp2Time(time, "yyyy-MM-dd"))).build().show();
        });
        btn_save.setOnClickListener((View v) -> {

            // This branch does not return. Clearing the date makes the empty-date check below stop
            // the save.
            if (TelCheck.getTime(tv_date.getText().toString()) >= System.currentTimeMillis()) {
                tv_date.setText("");
                ToastUtils.showToast(AddBingLiCheckActivity.this, "日期不能大于当前时间");
            }

            if (TextUtils.isEmpty(tv_date.getText().toString())) {
                ToastUtils.showToast(this, "请选择检查时间");
                return;
            }
            if (TextUtils.isEmpty(tv_checkType.getText().toString())) {
                ToastUtils.showToast(this, "请选择检查项");
                return;
            }
            long timeStamp = System.currentTimeMillis();
            // The save-time millisecond value serves as the checklist id. Every image row reuses
            // this id and createTime, so the rows link to this record.
            mBrzDbCheckList.checklistId = timeStamp;
            mBrzDbCheckList.checkDate = tv_date.getText().toString();
            mBrzDbCheckList.checkType = addcheckType.getCheckName();
            mBrzDbCheckList.createTime = TimeUtils.stamp2Time(timeStamp, "yyyy-MM-dd HH:mm:ss");
            mBrzDbCheckList.updateTime = mBrzDbCheckList.createTime;
            mBrzDbCheckList.remark = edt_remark.getText().toString();
            List<String> selectedList = mGridImageAdapter.getData();
            // At least one picture is required. Otherwise nothing is written and the user is asked
            // to choose one.
            if (selectedList.size() >= 1) {
                ArrayList<BrzDbImgRelates> result = new ArrayList<>(selectedList.size());
                for (int i = 0; i < selectedList.size(); i++) {
                    BrzDbImgRelates r = new BrzDbImgRelates();
                    r.checklistId = mBrzDbCheckList.checklistId;
                    // imgNo follows the grid order, from 0 to n-1. Each row is written on its own
                    // through localOperation with mode 1 before the checklist itself.
                    r.imgNo = i;
                    r.localImgPath = selectedList.get(i);
                    r.createTime = mBrzDbCheckList.createTime;
                    r.updateTime = TimeUtils.stamp2Time(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
                    r.validFlag = true;
                    r.imgSource = "2003";
                    r.localOperation(this, 1);
                }
                mBrzDbCheckList.setImgRelates(result);
                // The success toast, the EventChecklist(30) broadcast, the sync service start and
                // finish() only happen when the local checklist write reports true. Otherwise the
                // screen stays open with no message.
                if (mBrzDbCheckList.localOperation(this, 1)) {
                    ToastUtils.showToast(this, "保存成功");
                    EventBus.getDefault().post(new EventChecklist(30));
                    startService(new Intent(getApplicationContext(), ChecklistSyncService.class));
                    // Result code 3 tells the calling screen that a record was added.
                    setResult(3, new Intent(AddBingLiCheckActivity.this, BingLiActivity.class));
                    AddBingLiCheckActivity.this.finish();
                }
            } else {
                ToastUtils.showToast(this, "请选择图片");
            }
        });
    }

}
