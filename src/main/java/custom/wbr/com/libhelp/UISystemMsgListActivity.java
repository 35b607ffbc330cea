/*
 * Shows the system messages fetched from the server in a pull-to-refresh list. onCreate builds the
 * views, attaches the refresh listener, registers with EventBus, binds an adapter to a shared list
 * and starts a refresh. The refresh listener shows a loading dialog and sends the request through
 * SysManagerApi. The reply comes back as a ResponseSysMsgBean event on the main thread, where the
 * spinner and dialog are closed. The list is then refilled, the login screen opened, or the server
 * message shown. The activity unregisters from EventBus in onDestroy.
 */
package custom.wbr.com.libhelp;

import adapter.SystemMsgAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import bean.ResponseSysMsgBean;

import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;

import custom.wbr.com.libcommonview.LoadingUtils;
import wbr.com.libbase.utils.ToastUtils;

import http.SysManagerApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import wbr.com.libbase.SpfUser;

public class UISystemMsgListActivity extends Activity {
    private TextView tv_title;
    private ImageView title_left;
    private ListView lsv_msg;
    /**
     * The adapter holds this same list instance, so updates must change its contents in place
     * rather than assign a new list.
     */
    private List<ResponseSysMsgBean.DataBean.SysMsgListBean> lst_msg;
    private SystemMsgAdapter adapter;
    private LoadingUtils commonUtils;
    private SmartRefreshLayout smartRefreshLayout;

    /**
     * Only builds the Intent; the caller still has to start it.
     */
    public static Intent jumpIntent(Activity activity) {
        return new Intent(activity, UISystemMsgListActivity.class);
    }

    private void bindView() {
        smartRefreshLayout = findViewById(R.id.smartRefresh);
        smartRefreshLayout.setRefreshHeader(new MaterialHeader(this));
        smartRefreshLayout.setEnableHeaderTranslationContent(false);
        title_left = findViewById(R.id.title_left);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("系统消息");
        lsv_msg = findViewById(R.id.lsv_msg);

        title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UISystemMsgListActivity.this.finish();
            }
        });
    }

    /**
     * The listener reads commonUtils when a refresh fires, not when it is attached, so commonUtils
     * must exist before the first refresh.
     */
    private void setListener() {
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                commonUtils.showLoading(UISystemMsgListActivity.this, "");
                SysManagerApi api = new SysManagerApi();
                Map<String, Object> map = new HashMap<>();
                // Asks for page 0 with size 100, so at most the first 100 messages are requested,
                // with the current user's registration time passed as regDate.
                map.put("page", 0);
                map.put("size", 100);
                map.put("regDate", SpfUser.getInstance().getCurrUserRegisterTime());
                api.sysmsgList(UISystemMsgListActivity.this, map);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_msg_list);
        bindView();
        setListener();
        // Registering before autoRefresh means the subscriber is already on the bus when the reply
        // event is posted.
        EventBus.getDefault().register(this);
        lst_msg = new ArrayList<>();
        adapter = new SystemMsgAdapter(this, lst_msg);
        lsv_msg.setAdapter(adapter);
        // The empty view shows while lst_msg has no items, including before the first reply
        // arrives.
        lsv_msg.setEmptyView(findViewById(R.id.emptyView));

        // Created before autoRefresh, because the refresh listener calls commonUtils.showLoading,
        // which would throw NullPointerException if the field were still null.
        commonUtils = new LoadingUtils(this);
        smartRefreshLayout.autoRefresh();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResponseSysMsgBean result) {
        // The spinner and loading dialog are closed on every reply, including a null one, so the
        // screen never stays stuck loading.
        closeSmartRefresh();
        commonUtils.dismissAll();
        if (result != null) {
            switch (result.getCode()) {
                case 1:
                    // Clearing and refilling the list the adapter holds, then notifying it,
                    // replaces the shown messages instead of appending to them.
                    lst_msg.clear();
                    lst_msg.addAll(result.getData().getSysMsgList());
                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                    try {
                        // The login screen is looked up by class name at runtime. If that class is
                        // not present, the exception is only printed and no screen opens.
                        Class clz = Class.forName("custom.wbr.com.libuserlogin.UserLoginActivity");
                        startActivity(new Intent(this, clz));
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    // Any code other than 1 or 2 shows the server's msg text as a toast.
                    ToastUtils.showLength(this, result.getMsg());
                    break;
            }
        }
    }

    private void closeSmartRefresh() {
        // Each finish call runs only when the layout is in the matching state, so calling this
        // while idle does nothing.
        if (smartRefreshLayout.getState() == RefreshState.Refreshing) {
            smartRefreshLayout.finishRefresh();
        }
        if (smartRefreshLayout.getState() == RefreshState.Loading) {
            smartRefreshLayout.finishLoadMore();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops events reaching a destroyed activity and lets EventBus drop its
        // reference to it.
        EventBus.getDefault().unregister(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The page start and end calls use the same string resource, so each onResume is paired
        // with the onPause that follows.
        MobclickAgent.onPageStart(getString(R.string.UISystemMsgListActivity));
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.UISystemMsgListActivity));
        MobclickAgent.onPause(this);

    }
}
