/*
 * Shows a paged, pull-to-refresh list of past consultation records and lets the user delete one
 * through a confirm dialog. Requests go out through ZiXunManagerApi and come back as bus events.
 * ResponseConsultRecordBean fills lst_msg for MsgAdapter, ResponseConsultRecordDelBean reports a
 * delete and reloads page 0 on success, and any Msg event forces a refresh. The request and reply
 * paths share page and totalPage the same way as the current-consult list, with a different status
 * filter sent.
 */
package custom.wbr.com.libconsult.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.umeng.analytics.MobclickAgent;

import custom.wbr.com.libcommonview.LoadingUtils;
import custom.wbr.com.libcommonview.dialog.BaseDialog;
import custom.wbr.com.libconsult.R;
import custom.wbr.com.libconsult.adapter.MsgAdapter;
import custom.wbr.com.libconsult.bean.Msg;
import custom.wbr.com.libconsult.bean.ResponseConsultRecordBean;
import custom.wbr.com.libconsult.bean.ResponseConsultRecordDelBean;
import custom.wbr.com.libconsult.http.ZiXunManagerApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import wbr.com.libbase.event.ConsultBean;
import wbr.com.libbase.event.EventManager;
import wbr.com.libbase.utils.ToastUtils;

public class ConsultHistoryActivity extends AppCompatActivity {

    private TextView tv_title;
    private ListView lsv_msg;
    private List<ConsultBean> lst_msg;
    private MsgAdapter adapter;
    private TextView title_right;
    private ImageView title_left;
    /**
     * Shown while a delete request is in flight and hidden when the delete reply arrives.
     */
    private LoadingUtils mLoadingUtils;
    private SmartRefreshLayout smartRefreshLayout;
    private final int size = 10;
    /**
     * The highest page that load-more may request. It moves one page past the current one while
     * each reply fills a whole page.
     */
    private int totalPage = 0;
    private int page = 0;
    private int pos = 0;


    public static Intent jumpIntent(Activity activity) {
        Intent intent = new Intent(activity, ConsultHistoryActivity.class);
        return intent;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final ResponseConsultRecordDelBean event) {
        mLoadingUtils.hide();
        if (event != null) {
            // Any code other than 1 only toasts the server message and leaves the list as it is.
            // On success, page 0 is reloaded so the list matches the server after the removal.
            if (event.getCode() != 1)
                ToastUtils.showToast(this, event.getMsg());
            else {
                // 删除成功
                loadConsult(true);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResponseConsultRecordBean event) {
        // Stops the spinner before the code check, so a failed reply or a null event does not
        // leave it running.
        closeSmartRefresh();
        if (event != null) {
            if (event.getCode() != 1) {
                ToastUtils.showToast(this, event.getMsg());
            } else {
                // On a refresh, the old rows are cleared before the new page is added.
                if (page == 0)
                    lst_msg.clear();
                lst_msg.addAll(event.getData().getConsultRecordList());
                // With size 10, if page 0 returns 4 rows, 4 >= 10 fails and totalPage stays 0, so
                // load-more only toasts. A full 10-row page would lift totalPage to 1 and allow
                // page 1 to be fetched.
                totalPage = lst_msg.size() >= (page + 1) * size ? page + 1 : page;
                adapter.notifyDataSetChanged();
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg);
        bindView();
        setListener();
        // Registered before the first load so that the reply to it is received.
        EventManager.register(ConsultHistoryActivity.this);
        // Built after setListener; it is first needed only once a delete is confirmed, which
        // cannot happen before onCreate returns.
        mLoadingUtils = LoadingUtils.newBuilder()
                .withCancelable(true)
                .withContext(ConsultHistoryActivity.this)
                .build();
        loadConsult(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventManager.unregister(ConsultHistoryActivity.this);
    }


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.ConsultHistoryActivity));
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getString(R.string.ConsultHistoryActivity)); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    private void bindView() {
        title_left = (ImageView) findViewById(R.id.title_left);
        title_right = (TextView) findViewById(R.id.title_right);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("历史咨询");
        title_right.setVisibility(View.VISIBLE);
        title_right.setVisibility(View.VISIBLE);
        lsv_msg = (ListView) findViewById(R.id.lsv_msg);
        lst_msg = new ArrayList<>();
        adapter = new MsgAdapter(ConsultHistoryActivity.this, lst_msg);
        lsv_msg.setAdapter(adapter);
        lsv_msg.setEmptyView(findViewById(R.id.emptyView));
        // The new-consult entry shared by this layout is hidden on the history screen.
        findViewById(R.id.img_zixun).setVisibility(View.GONE);
    }

    /**
     * @function 关闭刷新状态
     */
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

    /**
     * @function 加载咨询
     */
    private void loadConsult(boolean isRefresh) {
        // Status filter sent with every list request from this screen; the current-consult list
        // sends a different value.
        Integer conStatus = 88;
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

    /**
     * @function 设置监听事件
     */
    private void setListener() {
        lsv_msg.setOnItemClickListener((parent, view, position, id) -> {
            startActivity(ChatMsgActivity.jumpIntent(ConsultHistoryActivity.this, lst_msg.get(position)));
        });
        // Returning true consumes the long press, so the item click listener does not also open
        // the chat.
        lsv_msg.setOnItemLongClickListener((parent, view, position, id) -> {
            pos = position;
            new BaseDialog.Builder(ConsultHistoryActivity.this)
                    .setContentView(R.layout.dialog_custom)
                    .setText(R.id.dialog_confirm, "删除")
                    .setText(R.id.dialog_message, "是否删除")
                    .setOnClickListener(R.id.dialog_cancel, (dialog, dialogView) -> dialog.dismiss())
                    .setOnClickListener(R.id.dialog_confirm, (dialog, dialogView) -> {
                        dialog.dismiss();
                        // The loading dialog stays up until the delete reply event hides it.
                        mLoadingUtils.show("正在删除...");
                        ZiXunManagerApi ziXunManagerApi = new ZiXunManagerApi();
                        Map<String, Object> paramsMap = new HashMap<>();
                        // The record id is taken from lst_msg at the pressed position when confirm
                        // is tapped.
                        paramsMap.put("conId", lst_msg.get(position).conId);
                        paramsMap.put("conStatus", "88");
                        ziXunManagerApi.consultrecordDelete(ConsultHistoryActivity.this, paramsMap);
                    }).create().show();
            return true;
        });
        title_left.setOnClickListener(v -> finish());
        smartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.smartRefresh);
        smartRefreshLayout.setRefreshHeader(new MaterialHeader(this));
        smartRefreshLayout.setEnableHeaderTranslationContent(false);
        // Pull-down always restarts from page 0, while pull-up goes through the page guard in
        // loadConsult.
        smartRefreshLayout.setOnRefreshListener(refreshLayout -> loadConsult(true));
        smartRefreshLayout.setOnLoadMoreListener(refreshLayout -> loadConsult(false));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to this screen always reloads from page 0.
        loadConsult(true);
    }
}
