/*
 * Loads the current user's submitted feedback, lists it and opens FeedBackInfoActivity for a
 * tapped row. onCreate shows a loading dialog and builds the query on the disk-IO executor, then
 * suglist enqueues the request. On success, the shared lst_feedback is refilled in place, so the
 * adapter created in bindViews sees the new rows. The same list backs item clicks, which pass the
 * tapped bean as a Serializable under the "feedback" key.
 */
package custom.wbr.com.funclibfeedback;

import adapter.FeedbackAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import bean.FeedBackBean;
import bean.FeedbackModel;

import com.umeng.analytics.MobclickAgent;

import custom.wbr.com.libcommonview.LoadingUtils;
import wbr.com.libbase.utils.ToastUtils;
import custom.wbr.com.libnewwork.BaseData;
import custom.wbr.com.libnewwork.HttpUtils;

import http.FeedBackIHttpRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import wbr.com.libbase.ArchTaskExecutor;
import wbr.com.libbase.SpfUser;

public class FeedBackListActivity extends AppCompatActivity {
    private ListView lsv_feedback;
    private FeedbackAdapter feedbackAdapter;
    /**
     * The adapter holds this same list object. It must be changed in place, not replaced, for
     * notifyDataSetChanged to show the new data.
     */
    private List<FeedBackBean> lst_feedback;
    private LoadingUtils commonUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_list);
        bindViews();
        // Created after bindViews. The dialog stays up until suglist's callback dismisses it, on
        // either success or failure.
        commonUtils = new LoadingUtils(FeedBackListActivity.this);
        commonUtils.showLoading(FeedBackListActivity.this, "加载中");
        ArchTaskExecutor.getInstance().executeOnDiskIO(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> paramUser = new HashMap<>();
                paramUser.put("token", SpfUser.getInstance().getCurrUserToken());
                paramUser.put("sysId", "brz002");
                // Asks for page 0 with 5 entries, sorted by update_time descending; no further
                // pages are requested anywhere in this class.
                paramUser.put("page", 0);
                paramUser.put("size", 5);
                paramUser.put("orderByStr", "update_time desc");
                suglist(paramUser);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getString(R.string.FeedBackListActivity));
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.FeedBackListActivity));
        MobclickAgent.onPause(this);
    }

    private void bindViews() {
        TextView tv_title=(TextView)findViewById(R.id.tv_title);
        tv_title.setText("历史反馈");
        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        lsv_feedback = (ListView) findViewById(R.id.lsv_feedback);
        View emptyView = findViewById(R.id.emptyView);
        // The empty view shows whenever lst_feedback has no rows, including before the response
        // arrives and after a failed request.
        lsv_feedback.setEmptyView(emptyView);
        lst_feedback = new ArrayList<>();
        feedbackAdapter = new FeedbackAdapter(FeedBackListActivity.this, lst_feedback);
        lsv_feedback.setAdapter(feedbackAdapter);
        lsv_feedback.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //跳转到反馈列表详情
                Intent intent = new Intent(FeedBackListActivity.this, FeedBackInfoActivity.class);
                Bundle bundle=new Bundle();
                // The cast relies on FeedBackBean being Serializable; FeedBackInfoActivity reads
                // the bean back from the same "feedback" key.
                bundle.putSerializable("feedback",(Serializable) lst_feedback.get(position));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    private void suglist(Map<String, Object> map) {
        HttpUtils.getRetrofit(this).create(FeedBackIHttpRequest.class).suglist(HttpUtils.getRequestBody(map)).enqueue(new Callback<BaseData<FeedbackModel>>() {

            @Override
            public void onFailure(Call<BaseData<FeedbackModel>> call, Throwable t) {
                commonUtils.dismissAll();
            }

            @Override
            public void onResponse(Call<BaseData<FeedbackModel>> call, Response<BaseData<FeedbackModel>> response) {
                commonUtils.dismissAll();
                try {
                    // The new BaseData is replaced at once by the response body. A null body
                    // throws before the list is touched, and the empty catch drops any exception
                    // silently.
                    BaseData<FeedbackModel> baseData=new BaseData<FeedbackModel>();
                    baseData = response.body();
                    if (1 == baseData.getCode()) {
                        // Clearing before addAll replaces the rows rather than appending, so a
                        // repeated load does not duplicate entries.
                        lst_feedback.clear();
                        lst_feedback.addAll(baseData.getData().getSugList());
                        feedbackAdapter.notifyDataSetChanged();
                    } else {
                        // Non-success codes only show the server message; the list keeps its
                        // previous contents.
                        ToastUtils.showLength(FeedBackListActivity.this, baseData.getMsg());
                    }

                } catch (Exception e) {
                }
            }
        });
    }
}
