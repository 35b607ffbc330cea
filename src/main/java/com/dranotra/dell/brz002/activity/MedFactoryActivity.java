/*
 * Shows the local medicine database in two tabs: every medicine in createTime order, and the
 * user's collected medicines. The type extra from jumpIntent goes to the adapter. For TYPE_BIND it
 * also limits both lists to two medType values. Liking a medicine, or long-press deleting it on
 * the collect tab, records a local user-medicine change and starts UserMedSyncService when that
 * change succeeds. The add button returns the medicine's fields as the activity result, and a row
 * tap opens its detail page.
 */
package com.dranotra.dell.brz002.activity;

import adapter.MedFactoryAdapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.service.UserMedSyncService;
import com.umeng.analytics.MobclickAgent;

import custom.wbr.com.libcommonview.base.BaseActivity;
import custom.wbr.com.libcommonview.dialog.BaseDialog;
import custom.wbr.com.libcommonview.widget.TabControlView;
import custom.wbr.com.libdb.BrzDbUrgentMed;
import custom.wbr.com.libdb.BrzDbUserMed;
import custom.wbr.com.libdb.DBMedcin;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.litepal.crud.DataSupport;

import wbr.com.libbase.ActivityJump;
import wbr.com.libbase.TimeUtils;
import wbr.com.libbase.utils.Logger;
import wbr.com.libbase.utils.ToastUtils;

public class MedFactoryActivity extends BaseActivity {

    public static final int TYPE_PLAN_MED = 1;
    public static final int TYPE_URGENT_MED = 3;
    /**
     * TYPE_BIND is the only value this class checks; the other values only reach the adapter.
     */
    public static final int TYPE_BIND = 4;

    private TabControlView tabControlView;
    private EditText edt_title;
    private MedFactoryAdapter medFactoryAdapter;
    /**
     * Read once from the "type" extra, 0 when absent.
     */
    private int type;

    public static Intent jumpIntent(Context context, int type) {
        Intent intent = new Intent(context, MedFactoryActivity.class);
        intent.putExtra("type", type);
        return intent;
    }

    @Override
    public void initView(Bundle savedInstanceState, View contentView) {
        findViewById(R.id.img_left).setOnClickListener(view -> {
            finish();
        });
        tabControlView = (TabControlView) findViewById(R.id.tcv_select);
        RecyclerView lsv_medcin = (RecyclerView) findViewById(R.id.lsv_medcin);
        edt_title = (EditText) findViewById(R.id.edt_search);
        ImageView img_search = (ImageView) findViewById(R.id.img_search);
        type = getIntent().getIntExtra("type", 0);
        medFactoryAdapter = new MedFactoryAdapter(type);
        lsv_medcin.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false));
        lsv_medcin.setAdapter(medFactoryAdapter);
        medFactoryAdapter.setEmptyView(R.layout.view_empty);
        // A divider is added only if none exists yet, so the list never gets a second one.
        if (lsv_medcin.getItemDecorationCount() == 0) {
            DividerItemDecoration divider = new DividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL);
            divider.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(mActivity, R.drawable.divider_trans)));
            lsv_medcin.addItemDecoration(divider);
        }
        // The adapter reports like toggles here; they turn into local add or remove operations.
        medFactoryAdapter.setOnLikeChanged((changed, medcin) -> {
            handleLiked(changed, medcin);
        });
        medFactoryAdapter.addChildClickViewIds(R.id.btn_add);
        medFactoryAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            // getItemOrNull guards against a stale position, and an empty slot is ignored.
            DBMedcin medcin = medFactoryAdapter.getItemOrNull(position);
            if (medcin == null) {
                return;
            }
            onMedSelected(medcin);
        });
        medFactoryAdapter.setOnItemClickListener((adapter, view, position) -> {
            DBMedcin medcin = medFactoryAdapter.getItemOrNull(position);
            if (medcin == null) {
                return;
            }
            ActivityJump.jumpNewsDetailActivity(mActivity, medcin.detailUrl, medcin.getMedName());
        });
        medFactoryAdapter.setOnItemLongClickListener((adapter, v, position) -> {
            // Works only on the collect tab: a non-cancelable dialog removes the like and the row.
            // Returning true consumes the press, while false on the other tab lets it pass.
            if (medFactoryAdapter.isCollect()) {
                DBMedcin medcin = medFactoryAdapter.getItem(position);
                BaseDialog baseDialog = new BaseDialog.Builder(this)
                        .setContentView(R.layout.dialog_custom)
                        .setText(R.id.dialog_message, "是否删除?")
                        .setText(R.id.dialog_confirm, "删除")
                        .setOnClickListener(R.id.dialog_cancel, (dialog1, view1) -> {
                            dialog1.dismiss();
                        }).setOnClickListener(R.id.dialog_confirm, (dialog1, view12) -> {
                            dialog1.dismiss();
                            handleLiked(false, medcin);
                            medFactoryAdapter.removeAt(position);
                            ToastUtils.showToast(v.getContext(), "删除成功");
                        })
                        .setCancelable(false)
                        .create();
                baseDialog.show();
                return true;
            }
            return false;
        });
        img_search.setOnClickListener(view -> {
            // The search text is matched as a substring with SQL LIKE and only within the list the
            // current tab and type show; empty text reloads the current list.
            if (!TextUtils.isEmpty(edt_title.getText().toString())) {
                // The query covers the whole table. Reloading the current list and keeping its
                // rows whose medId matches preserves the tab filter, the bind filter and the list
                // order. For example, shown ids [3,7,9] with matches [9,3] give [3,9].
                List<DBMedcin> found = DataSupport.where("medName like ? ", "%" + edt_title.getText().toString() + "%").find(DBMedcin.class);
                setData(medFactoryAdapter.isCollect());
                List<DBMedcin> medcins = new ArrayList<>();
                for (DBMedcin shown : medFactoryAdapter.getData()) {
                    for (DBMedcin medcin : found) {
                        if (Objects.equals(medcin.getMedId(), shown.getMedId())) {
                            medcins.add(shown);
                            break;
                        }
                    }
                }
                medFactoryAdapter.setNewInstance(medcins);
            } else {
                setData(medFactoryAdapter.isCollect());
            }
        });
        tabControlView.setOnTabSelectionChangedListener((oldTabId, tabId) -> {
            // Tab id "1" means collected; any other id shows the full list.
            boolean isCollect = TextUtils.equals(tabId, "1");
            medFactoryAdapter.setCollect(isCollect);
            setData(isCollect);
        });
    }

    @Override
    public void doBusiness() {
        // Opens on the full list.
        setData(false);
    }

    private void setData(boolean isCollect) {
        if (isCollect) {
            // Each valid user medicine is looked up by medId. A medicine that is found is flagged
            // collection=true and saved back keyed on medId, so later loads see the flag. Ids with
            // no medicine are logged and skipped.
            List<BrzDbUserMed> collectMeds = BrzDbUrgentMed.loadAllValid(getApplicationContext(), BrzDbUserMed.class);
            Logger.d("collectMeds:" + collectMeds.size());
            List<DBMedcin> medcins = new ArrayList<>();
            for (BrzDbUserMed userMed : collectMeds) {
                DBMedcin medcin = DBMedcin.getMedicineById(userMed.medId);
                if (medcin != null) {
                    medcin.collection = true;
                    medcin.saveOrUpdate("medId = ?", String.valueOf(medcin.getMedId()));
                    // 绑定时只列出气雾剂和粉雾剂
                    if (type == TYPE_BIND) {
                        if (medcin.getMedType().equals("气雾剂") || medcin.getMedType().equals("粉雾剂")) {
                            medcins.add(medcin);
                        }
                    } else {
                        medcins.add(medcin);
                    }
                } else {
                    Logger.d(">>>", "药品不存在" + userMed.medId);
                }
            }
            medFactoryAdapter.setNewInstance(medcins);
        } else {
            // Builds the full list in createTime order, applying the bind filter when type is
            // TYPE_BIND.
            List<DBMedcin> medcins = DataSupport.order("createTime asc").find(DBMedcin.class);
            List<DBMedcin> newMedcins = new ArrayList<>();
            for (DBMedcin medcin : medcins) {
                if (type == TYPE_BIND) {
                    if (medcin.getMedType().equals("气雾剂") || medcin.getMedType().equals("粉雾剂")) {
                        newMedcins.add(medcin);
                    }
                } else {
                    newMedcins.add(medcin);
                }
            }
            medFactoryAdapter.setNewInstance(newMedcins);
        }
    }

    private void handleLiked(boolean liked, DBMedcin medcin) {
        // Builds a fresh record with the current time as both createTime and updateTime and
        // urgentType false. localOperation gets 1 to add or -1 to remove, and the sync service
        // starts only when it returns true.
        BrzDbUserMed userMed = new BrzDbUserMed();
        userMed.medId = medcin.getMedId();
        userMed.medName = medcin.getMedName();
        userMed.createTime = TimeUtils.stamp2Time(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
        userMed.updateTime = userMed.createTime;
        userMed.urgentType = false;
        if (liked) {
            if (userMed.localOperation(getApplicationContext(), 1)) {
                startService(new Intent(getApplicationContext(), UserMedSyncService.class));
            }
        } else {
            if (userMed.localOperation(getApplicationContext(), -1)) {
                startService(new Intent(getApplicationContext(), UserMedSyncService.class));
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_medcin_base;
    }

    private void onMedSelected(DBMedcin medcin) {
        // Returns id, name, unit (as a string via concatenation), type, dose and suggested count
        // to the caller, then closes.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putLong("medId", medcin.getMedId());
        bundle.putString("medName", medcin.getMedName());
        bundle.putString("unit", "" + medcin.medUnit);
        bundle.putString("medType", medcin.getMedType());
        bundle.putString("eveDos", medcin.eveDos);
        bundle.putInt("sugCount", medcin.sugCount);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking is paired with onPageEnd in onPause.
        MobclickAgent.onPageStart(getString(R.string.MedcinBaseActivity));
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.MedcinBaseActivity));
        MobclickAgent.onPause(this);
    }
}
