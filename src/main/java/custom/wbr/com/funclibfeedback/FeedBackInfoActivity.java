/*
 * Shows one past feedback entry that FeedBackListActivity passes in under the "feedback" extra:
 * its date, category, text, attached pictures and a fixed reply message. bindViews must run before
 * initData, which fills the views that bindViews finds.
 */
package custom.wbr.com.funclibfeedback;

import adapter.FeedbackThumbAdapter;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import bean.FeedBackBean;
import bean.ImgRelatesBean;

import com.umeng.analytics.MobclickAgent;

import custom.wbr.com.libcommonview.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class FeedBackInfoActivity extends Activity {

    private TextView tv_date;
    private TextView tv_feedType;
    private TextView tv_content;
    private MyGridView gv_thumb;
    private TextView tv_huifu;
    private TextView tv_huifucontent;

    private void bindViews() {
        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv_title=(TextView)findViewById(R.id.tv_title);
        tv_title.setText("意见反馈");
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_feedType = (TextView) findViewById(R.id.tv_feedType);
        tv_content = (TextView) findViewById(R.id.tv_content);
        gv_thumb = (MyGridView) findViewById(R.id.gv_thumb);
        tv_huifu = (TextView) findViewById(R.id.tv_huifu);
        tv_huifucontent = (TextView) findViewById(R.id.tv_huifucontent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_info);
        bindViews();
        initData();
    }

    void initData() {
        Bundle bundle=getIntent().getExtras();
        // The extras must be present and hold a FeedBackBean under "feedback"; a missing bundle or
        // entry causes a NullPointerException at the first use here.
        FeedBackBean feedbackInfo=(FeedBackBean)bundle.get("feedback");
        String updateTime=feedbackInfo.getUpdateTime();
        // Keeps only the first 10 characters of a longer value; a "yyyy-MM-dd HH:mm:ss" timestamp
        // shows as its date part. Empty or shorter values are shown unchanged.
        if(!TextUtils.isEmpty(updateTime)&&updateTime.length()>10){
            updateTime=updateTime.substring(0,10);
        }
        tv_date.setText(updateTime);
        // Only "01" and "02" set a label; any other sugType leaves the text from the layout.
        if("01".equals(feedbackInfo.getSugType())){
            tv_feedType.setText("功能建议");
        }
        if("02".equals(feedbackInfo.getSugType())){
            tv_feedType.setText("性能问题");
        }
        tv_content.setText(feedbackInfo.getSugContent());
        // The reply line uses the untrimmed updateTime, and the reply text is fixed rather than
        // taken from the bean.
        tv_huifu.setText(feedbackInfo.getUpdateTime() + "    回复");
        tv_huifucontent.setText("您的意见已收到!\n非常感谢您的反馈");
        List<ImgRelatesBean> lst_thumb = new ArrayList<>();
        List<ImgRelatesBean> lst_sonThumb=feedbackInfo.getSugSons();
        // The pictures shown come from getSugSons, which is passed directly to the adapter.
        FeedbackThumbAdapter thumbAdapter = new FeedbackThumbAdapter(FeedBackInfoActivity.this, lst_sonThumb);
        gv_thumb.setAdapter(thumbAdapter);
        thumbAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getString(R.string.FeedBackInfoActivity));
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.FeedBackInfoActivity));
        MobclickAgent.onPause(this);
    }

}
