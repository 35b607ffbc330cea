/*
 * Shows a doctor's profile and lets the user apply to follow that doctor. The doctor arrives as a
 * Parcelable under "docInfo" in initData. doBusiness draws it first, then requests fresh details
 * from doctor/doctorinfo and redraws when that succeeds. refreshDocInfo derives the apply button's
 * text, colours and click handling from applyStatus, and only an unrequested status opens the
 * apply dialog. A successful submit to follow/add marks the status as 10, posts a FollowEvent and
 * runs doBusiness again.
 */
package com.dranotra.dell.brz002.fragment;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import bean.DoctorEntity;
import bean.FollowEvent;

import com.dranotra.dell.brz002.R;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import custom.wbr.com.libcommonview.base.BaseFragment;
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

public class FollowChatInfoFragment extends BaseFragment {
    /**
     * Stays null when the bundle is null or has no "docInfo". Both refreshDocInfo and loadDocInfo
     * then do nothing.
     */
    DoctorEntity mDoctorEntity;

    private ImageView mItemAvatar;
    private TextView mItemApply;
    private TextView mItemName;
    private TextView mItemPosition;
    private TextView mItemDepartment;
    private TextView mItemHospital;
    private TextView mTvGoodAtContent;
    private TextView mTvInfoContent;

    @Override
    public void initView(Bundle savedInstanceState, View parent) {
        mItemAvatar = findViewById(R.id.item_avatar);
        mItemApply = findViewById(R.id.item_apply);
        mItemName = findViewById(R.id.item_name);
        mItemPosition = findViewById(R.id.item_position);
        mItemDepartment = findViewById(R.id.item_department);
        mItemHospital = findViewById(R.id.item_hospital);
        mTvGoodAtContent = findViewById(R.id.tv_good_at_content);
        mTvInfoContent = findViewById(R.id.tv_info_content);
    }

    @Override
    public void initData(Bundle bundle) {
        super.initData(bundle);
        if (bundle != null) {
            mDoctorEntity = bundle.getParcelable("docInfo");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_follow_chat_info;
    }

    @Override
    public void doBusiness() {
        // Draws the entity passed in right away, so the page is filled while the request is in
        // flight. The server reply then redraws it.
        refreshDocInfo();
        loadDocInfo();
    }

    /**
     * Rebuilds all view state from mDoctorEntity, so it can run again after the network reply or
     * after an application is sent.
     */
    private void refreshDocInfo() {
        if (mDoctorEntity != null) {
            LoaderFactory.getInstance().getImage().displayImage(
                    mDoctorEntity.imgStr,
                    mItemAvatar,
                    ImageOptions.Builder.anImageOptions().withConvertUrl(
                            SpfUser::getRealUrl
                    ).withPlaceHolder(
                            R.drawable.doctor
                    ).build());
            mItemName.getPaint().setFakeBoldText(true);
            mItemName.setText(mDoctorEntity.docName);
            mItemPosition.setText(mDoctorEntity.proTitle);
            mItemDepartment.setText(mDoctorEntity.docOffName);
            mItemHospital.setText(mDoctorEntity.hosName);
            // 10：申请中；20：已跟随
            mItemApply.setVisibility(mDoctorEntity.applyStatus == 20 ? View.GONE : View.VISIBLE);

            StateListDrawable stateListDrawable = new StateListDrawable();
            GradientDrawable followDraw = new GradientDrawable();
            // dip2px turns 5dp into pixels for the current screen density.
            followDraw.setCornerRadius(DpSpPxUtils.dip2px(mActivity, 5));
            // The normal and pressed backgrounds use the same hue, with the pressed one at alpha
            // 0x40 (about 25%). For example, status 10 gives #ffa763, or #40ffa763 when pressed.
            // Any status other than 10 or 20 gives blue.
            followDraw.setColor(mDoctorEntity.applyStatus == 10 ? Color.parseColor("#ffa763") :
                    (mDoctorEntity.applyStatus == 20 ? Color.parseColor("#c5c5c5") : Color.parseColor("#5b8cff")));
            GradientDrawable unfollowDraw = new GradientDrawable();
            unfollowDraw.setCornerRadius(DpSpPxUtils.dip2px(mActivity, 5));
            unfollowDraw.setColor(mDoctorEntity.applyStatus == 10 ? Color.parseColor("#40ffa763") :
                    (mDoctorEntity.applyStatus == 20 ? Color.parseColor("#40c5c5c5") : Color.parseColor("#405b8cff")));
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, unfollowDraw);
            // The negative attribute matches the not-pressed state, so the full-colour drawable
            // shows when the button is not pressed.
            stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, followDraw);
            mItemApply.setBackground(stateListDrawable);
            // Only statuses other than 10 and 20 get a click listener; a listener set earlier is
            // removed first.
            mItemApply.setOnClickListener(null);
            // 10 shows "applying" and 20 shows "following". Neither gets a listener, so tapping
            // the button does nothing in those states.
            if (mDoctorEntity.applyStatus == 10) {
                mItemApply.setText("申请中");
            } else if (mDoctorEntity.applyStatus == 20) {
                mItemApply.setText("已跟随");
            } else {
                mItemApply.setText("跟随");
                //去申请
                mItemApply.setOnClickListener(view -> showApplyAlert());
            }
            //医生信息
            mTvGoodAtContent.setText(mDoctorEntity.docAdept);
            mTvInfoContent.setText(mDoctorEntity.docIntro);
        }
    }

    /**
     * Posts the docId as JSON. On success with a parsable body, the entity is replaced and
     * redrawn. On a logout failure the user is sent to login. Other failures keep the current
     * display.
     */
    private void loadDocInfo() {
        if (mDoctorEntity == null) {
            return;
        }
        JsonObject json = new JsonObject();
        json.addProperty("docId", mDoctorEntity.docId);
        OkNet.post()
                .upJson(json.toString())
                .url(SpfUser.getBaseUrl() + "doctor/doctorinfo")
                .build()
                .enqueue(new BaseResultCall() {
                    @Override
                    public void onComplete(BaseResult result) {
                        if (result.isSuccess()) {
                            // A null parse result keeps the existing entity rather than clearing
                            // the page.
                            DoctorEntity doctorEntity = result.convert(new TypeToken<DoctorEntity>() {
                            }.getType());
                            if (doctorEntity != null) {
                                mDoctorEntity = doctorEntity;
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
        // The dialog is pre-filled with the stored real name and a remark of "我是" followed by that
        // name.
        BaseDialog dialog = new BaseDialog.Builder(mActivity)
                .setContentView(R.layout.dialog_layout_followup)
                .setText(R.id.edt_realname, SpfUser.getInstance().getCurrUserRealName())
                .setText(R.id.edt_remark, "我是" + SpfUser.getInstance().getCurrUserRealName())
                .setOnClickListener(R.id.btn_cancel_follow, (d, v) -> {
                            // The keyboard is hidden while the dialog's window still exists,
                            // before dismiss.
                            KeyboardUtils.hideSoftInput(Objects.requireNonNull(d.getWindow()));
                            d.dismiss();
                        }
                )
                .setOnClickListener(R.id.btn_submit_follow, (d, v) -> {
                    EditText edt_remark = d.findViewById(R.id.edt_remark);
                    EditText edt_realname = d.findViewById(R.id.edt_realname);
                    KeyboardUtils.hideSoftInput(Objects.requireNonNull(d.getWindow()));
                    // The dialog is dismissed before validation, so an empty name only shows a
                    // toast, and the user must tap the button again to reopen it.
                    d.dismiss();
                    // TextUtils.isEmpty rejects only zero-length text, so a name of spaces passes.
                    if (TextUtils.isEmpty(edt_realname.getText().toString())) {
                        ToastUtils.showToast(mActivity, "真实姓名不能为空");
                        return;
                    }
                    // The name and remark come from the dialog and the other profile fields from
                    // stored user data. imgStr and imgUrl both get the avatar value.
                    Map<String, Object> map = new HashMap<>();
                    map.put("realname", edt_realname.getText().toString());
                    map.put("birthday", SpfUser.getInstance().getCurrUserBirth());
                    map.put("sex", SpfUser.getInstance().getCurrUserSex());
                    map.put("imgStr", SpfUser.getInstance().getCurrUserAvatar());
                    map.put("imgUrl", SpfUser.getInstance().getCurrUserAvatar());
                    map.put("height", SpfUser.getInstance().getCurrUserHeight());
                    map.put("weight", SpfUser.getInstance().getCurrUserWeight());
                    map.put("sickness", SpfUser.getInstance().getCurrUserSickness());
                    map.put("applyInfo", edt_remark.getText().toString());
                    // The docId is sent as a string by concatenating it with an empty string.
                    map.put("docId", "" + mDoctorEntity.docId);

                    OkNet.post()
                            .url(SpfUser.getBaseUrl() + "follow/add")
                            .upJson(map)
                            .build()
                            .enqueue(new BaseResultCall() {
                                @Override
                                public void onComplete(BaseResult result) {
                                    if (result.isSuccess()) {
                                        // The status is set locally to 10 before the refetch.
                                        // doBusiness redraws the button as "申请中" with no listener,
                                        // and the doctorinfo reply then replaces the entity with
                                        // the server's version.
                                        mDoctorEntity.applyStatus = 10;
                                        //刷新医生列表
                                        EventBus.getDefault().post(new FollowEvent(mDoctorEntity));
                                        doBusiness();
                                        ToastUtils.showToast(mActivity, "申请已发送");
                                    } else {
                                        // On failure the server's message is shown and the status
                                        // is left unchanged.
                                        ToastUtils.showToast(mActivity, result.getResultMsg());
                                    }
                                }
                            });


                })
                .setCancelable(false)
                .create();
        dialog.show();
    }
}
