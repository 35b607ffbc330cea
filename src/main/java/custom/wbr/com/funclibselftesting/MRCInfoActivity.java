/*
 * Shows the same five mMRC grades for viewing, highlighting the grade passed in the "type" int
 * extra. bindView must run before onCreate reads the extra, because it creates the adapter that
 * setPos updates. If the intent carries no extras, getExtras() returns null and the resulting
 * exception is swallowed. pos then stays 0 and the adapter is not touched.
 */
package custom.wbr.com.funclibselftesting;

import adapter.MrcAdapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import bean.ZiCeMrcBean;

import java.util.ArrayList;
import java.util.List;

public class MRCInfoActivity extends Activity {

    private ListView lsv_mrc;
    private MrcAdapter mrcAdapter;
    private List<ZiCeMrcBean> lst_ziceMrc;
    /**
     * Mirrors the highlighted grade and is set only from the extra.
     */
    private int pos = 0;

    private void bindView() {
        findViewById(R.id.iv_toolbar_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_toolbar_title)).setText("mMRC呼吸困难评测");
        lsv_mrc = (ListView) findViewById(R.id.lsv_mrc);

        // Rows go in grade order 0..4 so the incoming type value selects the matching row
        // directly.
        lst_ziceMrc = new ArrayList<>();

        ZiCeMrcBean ziCeMrcBean1 = new ZiCeMrcBean();
        ziCeMrcBean1.setName("mMRC 0 级");
        ziCeMrcBean1.setInfo("仅在用力运动时才会出现喘息");

        lst_ziceMrc.add(ziCeMrcBean1);

        ZiCeMrcBean ziCeMrcBean2 = new ZiCeMrcBean();
        ziCeMrcBean2.setName("mMRC 1 级");
        ziCeMrcBean2.setInfo("平地快步行走或步行爬小坡时出现呼吸困难");

        lst_ziceMrc.add(ziCeMrcBean2);

        ZiCeMrcBean ziCeMrcBean3 = new ZiCeMrcBean();
        ziCeMrcBean3.setName("mMRC 2 级");
        ziCeMrcBean3.setInfo("在平地行走时比同龄人慢,需要停下来休息");

        lst_ziceMrc.add(ziCeMrcBean3);

        ZiCeMrcBean ziCeMrcBean4 = new ZiCeMrcBean();
        ziCeMrcBean4.setName("mMRC 3 级");
        ziCeMrcBean4.setInfo("在平地行走100米左右或数分钟之后需要停下来休息");

        lst_ziceMrc.add(ziCeMrcBean4);

        ZiCeMrcBean ziCeMrcBean5 = new ZiCeMrcBean();
        ziCeMrcBean5.setName("mMRC 4 级");
        ziCeMrcBean5.setInfo("严重呼吸困难以至于不能离开家或者在穿衣服脱衣服时出现呼吸困难");

        lst_ziceMrc.add(ziCeMrcBean5);

        mrcAdapter = new MrcAdapter(MRCInfoActivity.this, lst_ziceMrc);

        lsv_mrc.setAdapter(mrcAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mrc);


        bindView();
        try {
            // getInt returns 0 when the key is absent, so a bundle without "type" highlights grade
            // 0. For example, type=3 highlights the fourth row, "mMRC 3 级".
            int type = getIntent().getExtras().getInt("type");
            mrcAdapter.setPos(type);
            pos = type;
            mrcAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            // no level passed in; keep the default selection
        }
    }
}
