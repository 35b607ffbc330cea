/*
 * Shows the result screen for one self-test, whose SelfTest object arrives as a Serializable
 * extra. initData reads it into selfTest, and doBusiness depends on it: when it is null a toast is
 * shown and the screen finishes. Otherwise doBusiness fills the texts, colours and images from its
 * fields. It wires the start button to rerun the test, fills a two-column grid of other tests that
 * lead to the guide screen, and loads related news on the disk IO thread before handing it to the
 * main thread. Back and the close text both go through ActivityJump.jumpZice, and default back
 * runs only when that returns false.
 */
package custom.wbr.com.funclibselftesting;

import adapter.SelfTestNewsAdapter;
import adapter.SelfTestOtherAdapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bean.SelfTest;
import bean.SelfTestItem;

import custom.wbr.com.libcommonview.base.BaseActivity;
import custom.wbr.com.libdb.BrzDbNews;

import java.util.List;

import wbr.com.libbase.ActivityJump;
import wbr.com.libbase.ArchTaskExecutor;
import wbr.com.libbase.TimeUtils;
import wbr.com.libbase.utils.DpSpPxUtils;

/**
 * 测试结果页面
 */
public class SelfTestResultActivity extends BaseActivity {
    /**
     * Bundle key written by jumpIntent and read by getTestType; both sides must use this same
     * string or selfTest comes back null.
     */
    private static final String testTypeKey = "selfTest";

    private ImageView ivBanner;
    private ImageView ivTitle;
    private TextView tvContentTitle;
    private TextView tvContentSubTitle;
    private TextView tvContentSubTitle2;
    private TextView tvContentDesc;
    private TextView btnStart;
    private RecyclerView rvOtherTest;
    private SelfTestOtherAdapter selfTestOtherAdapter;

    private RecyclerView rvNews;
    private SelfTestNewsAdapter selfTestNewsAdapter;
    private View cardNews;

    private ImageView ivToolbarLeft;
    private TextView tvToolbarTitle;
    private ImageView ivToolbarRight;
    private TextView tvToolbarRight;

    private SelfTest selfTest;

    /**
     * Callers start the result screen with this intent, so the SelfTest is always found under
     * testTypeKey.
     */
    public static Intent jumpIntent(Context context, SelfTest selfTest) {
        Intent intent = new Intent(context, SelfTestResultActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(testTypeKey, selfTest);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_selftest_result;
    }

    @Override
    public void initView(Bundle savedInstanceState, View rootView) {
        ivBanner = (ImageView) findViewById(R.id.iv_banner);
        ivTitle = (ImageView) findViewById(R.id.iv_title);
        tvContentTitle = (TextView) findViewById(R.id.tv_content_title);
        tvContentSubTitle = (TextView) findViewById(R.id.tv_content_sub_title);
        tvContentSubTitle2 = (TextView) findViewById(R.id.tv_content_sub_title2);
        tvContentDesc = (TextView) findViewById(R.id.tv_content_desc);
        btnStart = (TextView) findViewById(R.id.btn_start);

        rvOtherTest = (RecyclerView) findViewById(R.id.rv_other_test);
        rvNews = findViewById(R.id.rv_news);
        ivToolbarLeft = (ImageView) findViewById(R.id.iv_toolbar_left);
        tvToolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        ivToolbarRight = (ImageView) findViewById(R.id.iv_toolbar_right);
        tvToolbarRight = (TextView) findViewById(R.id.tv_toolbar_right);
        cardNews = findViewById(R.id.card_news);

        // The left icon first gets a finish listener but is hidden a few lines below, so the
        // visible way out is the right-hand "关闭" text.
        ivToolbarLeft.setVisibility(View.VISIBLE);
        ivToolbarLeft.setOnClickListener(v -> finish());

        ivToolbarLeft.setVisibility(View.GONE);
        ivToolbarRight.setVisibility(View.GONE);
        tvToolbarRight.setVisibility(View.VISIBLE);
        tvToolbarRight.setText("关闭");
        // Closing goes through onBackPressed instead of finish so the jumpZice redirect also
        // applies to this button.
        tvToolbarRight.setOnClickListener(v -> {
            onBackPressed();
        });
    }

    @Override
    public void doBusiness() {
        if (selfTest == null) {
            Toast.makeText(getApplicationContext(), "结果数据丢失", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        tvToolbarTitle.setText(selfTest.tvTitle);

        // The start button gets a 5dp rounded rectangle filled with the test's own startBackground
        // colour, so each test type tints it differently.
        GradientDrawable gb = new GradientDrawable();
        gb.setColor(selfTest.startBackground);
        gb.setCornerRadius(DpSpPxUtils.dip2px(SelfTestResultActivity.this, 5));
        btnStart.setBackground(gb);

        //设置下标题字体
        tvContentTitle.getPaint().setFakeBoldText(true);
        tvContentDesc.getPaint().setFakeBoldText(true);

        // Each chained setText call fills one TextView from the matching SelfTest field.
        selfTest.setText(tvContentTitle, selfTest.tvContentTitle)
                .setText(tvContentSubTitle, selfTest.tvContentSubTitle)
                .setText(tvContentSubTitle2, selfTest.tvContentSubTitle2)
                .setText(tvContentDesc, selfTest.tvContentDesc);

        // For 6MWT the bold moves from the description to the second subtitle; this must stay
        // after the setFakeBoldText(true) calls above or they would win.
        if (selfTest.testType == SelfTest.TYPE_6MWT) {//补充6分钟说明
            tvContentDesc.getPaint().setFakeBoldText(false);
            tvContentSubTitle2.getPaint().setFakeBoldText(true);
        }

        ivBanner.setImageResource(selfTest.ivBanner);
        ivTitle.setImageResource(selfTest.ivTitle);
        tvContentTitle.setTextColor(selfTest.tvContentTitleColor);

        // Finishing after the launch keeps this old result off the back stack when the new test
        // run ends.
        btnStart.setOnClickListener(v -> {
            try {
                Intent intent = selfTest.startTestIntent(SelfTestResultActivity.this);
                startActivity(intent);
                finish();
            } catch (Exception e) {
            }
        });

        selfTestOtherAdapter = new SelfTestOtherAdapter();
        rvOtherTest.setLayoutManager(new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false));
        rvOtherTest.setHasFixedSize(true);
        rvOtherTest.setAdapter(selfTestOtherAdapter);

        // getItemOrNull guards against a stale position; a tapped test opens its guide by testKey
        // and this screen closes.
        selfTestOtherAdapter.setOnItemClickListener((adapter, view1, position) -> {
            SelfTestItem item = selfTestOtherAdapter.getItemOrNull(position);
            if (item != null) {
                Intent intent = SelfTestGuideActivity.jumpIntent(SelfTestResultActivity.this, item.testKey);
                startActivity(intent);
                finish();
            }
        });
        selfTestOtherAdapter.setNewInstance(selfTest.testItemList);

        selfTestNewsAdapter = new SelfTestNewsAdapter(R.layout.item_test_news);
        rvNews.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rvNews.setAdapter(selfTestNewsAdapter);
        selfTestNewsAdapter.setOnItemClickListener((adapter, view12, position) -> {
            BrzDbNews brzDbNews = selfTestNewsAdapter.getItemOrNull(position);
            if (brzDbNews != null) {
                // createTime is parsed with the "yyyy-MM-dd HH:mm:ss" pattern, so the stored
                // string must use that format for the timestamp to be right.
                ActivityJump.jumpNewsDetailActivity(SelfTestResultActivity.this,
                        brzDbNews.url1,
                        brzDbNews.title,
                        brzDbNews.label,
                        brzDbNews.getDesc(),
                        TimeUtils.time2Stamp(brzDbNews.createTime, "yyyy-MM-dd HH:mm:ss"));
            }
        });

        // getNews runs off the main thread, and only the adapter update and card visibility happen
        // back on it; an empty list hides the whole news card.
        ArchTaskExecutor.getInstance().executeOnDiskIO(() -> {
            List<BrzDbNews> newsModelList = selfTest.getNews();
            ArchTaskExecutor.getInstance().postToMainThread(() -> {
                selfTestNewsAdapter.setNewInstance(newsModelList);
                cardNews.setVisibility(newsModelList.isEmpty() ? View.GONE : View.VISIBLE);
            });
        });
    }

    @Override
    public void initData(Bundle bundle) {
        super.initData(bundle);
        this.selfTest = getTestType();
    }

    @Override
    public void onBackPressed() {
        // jumpZice reports whether it handled the navigation; only when it returns false does the
        // normal back behaviour finish this screen.
        if (!ActivityJump.jumpZice(this)) {
            super.onBackPressed();
        }
    }

    /**
     * 获取之前传入的检测类型
     */
    private SelfTest getTestType() {
        // Returns null when the intent, its extras or the testTypeKey entry is missing, which
        // doBusiness turns into the "结果数据丢失" toast.
        SelfTest t = null;
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                t = (SelfTest) bundle.getSerializable(testTypeKey);
            }
        }
        return t;
    }

}
