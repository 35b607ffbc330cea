/*
 * Shows one doctor's profile and lets the current user apply to follow that doctor. The entity
 * passed in through the intent is drawn at once by refreshDocInfo, then loadDoctorInfo fetches a
 * fresh copy by docId and redraws with it. The follow button's colour, label and click action all
 * come from applyStatus, so refreshDocInfo must run again whenever that field changes. Submitting
 * the follow dialog posts the application, marks the local entity as pending, broadcasts a
 * FollowEvent and repeats the draw-and-fetch cycle.
 */
package com.dranotra.dell.brz002.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import bean.DoctorEntity;
import bean.FollowEvent;

import com.dranotra.dell.brz002.R;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import custom.wbr.com.libcommonview.base.BaseActivity;
import custom.wbr.com.libcommonview.dialog.BaseDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

import wbr.com.libbase.ActivityJump;
import wbr.com.libbase.LoaderFactory;
import wbr.com.libbase.SpfUser;
import wbr.com.libbase.base.image.ImageOptions;
import wbr.com.libbase.okhttps.BaseResult;
import wbr.com.libbase.okhttps.OkNet;
import wbr.com.libbase.okhttps.impl.BaseResultCall;
import wbr.com.libbase.utils.DpSpPxUtils;
import wbr.com.libbase.utils.KeyboardUtils;
import wbr.com.libbase.utils.ToastUtils;

public class FollowupDoctorActivity extends BaseActivity {

    private ImageView mItemAvatar;
    private TextView mItemApply,mItemName,mItemPosition,mItemDepartment,mItemHospital;
    DoctorEntity doctorEntity;
    private TextView mTvGoodAtContent,mTvInfoContent;

    /**
     * The entity is stored under "docInfo", the same key initData reads back, so the two must
     * change together.
     */
    public static Intent jumpIntent(Activity activity, DoctorEntity entity){
        Intent intent = new Intent(activity,FollowupDoctorActivity.class);
        intent.putExtra("docInfo", entity);
        return intent;
    }

    @Override
    public void initData(Bundle bundle) {
        super.initData(bundle);
        // With no bundle doctorEntity stays null and refreshDocInfo leaves every view as the
        // layout set it.
        if(bundle != null){
            doctorEntity = bundle.getParcelable("docInfo");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_followup_doctor;
    }

    @Override
    public void initView(Bundle bundle, View view) {
        ImageView iv_toolbar_left = findViewById(R.id.iv_toolbar_left);
        TextView tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        mItemAvatar = findViewById(R.id.item_avatar);
        mItemApply = findViewById(R.id.item_apply);
        mItemName = findViewById(R.id.item_name);
        mItemPosition = findViewById(R.id.item_position);
        mItemDepartment = findViewById(R.id.item_department);
        mItemHospital = findViewById(R.id.item_hospital);
        mTvGoodAtContent = findViewById(R.id.tv_good_at_content);
        mTvInfoContent = findViewById(R.id.tv_info_content);
        iv_toolbar_left.setVisibility(View.VISIBLE);
        iv_toolbar_left.setOnClickListener(v -> finish());
        tv_toolbar_title.setText("医生主页");
        Toolbar toolbar = findViewById(R.id.app_toolbar);
        toolbar.setElevation(0.0f);
    }

    /**
     * Draws the passed-in data first, then requests the current profile, whose result redraws the
     * same views.
     */
    @Override
    public void doBusiness() {
        refreshDocInfo();
        loadDoctorInfo();
    }

    private void refreshDocInfo(){
        if(doctorEntity != null){
            //头像
            LoaderFactory.getInstance().getImage().displayImage(doctorEntity.imgStr, mItemAvatar,
                    ImageOptions.Builder.anImageOptions().withConvertUrl(SpfUser::getRealUrl)
                            .withPlaceHolder(R.drawable.doctor).build());

            //姓名
            mItemName.getPaint().setFakeBoldText(true);
            mItemName.setText(doctorEntity.docName);

            //职位
            mItemPosition.setText(doctorEntity.proTitle);

            //科室
            mItemDepartment.setText(doctorEntity.docOffName);

            //医院名称
            mItemHospital.setText(doctorEntity.hosName);

            //  申请状态 10->申请中 20->已跟随
            if (doctorEntity.applyStatus == 20 || TextUtils.equals(""+SpfUser.getInstance().getCurrUserId(),
                    ""+doctorEntity.docId)) {
                // Reached when the user already follows (status 20) or is viewing their own
                // profile; both ids are concatenated into strings, so the comparison works
                // whatever numeric types they have.
                mItemApply.setVisibility(View.GONE);
            } else {
                mItemApply.setVisibility(View.VISIBLE);
            }

            // Builds a rounded background whose colour tracks the status: 10 gives #ffa763, 20
            // gives #c5c5c5, and any other value gives #5b8cff. The pressed colour is the same RGB
            // with a leading ARGB alpha of 0x40, about a quarter opacity.
            StateListDrawable stateListDrawable = new StateListDrawable();
            GradientDrawable normalDrawable = new GradientDrawable();
            normalDrawable.setCornerRadius(DpSpPxUtils.dip2px(mActivity, 5f));
            normalDrawable.setColor(doctorEntity.applyStatus == 10 ? Color.parseColor("#ffa763")
                    : doctorEntity.applyStatus == 20 ? Color.parseColor("#c5c5c5")
                    : Color.parseColor("#5b8cff"));
            GradientDrawable pressDrawable = new GradientDrawable();
            pressDrawable.setCornerRadius(DpSpPxUtils.dip2px(mActivity, 5f));
            pressDrawable.setColor(doctorEntity.applyStatus == 10 ? Color.parseColor("#40ffa763")
                    : doctorEntity.applyStatus == 20 ? Color.parseColor("#40c5c5c5")
                    : Color.parseColor("#405b8cff"));
            // StateListDrawable uses the first state set that matches, so the pressed entry goes
            // first and the not-pressed entry covers every other case.
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressDrawable);
            stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, normalDrawable);
            mItemApply.setBackground(stateListDrawable);
            // refreshDocInfo runs at least twice per screen, so any earlier listener is cleared
            // here and only the not-yet-applied branch attaches one again. For example, status 10
            // after a submit leaves the button labelled as pending with no click action.
            mItemApply.setOnClickListener(null);
            if (doctorEntity.applyStatus == 10) {
                mItemApply.setText("申请中");
            } else if (doctorEntity.applyStatus == 20) {
                mItemApply.setText("已跟随");
            } else {
                mItemApply.setText("跟随");
                mItemApply.setOnClickListener(v -> showApplyAlert());
            }

            //擅长
            mTvGoodAtContent.setText(doctorEntity.docAdept);

            //医生简介
            mTvInfoContent.setText(doctorEntity.docIntro);
        }
    }

    /**
     * Asks the server for the doctor by docId. A successful non-null result replaces the field and
     * triggers a redraw. A logged-out result opens the login screen, and other failures leave the
     * shown data as it was.
     */
    private void loadDoctorInfo() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("docId", doctorEntity.docId);
        OkNet.post().upJson(jsonObject.toString()).url(SpfUser.getBaseUrl() + "doctor" + "/doctorinfo").
                build().enqueue(new BaseResultCall() {
            @Override
            public void onComplete(BaseResult result) {
                if (result.isSuccess()) {
                    DoctorEntity doctorEntity = result.convert(new TypeToken<DoctorEntity>() {}.getType());
                    if(doctorEntity != null){
                        FollowupDoctorActivity.this.doctorEntity = doctorEntity;
                        refreshDocInfo();
                    }
                } else {
                    if (result.isLogout()) {
                        ActivityJump.jumpUserLoginActivity(mActivity);
                    }
                }
            }
        });
    }

    private void showApplyAlert() {
        // Opens a non-cancelable dialog prefilled with the stored real name and a remark built
        // from it, so the user can edit both before sending.
        new BaseDialog.Builder(mActivity)
                .setContentView(R.layout.dialog_layout_followup)
                .setText(R.id.edt_realname,SpfUser.getInstance().getCurrUserRealName())
                .setText(R.id.edt_remark,"我是" + SpfUser.getInstance().getCurrUserRealName())
                .setOnClickListener(R.id.btn_cancel_follow, (dialog, v) -> {
                    // The keyboard is hidden through the dialog's window before dismissing, while
                    // that window is still showing.
                    KeyboardUtils.hideSoftInput(Objects.requireNonNull(dialog.getWindow()));
                    dialog.dismiss();
                })
                .setOnClickListener(R.id.btn_submit_follow, (dialog, v) -> {
                    // The fields are looked up before dismiss and read afterwards. An empty real
                    // name stops here with a toast, and because the dialog is already closed the
                    // user must open it again.
                    final EditText edtRemark = dialog.findViewById(R.id.edt_remark);
                    final EditText edtRealname = dialog.findViewById(R.id.edt_realname);
                    KeyboardUtils.hideSoftInput(Objects.requireNonNull(dialog.getWindow()));
                    dialog.dismiss();

                    if(TextUtils.isEmpty(edtRealname.getText().toString())){
                        ToastUtils.showToast(mActivity,"真实姓名不能为空");
                        return;
                    }

                    // Profile fields come from the stored user data, and only the real name and
                    // remark come from the dialog. The avatar value is sent under both imgStr and
                    // imgUrl.
                    Map<String, String> params = new HashMap<>();
                    params.put("realname",edtRealname.getText().toString());
                    params.put("birthday",SpfUser.getInstance().getCurrUserBirth());
                    params.put("sex",SpfUser.getInstance().getCurrUserSex());
                    params.put("imgStr",SpfUser.getInstance().getCurrUserAvatar());
                    params.put("imgUrl",SpfUser.getInstance().getCurrUserAvatar());
                    params.put("height",SpfUser.getInstance().getCurrUserHeight());
                    params.put("weight",SpfUser.getInstance().getCurrUserWeight());
                    params.put("sickness",SpfUser.getInstance().getCurrUserSickness());
                    params.put("applyInfo", edtRemark.getText().toString());
                    params.put("docId",""+doctorEntity.docId);
                    OkNet.post().upJson(params).url(SpfUser.getBaseUrl() + "follow/add")
                            .build().enqueue(new BaseResultCall() {
                        @Override
                        public void onComplete(BaseResult result) {
                            if (result.isSuccess()) {
                                // Marks the application as pending locally before posting
                                // FollowEvent, so subscribers receive the entity with status 10.
                                // doBusiness then redraws with it and fetches the server's copy,
                                // which replaces it when it arrives.
                                doctorEntity.applyStatus = 10;
                                EventBus.getDefault().post(new FollowEvent(doctorEntity));
                                doBusiness();
                                ToastUtils.showToast(mActivity,"申请已发送");
                            }else{
                                ToastUtils.showToast(mActivity,result.getResultMsg());
                            }
                        }
                    });
                })
                .setCancelable(false)
                .create().show();
    }
}
