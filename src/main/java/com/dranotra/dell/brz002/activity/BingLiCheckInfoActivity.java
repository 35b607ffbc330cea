/*
 * Shows one stored checklist record read-only and lets the user delete it. onCreate resets the
 * shared static checkType, builds the views, then loads the record by the Intent's "checklistId"
 * and fills in the date, type, remark and a three-column image grid. The save button becomes a red
 * delete button. A successful local delete starts ChecklistSyncService, posts an EventChecklist
 * and closes the screen. BingLiCheckType also writes checkType, and onResume shows its name when
 * that name is non-empty.
 */
package com.dranotra.dell.brz002.activity;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bean.CheckType;

import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.event.EventChecklist;
import com.dranotra.dell.brz002.service.ChecklistSyncService;

import custom.wbr.com.libcommonview.GridImageAdapter;
import custom.wbr.com.libcommonview.GridItemDecoration;
import custom.wbr.com.libdb.BrzDbCheckList;
import custom.wbr.com.libdb.BrzDbImgRelates;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import wbr.com.libbase.LoaderFactory;
import wbr.com.libbase.utils.DpSpPxUtils;
import wbr.com.libbase.utils.ToastUtils;

/**
 * 病历详情
 */
public class BingLiCheckInfoActivity extends AppCompatActivity {



    private TextView tv_date,tv_checkType;
    private EditText edt_remark;
    private GridImageAdapter mGridImageAdapter;
    private RecyclerView mRecyclerView;
    private Button btn_save;
    /**
     * BingLiCheckType assigns this static while it builds its lists, and onResume here reads its
     * name. onCreate replaces it with a new instance each time.
     */
    public static CheckType checkType;
    /**
     * Set in initData. The delete click acts on this record, so initData must have run first.
     */
    private BrzDbCheckList mBrzDbCheckList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bingli_check);
        checkType =new CheckType();
        // initView has to come first, because initData writes into the views and into the adapter
        // that initView creates.
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The picked type is read from the shared static, not from an Intent result. An empty name
        // leaves the stored type from initData on screen.
        if(!TextUtils.isEmpty(checkType.getCheckName())){
            tv_checkType.setText(checkType.getCheckName());
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        Intent intent = getIntent();
        // If the extra is missing, 0 is passed to the lookup unchanged.
        long checklistId = intent.getLongExtra("checklistId", 0);
        mBrzDbCheckList = BrzDbCheckList.loadByChecklistId(this, checklistId);

        tv_date.setText(mBrzDbCheckList.checkDate);
        tv_checkType.setText(mBrzDbCheckList.checkType);
        if (!TextUtils.isEmpty(mBrzDbCheckList.remark)) {
            // A remark of up to 120 characters shows whole. A longer one is cut with substring(0,
            // 119), so a 200-character remark shows its first 119 characters.
            edt_remark.setText(mBrzDbCheckList.remark.length() <= 120 ? mBrzDbCheckList.remark : mBrzDbCheckList.remark.substring(0, 119));
        }

        List<BrzDbImgRelates> imgRelates = mBrzDbCheckList.loadDbImgRelates(this);
        ArrayList<String> imgPaths = new ArrayList<>();
        for (BrzDbImgRelates dbImgRelates : imgRelates) {
            // imgStr is used unless it is empty, in which case localImgPath is used. Each relation
            // adds one path, in the order the relations were loaded.
            if (TextUtils.isEmpty(dbImgRelates.imgStr)) {
                imgPaths.add(dbImgRelates.localImgPath);
            } else {
                imgPaths.add(dbImgRelates.imgStr);
            }
        }

        mGridImageAdapter.setList(imgPaths);


    }

    private void initView() {
        ((TextView)findViewById(R.id.tv_title)).setText("病历详情");
        edt_remark = findViewById(R.id.edt_remark);
        btn_save = findViewById(R.id.btn_save);
        btn_save.setText("删除");
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(DpSpPxUtils.dip2px(this,5));
        gradientDrawable.setColor(ContextCompat.getColor(this,R.color.color_text_red));
        btn_save.setBackground(gradientDrawable);
        findViewById(R.id.title_left).setOnClickListener(view -> finish());
        // Hiding the add button and disabling the remark keeps the screen view-only.
        findViewById(R.id.btn_add).setVisibility(View.GONE);
        edt_remark.setEnabled(false);
        mRecyclerView = findViewById(R.id.recycler);

        tv_date = findViewById(R.id.tv_date);
        tv_checkType = findViewById(R.id.tv_checkType);
        // Clears any compound drawables the layout set on these two fields, so they show plain
        // text.
        tv_date.setCompoundDrawables(null,null,null,null);
        tv_checkType.setCompoundDrawables(null,null,null,null);

        mGridImageAdapter = new GridImageAdapter(this, false);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        // The guard stops a second GridItemDecoration from adding extra spacing on top of the
        // first.
        if (mRecyclerView.getItemDecorationCount() == 0) {
            mRecyclerView.addItemDecoration(new GridItemDecoration(10));
        }
        mRecyclerView.setAdapter(mGridImageAdapter);
        mGridImageAdapter.setOnItemClickListener((position, v) ->
                LoaderFactory.getInstance().getPicture()
                        .startPreview(this, position, mGridImageAdapter.getData()));
        btn_save.setOnClickListener(view -> {
            // The boolean from localOperation picks the path. True starts the sync, posts code 20
            // and closes the screen. False shows a toast and keeps the screen open.
            if(mBrzDbCheckList.localOperation(this,-1)){
                startService(new Intent(getApplicationContext(), ChecklistSyncService.class));
                EventBus.getDefault().post(new EventChecklist(20));
                finish();
            }else{
                ToastUtils.showToast(getApplicationContext(),"删除失败");
            }
        });
    }
}
