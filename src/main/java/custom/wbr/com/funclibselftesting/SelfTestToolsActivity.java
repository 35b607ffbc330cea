/*
 * Serves as the hub for the seven self-tests, showing how many times each has been completed and
 * opening each test on tap. doBusiness first renders the counts stored locally. Then, on the disk
 * IO thread, it posts a JSON array of seven values to common/getTestCount, and on success saves
 * the returned counts and renders them again. refresh always switches to the main thread, so
 * either thread may call it. The title-right icon opens a popup of history screens, and back is
 * routed through ActivityJump.jumpMain using the "index" extra set by jumpIntent. MobclickAgent
 * page tracking is started in onResume and ended in onPause.
 */
package custom.wbr.com.funclibselftesting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bean.SelfTest;

import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import custom.wbr.com.libcommonview.base.BaseActivity;
import custom.wbr.com.libdb.BrzDbTestCount;

import wbr.com.libbase.ActivityJump;
import wbr.com.libbase.ArchTaskExecutor;
import wbr.com.libbase.SpfUser;
import wbr.com.libbase.okhttps.BaseResult;
import wbr.com.libbase.okhttps.OkNet;
import wbr.com.libbase.utils.DpSpPxUtils;

public class SelfTestToolsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Held in a field so every row listener inside the popup can dismiss it; a new window replaces
     * it on each showWindowSelect call.
     */
    private PopupWindow popupWindowSelect;
    private TextView tvShowOx;
    private TextView tvShowFev1;
    private TextView tvShowMmrc;
    private TextView tvShowCat;
    private TextView tvShowCopd;
    private TextView tvShow6mwt;
    private TextView tvShowbmi;

    /**
     * fragmentIndex is stored under "index" and read back only in onBackPressed, where it defaults
     * to 0 if absent.
     */
    public static Intent jumpIntent(Activity activity, int fragmentIndex) {
        Intent intent = new Intent(activity, SelfTestToolsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("index", fragmentIndex);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_selftest_tools;
    }

    @Override
    public void initView(Bundle savedInstanceState, View rootView) {
        tvShowOx = findViewById(R.id.tv_show_ox);
        tvShowFev1 = findViewById(R.id.tv_show_fev1);
        tvShowMmrc = findViewById(R.id.tv_show_mmrc);
        tvShowCat = findViewById(R.id.tv_show_cat);
        tvShowCopd = findViewById(R.id.tv_show_copd);
        tvShow6mwt = findViewById(R.id.tv_show_6mwt);
        tvShowbmi=findViewById(R.id.tv_show_bmi);

        findViewById(R.id.title_left).setOnClickListener(v -> {
            onBackPressed();
        });
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("自测工具");
        ImageView titleRight =  findViewById(R.id.title_right);
        titleRight.setImageResource(R.drawable.s_s_44_20000_20);
        titleRight.setVisibility(View.VISIBLE);
        LinearLayout linearMrc = findViewById(R.id.linear_mrc);
        LinearLayout linearCat = findViewById(R.id.linear_cat);
        LinearLayout linearFgncs =findViewById(R.id.linear_fgncs);
        LinearLayout linearMzfzhpg =findViewById(R.id.linear_mzfzhpg);
        LinearLayout linearXy =findViewById(R.id.linear_xy);
        LinearLayout linear6mwt =findViewById(R.id.linear_6mwt);
        LinearLayout linearBmi =findViewById(R.id.linear_bmi);

        // This registration is replaced by the lambda set further down, so tapping the icon opens
        // the popup instead of reaching the title_right branch of onClick.
        titleRight.setOnClickListener(this);
        linearMrc.setOnClickListener(this);
        linearCat.setOnClickListener(this);
        linearFgncs.setOnClickListener(this);
        linearMzfzhpg.setOnClickListener(this);
        linearXy.setOnClickListener(this);
        linear6mwt.setOnClickListener(this);
        linearBmi.setOnClickListener(this);
        titleRight.setOnClickListener(v -> {
            showWindowSelect(v);
        });

    }

    @Override
    public void doBusiness() {

        // The locally saved counts are shown at once so the labels are filled while the network
        // request is still pending.
        BrzDbTestCount testCount = BrzDbTestCount.loadTextCount();
        refresh(testCount);
        ArchTaskExecutor.getInstance().executeOnDiskIO(() -> {
            // The request body is the array [10,20,30,40,50,60,70], sent as-is as JSON text.
            JsonArray jsonArray = new JsonArray();
            jsonArray.add(10);
            jsonArray.add(20);
            jsonArray.add(30);
            jsonArray.add(40);
            jsonArray.add(50);
            jsonArray.add(60);
            jsonArray.add(70);

            // The result is used straight after this call, which is why the request is made inside
            // the disk IO task instead of on the main thread.
            BaseResult baseResult = OkNet.post()
                    .url(SpfUser.getBaseUrl() + "common/getTestCount")
                    .upJson(jsonArray.toString())
                    .build()
                    .executeBaseResult();
            if (baseResult.isSuccess()) {
                // The body is converted into BrzDbTestCount via a TypeToken; on failure or a null
                // conversion the locally loaded counts stay on screen.
                BrzDbTestCount testCount1 = baseResult.convert(new TypeToken<BrzDbTestCount>() {
                }.getType());
                if (testCount1 != null) {
                    // Saving before refreshing means the next loadTextCount call, when this screen
                    // opens again, starts from these newer numbers.
                    testCount1.saveToLocal();
                    refresh(testCount1);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // jumpMain receives the index passed to jumpIntent; default back runs only when it returns
        // false.
        if (!ActivityJump.jumpMain(this, getIntent().getIntExtra("index", 0))) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // mMRC, CAT, COPD and 6MWT open the shared guide screen with their type constant, while
        // FEV1, blood oxygen, BMI and the history entry open their own activities.
        int id = v.getId();
        if (id == R.id.title_right) {
            startActivity(new Intent(this, SelfTestPublicHistoryActivity.class));
        } else if (id == R.id.linear_mrc) {
            startActivity(SelfTestGuideActivity.jumpIntent(this, SelfTest.TYPE_mMRC));
        } else if (id == R.id.linear_cat) {
            startActivity(SelfTestGuideActivity.jumpIntent(this, SelfTest.TYPE_CAT));
        } else if (id == R.id.linear_fgncs) {
            startActivity(new Intent(this, SelfTestFev1PreNoticeActivity.class));
        } else if (id == R.id.linear_mzfzhpg) {
            startActivity(SelfTestGuideActivity.jumpIntent(this, SelfTest.TYPE_COPD));
        } else if (id == R.id.linear_xy) {
            startActivity(SelfTestBloodOxygenActivity.jumpIntent(this));
        } else if (id == R.id.linear_6mwt) {
            startActivity(SelfTestGuideActivity.jumpIntent(this, SelfTest.TYPE_6MWT));
        } else if (id == R.id.linear_bmi) {
            startActivity(new Intent(mActivity, SelfTestBMIInfoActivity.class));
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // onPageStart and onPageEnd must use the same page name, so both read the same string
        // resource.
        MobclickAgent.onPageStart(getString(R.string.ZiCeActivity));//统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.ZiCeActivity));
        MobclickAgent.onPause(this);
    }


    // 屏幕显示弹框
    private void showWindowSelect(final View v) {
        // Any exception while building or showing the popup is printed and the popup simply does
        // not appear.
        try {
            // 利用layoutInflater获得View
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.layout_popupwindow_selftest, null);
            RelativeLayout rlFev1 = view.findViewById(R.id.rl_fev1);
            RelativeLayout rlOxygen = view.findViewById(R.id.rl_oxygen);
            RelativeLayout rlMmrc = view.findViewById(R.id.rl_mmrc);
            RelativeLayout rlCat = view.findViewById(R.id.rl_cat);
            RelativeLayout rlCopd = view.findViewById(R.id.rl_copd);
            RelativeLayout rl6mwt = view.findViewById(R.id.rl_6mwt);
            RelativeLayout rlBmi = view.findViewById(R.id.rl_bmi);

            // The height is seven rows of 45dp each; if 45dp converts to 135px, the window is
            // 945px tall, and adding or removing a row means changing the 7.
            int popWidth = DpSpPxUtils.dip2px(this, 180);
            int popHeight = 7 * DpSpPxUtils.dip2px(this, 45);

            popupWindowSelect = new PopupWindow(view, popWidth, popHeight);
            popupWindowSelect.setFocusable(true);
            popupWindowSelect.setOutsideTouchable(true);
            // A background drawable is set so that touching outside the window dismisses it.
            popupWindowSelect.setBackgroundDrawable(new ColorDrawable());
            popupWindowSelect.setClippingEnabled(true);

            int[] location = new int[2];
            v.getLocationInWindow(location);  //获取控件在窗口中的坐标  以左上角坐标为（0，0）
            int popX = DpSpPxUtils.dip2px(this, 10);  //x轴需要进行偏移
            // y is the icon's top in the window plus its height plus 10dp, which puts the popup
            // 10dp below the icon; with Gravity.END, popX is measured in from the right edge.
            int popY = location[1] + v.getHeight() + DpSpPxUtils.dip2px(this, 10);
            popupWindowSelect.showAtLocation(v, Gravity.TOP | Gravity.END, popX, popY);   //设置layout在PopupWindow中显示的位置
            // Each row dismisses the popup before it navigates, so no open window is left behind
            // on this activity.
            rlBmi.setVisibility(View.VISIBLE);
            rlBmi.setOnClickListener((View.OnClickListener) view1 -> {
                popupWindowSelect.dismiss();
                ActivityJump.jumpBMI(SelfTestToolsActivity.this);
            });

            rlFev1.setVisibility(View.VISIBLE);
            rlFev1.setOnClickListener((View.OnClickListener) view1 -> {
                popupWindowSelect.dismiss();
                startActivity(SelfTestFev1HistoryActivity.jumpIntent(SelfTestToolsActivity.this));
            });
            rlOxygen.setVisibility(View.VISIBLE);
            rlOxygen.setOnClickListener((View.OnClickListener) view14 -> {
                popupWindowSelect.dismiss();
                startActivity(SelfTestBloodOxygenHistoryActivity.jumpIntent(SelfTestToolsActivity.this));
            });
            rlMmrc.setVisibility(View.VISIBLE);
            rlMmrc.setOnClickListener((View.OnClickListener) view13 -> {
                popupWindowSelect.dismiss();
                startActivity(SelfTestPublicHistoryActivity.jumpIntent(SelfTestToolsActivity.this, SelfTest.TYPE_mMRC));
            });
            rlCat.setVisibility(View.VISIBLE);
            rlCat.setOnClickListener((View.OnClickListener) view12 -> {
                popupWindowSelect.dismiss();
                startActivity(SelfTestPublicHistoryActivity.jumpIntent(SelfTestToolsActivity.this, SelfTest.TYPE_CAT));
            });
            rlCopd.setVisibility(View.VISIBLE);
            rlCopd.setOnClickListener((View.OnClickListener) view1 -> {
                popupWindowSelect.dismiss();
                startActivity(SelfTestPublicHistoryActivity.jumpIntent(SelfTestToolsActivity.this, SelfTest.TYPE_COPD));
            });
            rl6mwt.setVisibility(View.VISIBLE);
            rl6mwt.setOnClickListener((View.OnClickListener) view1 -> {
                popupWindowSelect.dismiss();
                ActivityJump.jumpSelfTest6mwtHistory(SelfTestToolsActivity.this);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * A null count is replaced by a fresh BrzDbTestCount so the labels still render, using that
     * object's default values.
     */
    private void refresh(BrzDbTestCount testCount) {
        ArchTaskExecutor.getInstance().postToMainThread(() -> {
            BrzDbTestCount count = testCount;
            if (null == count) {
                count = new BrzDbTestCount();
            }

            //血氧
            tvShowOx.setText(getSpannableString(String.format("已有 %s 人次完成血氧测试", count.oxCount + ""), (count.oxCount + "").length()));
            //FEV1
            tvShowFev1.setText(getSpannableString(String.format("已有 %s 人次完成FEV1测试", count.fev1Count + ""), (count.fev1Count + "").length()));
            //MMRC
            tvShowMmrc.setText(getSpannableString(String.format("已有 %s 人次完成mMRC测试", count.mmrcCount + ""), (count.mmrcCount + "").length()));
            //CAT
            tvShowCat.setText(getSpannableString(String.format("已有 %s 人次完成CAT测试", count.catCount + ""), (count.catCount + "").length()));
            //COPD
            tvShowCopd.setText(getSpannableString(String.format("已有 %s 人次完成COPD测试", count.copdCount + ""), (count.copdCount + "").length()));
            //6分钟
            tvShow6mwt.setText(getSpannableString(String.format("已有 %s 人次完成6MWT测试", count.wtCount + ""), (count.wtCount + "").length()));
            //BMI
            tvShowbmi.setText(getSpannableString(String.format("已有 %s 人次完成BMI测试", count.bmiCount + ""), (count.bmiCount + "").length()));
        });
    }


    /**
     * The span starts at index 3, just after the prefix "已有 ". For a count of 125 the text is "已有
     * 125 人次…" and characters 3 to 6 cover "125". This relies on every template beginning with
     * that same three-character prefix.
     */
    private SpannableString getSpannableString(String content, int length) {
        SpannableString spannableString = new SpannableString(content);
        // The 20sp size is converted to pixels because AbsoluteSizeSpan is built here with a pixel
        // value.
        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(DpSpPxUtils.sp2px(this, 20));//课用px和sp
        spannableString.setSpan(absoluteSizeSpan, 3, (length + 3), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
}
