/*
 * Shows a one-time, three-page picture guide and then sends the user to login. onCreate builds one
 * full-screen image and one indicator dot per drawable in initData, then hands the images to a
 * ViewPager. After the first layout pass it measures the gap between the first two dots. Page
 * scrolling then slides a selected-dot image by that gap. Reaching the last page hides the
 * indicator and fades in a start button, which opens the login screen and finishes this activity.
 */
package com.dranotra.dell.brz002.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.activity.userlogin.UserLoginActivity;

import java.util.ArrayList;
import java.util.List;

import wbr.com.libbase.SpfUser;
import wbr.com.libbase.utils.ToastUtils;

/**
 * App导航页
 */

public class AppGuideActivity extends AppCompatActivity {

    /**
     * The length of this array sets both the page count and the dot count.
     */
    private final int[] imgIds = {R.drawable.yindao_one, R.drawable.yindao_two, R.drawable.yindao_three};

    private List<ImageView> imgs;
    private LinearLayout llIndicator;
    private ImageView ivIndicator;
    private Button btnStart;
    /**
     * Pixel gap between the left edges of neighbouring dots. It stays 0 until the first global
     * layout, so until then the selected dot does not move.
     */
    private int pointDis;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boot_page);

        ViewPager vpGuide = (ViewPager) findViewById(R.id.vp_guide);
        btnStart = (Button) findViewById(R.id.btn_start);
        btnStart.setVisibility(View.INVISIBLE);
        llIndicator = (LinearLayout) findViewById(R.id.ll_indicator);
        llIndicator.setVisibility(View.GONE);
        ivIndicator = (ImageView) findViewById(R.id.iv_indicator_selected);

        // The guide is marked as shown as soon as it opens, before the user reaches the last page.
        SpfUser.getInstance().setGuideShowed(true);
        // This must run before the adapter is created, because the adapter keeps the imgs list and
        // the layout listener reads dots 0 and 1.
        initData();

        vpGuide.setAdapter(new MyPagerAdapter(imgs));


        //监听View 控件创建完成的事件
        ivIndicator.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                //获取到两点间的距离
                pointDis = llIndicator.getChildAt(1).getLeft() - llIndicator.getChildAt(0).getLeft();

                // Removing the listener after its first call means pointDis is measured once and
                // is not recomputed on later layouts.
                ivIndicator.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        vpGuide.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);

                // The offset is the whole pages passed plus the fraction of the current swipe.
                // With pointDis 30, position 1 and positionOffset 0.5, the result is 15 + 30 =
                // 45px.
                int xOffset = (int) (pointDis * positionOffset) + position * pointDis;

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivIndicator.getLayoutParams();
                layoutParams.leftMargin = xOffset;
                ivIndicator.setLayoutParams(layoutParams);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                // With three images the last index is 2.
                if (position == imgs.size() - 1) {
                    //最后一个位置
                    btnStart.setVisibility(View.VISIBLE);

                    AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                    // The button fades from transparent to opaque over 1500 ms.
                    alphaAnimation.setDuration(1500);
                    btnStart.setAnimation(alphaAnimation);

                    ivIndicator.setVisibility(View.GONE);
                    llIndicator.setVisibility(View.GONE);
                } else {
                    ivIndicator.setVisibility(View.INVISIBLE);
                    llIndicator.setVisibility(View.INVISIBLE);
                    btnStart.setVisibility(View.INVISIBLE);
                }
            }
        });

        btnStart.setOnClickListener(v -> {
            Intent intent = new Intent(AppGuideActivity.this, UserLoginActivity.class);
            startActivity(intent);

            // Finishing keeps Back on the login screen from returning to the guide.
            finish();
        });
    }

    /**
     * Builds the page images and the dots together, one of each per drawable. If an exception is
     * thrown, a low-memory toast is shown and imgs keeps whatever was added before the failure.
     */
    private void initData() {
        try {
            imgs = new ArrayList<>();

            for (int i = 0; i < imgIds.length; i++) {
                // 初始化绑定的图片
                ImageView imageView = new ImageView(this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setImageResource(imgIds[i]);
                imgs.add(imageView);

                // 初始化提示小圆点
                ImageView pointView = new ImageView(this);
                pointView.setImageResource(R.drawable.point_1);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // The first dot has no margin, and each later dot is pushed 20px right of the one
                // before it.
                if (i > 0) {
                    layoutParams.leftMargin = 20;
                }
                llIndicator.addView(pointView, layoutParams);
            }
        } catch (Exception e) {
            ToastUtils.showToast(this, "内存不足，请清理手机内存");
        }
    }

    /**
     * Pages straight from the prebuilt ImageViews instead of inflating new views.
     */
    private static class MyPagerAdapter extends PagerAdapter {

        private final List<ImageView> imgs;

        public MyPagerAdapter(List<ImageView> imgs) {
            this.imgs = imgs;
        }

        @Override
        public int getCount() {
            return imgs.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = imgs.get(position);
            // The same ImageView instance is added each time. A view can have only one parent, so
            // destroyItem must remove it before the pager adds it again.
            container.addView(imageView);

            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(imgs.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Items are the views themselves, so an identity check is enough.
            return view == o;
        }
    }
}
