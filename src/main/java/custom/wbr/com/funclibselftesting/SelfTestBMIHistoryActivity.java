/*
 * Shows BMI history as two pages in a ViewPager2, a chart at position 0 and a list at position 1,
 * with swiping turned off so only the TabLayout changes pages. The tab listener and the page
 * callback keep each other in step. initView must run before doBusiness, because doBusiness uses
 * the toolbar views that initView finds. The toolbar's right button opens a popup menu that leads
 * to the other self-test history screens, and the popup is rebuilt on every tap.
 */
package custom.wbr.com.funclibselftesting;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import bean.SelfTest;

import com.google.android.material.tabs.TabLayout;

import custom.wbr.com.libcommonview.base.BaseActivity;

import java.util.Objects;

import wbr.com.libbase.ActivityJump;
import wbr.com.libbase.utils.DpSpPxUtils;

public class SelfTestBMIHistoryActivity extends BaseActivity {
    public static Intent jumpIntent(Context context) {
        return new Intent(context, SelfTestBMIHistoryActivity.class);
    }

    private ImageView ivToolbarLeft;
    private TextView tvToolbarTitle;
    private ImageView ivToolbarRight;

    private TabLayout mTabLayout;
    private ViewPager2 mViewpager;

    @Override
    public int getLayoutId() {
        return R.layout.activity_selftest_bmi_history;
    }

    @Override
    public void initView(Bundle savedInstance, View rootView) {
        ivToolbarLeft = findViewById(R.id.iv_toolbar_left);
        tvToolbarTitle = findViewById(R.id.tv_toolbar_title);
        ivToolbarRight = findViewById(R.id.iv_toolbar_right);
        // The page callback field is set when the activity is built, so it already exists when it
        // is registered below.
        mViewpager = findViewById(R.id.viewpager);
        mTabLayout = findViewById(R.id.tab_layout);
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab 0 picks the chart page and any other tab picks the list page.
                boolean select = tab.getPosition() == 0;
                refreshState(select);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // When a tab is picked, the pager moves and then this callback selects that same tab
        // again. TabLayout reports that as a reselect, and onTabReselected is empty, so the two
        // listeners do not keep calling each other.
        mViewpager.registerOnPageChangeCallback(mOnPageChangeCallback);
        // With swiping off, only the tabs or setCurrentItem can change the page.
        mViewpager.setUserInputEnabled(false);
    }

    @Override
    public void doBusiness() {
        tvToolbarTitle.setText("BMI历史记录");
        ivToolbarRight.setImageResource(R.drawable.s_s_44_20000_20);
        ivToolbarRight.setVisibility(View.VISIBLE);
        ivToolbarRight.setOnClickListener(this::showWindowSelect);

        ivToolbarLeft.setVisibility(View.VISIBLE);
        ivToolbarLeft.setOnClickListener(v -> finish());

        mViewpager.setAdapter(new SelfTestBMIHistoryAdapter(this));
    }

    private void refreshState(boolean isBmiChart) {
        // The change jumps straight to the page with no smooth scroll, for example from the chart
        // at 0 to the list at 1.
        mViewpager.setCurrentItem(isBmiChart ? 0 : 1, false);
    }

    private final ViewPager2.OnPageChangeCallback mOnPageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            // The TabLayout needs a tab for each of the adapter's two pages; if a position has no
            // tab, requireNonNull throws.
            Objects.requireNonNull(mTabLayout.getTabAt(position)).select();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the callback so the pager stops holding a reference into this finished activity.
        mViewpager.unregisterOnPageChangeCallback(mOnPageChangeCallback);
    }

    private PopupWindow popupWindowSelect;

    private void showWindowSelect(View view) {
        try {
            View contentView = LayoutInflater.from(mActivity).inflate(R.layout.layout_popupwindow_selftest, null);
            RelativeLayout rlFev1 = contentView.findViewById(R.id.rl_fev1);
            RelativeLayout rlOxygen = contentView.findViewById(R.id.rl_oxygen);
            RelativeLayout rlMmrc = contentView.findViewById(R.id.rl_mmrc);
            RelativeLayout rlCat = contentView.findViewById(R.id.rl_cat);
            RelativeLayout rlCopd = contentView.findViewById(R.id.rl_copd);
            RelativeLayout rl6mwt = contentView.findViewById(R.id.rl_6mwt);
            RelativeLayout rlBmi = contentView.findViewById(R.id.rl_bmi);

            // The popup is six rows of 45dp tall and 180dp wide; at a density of 2 that is 540 by
            // 360 px.
            int height = 6 * DpSpPxUtils.dip2px(this, 45);
            int popupWidth = DpSpPxUtils.dip2px(this, 180);
            popupWindowSelect = new PopupWindow(contentView, popupWidth, height);
            // Focus, outside touch and a background together let a tap outside the popup or the
            // back key close it.
            popupWindowSelect.setFocusable(true);
            popupWindowSelect.setOutsideTouchable(true);
            popupWindowSelect.setBackgroundDrawable(new ColorDrawable());
            popupWindowSelect.setClippingEnabled(true);

            int[] location = new int[2];
            view.getLocationInWindow(location);  //指定view的坐标
            // Places the popup 10dp below the button's bottom edge. For example, a button at
            // y=50px with a height of 100px, at density 2, gives 50+100+20=170.
            int y = location[1] + view.getHeight() + DpSpPxUtils.dip2px(this, 10);
            // 显示在右上角, 位于按钮下方
            popupWindowSelect.showAtLocation(view, Gravity.TOP | Gravity.END, DpSpPxUtils.dip2px(this, 10), y);

            rl6mwt.setVisibility(View.VISIBLE);
            rl6mwt.setOnClickListener(v -> {
                // Each row closes the popup before it opens the next screen.
                popupWindowSelect.dismiss();
                ActivityJump.jumpSelfTest6mwtHistory(mActivity);
            });

            rlFev1.setVisibility(View.VISIBLE);
            rlFev1.setOnClickListener(v -> {
                popupWindowSelect.dismiss();
                startActivity(SelfTestFev1HistoryActivity.jumpIntent(mActivity));
            });

            rlOxygen.setVisibility(View.VISIBLE);
            rlOxygen.setOnClickListener(v -> {
                popupWindowSelect.dismiss();
                startActivity(SelfTestBloodOxygenHistoryActivity.jumpIntent(mActivity));
            });

            rlMmrc.setVisibility(View.VISIBLE);
            rlMmrc.setOnClickListener(v -> {
                popupWindowSelect.dismiss();
                // mMRC, CAT and COPD all use one shared history screen, picked by the type passed
                // in.
                startActivity(SelfTestPublicHistoryActivity.jumpIntent(mActivity, SelfTest.TYPE_mMRC));
            });

            rlCat.setVisibility(View.VISIBLE);
            rlCat.setOnClickListener(v -> {
                popupWindowSelect.dismiss();
                startActivity(SelfTestPublicHistoryActivity.jumpIntent(mActivity, SelfTest.TYPE_CAT));
            });

            rlCopd.setVisibility(View.VISIBLE);
            rlCopd.setOnClickListener(v -> {
                popupWindowSelect.dismiss();
                startActivity(SelfTestPublicHistoryActivity.jumpIntent(mActivity, SelfTest.TYPE_COPD));
            });
        } catch (Exception e) {
            // If inflating or showing the popup fails, the error is only printed and no menu
            // appears.
            e.printStackTrace();
        }

    }
}
