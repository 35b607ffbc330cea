/*
 * Shows a three-page image guide in a ViewPager with a dot indicator whose selected marker follows
 * the scroll. A Start button fades in on the last page. Tapping it sets the first-login flag and
 * opens SplashActivity. When that flag is already set, onCreate goes straight to SplashActivity.
 * The dot spacing is measured once after layout and then drives the marker's margin during
 * scrolling.
 */
package com.dranotra.dell.brz002.activity;

import android.app.Activity;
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

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dranotra.dell.brz002.R;

import java.util.ArrayList;
import java.util.List;

import wbr.com.libbase.SpfUser;
import wbr.com.libbase.utils.ToastUtils;

public class BootPageActivity extends Activity {

    //引导图片资源
    private int[] imgIds;

    private Button btnStart;

    private ViewPager vpGuide;
    //viewpager的数据源
    private List<ImageView> imgs;
    private LinearLayout llIndicator;
    private ImageView ivIndicator;

    //圆点间距
    private int pointDis;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boot_page);

        // A true flag means the guide was already completed; it is set by the Start button below.
        if (SpfUser.getInstance().getFirstLogin()) {
            Intent intent = new Intent(BootPageActivity.this, SplashActivity.class);
            startActivity(intent);
            finish();
        }
        //初始化数据
        imgIds = new int[]{
                R.drawable.yindao_one, R.drawable.yindao_two,
                R.drawable.yindao_three
        };

        //初始化控件
        vpGuide = (ViewPager) findViewById(R.id.vp_guide);
        btnStart = (Button) findViewById(R.id.btn_start);
        // The button stays hidden until the last page is selected; the indicator row starts GONE
        // and is switched to INVISIBLE on the other pages.
        btnStart.setVisibility(View.INVISIBLE);
        llIndicator = (LinearLayout) findViewById(R.id.ll_indicator);
        llIndicator.setVisibility(View.GONE);
        ivIndicator = (ImageView) findViewById(R.id.iv_indicator_selected);

        //初始化ViewPager的数据源
        initData();

        vpGuide.setAdapter(new MyPagerAdapter(imgs));


        ivIndicator.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                //测量结束后调用这个函数
                //ivIndicator所在的布局结束摆放之后
                pointDis = llIndicator.getChildAt(1).getLeft() - llIndicator.getChildAt(0).getLeft();
                // Removed after the first call so the spacing is measured only once.
                ivIndicator.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        vpGuide.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            //这个方法会在屏幕滚动过程中不断被调用，表示ViewPager的滚动情况
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                //两点之间的相对距离
                int leftMargin = (int) (pointDis * positionOffset) + position * pointDis;

                // For example, with pointDis 40, position 1 and offset 0.5, the margin is 40 × 0.5
                // + 1 × 40 = 60. The cast requires the marker's parent to be a RelativeLayout.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivIndicator.getLayoutParams();
                params.leftMargin = leftMargin;
                ivIndicator.setLayoutParams(params);

            }

            //选中
            public void onPageSelected(int position) {

                // Only the last page shows the button with a 1.5 s fade-in and hides the
                // indicator.
                if (position == imgs.size() - 1) {
                    btnStart.setVisibility(View.VISIBLE);
                    // 设置动画效果
                    AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
                    aa.setDuration(1500);
                    btnStart.setAnimation(aa);
                    ivIndicator.setVisibility(View.GONE);
                    llIndicator.setVisibility(View.GONE);
                } else {

                    // Other pages use INVISIBLE rather than GONE, so the views keep their layout
                    // space.
                    ivIndicator.setVisibility(View.INVISIBLE);
                    llIndicator.setVisibility(View.INVISIBLE);
                    btnStart.setVisibility(View.INVISIBLE);
                }
            }

            //ViewPager状态发生改变
            public void onPageScrollStateChanged(int state) {

            }
        });
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BootPageActivity.this, SplashActivity.class);
                startActivity(intent);
                // Once this is saved, the next launch skips the guide at the top of onCreate.
                SpfUser.getInstance().setFirstLogin(true);
                finish();
            }
        });
    }

    /**
     * 初始化界面数据
     */
    private void initData() {
        // Any exception while building pages or dots shows a low-memory toast and may leave imgs
        // holding only some pages.
        try {
            imgs = new ArrayList<ImageView>();
            for (int i = 0; i < imgIds.length; i++) {
                ImageView iv = new ImageView(this);
                iv.setBackgroundResource(imgIds[i]);
                imgs.add(iv);

                ImageView point = new ImageView(this);


                point.setImageResource(R.drawable.point_1);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Only dots after the first get the 20 px gap, which feeds into pointDis.
                if (i > 0) {
                    params.leftMargin = 20;
                }
                llIndicator.addView(point, params);
            }

        } catch (Exception e) {
            ToastUtils.showToast(this, "内存不足，请清理手机内存");
        }
    }

    /**
     * Reuses the same ImageView instances instead of creating new ones, so a view's identity is
     * what isViewFromObject matches.
     */
    class MyPagerAdapter extends PagerAdapter {
        private List<ImageView> imgs;

        public MyPagerAdapter(List<ImageView> imgs) {
            this.imgs = imgs;
        }

        /**
         * 控制ViewPager中View的数量
         */
        @Override
        public int getCount() {
            return imgs.size();
        }

        /**
         * 判断instantiateItem方法返回的结果是否能和当前的View形成绑定关系
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * 初始化一个页卡 , 类似于listview的getView方法
         */

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            ImageView iv = imgs.get(position);
            // Re-adding a page view depends on destroyItem having removed it from the container
            // first.
            container.addView(iv);

            return iv;
        }

        /**
         * 释放资源方法，当一个页卡被remove的时候，
         */

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(imgs.get(position));
        }

    }

}
