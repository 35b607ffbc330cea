/*
 * Lists the locally stored BMI records in a RecyclerView, loaded once when the fragment starts. A
 * long press asks for confirmation before deleting. On confirm, the record is deleted locally
 * first; if that works, the row is removed and an EventBmi delete event is posted. A delete
 * request is then sent to the server on a disk-IO thread, and only when it succeeds is the
 * record's netOperation called.
 */
package custom.wbr.com.funclibselftesting;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import custom.wbr.com.libcommonview.base.BaseFragment;
import custom.wbr.com.libcommonview.dialog.BaseDialog;
import custom.wbr.com.libcommonview.widget.IDividerItemDecoration;
import custom.wbr.com.libdb.BrzDbBmi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import wbr.com.libbase.ArchTaskExecutor;
import wbr.com.libbase.SpfUser;
import wbr.com.libbase.okhttps.OkNet;
import wbr.com.libbase.utils.DpSpPxUtils;

public class SelfTestBMIListFragment extends BaseFragment {
    @Override
    public int getLayoutId() {
        return R.layout.fragment_selftest_bmi_list;
    }

    private SelfTestBmiListAdapter mBmiListAdapter;

    @Override
    public void initView(Bundle savedInstance, View rootView) {
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(
                mActivity, RecyclerView.VERTICAL, false));
        mBmiListAdapter = new SelfTestBmiListAdapter();
        recyclerView.setAdapter(mBmiListAdapter);

        // Adds a 10dp transparent gap between items instead of a visible line.
        recyclerView.addItemDecoration(new IDividerItemDecoration(
                mActivity, 1
        ).setDividerColor(Color.TRANSPARENT).setVerticalDividerHeight(DpSpPxUtils.dip2px(mActivity, 10)));

        // The adapter shows this layout when it holds no records.
        mBmiListAdapter.setEmptyView(R.layout.view_empty);
    }

    @Override
    public void doBusiness() {
        // The records are read only here, so later changes appear only when doBusiness runs again.
        List<BrzDbBmi> dbBmiList = BrzDbBmi.loadAllDesc(mActivity);
        mBmiListAdapter.setNewInstance(dbBmiList);
        mBmiListAdapter.setOnItemLongClickListener((adapter, view, position) -> {
            new BaseDialog.Builder(mActivity).setContentView(R.layout.dialog_custom)
                    .setText(R.id.dialog_message, "是否删除该条记录?")
                    .setOnClickListener(R.id.dialog_cancel, (dialog, v) -> dialog.dismiss())
                    .setOnClickListener(R.id.dialog_confirm, (dialog, v) -> {
                        dialog.dismiss();
                        // The position is the one from the long press, so the item is looked up
                        // again and skipped if it is gone.
                        BrzDbBmi dbBmi = mBmiListAdapter.getItemOrNull(position);
                        if (dbBmi != null) {
                            // The row is removed and the event posted only when the local
                            // operation returns true.
                            if (dbBmi.localOperation(mActivity, -1)) {
                                mBmiListAdapter.removeAt(position);
                                EventBus.getDefault().post(new EventBmi(EventBmi.TYPE_DEL));
                            }
                            // The server request runs whatever the local result was. It blocks, so
                            // it goes to the disk-IO thread and not the main thread.
                            ArchTaskExecutor.getInstance().executeOnDiskIO(() -> del6mwt(dbBmi));
                        }
                    })
                    .create()
                    .show();
            // Returns false, so the long click is reported as not consumed.
            return false;
        });
    }

    private void del6mwt(BrzDbBmi dbBmi) {
        // The request body sends the record's updateTime, its recId as a string, and the fixed
        // monitorType "30".
        Map params = new HashMap<>();
        params.put("updateTime", dbBmi.updateTime);
        params.put("dataId", String.valueOf(dbBmi.recId));
        params.put("monitorType", "30");
        if (OkNet.post().upJson(params)
                .url(SpfUser.getBaseUrl() + "monitorData/delete")
                .build().executeBaseResult().isSuccess()) {
            // If the server call fails, nothing more happens; netOperation is not called and no
            // retry is made.
            dbBmi.netOperation(mActivity);
        }
    }
}
