/*
 * Lists doctors for the current patient in two tabs, one for doctors already followed and one for
 * doctors not yet followed, with keyword search, paging and a dialog to apply to follow a doctor.
 * Loads go through the state layout: search, tab change, refresh, onRestart and doBusiness call
 * showLoading, and the onLoading callback resets the page to 0 and calls loadData, which reads the
 * checked tab and the search box. Page 0 results replace the adapter list and later pages are
 * appended, and both observers tell the adapter which tab is shown. Tapping a row records its
 * position in clickPos, and a FollowEvent received over the event bus updates the apply status of
 * the row at that position. A successful apply marks the doctor with status 10, which stops the
 * apply button from reacting again.
 */
package com.dranotra.dell.brz002.activity;

import adapter.FollowupAdapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bean.DoctorEntity;
import bean.FollowEvent;

import com.dranotra.dell.brz002.R;
import com.google.gson.reflect.TypeToken;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import custom.wbr.com.libcommonview.SimpleTextWatcher;
import custom.wbr.com.libcommonview.base.BaseActivity;
import custom.wbr.com.libcommonview.dialog.BaseDialog;
import custom.wbr.com.libcommonview.widget.IDividerItemDecoration;
import custom.wbr.com.libcommonview.widget.XRadioGroup;
import custom.wbr.com.libcommonview.widget.statuslayout.StateLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import wbr.com.libbase.ActivityJump;
import wbr.com.libbase.SpfUser;
import wbr.com.libbase.event.EventManager;
import wbr.com.libbase.okhttps.BaseResult;
import wbr.com.libbase.okhttps.OkNet;
import wbr.com.libbase.okhttps.impl.BaseResultCall;
import wbr.com.libbase.utils.DpSpPxUtils;
import wbr.com.libbase.utils.KeyboardUtils;
import wbr.com.libbase.utils.ToastUtils;

public class FollowupActivity extends BaseActivity {

    private final MutableLiveData<List<DoctorEntity>> mListMutableLiveData = new MutableLiveData<>();
    private final MutableLiveData<List<DoctorEntity>> mMoreMutableLiveData = new MutableLiveData<>();
    private EditText mEtSearch;
    private SmartRefreshLayout mRefreshLayout;
    private XRadioGroup mRadioGroup;
    /**
     * Zero-based page index; it is raised before a load-more and lowered again when that page
     * fails.
     */
    private int currentPage;
    private StateLayout mStateLayout;
    FollowupAdapter mFollowupAdapter;
    /**
     * Position of the last tapped row; onMessageEvent updates the row at this position, so it must
     * still hold the same doctor when the event arrives.
     */
    private int clickPos;

    public static Intent jumpIntent(Activity activity) {
        Intent intent = new Intent(activity, FollowupActivity.class);
        return intent;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads on return only when nothing is listed and a token is stored.
        if (mFollowupAdapter.getItemCount() == 0) {
            if (!TextUtils.isEmpty(SpfUser.getInstance().getCurrUserToken())) {
                mStateLayout.showLoading();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventManager.unregister(this);
    }

    @Override
    public void initView(Bundle savedInstanceState, View rootView) {
        // Registered here and unregistered in onDestroy, so FollowEvent reaches this screen for
        // its whole lifetime.
        EventManager.register(this);
        View tvLeft = findViewById(R.id.tv_left);
        mEtSearch = (EditText) findViewById(R.id.et_search);
        TextView tvRight = (TextView) findViewById(R.id.tv_right);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRefreshLayout = findViewById(R.id.refreshLayout);
        mRadioGroup = findViewById(R.id.radioGroup);

        tvLeft.setOnClickListener(view -> finish());
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerView.setAdapter(mFollowupAdapter = new FollowupAdapter());
        // Only the apply view forwards child clicks, and they act only in the not-followed tab.
        mFollowupAdapter.addChildClickViewIds(R.id.item_apply);
        mFollowupAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            DoctorEntity mDoctorEntity = mFollowupAdapter.getItemOrNull(position);
            if (null != mDoctorEntity) {
                boolean isFollowed = mRadioGroup.getCheckedRadioButtonId() == R.id.radio_0;
                if (!isFollowed) {
                    if (view.getId() == R.id.item_apply) {
                        // Status 10 is the value set after a successful apply, so a doctor already
                        // applied to ignores further taps.
                        if (mDoctorEntity.applyStatus != 10) {
                            //未申请
                            if (TextUtils.equals("" + mDoctorEntity.docId, "" + SpfUser.getInstance().getCurrUserId())) {
                                ToastUtils.showToast(mActivity, "不能跟随自己哦~");
                            } else {
                                showApplyAlert(position, mDoctorEntity);
                            }
                        }
                    }
                }
            }
        });
        mFollowupAdapter.setOnItemClickListener(((adapter, view, position) -> {
            // Stored before the null check, so onMessageEvent later checks this position even when
            // no item was found here.
            clickPos = position;
            DoctorEntity mDoctorEntity = mFollowupAdapter.getItemOrNull(position);
            boolean isFollowed = mRadioGroup.getCheckedRadioButtonId() == R.id.radio_0;
            if (null != mDoctorEntity) {
                // The not-followed tab, and the patient's own entry in either tab, open the doctor
                // profile; a followed doctor opens the chat.
                if (!isFollowed || TextUtils.equals("" + mDoctorEntity.docId, "" + SpfUser.getInstance().getCurrUserId())) {
                    startActivity(FollowupDoctorActivity.jumpIntent(mActivity, mDoctorEntity));
                } else {
                    // Clears the unread count before the chat opens, and setData redraws the row
                    // so its badge goes away.
                    mDoctorEntity.followUnreadCount = 0;
                    mFollowupAdapter.setData(position, mDoctorEntity);
                    startActivity(FollowChatActivity.jumpIntent(mActivity, mDoctorEntity));
                }
            }
        }));
        recyclerView.addItemDecoration(new IDividerItemDecoration(mActivity, 1).setVerticalDividerHeight(DpSpPxUtils.dip2px(mActivity, 5)).setDividerColor(Color.parseColor("#f2f2f2")));
        mEtSearch.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        mEtSearch.setOnEditorActionListener((textView, i, keyEvent) -> {
            // IME_ACTION_UNSPECIFIED comes from a hardware Enter; the keyboard search action may
            // arrive with a null keyEvent and is still handled.
            if (i == EditorInfo.IME_ACTION_UNSPECIFIED || i == EditorInfo.IME_ACTION_SEARCH) {
                // A hardware Enter comes with a key event; the soft keyboard's search action is
                // accepted even when the key event is null.
                if (keyEvent != null || i == EditorInfo.IME_ACTION_SEARCH) {
                    mEtSearch.clearFocus();
                    KeyboardUtils.hideSoftInput(mActivity);
                    mStateLayout.showLoading();
                    return true;
                }
            }
            return false;
        });
        // The search button refuses an empty box, but loadData reads the box itself, so the
        // keyword is picked up from there.
        tvRight.setOnClickListener(view -> {
            String searchStr = mEtSearch.getText().toString();
            KeyboardUtils.hideSoftInput(mActivity);
            if (TextUtils.isEmpty(searchStr)) {
                ToastUtils.showToast(mActivity, "请输入关键字查询");
                return;
            }
            mStateLayout.showLoading();
        });
        // Switching tabs clears the keyword, so the new tab's first page is unfiltered.
        mRadioGroup.setOnCheckedChangeListener((radioGroup, i) -> {
            mEtSearch.setText("");
            mEtSearch.clearFocus();
            mStateLayout.showLoading();
        });
        // Assigned after the listeners above are set up; they only read the field when they run,
        // which is after initView returns.
        mStateLayout = (StateLayout) findViewById(R.id.state_layout);
        mListMutableLiveData.observe(this, follows -> {
            boolean isFollowed = mRadioGroup.getCheckedRadioButtonId() == R.id.radio_0;
            // The followed flag is set before the rows arrive, so the adapter binds them for the
            // tab now checked.
            mFollowupAdapter.setFollowed(isFollowed);
            mFollowupAdapter.setNewInstance(follows);
            mRefreshLayout.finishRefresh();
            if (follows.isEmpty()) {
                mStateLayout.showEmpty();
            } else {
                mStateLayout.showContent();
            }
        });
        mMoreMutableLiveData.observe(this, follows -> {
            boolean isFollowed = mRadioGroup.getCheckedRadioButtonId() == R.id.radio_0;
            mFollowupAdapter.setFollowed(isFollowed);
            mFollowupAdapter.addData(follows);
            // Rows are appended first, so the size check also counts earlier pages; an empty page
            // ends paging.
            if (follows.isEmpty()) {
                if (mFollowupAdapter.getData().size() == 0) {
                    mStateLayout.showEmpty();
                }
                mRefreshLayout.finishLoadMoreWithNoMoreData();
            } else {
                mRefreshLayout.finishLoadMore();
            }
        });
        // The only place page 0 is requested, so every reload in this class goes through
        // showLoading and this callback.
        mStateLayout.onLoading(v -> {
            currentPage = 0;
            loadData(currentPage);
        });
    }

    //申请随访
    private void showApplyAlert(int position, DoctorEntity mDoctorEntity) {
        // The dialog starts with the stored real name and a remark of "我是" followed by that name;
        // both fields can be edited before submit.
        BaseDialog dialogFragment = new BaseDialog.Builder(mActivity).setContentView(R.layout.dialog_layout_followup)
                .setText(R.id.edt_realname, SpfUser.getInstance().getCurrUserRealName())
                .setText(R.id.edt_remark, "我是" + SpfUser.getInstance().getCurrUserRealName())
                .setOnClickListener(R.id.btn_cancel_follow, (baseDialog, v) -> {
                    KeyboardUtils.hideSoftInput(Objects.requireNonNull(baseDialog.getWindow()));
                    baseDialog.dismiss();
                }).setOnClickListener(R.id.btn_submit_follow, (baseDialog, v) -> {
                    TextView edt_realname = baseDialog.findViewById(R.id.edt_realname);
                    TextView edt_remark = baseDialog.findViewById(R.id.edt_remark);
                    KeyboardUtils.hideSoftInput(Objects.requireNonNull(baseDialog.getWindow()));
                    // The dialog is dismissed before the name is checked, so a blank name closes
                    // it with a toast and the user must tap apply again.
                    baseDialog.dismiss();
                    if (TextUtils.isEmpty(edt_realname.getText().toString())) {
                        ToastUtils.showToast(mActivity, "真实姓名不能为空");
                        return;
                    }
                    // The JSON body is the patient profile from SpfUser plus the name and remark
                    // typed in the dialog and the chosen doctor's id.
                    Map<String, String> paramsMap = new HashMap<>();
                    paramsMap.put("realname", edt_realname.getText().toString());
                    paramsMap.put("birthday", SpfUser.getInstance().getCurrUserBirth());
                    paramsMap.put("sex", SpfUser.getInstance().getCurrUserSex());
                    paramsMap.put("imgStr", SpfUser.getInstance().getCurrUserAvatar());
                    paramsMap.put("imgUrl", SpfUser.getInstance().getCurrUserAvatar());
                    paramsMap.put("height", SpfUser.getInstance().getCurrUserHeight());
                    paramsMap.put("weight", SpfUser.getInstance().getCurrUserWeight());
                    paramsMap.put("sickness", SpfUser.getInstance().getCurrUserSickness());
                    paramsMap.put("applyInfo", edt_remark.getText().toString());
                    paramsMap.put("docId", mDoctorEntity.docId + "");
                    // Posted to the base URL, not the doctor URL that the search uses.
                    OkNet.post().upJson(paramsMap)
                            .url(SpfUser.getBaseUrl() + "follow/add")
                            .build().enqueue(new BaseResultCall() {
                        @Override
                        public void onComplete(BaseResult baseResult) {
                            if (baseResult.isSuccess()) {
                                ToastUtils.showToast(mActivity, "申请已发送");
                                mDoctorEntity.applyStatus = 10;
                                // The row is found again by identity, because its position may
                                // have changed since the dialog opened; -1 means the doctor is no
                                // longer listed and no row is redrawn.
                                int currentPos = mFollowupAdapter.getData().indexOf(mDoctorEntity);
                                if (currentPos >= 0) {
                                    mFollowupAdapter.setData(currentPos, mDoctorEntity);
                                }
                            } else {
                                ToastUtils.showToast(mActivity, baseResult.getResultMsg());
                            }
                        }
                    });
                })
                .setCancelable(false).create();
        dialogFragment.show();
    }

    @Override
    public void doBusiness() {
        // Pull-to-refresh only calls showLoading, which leads through the onLoading callback to
        // page 0; load-more requests the next page directly.
        mRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                currentPage++;
                loadData(currentPage);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                mStateLayout.showLoading();
            }
        });
        mStateLayout.showLoading();
    }

    /**
     * 根据筛选项和关键字获取医生列表
     *
     * @param page 页码
     */
    private void loadData(int page) {
        // Reads the checked tab at request time, so the results always match the tab shown when
        // the request was sent.
        boolean isFollowed = mRadioGroup.getCheckedRadioButtonId() == R.id.radio_0;
        //状态,标签类型(1=未跟随,0=已经跟随)
        int status = isFollowed ? 0 : 1;
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("page", String.valueOf(page));
        paramsMap.put("size", "10");
        // For example, the followed tab gives status 0 and sends "1", while the not-followed tab
        // gives status 1 and sends "0".
        paramsMap.put("status", status == 0 ? "1" : "0");
        paramsMap.put("patientId", SpfUser.getInstance().getCurrUserId() + "");
        // A blank or whitespace-only keyword is left out, so the server returns the tab's
        // unfiltered list.
        String searchValue = mEtSearch.getText().toString().trim();
        if (!TextUtils.isEmpty(searchValue)) {
            paramsMap.put("searchValue", searchValue);
        }
        OkNet.post().params(paramsMap)
                .params("page", String.valueOf(page))
                .params("size", String.valueOf(10))
                .params("status", status == 0 ? "1" : "0")
                .params("patientId", String.valueOf(SpfUser.getInstance().getCurrUserId()))
                .url(SpfUser.getDoctorUrl() + "search")
                .build().enqueue(new BaseResultCall() {
            @Override
            public void onComplete(BaseResult baseResult) {
                // Page 0 is set even on failure, as an empty list when "doctorList" is absent, so
                // the list clears and shows the empty state before the error state below replaces
                // it. A failed later page posts nothing and keeps the loaded list.
                List<DoctorEntity> doctorList = baseResult.convert("doctorList", new TypeToken<List<DoctorEntity>>() {
                }.getType());
                if (doctorList == null) {
                    doctorList = new ArrayList<>();
                }
                if (page == 0) {
                    // Page 0 is set whether or not the call succeeded; a later page is posted only
                    // on success, so its observer never sees a failed page.
                    mListMutableLiveData.setValue(doctorList);
                } else if (baseResult.isSuccess()) {
                    mMoreMutableLiveData.postValue(doctorList);
                }
                if (!baseResult.isSuccess()) {
                    if (page == 0) {
                        mStateLayout.showError();
                    } else {
                        // Stepping back means the next load-more asks for the page that just
                        // failed.
                        currentPage--;
                        mRefreshLayout.finishLoadMore(false);
                    }
                    if (baseResult.isLogout()) {
                        ActivityJump.jumpUserLoginActivity(mActivity);
                    } else {
                        ToastUtils.showToast(mActivity.getApplicationContext(),
                                baseResult.getResultMsg());
                    }
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FollowEvent event) {
        // The doctor id must match, because clickPos may now point at a different doctor after a
        // reload or after tapping another row.
        DoctorEntity mDoctorEntity = mFollowupAdapter.getItemOrNull(clickPos);
        if (null != mDoctorEntity && mDoctorEntity.docId == event.doctorEntity.docId) {
            mDoctorEntity.applyStatus = event.doctorEntity.applyStatus;
            mFollowupAdapter.setData(clickPos, mDoctorEntity);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_followup;
    }
}
