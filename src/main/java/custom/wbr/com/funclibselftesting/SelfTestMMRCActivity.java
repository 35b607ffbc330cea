/*
 * Lets the user pick one of five mMRC breathlessness levels, 0 to 4, from a list, and highlights
 * the chosen row. The adapter holds the chosen level, with -1 meaning none, and save refuses to
 * run while it is -1. On a disk-IO thread, saving stores a DBMRC record, posts the same values to
 * the server's mmrc/addmmrc endpoint, then opens the result page with a SelfTest carrying the
 * level and finishes. The toolbar's right icon opens the mMRC guide page, and onResume and onPause
 * report page start and end to Umeng analytics.
 */
package custom.wbr.com.funclibselftesting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bean.SelfTest;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.umeng.analytics.MobclickAgent;

import custom.wbr.com.libcommonview.base.BaseActivity;
import custom.wbr.com.libcommonview.widget.IDividerItemDecoration;
import custom.wbr.com.libdb.DBMRC;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wbr.com.libbase.ArchTaskExecutor;
import wbr.com.libbase.SpfUser;
import wbr.com.libbase.TelCheck;
import wbr.com.libbase.okhttps.OkNet;
import wbr.com.libbase.utils.DpSpPxUtils;
import wbr.com.libbase.utils.ToastUtils;

public class SelfTestMMRCActivity extends BaseActivity {

    /**
     * Single-choice list adapter. The selection is stored as an entity level, not a position, and
     * starts at -1 for none.
     */
    private static class MmrcAdapter extends BaseQuickAdapter<MmrcEntity, BaseViewHolder> {

        private int checkedLevel = -1;

        public MmrcAdapter() {
            super(android.R.layout.simple_list_item_1);
        }

        @Override
        protected void convert(BaseViewHolder holder, MmrcEntity mmrcEntity) {
            TextView text1 = holder.getView(android.R.id.text1);
            // Both backgrounds are built on every bind, and only the one matching the checked
            // state is applied.
            GradientDrawable unChecked = new GradientDrawable();
            GradientDrawable checked = new GradientDrawable();
            boolean isChecked;
            checked.setColor(Color.parseColor("#ffa763"));
            isChecked = mmrcEntity.level == checkedLevel;
            unChecked.setColor(mmrcEntity.color);
            // Maps alpha from 0..1 to 0..255. For example, 0.55 × 255 = 140.25, which rounds to
            // 140.
            unChecked.setAlpha(Math.round(mmrcEntity.alpha * 255));
            int corner = DpSpPxUtils.dip2px(holder.itemView.getContext(), 25f);
            // GradientDrawable radii come in x/y pairs for top-left, top-right, bottom-right and
            // bottom-left. This keeps the left edge square and rounds the right corners by 25dp.
            checked.setCornerRadii(new float[]{
                    0, 0,
                    corner, corner,
                    corner, corner,
                    0, 0
            });
            unChecked.setCornerRadii(new float[]{
                    0, 0,
                    corner, corner,
                    corner, corner,
                    0, 0
            });
            text1.setBackground(isChecked ? checked : unChecked);
            text1.setText(mmrcEntity.text);
        }

        /**
         * Rebinding every row clears the old highlight and draws the new one.
         */
        public void setCheckedLevel(int checkedLevel) {
            this.checkedLevel = checkedLevel;
            notifyDataSetChanged();
        }
    }

    public static Intent jumpIntent(Activity activity) {
        return new Intent(activity, SelfTestMMRCActivity.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The same page name string is used in onPause, so start and end pair up.
        MobclickAgent.onPageStart(getString(R.string.MRCActivity));
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.MRCActivity));
        MobclickAgent.onPause(this);
    }

    /**
     * level is 0 to 4 and doubles as the list position. alpha defaults to fully opaque.
     */
    private static class MmrcEntity {
        public int level;
        public String text;
        public int color;
        public float alpha;
    }

    private ImageView mIvToolbarLeft;
    private ImageView mIvToolbarClose;
    private TextView mTvToolbarTitle;
    private ImageView mIvToolbarRight;
    private TextView mTvToolbarRight;
    private Toolbar mAppToolbar;
    private RecyclerView mRecyclerView;
    private Button mBtnSave;
    private MmrcAdapter mMmrcAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_selftest_mmrc;
    }

    @Override
    public void initView(Bundle savedInstanceState, View view) {
        mIvToolbarLeft = findViewById(R.id.iv_toolbar_left);
        mIvToolbarClose = findViewById(R.id.iv_toolbar_close);
        mTvToolbarTitle = findViewById(R.id.tv_toolbar_title);
        mIvToolbarRight = findViewById(R.id.iv_toolbar_right);
        mTvToolbarRight = findViewById(R.id.tv_toolbar_right);
        mAppToolbar = findViewById(R.id.app_toolbar);
        mRecyclerView = findViewById(R.id.recyclerView);
        mBtnSave = findViewById(R.id.btn_save);
        mMmrcAdapter = new MmrcAdapter();

        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        mRecyclerView.setAdapter(mMmrcAdapter);
        mRecyclerView.addItemDecoration(new IDividerItemDecoration(mActivity, LinearLayoutManager.VERTICAL)
                .setDividerColor(Color.TRANSPARENT)
                .setVerticalDividerHeight(DpSpPxUtils.dip2px(mActivity, 12f))
        );
    }

    @Override
    public void doBusiness() {
        mTvToolbarTitle.setText("mMRC呼吸困难测评");
        mIvToolbarLeft.setVisibility(View.VISIBLE);
        mIvToolbarLeft.setOnClickListener(v -> finish());
        mIvToolbarRight.setVisibility(View.VISIBLE);
        mIvToolbarRight.setImageResource(R.drawable.s_s_44_200088);
        mIvToolbarRight.setOnClickListener(v -> startActivity(SelfTestGuideActivity.jumpIntent(this, SelfTest.TYPE_mMRC)));

        mMmrcAdapter.setOnItemClickListener((adapter, view, position) -> {
            MmrcEntity item = mMmrcAdapter.getItemOrNull(position);
            if (item != null) {
                // The level is stored rather than the position; the two are equal because the list
                // is built in level order.
                mMmrcAdapter.setCheckedLevel(item.level);
            }
        });

        List<MmrcEntity> infos = new ArrayList<>();
        // Builds levels 0 to 4 in order, so each position equals its level.
        for (int i = 0; i < 5; i++) {
            infos.add(getMmrc(i));
        }
        mMmrcAdapter.setNewInstance(infos);

        findViewById(R.id.btn_save).setOnClickListener((v) -> {
            if (mMmrcAdapter.checkedLevel == -1) {
                ToastUtils.showToast(mActivity, "请选择与您情况相符的描述");
                return;
            }
            // Everything below runs on the disk-IO thread: the local save, the upload built from
            // the saved record's getters, and starting the result page.
            ArchTaskExecutor.getInstance().executeOnDiskIO(() -> {
                // One timestamp string feeds createTime, updateTime and testDay so they agree.
                // mmrcId reads the clock again, so it can be a few milliseconds later.
                long time = System.currentTimeMillis();
                String timeStr = time + "";
                DBMRC dbmrc = new DBMRC();
                dbmrc.setCreateTime(TelCheck.timeFormat(timeStr, "yyyy-MM-dd HH:mm:ss"));
                dbmrc.setUpdateTime(TelCheck.timeFormat(timeStr, "yyyy-MM-dd HH:mm:ss"));
                dbmrc.setTestDay(TelCheck.timeFormat(timeStr, "yyyy-MM-dd"));
                dbmrc.setUserId(SpfUser.getInstance().getCurrUserId());
                dbmrc.setMmrc(mMmrcAdapter.checkedLevel);
                dbmrc.setMmrcId(System.currentTimeMillis());
                dbmrc.setTestType("5002");
                dbmrc.setStatus(3);
                dbmrc.save();

                Map<String, Object> requestMap = new HashMap<>();
                requestMap.put("token", SpfUser.getInstance().getCurrUserToken());
                requestMap.put("createTime", dbmrc.getCreateTime());
                requestMap.put("updateTime", dbmrc.getUpdateTime());
                requestMap.put("mmrcId", dbmrc.getMmrcId());
                requestMap.put("testType", dbmrc.getTestType());
                // testDay is sent after conversion by TelCheck.getTime, not as the stored
                // "yyyy-MM-dd" string.
                requestMap.put("testDay", TelCheck.getTime(dbmrc.getTestDay()));
                requestMap.put("mmrc", dbmrc.getMmrc());
                requestMap.put("remark", dbmrc.getRemark());
                requestMap.put("status", dbmrc.getStatus());
                // The return value of executeBaseResult is not read, so the result page opens
                // whatever the upload outcome.
                OkNet.post().url(SpfUser.getBaseUrl() + "mmrc/addmmrc")
                        .upJson(requestMap)
                        .build()
                        .executeBaseResult();

                // The result page gets a fresh SelfTest built with true and the chosen level, not
                // the guide page's instance.
                SelfTest selfTest = new SelfTest(SelfTest.TYPE_mMRC, true);
                selfTest.setMMRCResult(mMmrcAdapter.checkedLevel);
                startActivity(SelfTestResultActivity.jumpIntent(this, selfTest));
                finish();
            });
        });
    }

    /**
     * Level 0 uses a light colour at full opacity. Levels 1 to 4 share one blue with alpha rising
     * from 0.37 to 0.88, so higher levels look darker. Any other level leaves text null and color
     * 0.
     */
    private MmrcEntity getMmrc(int level) {
        MmrcEntity mmrcEntity = new MmrcEntity();
        mmrcEntity.level = level;
        mmrcEntity.alpha = 1f;
        if (level == 0) {
            mmrcEntity.text = "0.仅在用力运动时才会出现喘息";
            mmrcEntity.color = Color.parseColor("#e1e9ff");
        } else if (level == 1) {
            mmrcEntity.alpha = 0.37f;
            mmrcEntity.color = Color.parseColor("#5b8cff");
            mmrcEntity.text = "1.平底快步走或步行爬小坡时出现呼吸困难";
        } else if (level == 2) {
            mmrcEntity.alpha = 0.55f;
            mmrcEntity.color = Color.parseColor("#5b8cff");
            mmrcEntity.text = "2.在平地行走时比同龄人慢,需要停下来休息";
        } else if (level == 3) {
            mmrcEntity.alpha = 0.72f;
            mmrcEntity.color = Color.parseColor("#5b8cff");
            mmrcEntity.text = "3.在平地行走100米左右或数分钟之后需要停下来休息";
        } else if (level == 4) {
            mmrcEntity.alpha = 0.88f;
            mmrcEntity.color = Color.parseColor("#5b8cff");
            mmrcEntity.text = "4.严重呼吸困难以至于不能离开家或者在穿衣服脱衣服时出现呼吸困难";
        }
        return mmrcEntity;
    }


}
