/*
 * Self-test hub screen that shows how many people have completed each of five tests and routes
 * taps to the test, device and history screens. doBusiness first fills the counters from the
 * locally stored BrzDbTestCount. It then fetches fresh counts from the server on a background
 * thread, saves them locally and fills the counters again. The title-bar right icon opens a popup
 * of history screens. The back key hands the "index" extra from jumpIntent on to a main activity
 * that is found by class name.
 */
package custom.wbr.com.funclibselftesting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import bean.SelfTest;

import com.google.gson.JsonArray;
import com.umeng.analytics.MobclickAgent;

import wbr.com.libbase.utils.DpSpPxUtils;
import custom.wbr.com.libcommonview.base.BaseActivity;
import custom.wbr.com.libdb.BrzDbTestCount;
import custom.wbr.com.libnewwork.HttpUtils;

import http.SelfTestingIHttpRequest;

import java.util.Objects;

import wbr.com.libbase.ArchTaskExecutor;

public class ZiCeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The five counter views are written only inside refresh, on the main thread.
     * popupWindowSelect is a field so the item listeners created in showWindowSelect can dismiss
     * the popup that is current when they fire.
     */
    private TextView tvShowOx, tvShowFev1, tvShowMmrc, tvShowCat, tvShowCopd;
    private PopupWindow popupWindowSelect;

    /**
     * openPage travels under the "index" key and is read back in onBackPressed with a default of
     * 0, so callers that skip this helper send index 0 to the main activity.
     */
    public static Intent jumpIntent(Activity activity, int openPage) {
        Intent intent = new Intent(activity, ZiCeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("index", openPage);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name must match the one passed to onPageEnd in onPause so the analytics start
        // and end calls pair up.
        MobclickAgent.onPageStart(getString(R.string.ZiCeActivity));
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.ZiCeActivity));
        MobclickAgent.onPause(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_zice;
    }

    @Override
    public void initView(Bundle savedInstanceState, View rootView) {
        tvShowOx = findViewById(R.id.tv_show_ox);
        tvShowFev1 = findViewById(R.id.tv_show_fev1);
        tvShowMmrc = findViewById(R.id.tv_show_mmrc);
        tvShowCat = findViewById(R.id.tv_show_cat);
        tvShowCopd = findViewById(R.id.tv_show_copd);
        //返回
        findViewById(R.id.title_left).setOnClickListener(v -> onBackPressed());
        //标题
        ((TextView) findViewById(R.id.tv_title)).setText("自测工具");
        //历史记录
        ImageView tvRight = findViewById(R.id.title_right);
        tvRight.setImageDrawable(getResources().getDrawable(R.drawable.ui_wo_doctor_history));
        tvRight.setVisibility(View.VISIBLE);

        LinearLayout linearMrc = findViewById(R.id.linear_mrc);
        LinearLayout linearCat = findViewById(R.id.linear_cat);
        LinearLayout linearFgnyceshi = findViewById(R.id.linear_fgncs);
        LinearLayout linearZhpg = findViewById(R.id.linear_mzfzhpg);
        LinearLayout linearXy = findViewById(R.id.linear_xy);

        tvRight.setOnClickListener(this);
        linearMrc.setOnClickListener(this);
        linearCat.setOnClickListener(this);
        linearFgnyceshi.setOnClickListener(this);
        linearZhpg.setOnClickListener(this);
        linearXy.setOnClickListener(this);


        // This replaces the listener set to this above, so a tap on the history icon opens the
        // popup instead of taking the title_right branch in onClick.
        tvRight.setOnClickListener(v->{showWindowSelect(v);});
    }

    @Override
    public void doBusiness() {
        // The cached counts are shown at once, before the network result; refresh turns a null
        // into default values.
        refresh(BrzDbTestCount.loadTextCount());

        // execute() blocks, so the request is run on the disk-IO executor rather than the main
        // thread.
        ArchTaskExecutor.getInstance().executeOnDiskIO(() -> {
            SelfTestingIHttpRequest request = HttpUtils.getRetrofit(this).create(SelfTestingIHttpRequest.class);
            // The request body is the JSON array [10,20,30,40,50], serialised with toString and
            // wrapped by HttpUtils.getRequestBody.
            JsonArray array = new JsonArray();
            array.add(10);
            array.add(20);
            array.add(30);
            array.add(40);
            array.add(50);
            try {
                // A null response body makes requireNonNull throw, and the catch below swallows
                // it. Any other failure is swallowed the same way, so the cached counters stay on
                // screen.
                BrzDbTestCount data = Objects.requireNonNull(request.getTestCount(HttpUtils.getRequestBody(array.toString())).execute().body()).getData();
                data.saveToLocal();
                refresh(data);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Only the history branch uses this empty intent; the other branches build their own. An
        // id not listed here does nothing.
        Intent intent = new Intent();
        int id = v.getId();
        if (id == R.id.title_right) { // 查看详情
            intent.setClass(this, ZiCeHistoryActivity.class);
            startActivity(intent);
        } else if (id == R.id.linear_mrc) { // mrc
            startActivity(SelfTestGuideActivity.jumpIntent(this, SelfTest.TYPE_mMRC, false, getClass().getName()));
        } else if (id == R.id.linear_cat) { // cat
            startActivity(SelfTestGuideActivity.jumpIntent(this, SelfTest.TYPE_CAT, false, getClass().getName()));
        } else if (id == R.id.linear_fgncs) { // 肺功能
            startActivity(new Intent(this, PulmonaryActivity.class));
        } else if (id == R.id.linear_mzfzhpg) { // 慢阻肺综合评估
            startActivity(SelfTestGuideActivity.jumpIntent(this, SelfTest.TYPE_COPD, false, getClass().getName()));
        } else if (id == R.id.linear_xy) { // 血压测试
            startActivity(UIBloodDeviceActivity.jumpIntent(this));
        }

    }

    @Override
    public void onBackPressed() {
        try {
            // The main activity is resolved at runtime. If it is absent, the catch falls back to
            // the default back behaviour. When it is found, super.onBackPressed is not called, so
            // this activity is not finished here.
            Intent localIntent = new Intent(ZiCeActivity.this, Class.forName("com.dranotra.dell.brz002.activity.MainActivity"));
            localIntent.putExtra("index", getIntent().getIntExtra("index", 0));
            startActivity(localIntent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            super.onBackPressed();
        }
    }



    private void showWindowSelect(View parent) {
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View window_view = inflater.inflate(R.layout.ui_popup_ceshi, null);

            // Height is 45dp for each of the five entries wired below, and width is 180dp; both
            // are converted to pixels for the current density.
            int screenHeight = DpSpPxUtils.dip2px(this, 45) * 5;
            popupWindowSelect = new PopupWindow(window_view, DpSpPxUtils.dip2px(this, 180), screenHeight);
            popupWindowSelect.setFocusable(true);
            popupWindowSelect.setOutsideTouchable(true);
            // A background drawable is set together with outside-touchable so a touch outside the
            // popup dismisses it, which older Android versions require.
            popupWindowSelect.setBackgroundDrawable(new BitmapDrawable());
            popupWindowSelect.setClippingEnabled(true);

            int[] ivWz = new int[2];
            parent.getLocationInWindow(ivWz);
            // The popup opens 10dp below the icon's bottom edge and 5dp in from the right edge
            // because of the END gravity. For example, with the icon at window y 24px, 48px tall,
            // and 10dp equal to 30px, dy is 24 + 48 + 30 = 102.
            int dy = ivWz[1] + parent.getHeight();
            dy += DpSpPxUtils.dip2px(this, 10);
            popupWindowSelect.showAtLocation(parent, Gravity.TOP | Gravity.END, DpSpPxUtils.dip2px(this, 5), dy);

            LinearLayout linearFgny, linearHeart, linearMMRC, linearCat, linearZhpg;
            linearFgny = window_view.findViewById(R.id.linear_fgny);
            linearHeart = window_view.findViewById(R.id.linear_heart);
            linearMMRC = window_view.findViewById(R.id.linear_mMRC);
            linearCat = window_view.findViewById(R.id.linear_cat);
            linearZhpg = window_view.findViewById(R.id.linear_zhpg);

            linearFgny.setOnClickListener(v -> {
                // Each entry dismisses the popup before starting its history screen, so the popup
                // is not left showing behind the new screen.
                popupWindowSelect.dismiss();
                startActivity(UIFgnyHistoryActivity.jumpIntent(this));
            });
            linearHeart.setOnClickListener(v -> {
                popupWindowSelect.dismiss();
                startActivity(UIBloodHistoryActivity.jumpIntent(this));
            });
            linearMMRC.setOnClickListener(v -> {
                popupWindowSelect.dismiss();
                startActivity(ZiCeHistoryActivity.jumpIntent(this, SelfTest.TYPE_mMRC));
            });
            linearCat.setOnClickListener(v -> {
                popupWindowSelect.dismiss();
                startActivity(ZiCeHistoryActivity.jumpIntent(this, SelfTest.TYPE_CAT));
            });
            linearZhpg.setOnClickListener(v -> {
                popupWindowSelect.dismiss();
                startActivity(ZiCeHistoryActivity.jumpIntent(this, SelfTest.TYPE_COPD));
            });
        } catch (Exception e) {
            // Any failure while building or showing the popup is printed and dropped, so the tap
            // simply has no visible effect.
            e.printStackTrace();
        }
    }

    // UI
    private void refresh(BrzDbTestCount count) {
        // refresh is called both from the main thread and from the IO executor, so all view
        // updates are posted to the main thread.
        ArchTaskExecutor.getInstance().postToMainThread(() -> {
            // A null count becomes a fresh BrzDbTestCount, so each line shows that object's
            // default field values.
            BrzDbTestCount table = count == null ? new BrzDbTestCount() : count;

            // The second argument is the number of characters in the count. For example, oxCount
            // 1234 yields "已有 1234 人次完成血氧测试" with length 4.
            tvShowOx.setText(getSpannableString(String.format("已有 %s 人次完成血氧测试", "" + table.oxCount), ("" + table.oxCount).length()));
            tvShowFev1.setText(getSpannableString(String.format("已有 %s 人次完成FEV1测试", "" + table.fev1Count), ("" + table.fev1Count).length()));
            tvShowMmrc.setText(getSpannableString(String.format("已有 %s 人次完成mMRC测试", "" + table.mmrcCount), ("" + table.mmrcCount).length()));
            tvShowCat.setText(getSpannableString(String.format("已有 %s 人次完成CAT测试", "" + table.catCount), ("" + table.catCount).length()));
            tvShowCopd.setText(getSpannableString(String.format("已有 %s 人次完成COPD测试", "" + table.copdCount), ("" + table.copdCount).length()));
        });
    }

    private SpannableString getSpannableString(String content, int count) {
        SpannableString builder = new SpannableString(content);
        // The span starts at index 3 because the prefix "已有 " is three characters, and it covers
        // exactly the count's digits. For 1234 that is indices 3 to 7, shown at 20sp.
        builder.setSpan(new AbsoluteSizeSpan(DpSpPxUtils.sp2px(this, 20)), 3, count + 3,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }
}
