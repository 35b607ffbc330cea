/*
 * Builds the profile tab: a header with the current user's name and avatar, read from SpfUser, and
 * a list of rows whose click handlers are kept in mActions at the same index as their row.
 * refreshUser runs on the first load and again whenever EventUserAvatar or EventUserInfo arrives
 * on the main thread, so the header follows changes made elsewhere. Avatar picking compresses the
 * chosen image on a disk thread and starts the upload back on the main thread. Logout clears the
 * user, announces a manual logout and opens the login screen.
 */
package com.dranotra.dell.brz002.fragment;

import adapter.ProfileAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.activity.DataFixActivity;
import com.dranotra.dell.brz002.activity.DeviceListActivity;
import com.dranotra.dell.brz002.activity.MainActivity;
import com.dranotra.dell.brz002.activity.MulPwdActivity;
import com.dranotra.dell.brz002.activity.UIUpdateActivity;
import com.dranotra.dell.brz002.activity.WoInComeActivity;
import com.dranotra.dell.brz002.activity.WoOrderActivity;
import com.dranotra.dell.brz002.activity.course.CourseCacheActivity;
import com.dranotra.dell.brz002.event.EventUserAvatar;
import com.dranotra.dell.brz002.event.EventUserInfo;

import custom.wbr.com.funclibfeedback.FeedBackActivity;
import custom.wbr.com.libcommonview.base.BaseFragment;
import custom.wbr.com.libconsult.activity.ConsultActivity;
import custom.wbr.com.libdb.DBUser;
import custom.wbr.com.libnewwork.FileManagerApi;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import wbr.com.libbase.ActivityJump;
import wbr.com.libbase.ArchTaskExecutor;
import wbr.com.libbase.LoaderFactory;
import wbr.com.libbase.SpfUser;
import wbr.com.libbase.base.pick.OnPickResult;
import wbr.com.libbase.base.pick.PictureOptions;
import wbr.com.libbase.event.EventManager;
import wbr.com.libbase.event.EventUserLogout;

/**
 * "我的" tab: the user's avatar and name, and one row per screen of this page. Tapping the avatar
 * picks a picture and uploads it with source "2001"; MainActivity saves the result
 * (user/saveimg) and posts EventUserAvatar, which refreshes the header here.
 */
public class WoFragment extends BaseFragment {

    private ImageView mIvAvatar;
    private TextView mTvName;
    private ProfileAdapter mAdapter;
    /**
     * What each row opens, by position in the adapter.
     */
    private final List<Runnable> mActions = new ArrayList<>();

    @Override
    public void initView(Bundle savedInstanceState, View contentView) {
        // Registered in initView and unregistered in onDestroyView, so events only reach this
        // fragment while its views exist.
        EventManager.register(this);
        mIvAvatar = findViewById(R.id.iv_avatar);
        mTvName = findViewById(R.id.tv_name);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(mAdapter = new ProfileAdapter());

        List<ProfileAdapter.Profile> rows = new ArrayList<>();
        // Cleared first, so that a rebuilt view does not append a second set of actions behind the
        // first and shift every position.
        mActions.clear();
        addRow(rows, R.drawable.wo_order, "我的订单", () -> startActivity(new Intent(mActivity, WoOrderActivity.class)));
        addRow(rows, R.drawable.wo_income, "收支明细", () -> startActivity(new Intent(mActivity, WoInComeActivity.class)));
        addRow(rows, R.drawable.wo_doctor, "我的医生", () -> ActivityJump.jumpWoDoctor(mActivity));
        addRow(rows, R.drawable.wo_device, "我的设备", () -> startActivity(DeviceListActivity.jumpIntent(mActivity)));
        addRow(rows, R.drawable.wo_consult, "我的咨询", () -> startActivity(ConsultActivity.jumpIntent(mActivity)));
        addRow(rows, R.drawable.wo_feedback, "意见反馈", () -> startActivity(new Intent(mActivity, FeedBackActivity.class)));
        addRow(rows, R.drawable.wo_family, "我的家人", () -> ActivityJump.jumpWoFamily(mActivity));
        addRow(rows, R.drawable.wo_pwd, "修改密码", () -> startActivity(new Intent(mActivity, MulPwdActivity.class)));
        addRow(rows, R.drawable.wo_update, "检查更新", () -> startActivity(new Intent(mActivity, UIUpdateActivity.class)));
        addRow(rows, R.drawable.wo_cache, "课程缓存", () -> startActivity(new Intent(mActivity, CourseCacheActivity.class)));
        addRow(rows, R.drawable.wo_fix, "数据修复", () -> startActivity(new Intent(mActivity, DataFixActivity.class)));
        // Opens the agreement page at html/agreement.html under the current base URL.
        addRow(rows, R.drawable.wo_agreement, "用户协议", () -> ActivityJump.jumpIsuse(mActivity, SpfUser.getBaseUrl() + "html/agreement.html", "用户协议"));
        addRow(rows, R.drawable.wo_logout, "退出登录", this::logout);
        mAdapter.setNewInstance(rows);
        // The position indexes mActions directly, which works because addRow appends to rows and
        // mActions together; for example, position 3 is the fourth addRow, 我的设备.
        mAdapter.setOnItemClickListener((adapter, view, position) -> mActions.get(position).run());

        mIvAvatar.setOnClickListener(v -> pickAvatar());
    }

    /**
     * Keeps both lists the same length and order; every row must be added through here for the
     * click mapping to hold.
     */
    private void addRow(List<ProfileAdapter.Profile> rows, int icon, String text, Runnable action) {
        rows.add(new ProfileAdapter.Profile(icon, text));
        mActions.add(action);
    }

    /**
     * A manual logout: MainActivity leaves the login screen to this page.
     */
    private void logout() {
        // The user is logged out in DBUser before the event goes out, and the event goes out
        // before the login screen opens; manual = true tells subscribers that this logout came
        // from this row.
        DBUser.logout();
        EventUserLogout event = new EventUserLogout();
        event.manual = true;
        EventBus.getDefault().post(event);
        ActivityJump.jumpUserLoginActivity(mActivity);
        // Finishing the hosting activity removes the main screen, so Back from the login screen
        // does not return to it.
        mActivity.finish();
    }

    @Override
    public void doBusiness() {
        // Fills the header on the first load; later updates come from the two event handlers
        // below.
        refreshUser();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wo;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventManager.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventUserAvatar event) {
        refreshUser();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventUserInfo event) {
        refreshUser();
    }

    private void refreshUser() {
        // Without a real name the user name is shown
        String name = SpfUser.getInstance().getCurrUserRealName();
        // A null or empty real name falls back to the login name; for example, real name "" and
        // user name "u01" shows "u01".
        if (TextUtils.isEmpty(name)) {
            name = SpfUser.getInstance().getCurrUserName();
        }
        mTvName.setText(name);
        // The avatar is a path on the server; without one the default picture shows
        LoaderFactory.getInstance().getImage().displayImage(SpfUser.getInstance().getCurrUserAvatar(), mIvAvatar,
                R.drawable.ic_default_user, SpfUser::getRealUrl);
    }

    /**
     * Picks a picture and uploads it as a small and a large copy; MainActivity handles the result.
     */
    private void pickAvatar() {
        // Allows a single picture with a square crop and offers the camera inside the picker, so
        // the result holds one path, read as imageList.get(0).
        LoaderFactory.getInstance().getPicture().select(mActivity, PictureOptions.Builder.aPictureOptions()
                .withIsSingle(true)
                .withIsCamera(false)
                .withShowCamera(true)
                .withIsCrop(true)
                .withIsSquareCrop(true).build(), new OnPickResult() {
            @Override
            public void onResult(List<String> imageList) {
                // MainActivity hides the dialog when the upload result arrives.
                ((MainActivity) mActivity).getLoadingUtils().show("正在上传头像...");
                // Compression runs on the disk I/O executor to keep image work off the main
                // thread, and the upload call is posted back to the main thread.
                ArchTaskExecutor.getInstance().executeOnDiskIO(() -> {
                    List<File> files = LoaderFactory.getInstance().getCompress().compressSmallAndLarge(mActivity, imageList.get(0));
                    // The compressed small and large files go up in one call tagged "2001"; this
                    // fragment does nothing with the response.
                    ArchTaskExecutor.getInstance().postToMainThread(() -> new FileManagerApi().uploadimgs(files, 0, "2001"));
                });
            }

            @Override
            public void onCancel() {
            }
        });
    }
}
