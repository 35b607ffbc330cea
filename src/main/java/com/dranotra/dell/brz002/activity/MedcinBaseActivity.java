/*
 * Shows a list of medicines from the local LitePal database in two tabs: the whole medicine base
 * and the current user's favourites. All the code works on one list, lst_medcin, which is handed
 * to the adapter once. setData, the tab buttons, the search icon and the long-press delete each
 * clear or edit that same list and then call notifyDataSetChanged, so the adapter must exist
 * before any of them run. The intent's "type" extra picks the data source: 4 limits the list to
 * two dosage forms and flags medicines by device records, while any other value flags them by
 * active medicine plans and favourite rows. Tapping a row opens its web detail page.
 */
package com.dranotra.dell.brz002.activity;

import adapter.MedcinBaseAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.dranotra.dell.brz002.R;
import com.umeng.analytics.MobclickAgent;

import custom.wbr.com.libcommonview.dialog.BaseDialog;
import custom.wbr.com.libdb.BrzDbDevice;
import custom.wbr.com.libdb.BrzDbMedicinePlan;
import custom.wbr.com.libdb.DBMedcin;
import custom.wbr.com.libdb.DBUserMedcin;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.litepal.crud.DataSupport;

import wbr.com.libbase.SpfUser;
import wbr.com.libbase.TimeUtils;
import wbr.com.libbase.utils.ToastUtils;

public class MedcinBaseActivity extends AppCompatActivity implements View.OnClickListener {

    private MedcinBaseAdapter medcinBaseAdapter;
    private ListView lsv_medcin;
    /**
     * This list object is passed to the adapter and never replaced; it is cleared and refilled in
     * place so that the adapter's view of it stays current.
     */
    private List<DBMedcin> lst_medcin;
    private ImageView img_search;
    private Button btn_medBase, btn_medCollection;
    private EditText edt_title;
    /**
     * Set to 1 in onResume when the intent carries an "urgent" extra equal to 1.
     */
    private int isUrgent=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medcin_base_list);

        findViewById(R.id.img_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        lsv_medcin= (ListView) findViewById(R.id.lsv_medcin);
        lst_medcin=new ArrayList<>();
        // This blank entry is cleared by the setData(false) call at the end of onCreate before it
        // is ever shown, unless the type-4 query there throws first.
        lst_medcin.add(new DBMedcin());
        edt_title= (EditText) findViewById(R.id.edt_search);
        img_search= (ImageView) findViewById(R.id.img_search);
        try {
            // The "type" extra is read here and again in setData; if the extras are missing, the
            // exception is caught and medcinBaseAdapter stays null.
            medcinBaseAdapter=new MedcinBaseAdapter(MedcinBaseActivity.this, lst_medcin, getIntent().getExtras().getInt("type"));
            lsv_medcin.setAdapter(medcinBaseAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        btn_medBase= (Button) findViewById(R.id.btn_medBase);
        btn_medCollection= (Button) findViewById(R.id.btn_medCollection);
        btn_medBase.setOnClickListener(this);
        btn_medCollection.setOnClickListener(this);
        // The screen opens on the medicine-base tab, which matches the adapter's starting state.
        setData(false);

        lsv_medcin.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Intent intent=new Intent(view.getContext(), MedcinInfoWebViewActivity.class);
                    Bundle mbundle2 = new Bundle();
                    // position indexes lst_medcin, the list the adapter shows, so after a filtered
                    // search it still points at the row that was tapped.
                    mbundle2.putString("url",lst_medcin.get(position).getDetailUrl());
                    mbundle2.putString("medName",lst_medcin.get(position).getMedName());
                    intent.putExtras(mbundle2);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        lsv_medcin.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                boolean res=false;
                // Long press does something only in the favourites tab; elsewhere res stays false
                // and the event is left unconsumed.
                if(medcinBaseAdapter.isCollect()){
                    res=true;
                    new BaseDialog.Builder(MedcinBaseActivity.this)
                            .setContentView(R.layout.dialog_custom)
                            .setText(R.id.dialog_message, "是否删除?")
                            .setText(R.id.dialog_confirm, "删除")
                            .setOnClickListener(R.id.dialog_cancel, (dialog, view1) -> dialog.dismiss())
                            .setOnClickListener(R.id.dialog_confirm, (dialog, view1) -> {
                                dialog.dismiss();
                                DBUserMedcin dbUserMedcin=new DBUserMedcin();
                                dbUserMedcin.setMedId(lst_medcin.get(position).getMedId());
                                dbUserMedcin.setUserId(SpfUser.getInstance().getCurrUserId());
                                // operType 2 marks the favourite as removed; setData loads only
                                // rows with operType 0, so the medicine stays out of the
                                // favourites list on every later rebuild.
                                dbUserMedcin.setOperType(2);
                                // This updates any existing row with the same medId and userId, or
                                // inserts one if none matches.
                                dbUserMedcin.saveOrUpdate("medId = ? and userId = ? ",""+dbUserMedcin.getMedId(),""+dbUserMedcin.getUserId());
                                // The row is also dropped from the in-memory list so that the
                                // screen updates without a reload.
                                lst_medcin.remove(position);
                                medcinBaseAdapter.notifyDataSetChanged();
                                ToastUtils.showToast(view1.getContext(),"删除成功");
                            })
                            .setCancelable(false)
                            .create().show();

                }
                return res;
            }
        });

        img_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(edt_title.getText().toString())){
                    // The query matches any medName that contains the typed text, e.g. "sal" finds
                    // every name with "sal" anywhere in it.
                    List<DBMedcin> list=DataSupport.where("medName like ? ","%"+edt_title.getText().toString()+"%").find(DBMedcin.class);
                    // Only matches that the current tab and type list shows are kept.
                    setData(medcinBaseAdapter.isCollect());
                    // The current tab's rows are copied first because lst_medcin is cleared on the
                    // next line.
                    List<DBMedcin> shown=new ArrayList<>(lst_medcin);
                    lst_medcin.clear();
                    if(list!=null){
                        // Iterating shown in the outer loop keeps the tab's order and its flags;
                        // the query results only decide which rows survive, and break stops a row
                        // from being added twice.
                        for (DBMedcin medcin : shown){
                            for (DBMedcin found : list){
                                if(Objects.equals(found.getMedId(),medcin.getMedId())){
                                    lst_medcin.add(medcin);
                                    break;
                                }
                            }
                        }
                    }
                    medcinBaseAdapter.notifyDataSetChanged();
                }else{
                    // Empty search text restores the tab's full, unfiltered list.
                    setData(medcinBaseAdapter.isCollect());
                }
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        try {
            // If there are no extras, the exception is swallowed and neither isUrgent nor the
            // adapter is changed.
            if(getIntent().getExtras().getInt("urgent")==1){
                isUrgent=1;
                medcinBaseAdapter.setUrgentType(1);
            }
        } catch (Exception e) {

        }


        // Umeng page tracking; onPageStart here is paired with onPageEnd in onPause under the same
        // page name.
        MobclickAgent.onPageStart(getString(R.string.MedcinBaseActivity));
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd(getString(R.string.MedcinBaseActivity));
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btn_medBase:// 药品库
                // The adapter's collect flag is set before setData runs, because the search and
                // long-press handlers read it back later to know which tab is showing.
                medcinBaseAdapter.setCollect(false);
                btn_medBase.setTextColor(getResources().getColor(R.color.color_ffffff));
                btn_medBase.setBackground(getResources().getDrawable(R.drawable.ui_shape_rectangle_left_bottom_5b8cff));
                btn_medCollection.setTextColor(getResources().getColor(R.color.color_96162245));
                btn_medCollection.setBackground(getResources().getDrawable(R.drawable.ui_shape_rectangle_right_bottom_ffffff));
                setData(false);
                medcinBaseAdapter.setCollectShow(false);
                break;
            case R.id.btn_medCollection:// 我的收藏
                medcinBaseAdapter.setCollect(true);
                btn_medCollection.setTextColor(getResources().getColor(R.color.color_ffffff));
                btn_medCollection.setBackground(getResources().getDrawable(R.drawable.ui_shape_rectangle_right_bottom_5b8cff));
                btn_medBase.setTextColor(getResources().getColor(R.color.color_96162245));
                btn_medBase.setBackground(getResources().getDrawable(R.drawable.ui_shape_rectangle_left_bottom_ffffff));
                setData(true);
                medcinBaseAdapter.setCollectShow(true);
                break;
            default:

                break;
        }
    }

    /**
     * Rebuilds lst_medcin for one tab. collect=true loads the favourites; false loads the full
     * set. A medicine gets validFlag=false when it has a plan whose end day has not passed, when
     * it is an urgent-type favourite, or, for type 4, when BrzDbDevice.isValid reports a valid
     * device for it.
     */
    void setData(boolean collect){
        if(getIntent().getExtras().getInt("type") !=4){
            // The plans are loaded here for the non-favourites branch; the favourites branch
            // checks each medicine's plan count one by one instead.
            List<BrzDbMedicinePlan> plans=BrzDbMedicinePlan.loadAllValidEndDay(MedcinBaseActivity.this,TimeUtils.stampShort(System.currentTimeMillis()));
            List<DBMedcin> data=DataSupport.findAll(DBMedcin.class);
            lst_medcin.clear();
            // Favourites are rows for the current user with collection=1 and operType 0; removed
            // ones (operType 2) are left out.
            List<DBUserMedcin> userMedcins=DataSupport.where("userId = ? and collection = 1 and operType = 0 ",""+SpfUser.getInstance().getCurrUserId()).find(DBUserMedcin.class);
            if(collect){
                lst_medcin.clear();
                // collection list
                DBMedcin medcin;
                if(userMedcins!=null&&userMedcins.size()>=1){
                    for (DBUserMedcin userMedcin : userMedcins){
                        // Each favourite is looked up by medId, and favourites whose medicine row
                        // no longer exists are skipped.
                        medcin=DataSupport.where("medId = ? ",""+userMedcin.getMedId()).findFirst(DBMedcin.class);
                        if(medcin==null){
                            continue;
                        }
                        // A count of at least 1 means the medicine is in a plan whose end day is
                        // still valid today.
                        if(BrzDbMedicinePlan.loadCountAllValidEndDay(MedcinBaseActivity.this,medcin.getMedId(),TimeUtils.stampShort(System.currentTimeMillis()))>=1){
                            medcin.setValidFlag(false);
                        }
                        if(userMedcin.isUrgentType()){
                            medcin.setValidFlag(false);
                        }
                        lst_medcin.add(medcin);
                    }
                }
            }else{
                if(userMedcins!=null&&userMedcins.size()>=1){
                    for (DBUserMedcin userMedcin : userMedcins){
                        // Every favourite is compared with every medicine, so the cost is
                        // favourites times medicines; matches are flagged as collected in the full
                        // list.
                        for(int i=0;i<data.size();i++){
                            if(Objects.equals(userMedcin.getMedId(),data.get(i).getMedId())){
                                data.get(i).setCollection(true);
                                if(userMedcin.isUrgentType()){
                                    data.get(i).setValidFlag(false);
                                }
                            }
                        }
                    }
                }
                for (BrzDbMedicinePlan plan:plans){
                    for(int i=0;i<data.size();i++){
                        // Any active plan for a medicine flags it as not valid, whether or not it
                        // is a favourite.
                        if(plan.medId==data.get(i).getMedId()){
                            data.get(i).setValidFlag(false);
                        }
                    }
                }
                lst_medcin.addAll(data);
            }
        }else{
            try {
                // Type 4 limits the base list to the two dosage forms named in this query.
                List<DBMedcin> medcins=DataSupport.where("medType = ? or medType = ? ","气雾剂","粉雾剂").find(DBMedcin.class);
                lst_medcin.clear();
                // Like the query above, only favourites whose operType is 0 are loaded.
                List<DBUserMedcin> medcinList=DataSupport.where("userId = ? and collection = ? and operType = 0 ",""+SpfUser.getInstance().getCurrUserId(),"1").find(DBUserMedcin.class);
                // Only the favourites branch uses medcinList; the base-list branch flags medicines
                // by device records alone.
                if(collect){
                    lst_medcin.clear();
                    if(medcinList!=null&&medcinList.size()>=1){
                        for (DBUserMedcin medcin1:medcinList){
                            DBMedcin dbMedcin=DataSupport.where("medId = ?",""+medcin1.getMedId()).findFirst(DBMedcin.class);
                            // Every favourite in this tab is flagged collected so the adapter
                            // shows it as such.
                            dbMedcin.setCollection(true);
                            if(BrzDbDevice.isValid(MedcinBaseActivity.this,dbMedcin.getMedId())){
                                dbMedcin.setValidFlag(false);
                            }
                            lst_medcin.add(dbMedcin);
                        }
                    }

                }else{
                    List<DBMedcin> validMedcins=new ArrayList<>();
                    lst_medcin.clear();
                    for(int i=0;i< medcins.size();i++){
                        // A medicine with a valid device record is flagged both collected and not
                        // valid in the base list.
                        if(BrzDbDevice.isValid(MedcinBaseActivity.this,medcins.get(i).getMedId())){
                            medcins.get(i).setCollection(true);
                            medcins.get(i).setValidFlag(false);
                        }
                    }
                    lst_medcin.addAll(medcins);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // One notify covers every branch, including the case where the type-4 try block failed
        // partway through.
        medcinBaseAdapter.notifyDataSetChanged();
    }
}
