/*
 * Shows a paged, pull-to-refresh list of current consultation records and routes taps to the chat
 * screen, the history screen and a screen resolved at runtime. loadConsult builds the page
 * request, and the reply arrives as a ResponseConsultRecordBean event. The handler merges that
 * reply into lst_msg, which MsgAdapter renders directly. The page and totalPage fields are shared
 * between the request path and the reply path: a refresh resets page to 0, and load-more advances
 * it only while totalPage is ahead. Any Msg event forces a refresh through the refresh layout.
 */
package custom.wbr.com.libconsult.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.umeng.analytics.MobclickAgent;

import custom.wbr.com.libconsult.R;
import custom.wbr.com.libconsult.adapter.MsgAdapter;
import custom.wbr.com.libconsult.bean.Msg;
import custom.wbr.com.libconsult.bean.ResponseConsultRecordBean;
import custom.wbr.com.libconsult.http.ZiXunManagerApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import wbr.com.libbase.ActivityJump;
import wbr.com.libbase.event.ConsultBean;
import wbr.com.libbase.event.EventManager;
import wbr.com.libbase.utils.ToastUtils;

public class ConsultActivity extends Activity {

    private TextView tv_title;
    private ListView lsv_msg;
    private List<ConsultBean> lst_msg;
    private MsgAdapter adapter;
    private TextView title_right;
    private ImageView title_left;
    private SmartRefreshLayout smartRefreshLayout;
    /**
     * Rows asked for per request, and also the yardstick the reply handler uses to decide whether
     * a full page came back.
     */
    private final int size = 10;
    /**
     * Zero-based index of the last page requested; the reply handler reads it to tell a refresh
     * from an append.
     */
    private int page = 0;
    /**
     * The highest page that load-more may request. It moves one page past the current one while
     * each reply fills a whole page.
     */
    private int totalPage = 0;

    public static Intent jumpIntent(Activity activity) {
        Intent intent = new Intent(activity, ConsultActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg);
        bindView();
        setListener();
        // Registered before the first load so that the reply to it has a subscriber.
        EventManager.register(this);
        loadConsult(true);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to this screen always reloads from page 0.
        loadConsult(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getString(R.string.ConsultActivity)); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.ConsultActivity));
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventManager.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResponseConsultRecordBean event) {
        // Runs first, so the spinner stops whatever the reply code is, including for a null event.
        closeSmartRefresh();
        if (event != null) {
            switch (event.getCode()) {
                case 1:
                    // Page 0 replaces the list contents; later pages are appended to it.
                    if (page == 0)
                        lst_msg.clear();
                    lst_msg.addAll(event.getData().getConsultRecordList());
                    // With size 10, page 0 returning 10 rows gives 10 >= 10, so totalPage becomes
                    // 1 and load-more may fetch page 1. If page 1 then returns 7 rows, 17 >= 20
                    // fails, totalPage stays 1, and the next load-more only toasts.
                    totalPage = lst_msg.size() >= (page + 1) * size ? page + 1 : page;
                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                    ActivityJump.jumpUserLoginActivity(this);
                    break;
                default:
                    ToastUtils.showToast(ConsultActivity.this, event.getMsg());
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Msg msg) {
        try {
            // autoRefresh fires the refresh listener, which reloads page 0; any exception is
            // caught and only printed.
            smartRefreshLayout.autoRefresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindView() {
        title_left = (ImageView) findViewById(R.id.title_left);
        title_right = (TextView) findViewById(R.id.title_right);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("消息");
        title_right.setText("历史");
        title_right.setVisibility(View.VISIBLE);
        lsv_msg = (ListView) findViewById(R.id.lsv_msg);
        lst_msg = new ArrayList<>();
        adapter = new MsgAdapter(this, lst_msg);
        lsv_msg.setAdapter(adapter);
        lsv_msg.setEmptyView(findViewById(R.id.emptyView));
    }

    private void closeSmartRefresh() {
        // Each finish call is made only when its own animation is running, so this can be called
        // after any reply, or when paging stops, without touching an idle layout.
        if (smartRefreshLayout.getState() == RefreshState.Refreshing) {
            smartRefreshLayout.finishRefresh();
        }
        if (smartRefreshLayout.getState() == RefreshState.Loading) {
            smartRefreshLayout.finishLoadMore();
        }
    }

    private void loadConsult(boolean isRefresh) {
        // Status filter sent with every list request from this screen; the history screen sends
        // its own value.
        Integer conStatus = 66;
        if (isRefresh) {
            page = 0;
            ZiXunManagerApi api = new ZiXunManagerApi();
            Map<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("page", page);
            paramsMap.put("size", size);
            paramsMap.put("conStatus", conStatus);
            api.consultrecordList(this, paramsMap);
        } else {
            // The page is advanced only when a request is actually sent, so a refused load-more
            // leaves page unchanged.
            if (page < totalPage){
                ++page;
                ZiXunManagerApi api = new ZiXunManagerApi();
                Map<String, Object> paramsMap = new HashMap<>();
                paramsMap.put("page", page);
                paramsMap.put("size", size);
                paramsMap.put("conStatus", conStatus);
                api.consultrecordList(this, paramsMap);
            }else {
                closeSmartRefresh();
                ToastUtils.showToast(this,"没有更多数据了");
            }
        }
    }

    private void setListener() {
        lsv_msg.setOnItemClickListener((parent, view, position, id) -> {
            // The position indexes lst_msg directly, which is the same list the adapter displays.
            startActivity(ChatMsgActivity.jumpIntent(this, lst_msg.get(position)));
        });

        title_left.setOnClickListener(v -> finish());

        title_right.setOnClickListener(v -> {
            // The history screen replaces this one rather than stacking on top of it.
            startActivity(ConsultHistoryActivity.jumpIntent(this));
            finish();
        });

        findViewById(R.id.img_zixun).setOnClickListener(v -> {
            // The target activity is looked up by class name at runtime. If that class is absent,
            // the error is printed and no screen opens, but this screen still finishes.
            try {
                String class_name = "com.dranotra.dell.brz002.activity.MYTJActivity";
                Class<?> clz = Class.forName(class_name);
                Intent intent = new Intent(this, clz);
                startActivity(intent);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            finish();
        });
        smartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.smartRefresh);
        smartRefreshLayout.setRefreshHeader(new MaterialHeader(this));
        // Keeps the list in place while the refresh header animates.
        smartRefreshLayout.setEnableHeaderTranslationContent(false);
        smartRefreshLayout.setOnRefreshListener(refreshLayout -> loadConsult(true));
        smartRefreshLayout.setOnLoadMoreListener(refreshLayout -> loadConsult(false));
    }
}
