/*
 * Shows a two-tab screen for one doctor. jumpIntent puts the doctor in the intent as a Parcelable
 * extra, initData reads it back, and initView passes it to the ViewPager2 adapter and uses its
 * name as the toolbar title. When the extra is missing the title falls back to fixed text, and the
 * adapter receives null as it is.
 */
package com.dranotra.dell.brz002.activity;

import adapter.FollowChatMainAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import bean.DoctorEntity;

import com.dranotra.dell.brz002.R;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import custom.wbr.com.libcommonview.base.BaseActivity;

/**
 * 跟随医生: 和医生的随访聊天 (第 0 页) 与医生信息 (第 1 页), 顶部两个标签切换.
 * 医生以 "docInfo" 传入, 两页都从 FollowChatMainAdapter 拿到同一个医生.
 */
public class FollowChatActivity extends BaseActivity {

    private DoctorEntity mDoctorEntity;

    public static Intent jumpIntent(Activity activity, DoctorEntity doctorEntity) {
        Intent intent = new Intent(activity, FollowChatActivity.class);
        intent.putExtra("docInfo", doctorEntity);
        return intent;
    }

    @Override
    public void initData(Bundle bundle) {
        super.initData(bundle);
        if (bundle != null) {
            // Read under the same "docInfo" key that jumpIntent writes; mDoctorEntity stays null
            // when there is no bundle.
            mDoctorEntity = bundle.getParcelable("docInfo");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_follow_chat;
    }

    @Override
    public void initView(Bundle savedInstanceState, View rootView) {
        ImageView ivToolbarLeft = findViewById(R.id.iv_toolbar_left);
        TextView tvToolbarTitle = findViewById(R.id.tv_toolbar_title);
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        ViewPager2 viewPager = findViewById(R.id.viewpager);

        ivToolbarLeft.setVisibility(View.VISIBLE);
        ivToolbarLeft.setOnClickListener(v -> finish());
        // A null doctor gives the generic title instead of failing on docName.
        tvToolbarTitle.setText(mDoctorEntity == null ? "随访" : mDoctorEntity.docName);

        viewPager.setAdapter(new FollowChatMainAdapter(this, mDoctorEntity));
        // 聊天列表上下滑动, 左右滑动不翻页, 只用标签切换
        viewPager.setUserInputEnabled(false);
        // Tab titles follow page position: page 0 gets the chat title and any other index the
        // doctor title.
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> tab.setText(position == 0 ? "随访消息" : "医生信息")).attach();
    }

    @Override
    public void doBusiness() {
    }
}
