/*
 * Entry screen for the lung function test. The back control in the title bar closes it. The right
 * title control is turned into a "历史" text button that opens ZiCeHistoryActivity, and btn_start
 * opens PulmonaryStartTestActivity. Page timing is reported to MobclickAgent between onResume and
 * onPause.
 */
package custom.wbr.com.funclibselftesting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

public class PulmonaryActivity extends Activity {
    private Button btn_start, btn_other;
    private void bindViews(){
        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.tv_title)).setText("肺功能测试");
        // title_right belongs to the shared title layout. It is made visible and loses its
        // background here, so it shows as plain colored text.
        Button btn_second = (Button) findViewById(R.id.title_right);
        btn_second.setVisibility(View.VISIBLE);
        btn_second.setTextColor(getResources().getColor(R.color.color_96162245));
        btn_second.setBackground(null);
        btn_second.setText("历史");
        btn_start = (Button) findViewById(R.id.btn_start);
        btn_other = (Button) findViewById(R.id.btn_other);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pulmonary);
        bindViews();
        btn_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PulmonaryActivity.this, PulmonaryStartTestActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.title_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PulmonaryActivity.this, ZiCeHistoryActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    /**
     * Builds an explicit intent for this screen with no extras; the caller starts it.
     */
    public static Intent jumpIntent(Activity activity){
        Intent intent= new Intent(activity,PulmonaryActivity.class);
        return intent;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name passed here must match the one given to onPageEnd in onPause, so that the
        // start and end events pair up.
        MobclickAgent.onPageStart(getString(R.string.PulmonaryActivity));
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.PulmonaryActivity));
        MobclickAgent.onPause(this);
    }
}
