/*
 * Lets the user pick a record type from one of three fixed name lists and passes the choice on
 * over EventBus. The btn_ziliao, btn_jcd and btn_jyd buttons each highlight themselves, then clear
 * the one shared list and refill it, and the ListView adapter is notified. Tapping a row posts
 * that row's CheckType object and closes the screen. onCreate runs setData and then setJCD, so the
 * screen opens on the btn_jcd list. setData and setJCD build each item through
 * BingLiCheckInfoActivity's public static checkType, so when either finishes, that static points
 * to the last item it added.
 */
package com.dranotra.dell.brz002.activity;

import adapter.CheckTypeAdapter;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import bean.CheckType;

import com.dranotra.dell.brz002.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The activity itself is the click listener for the three tab buttons. The back image gets its own
 * anonymous listener in onCreate.
 */
public class BingLiCheckType extends AppCompatActivity implements View.OnClickListener {

    private ImageView img_left;
    private TextView tv_title;
    private ListView lsv_type;
    private Button btn_ziliao, btn_jcd, btn_jyd;

    /**
     * Handed to CheckTypeAdapter once in onCreate and never reassigned. Every tab clears and
     * refills this same instance and then notifies the adapter.
     */
    private List<CheckType> lst_checkType;
    private CheckTypeAdapter checkTypeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bingli_check_type);

        img_left = findViewById(R.id.title_left);
        img_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back this way posts nothing, so subscribers receive no type.
                finish();
            }
        });

        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("资料类型");

        lsv_type = findViewById(R.id.lsv_name);
        lst_checkType = new ArrayList<>();

        checkTypeAdapter = new CheckTypeAdapter(this, lst_checkType);
        lsv_type.setAdapter(checkTypeAdapter);

        btn_ziliao = findViewById(R.id.btn_ziliao);
        btn_jcd = findViewById(R.id.btn_jcd);
        btn_jyd = findViewById(R.id.btn_jyd);
        btn_ziliao.setOnClickListener(this);
        btn_jcd.setOnClickListener(this);
        btn_jyd.setOnClickListener(this);
        setData();
        lsv_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the list as it is currently filled, so the posted object comes
                // from whichever tab is active. The choice is sent only over EventBus, with no
                // setResult. Subscribers get the same object that sits in the list.
                EventBus.getDefault().post(lst_checkType.get(position));
                finish();
            }
        });
        // This runs after setData, so it clears the three items setData just added and replaces
        // them. The btn_jcd list is the one shown first.
        setJCD();
    }


    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. The btn_ziliao and btn_jcd cases reuse the same
        // methods that onCreate calls.
        switch (v.getId()) {
            case R.id.btn_ziliao:
                setData();
                break;
            case R.id.btn_jcd:
                setJCD();
                break;
            case R.id.btn_jyd:
                // Every tab follows the same highlight pattern: the chosen button gets
                // color_96162245 text on a color_245244249 background, and the other two get
                // color_515151 on color_ffffff.
                btn_jyd.setTextColor(getResources().getColor(R.color.color_96162245));
                btn_jyd.setBackgroundColor(getResources().getColor(R.color.color_245244249));

                btn_ziliao.setTextColor(getResources().getColor(R.color.color_515151));
                btn_ziliao.setBackgroundColor(getResources().getColor(R.color.color_ffffff));

                btn_jcd.setTextColor(getResources().getColor(R.color.color_515151));
                btn_jcd.setBackgroundColor(getResources().getColor(R.color.color_ffffff));

                // Clearing first keeps the entries of the previous tab, or of an earlier click on
                // this one, from piling up as duplicates.
                lst_checkType.clear();

                // Unlike setData and setJCD, this case builds its items in a local variable, so
                // the static in BingLiCheckInfoActivity keeps whatever it pointed to before.
                CheckType checkType = new CheckType();
                checkType.setCheckName("血常规");
                lst_checkType.add(checkType);

                checkType = new CheckType();
                checkType.setCheckName("生化全套");
                lst_checkType.add(checkType);

                checkType = new CheckType();
                checkType.setCheckName("尿常规");
                lst_checkType.add(checkType);

                // All the notify calls in this case run within one click. The final one sees the
                // full list of 23 names, ending with 其他.
                checkTypeAdapter.notifyDataSetChanged();

                // Each add uses a new CheckType. Reusing one instance would put a single object in
                // several rows, and they would all show its last name.
                checkType = new CheckType();
                checkType.setCheckName("血糖");
                lst_checkType.add(checkType);

                checkType = new CheckType();
                checkType.setCheckName("血脂");
                lst_checkType.add(checkType);

                checkType = new CheckType();
                checkType.setCheckName("血沉");
                lst_checkType.add(checkType);
                checkTypeAdapter.notifyDataSetChanged();

                checkType = new CheckType();
                checkType.setCheckName("血型");
                lst_checkType.add(checkType);

                checkType = new CheckType();
                checkType.setCheckName("凝血功能");
                lst_checkType.add(checkType);

                checkType = new CheckType();
                checkType.setCheckName("甲状腺功能");
                lst_checkType.add(checkType);
                checkTypeAdapter.notifyDataSetChanged();

                checkType = new CheckType();
                checkType.setCheckName("心梗心衰指标");
                lst_checkType.add(checkType);

                checkType = new CheckType();
                checkType.setCheckName("乙肝三系");
                lst_checkType.add(checkType);

                checkType = new CheckType();
                checkType.setCheckName("过敏原检验");
                lst_checkType.add(checkType);
                checkTypeAdapter.notifyDataSetChanged();

                checkType = new CheckType();
                checkType.setCheckName("染色体检验");
                lst_checkType.add(checkType);

                checkType = new CheckType();
                checkType.setCheckName("精液常规");
                lst_checkType.add(checkType);

                checkType = new CheckType();
                checkType.setCheckName("阴道分泌物");
                lst_checkType.add(checkType);
                checkTypeAdapter.notifyDataSetChanged();

                checkType = new CheckType();
                checkType.setCheckName("宫颈刮片");
                lst_checkType.add(checkType);

                checkType = new CheckType();
                checkType.setCheckName("骨髓检验");
                lst_checkType.add(checkType);

                checkType = new CheckType();
                checkType.setCheckName("肿瘤标志物");
                lst_checkType.add(checkType);
                checkTypeAdapter.notifyDataSetChanged();

                checkType = new CheckType();
                checkType.setCheckName("常规免疫");
                lst_checkType.add(checkType);

                checkType = new CheckType();
                checkType.setCheckName("结核感染T细胞检测");
                lst_checkType.add(checkType);

                checkType = new CheckType();
                checkType.setCheckName("术前四项");
                lst_checkType.add(checkType);
                checkTypeAdapter.notifyDataSetChanged();

                checkType = new CheckType();
                checkType.setCheckName("大便常规");
                lst_checkType.add(checkType);
                checkTypeAdapter.notifyDataSetChanged();

                checkType = new CheckType();
                checkType.setCheckName("其他");
                lst_checkType.add(checkType);
                checkTypeAdapter.notifyDataSetChanged();
                break;
            case R.id.title_left:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Fills the btn_ziliao tab with three names. onCreate calls it, and so does the btn_ziliao
     * click. Because each item is created through the shared static, on return
     * BingLiCheckInfoActivity.checkType is the same object as the list's last item, 出院小结. A change
     * made through either reference shows in both places.
     */
    void setData() {
        btn_ziliao.setTextColor(getResources().getColor(R.color.color_96162245));
        btn_ziliao.setBackgroundColor(getResources().getColor(R.color.color_245244249));

        btn_jcd.setTextColor(getResources().getColor(R.color.color_515151));
        btn_jcd.setBackgroundColor(getResources().getColor(R.color.color_ffffff));

        btn_jyd.setTextColor(getResources().getColor(R.color.color_515151));
        btn_jyd.setBackgroundColor(getResources().getColor(R.color.color_ffffff));

        // Clearing here drops the previous tab's items before the three new ones are added.
        lst_checkType.clear();
        // Each assignment creates a fresh object before it is added, so the three rows stay three
        // distinct items even though one static is used for all of them.
        BingLiCheckInfoActivity.checkType = new CheckType();
        BingLiCheckInfoActivity.checkType.setCheckName("病历");
        lst_checkType.add(BingLiCheckInfoActivity.checkType);
        BingLiCheckInfoActivity.checkType = new CheckType();
        BingLiCheckInfoActivity.checkType.setCheckName("体检报告");
        lst_checkType.add(BingLiCheckInfoActivity.checkType);
        BingLiCheckInfoActivity.checkType = new CheckType();
        BingLiCheckInfoActivity.checkType.setCheckName("出院小结");
        lst_checkType.add(BingLiCheckInfoActivity.checkType);
        checkTypeAdapter.notifyDataSetChanged();
    }

    /**
     * Fills the btn_jcd tab with 18 names, ending with 其他, and highlights btn_jcd. Since onCreate
     * calls it last, the static in BingLiCheckInfoActivity points to that 其他 item once this screen
     * has been created.
     */
    private void setJCD() {
        btn_jcd.setTextColor(getResources().getColor(R.color.color_96162245));
        btn_jcd.setBackgroundColor(getResources().getColor(R.color.color_245244249));

        btn_ziliao.setTextColor(getResources().getColor(R.color.color_515151));
        btn_ziliao.setBackgroundColor(getResources().getColor(R.color.color_ffffff));

        btn_jyd.setTextColor(getResources().getColor(R.color.color_515151));
        btn_jyd.setBackgroundColor(getResources().getColor(R.color.color_ffffff));

        // The same clear-then-refill rule as in setData applies here, so switching tabs never
        // mixes the lists.
        lst_checkType.clear();

        BingLiCheckInfoActivity.checkType = new CheckType();
        BingLiCheckInfoActivity.checkType.setCheckName("普通心电图");
        lst_checkType.add(BingLiCheckInfoActivity.checkType);
        BingLiCheckInfoActivity.checkType = new CheckType();
        BingLiCheckInfoActivity.checkType.setCheckName("动态心电图");
        lst_checkType.add(BingLiCheckInfoActivity.checkType);
        BingLiCheckInfoActivity.checkType = new CheckType();
        BingLiCheckInfoActivity.checkType.setCheckName("X光片");
        lst_checkType.add(BingLiCheckInfoActivity.checkType);
        // The notify calls in the middle of the fill happen within the same call. The adapter ends
        // up seeing all 18 entries once the last notify at the end of this method runs.
        checkTypeAdapter.notifyDataSetChanged();

        BingLiCheckInfoActivity.checkType = new CheckType();
        BingLiCheckInfoActivity.checkType.setCheckName("CT片");
        lst_checkType.add(BingLiCheckInfoActivity.checkType);
        BingLiCheckInfoActivity.checkType = new CheckType();
        BingLiCheckInfoActivity.checkType.setCheckName("黑白B超");
        lst_checkType.add(BingLiCheckInfoActivity.checkType);
        BingLiCheckInfoActivity.checkType = new CheckType();
        BingLiCheckInfoActivity.checkType.setCheckName("核磁共振");
        lst_checkType.add(BingLiCheckInfoActivity.checkType);
        checkTypeAdapter.notifyDataSetChanged();

        BingLiCheckInfoActivity.checkType = new CheckType();
        BingLiCheckInfoActivity.checkType.setCheckName("胃镜检查");
        lst_checkType.add(BingLiCheckInfoActivity.checkType);
        BingLiCheckInfoActivity.checkType = new CheckType();
        BingLiCheckInfoActivity.checkType.setCheckName("肠镜检查");
        lst_checkType.add(BingLiCheckInfoActivity.checkType);
        BingLiCheckInfoActivity.checkType = new CheckType();
        BingLiCheckInfoActivity.checkType.setCheckName("肌电检查");
        lst_checkType.add(BingLiCheckInfoActivity.checkType);
        checkTypeAdapter.notifyDataSetChanged();

        BingLiCheckInfoActivity.checkType = new CheckType();
        BingLiCheckInfoActivity.checkType.setCheckName("喉镜检查");
        lst_checkType.add(BingLiCheckInfoActivity.checkType);
        BingLiCheckInfoActivity.checkType = new CheckType();
        BingLiCheckInfoActivity.checkType.setCheckName("肺功能检查");
        lst_checkType.add(BingLiCheckInfoActivity.checkType);
        BingLiCheckInfoActivity.checkType = new CheckType();
        BingLiCheckInfoActivity.checkType.setCheckName("心功能检查");
        lst_checkType.add(BingLiCheckInfoActivity.checkType);
        checkTypeAdapter.notifyDataSetChanged();

        BingLiCheckInfoActivity.checkType = new CheckType();
        BingLiCheckInfoActivity.checkType.setCheckName("眼科检查");
        lst_checkType.add(BingLiCheckInfoActivity.checkType);
        BingLiCheckInfoActivity.checkType = new CheckType();
        BingLiCheckInfoActivity.checkType.setCheckName("耳鼻喉检查");
        lst_checkType.add(BingLiCheckInfoActivity.checkType);
        BingLiCheckInfoActivity.checkType = new CheckType();
        BingLiCheckInfoActivity.checkType.setCheckName("动态血压检查");
        lst_checkType.add(BingLiCheckInfoActivity.checkType);
        checkTypeAdapter.notifyDataSetChanged();

        // The last three entries are added before the final notify, so 穿刺检查, 病理报告 and 其他 appear
        // along with the rest.
        BingLiCheckInfoActivity.checkType = new CheckType();
        BingLiCheckInfoActivity.checkType.setCheckName("穿刺检查");
        lst_checkType.add(BingLiCheckInfoActivity.checkType);

        BingLiCheckInfoActivity.checkType = new CheckType();
        BingLiCheckInfoActivity.checkType.setCheckName("病理报告");
        lst_checkType.add(BingLiCheckInfoActivity.checkType);
        BingLiCheckInfoActivity.checkType = new CheckType();
        BingLiCheckInfoActivity.checkType.setCheckName("其他");
        lst_checkType.add(BingLiCheckInfoActivity.checkType);
        checkTypeAdapter.notifyDataSetChanged();
    }
}
