/*
 * Shows the five mMRC breathlessness grades as a single-choice list and records the grade the user
 * picks. The row index is the grade value: tapping a row updates both the adapter's highlight and
 * the pos field, which starts at 0. Saving runs on the disk-IO executor. It stores a DBMRC row
 * locally, posts the same fields to the addmmrc endpoint synchronously, then opens
 * SelfTestResultActivity with the grade and the "clzName" extra, and finishes. Analytics page
 * timing is reported through MobclickAgent in onResume and onPause.
 */
package custom.wbr.com.funclibselftesting;

import adapter.MrcAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import bean.SelfTest;
import bean.ZiCeMrcBean;
import bean.selfTestBaseData;

import com.umeng.analytics.MobclickAgent;

import custom.wbr.com.libcommonview.LoadingUtils;
import custom.wbr.com.libdb.DBMRC;
import custom.wbr.com.libnewwork.HttpUtils;

import http.SelfTestingIHttpRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

import wbr.com.libbase.ArchTaskExecutor;
import wbr.com.libbase.SpfUser;
import wbr.com.libbase.TelCheck;

public class MRCActivity extends Activity {
    private ImageView ivToolbarLeft;
    private TextView tvToolbarTitle;
    private ImageView ivToolbarRight;
    private TextView tvToolbarRight;
    private ListView lsv_mrc;
    private MrcAdapter mrcAdapter;
    /**
     * Selected grade. It equals the tapped row index, so rows 0..4 map to grades 0..4, and it is
     * read on the worker thread when saving.
     */
    int pos = 0;
    LoadingUtils loadingUtils;

    /**
     * Builds the launch intent. On save, clzName is passed on unchanged as SelfTest.clzName to the
     * result screen.
     */
    public static Intent jumpIntent(Activity a, String clzName) {
        Intent intent = new Intent(a, MRCActivity.class);
        intent.putExtra("clzName", clzName);
        return intent;
    }


    /**
     * Looks up the toolbar and list views, makes back finish the screen and the right icon open
     * the mMRC guide, and fills the list.
     */
    private void bindView() {
        ivToolbarLeft = (ImageView) findViewById(R.id.iv_toolbar_left);
        tvToolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        ivToolbarRight = (ImageView) findViewById(R.id.iv_toolbar_right);
        tvToolbarRight = (TextView) findViewById(R.id.tv_toolbar_right);

        lsv_mrc = (ListView) findViewById(R.id.lsv_mrc);
        ivToolbarRight.setVisibility(View.VISIBLE);

        ivToolbarRight.setImageResource(R.drawable.s_s_44_200088);
        ivToolbarRight.setOnClickListener(view -> startActivity(SelfTestGuideActivity.jumpIntent(MRCActivity.this, SelfTest.TYPE_mMRC, true, MRCActivity.this.getClass().getName())));
        ivToolbarLeft.setVisibility(View.VISIBLE);
        ivToolbarLeft.setOnClickListener(v -> finish());

        tvToolbarTitle.setText("mMRC呼吸困难评测");


        // Rows are added from grade 0 to grade 4 because the saved mmrc value is the row position,
        // not anything parsed from the name text.
        List<ZiCeMrcBean> list = new ArrayList<>();
        ZiCeMrcBean ziCeMrcBean1 = new ZiCeMrcBean();
        ziCeMrcBean1.setName("mMRC 0 级");
        ziCeMrcBean1.setInfo("仅在用力运动时才会出现喘息");
        list.add(ziCeMrcBean1);
        ZiCeMrcBean ziCeMrcBean2 = new ZiCeMrcBean();
        ziCeMrcBean2.setName("mMRC 1 级");
        ziCeMrcBean2.setInfo("平地快步行走或步行爬小坡时出现呼吸困难");
        list.add(ziCeMrcBean2);
        ZiCeMrcBean ziCeMrcBean3 = new ZiCeMrcBean();
        ziCeMrcBean3.setName("mMRC 2 级");
        ziCeMrcBean3.setInfo("在平地行走时比同龄人慢,需要停下来休息");
        list.add(ziCeMrcBean3);
        ZiCeMrcBean ziCeMrcBean4 = new ZiCeMrcBean();
        ziCeMrcBean4.setName("mMRC 3 级");
        ziCeMrcBean4.setInfo("在平地行走100米左右或数分钟之后需要停下来休息");
        list.add(ziCeMrcBean4);
        ZiCeMrcBean ziCeMrcBean5 = new ZiCeMrcBean();
        ziCeMrcBean5.setName("mMRC 4 级");
        ziCeMrcBean5.setInfo("严重呼吸困难以至于不能离开家或者在穿衣服脱衣服时出现呼吸困难");
        list.add(ziCeMrcBean5);
        mrcAdapter = new MrcAdapter(MRCActivity.this, list);
        lsv_mrc.setAdapter(mrcAdapter);
        // Preselecting row 0 means a save with no tap records grade 0.
        mrcAdapter.setPos(0);
        pos = 0;
        mrcAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mrc);


        bindView();
        loadingUtils = new LoadingUtils(this);
        // Keeps the adapter highlight and pos in step. notifyDataSetChanged redraws the rows with
        // the new position.
        lsv_mrc.setOnItemClickListener((adapterView, view, i, l) -> {
            mrcAdapter.setPos(i);
            pos = i;
            mrcAdapter.notifyDataSetChanged();

        });

        ivToolbarRight.setOnClickListener(view -> startActivity(SelfTestGuideActivity.jumpIntent(MRCActivity.this, SelfTest.TYPE_mMRC, true, MRCActivity.this.getClass().getName())));

        // Shows the loading dialog, then moves database and network work off the UI thread, since
        // call.execute() blocks.
        findViewById(R.id.btn_save).setOnClickListener(v -> {
            loadingUtils.showLoading(this, "加载中");
            ArchTaskExecutor.getInstance().executeOnDiskIO(new Runnable() {
                @Override
                public void run() {
                    // One captured time is formatted three ways, so createTime, updateTime and
                    // testDay agree with each other.
                    String time = System.currentTimeMillis() + "";
                    DBMRC dbmrc = new DBMRC();
                    dbmrc.setCreateTime(TelCheck.timeFormat(time, "yyyy-MM-dd HH:mm:ss"));
                    dbmrc.setUpdateTime(TelCheck.timeFormat(time, "yyyy-MM-dd HH:mm:ss"));
                    dbmrc.setTestDay(TelCheck.timeFormat(time, "yyyy-MM-dd"));
                    dbmrc.setUserId(SpfUser.getInstance().getCurrUserId());
                    // Holds whichever row was last tapped before the save click, or 0 if none was.
                    dbmrc.setMmrc(pos);
                    // A fresh millisecond reading taken after time, so it can differ slightly from
                    // the timestamps above.
                    dbmrc.setMmrcId(System.currentTimeMillis());
                    dbmrc.setTestType("5002");
                    dbmrc.setStatus(3);
                    // Stored locally before the upload, so the row exists even when the request
                    // throws.
                    dbmrc.save();

                    // The request body mirrors the saved row, except that testDay is converted by
                    // TelCheck.getTime instead of being sent as the formatted string.
                    Map<String, Object> map = new HashMap<>();
                    map.put("token", SpfUser.getInstance().getCurrUserToken());
                    map.put("createTime", dbmrc.getCreateTime());
                    map.put("updateTime", dbmrc.getUpdateTime());
                    map.put("mmrcId", dbmrc.getMmrcId());
                    map.put("testType", dbmrc.getTestType());
                    map.put("testDay", TelCheck.getTime(dbmrc.getTestDay()));
                    map.put("mmrc", dbmrc.getMmrc());
                    map.put("remark", dbmrc.getRemark());
                    map.put("status", dbmrc.getStatus());

                    Call<selfTestBaseData<Map<String, String>>> call = HttpUtils.getRetrofit(MRCActivity.this)
                            .create(SelfTestingIHttpRequest.class).addmmrc(HttpUtils.getRequestBody(map));
                    // execute() is synchronous. An IOException is only printed, and the flow still
                    // goes on to the result screen.
                    try {
                        call.execute();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    loadingUtils.dismissAll();

                    // The result screen gets the chosen grade through SelfTest, together with the
                    // caller's class name from the launch intent.
                    SelfTest test = new SelfTest(MRCActivity.this, SelfTest.TYPE_mMRC, true);
                    test.setMMRCResult(pos);
                    test.clzName = getIntent().getStringExtra("clzName");
                    startActivity(SelfTestResultActivity.jumpIntent(MRCActivity.this, test));
                    finish();
                }
            });

        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPageStart and onPageEnd bracket the visible period under the page name from the string
        // resource.
        MobclickAgent.onPageStart(getString(R.string.MRCActivity));
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.MRCActivity));
        MobclickAgent.onPause(this);
    }

}
