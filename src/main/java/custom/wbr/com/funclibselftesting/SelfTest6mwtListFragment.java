/*
 * Shows the locally stored six-minute walk test records in a vertical list, with an empty view
 * when there are none. Tapping a row wraps that record in a SelfTest and opens the shared result
 * screen. A long press asks for confirmation, deletes the record locally, removes its row and
 * posts a delete event, then asks the server to delete it on the disk IO executor. netOperation
 * runs on the record only after a successful server reply.
 */
package custom.wbr.com.funclibselftesting;

import adapter.SelfTest6mwtAdapter;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bean.SelfTest;

import custom.wbr.com.libcommonview.base.BaseFragment;
import custom.wbr.com.libcommonview.dialog.BaseDialog;
import custom.wbr.com.libcommonview.widget.IDividerItemDecoration;
import custom.wbr.com.libdb.BrzDb6mwt;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import wbr.com.libbase.ArchTaskExecutor;
import wbr.com.libbase.SpfUser;
import wbr.com.libbase.okhttps.BaseResult;
import wbr.com.libbase.okhttps.OkNet;
import wbr.com.libbase.utils.DpSpPxUtils;

public class SelfTest6mwtListFragment extends BaseFragment {

    /**
     * Created in initView and filled in doBusiness, so doBusiness relies on initView having run
     * first; otherwise this is still null.
     */
    private SelfTest6mwtAdapter mTest6mwtAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_selftest_6mwt_list;
    }

    @Override
    public void initView(Bundle savedInstanceState, View view) {
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(mTest6mwtAdapter = new SelfTest6mwtAdapter());
        // The divider color is transparent, so the 10 dp divider only adds space between rows.
        recyclerView.addItemDecoration(new IDividerItemDecoration(mActivity, 1)
                .setDividerColor(Color.TRANSPARENT)
                .setVerticalDividerHeight(DpSpPxUtils.dip2px(mActivity, 10)));
        mTest6mwtAdapter.setEmptyView(R.layout.view_empty);
    }

    @Override
    public void doBusiness() {
        final List<BrzDb6mwt> list = BrzDb6mwt.loadAllDesc(mActivity);
        mTest6mwtAdapter.setNewInstance(list);
        mTest6mwtAdapter.setOnItemLongClickListener((adapter, view, position) -> {
            new BaseDialog.Builder(mActivity).setContentView(R.layout.dialog_custom)
                    .setText(R.id.dialog_message, "是否删除该条记录?")
                    .setOnClickListener(R.id.dialog_cancel, (dialog, v) -> dialog.dismiss())
                    .setOnClickListener(R.id.dialog_confirm, (dialog, v) -> {
                        dialog.dismiss();
                        // The item is looked up again when the user confirms, and the null check
                        // skips the delete when no item sits at that position any more.
                        final BrzDb6mwt brzDb6mwt = mTest6mwtAdapter.getItemOrNull(position);
                        if (brzDb6mwt != null) {
                            // Only when the local operation returns true is the row removed and
                            // the event posted; the server request below is queued either way.
                            if (brzDb6mwt.localOperation(mActivity, -1)) {
                                mTest6mwtAdapter.removeAt(position);
                                EventBus.getDefault().post(new Event6mwt(Event6mwt.TYPE_DEL));
                            }
                            // del6mwt waits for the HTTP reply, so it runs on the disk IO executor
                            // instead of the UI thread.
                            ArchTaskExecutor.getInstance().executeOnDiskIO(() -> del6mwt(brzDb6mwt));
                        }
                    }).create().show();
            // Returning true consumes the long press so the item click does not also fire.
            return true;
        });
        mTest6mwtAdapter.setOnItemClickListener((adapter, view, position) -> {
            final BrzDb6mwt brzDb6mwt = mTest6mwtAdapter.getItemOrNull(position);
            if (brzDb6mwt != null) {
                final SelfTest selfTest = new SelfTest(SelfTest.TYPE_6MWT, true);
                selfTest.set6mwtResult(brzDb6mwt);
                startActivity(SelfTestResultActivity.jumpIntent(mActivity, selfTest));
            }
        });
    }

    /**
     * Posts the record's updateTime, its recId as dataId, and monitorType "20" as JSON to
     * monitorData/delete. A failed reply is not retried, and the record keeps its local state.
     */
    private void del6mwt(BrzDb6mwt brzDb6mwt) {
        final Map<String, String> map = new HashMap<>();
        map.put("updateTime", brzDb6mwt.updateTime);
        map.put("dataId", String.valueOf(brzDb6mwt.recId));
        map.put("monitorType", "20");
        final BaseResult result = OkNet.post().url(SpfUser.getBaseUrl() + "monitorData/delete").upJson(map).build().executeBaseResult();
        if (result.isSuccess()) {
            brzDb6mwt.netOperation(mActivity);
        }
    }

}
