/*
 * Shows a read-only assessment screen that highlights one of four grade tiles and one of four
 * group buttons, chosen from the "gold" and "erisk" string extras of the launching intent.
 * onCreate binds the views, then calls one gold setter and one group setter. Each setter stores
 * its code in golds or ersRisks and rewrites tv_level from both fields, so whichever setter runs
 * last shows the full pair. The two fields are the only state the setters share; they start at
 * "01" and "A", and the label uses those values until an extra replaces them. Nothing on the
 * screen changes the selection afterwards: the group buttons are disabled and no click handlers
 * are set on the tiles.
 */
package custom.wbr.com.funclibselftesting;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import wbr.com.libbase.CommonUtils;

public class MZFXHPGInfoActivity extends Activity {
    private Button btn_one, btn_two, btn_three, btn_seven, btn_eight;
    private Button btn_a, btn_b, btn_c, btn_d;
    private TextView tv_level;
    /**
     * Current group code. It defaults to "A", so a label written by a gold setter before any group
     * setter has run still reads complete.
     */
    private String ersRisks = "A";
    /**
     * Current grade code, one of "01" to "04" once a gold setter runs; it defaults to "01".
     */
    private String golds = "01";
    /**
     * Must run after setContentView, since every lookup reads the inflated activity_mzfzhpg
     * layout. The tb_ fields used by the gold setters are filled here, so calling a setter earlier
     * would touch null views.
     */
    private void bindView(){
        tv_level = (TextView) findViewById(R.id.tv_level);
        tb_1 = (TextView)findViewById(R.id.tv_gold1);
        tb_2 = (TextView)findViewById(R.id.tv_gold2);
        tb_3 = (TextView)findViewById(R.id.tv_gold3);
        tb_4 = (TextView)findViewById(R.id.tv_gold4);
        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.tv_title)).setText("慢阻肺综合评估 ");

        btn_one = (Button)findViewById(R.id.btn_one);
        btn_two = (Button)findViewById(R.id.btn_two);
        btn_three = (Button)findViewById(R.id.btn_three);
        btn_seven = (Button)findViewById(R.id.btn_seven);
        btn_eight = (Button)findViewById(R.id.btn_eight);
        btn_a = (Button)findViewById(R.id.btn_a);
        btn_b = (Button)findViewById(R.id.btn_b);
        btn_c= (Button)findViewById(R.id.btn_c);
        btn_d = (Button)findViewById(R.id.btn_d);

        CommonUtils.setViewWidthByHeight(btn_one);
        CommonUtils.setViewWidthByHeight(btn_two);
        CommonUtils.setViewWidthByHeight(btn_three);
        CommonUtils.setViewWidthByHeight(btn_seven);
        CommonUtils.setViewWidthByHeight(btn_eight);
        CommonUtils.setViewWidthByHeight(btn_a);
        CommonUtils.setViewWidthByHeight(btn_b);
        CommonUtils.setViewWidthByHeight(btn_c);
        CommonUtils.setViewWidthByHeight(btn_d);

        // The four group buttons only display the chosen group. Disabling them keeps taps from
        // doing anything, and setA to setD still restyle them while they are disabled.
        btn_a.setEnabled(false);
        btn_b.setEnabled(false);
        btn_c.setEnabled(false);
        btn_d.setEnabled(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mzfzhpg);
        bindView();
        // Hides the right title control, which leaves only the back control in the title bar.
        findViewById(R.id.title_right).setVisibility(View.INVISIBLE);
        try {
            // This line sits inside the try, so a missing extras bundle is caught below and the
            // defaults stay. Missing extras are logged as the text "null".
            Log.e(String.valueOf(getIntent().getExtras().getString("gold")),String.valueOf(getIntent().getExtras().getString("erisk")));
            // A gold value outside "01" to "04" falls to default. That leaves every tile in its
            // layout styling while golds stays "01". If the "gold" key itself is absent, switching
            // on the null string throws. The catch below takes it, and the erisk switch is skipped
            // as well.
            switch (getIntent().getExtras().getString("gold")){
                case "01":
                    setGold1();
                    break;
                case "02":
                    setGold2();
                    break;
                case "03":
                    setGold3();
                    break;
                case "04":
                    setGold4();
                    break;
                default:
                    break;

            }
            // Runs after the gold switch, so its setter writes tv_level last. For example, gold
            // "02" and erisk "C" leave the label as GOLD02级, a line break, then C组. An unknown
            // erisk keeps the default "A" in the label without highlighting btn_a.
            switch (getIntent().getExtras().getString("erisk")){
                case "A":
                    setA();
                    break;
                case "B":
                    setB();
                    break;
                case "C":
                    setC();
                    break;
                case "D":
                    setD();
                    break;
                default:
                    break;

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Each group setter follows one pattern: store the code, redraw the label from both codes,
     * give the chosen button the color_225234250 background and color_96162245 text, and reset the
     * other three to color_ffffff and color_153153153. All four buttons are restyled on every
     * call, so only one stays highlighted whatever the previous selection was.
     */
    private void setA(){
        ersRisks = "A";
        tv_level.setText("GOLD"+golds+"级\n"+ersRisks+"组");
        btn_a.setBackgroundColor(getResources().getColor(R.color.color_225234250));
        btn_b.setBackgroundColor(getResources().getColor(R.color.color_ffffff));
        btn_c.setBackgroundColor(getResources().getColor(R.color.color_ffffff));
        btn_d.setBackgroundColor(getResources().getColor(R.color.color_ffffff));
        btn_a.setTextColor(getResources().getColor(R.color.color_96162245));
        btn_b.setTextColor(getResources().getColor(R.color.color_153153153));
        btn_c.setTextColor(getResources().getColor(R.color.color_153153153));
        btn_d.setTextColor(getResources().getColor(R.color.color_153153153));
    }
    private void setB(){
        ersRisks = "B";
        tv_level.setText("GOLD"+golds+"级\n"+ersRisks+"组");
        btn_b.setBackgroundColor(getResources().getColor(R.color.color_225234250));
        btn_a.setBackgroundColor(getResources().getColor(R.color.color_ffffff));
        btn_c.setBackgroundColor(getResources().getColor(R.color.color_ffffff));
        btn_d.setBackgroundColor(getResources().getColor(R.color.color_ffffff));
        btn_b.setTextColor(getResources().getColor(R.color.color_96162245));
        btn_a.setTextColor(getResources().getColor(R.color.color_153153153));
        btn_c.setTextColor(getResources().getColor(R.color.color_153153153));
        btn_d.setTextColor(getResources().getColor(R.color.color_153153153));
    }
    private void setC(){
        ersRisks = "C";
        tv_level.setText("GOLD"+golds+"级\n"+ersRisks+"组");
        btn_c.setBackgroundColor(getResources().getColor(R.color.color_225234250));
        btn_b.setBackgroundColor(getResources().getColor(R.color.color_ffffff));
        btn_a.setBackgroundColor(getResources().getColor(R.color.color_ffffff));
        btn_d.setBackgroundColor(getResources().getColor(R.color.color_ffffff));
        btn_c.setTextColor(getResources().getColor(R.color.color_96162245));
        btn_b.setTextColor(getResources().getColor(R.color.color_153153153));
        btn_a.setTextColor(getResources().getColor(R.color.color_153153153));
        btn_d.setTextColor(getResources().getColor(R.color.color_153153153));
    }
    private void setD(){
        ersRisks = "D";
        tv_level.setText("GOLD"+golds+"级\n"+ersRisks+"组");
        btn_d.setBackgroundColor(getResources().getColor(R.color.color_225234250));
        btn_b.setBackgroundColor(getResources().getColor(R.color.color_ffffff));
        btn_c.setBackgroundColor(getResources().getColor(R.color.color_ffffff));
        btn_a.setBackgroundColor(getResources().getColor(R.color.color_ffffff));
        btn_d.setTextColor(getResources().getColor(R.color.color_96162245));
        btn_b.setTextColor(getResources().getColor(R.color.color_153153153));
        btn_c.setTextColor(getResources().getColor(R.color.color_153153153));
        btn_a.setTextColor(getResources().getColor(R.color.color_153153153));
    }
    /**
     * Grade tiles bound in bindView to tv_gold1 through tv_gold4: tb_1 pairs with "01", and so on
     * up to tb_4 with "04".
     */
    private TextView tb_1, tb_2, tb_3, tb_4;
    /**
     * Gold setters mirror the group setters on the tb_ tiles. They store the grade, redraw the
     * label with the current group, highlight the matching tile and reset the other three, so one
     * tile is highlighted after each call.
     */
    private void setGold1(){
        golds = "01";
        tv_level.setText("GOLD"+golds+"级\n"+ersRisks+"组");
        tb_1.setBackgroundColor(getResources().getColor(R.color.color_225234250));
        tb_2.setBackgroundColor(getResources().getColor(R.color.color_ffffff));
        tb_3.setBackgroundColor(getResources().getColor(R.color.color_ffffff));
        tb_4.setBackgroundColor(getResources().getColor(R.color.color_ffffff));
        tb_1.setTextColor(getResources().getColor(R.color.color_96162245));
        tb_2.setTextColor(getResources().getColor(R.color.color_153153153));
        tb_3.setTextColor(getResources().getColor(R.color.color_153153153));
        tb_4.setTextColor(getResources().getColor(R.color.color_153153153));
    }
    private void setGold2(){
        golds = "02";
        tv_level.setText("GOLD"+golds+"级\n"+ersRisks+"组");
        tb_2.setBackgroundColor(getResources().getColor(R.color.color_225234250));
        tb_1.setBackgroundColor(getResources().getColor(R.color.color_ffffff));
        tb_3.setBackgroundColor(getResources().getColor(R.color.color_ffffff));
        tb_4.setBackgroundColor(getResources().getColor(R.color.color_ffffff));
        tb_2.setTextColor(getResources().getColor(R.color.color_96162245));
        tb_1.setTextColor(getResources().getColor(R.color.color_153153153));
        tb_3.setTextColor(getResources().getColor(R.color.color_153153153));
        tb_4.setTextColor(getResources().getColor(R.color.color_153153153));
    }
    private void setGold3(){
        golds = "03";
        tv_level.setText("GOLD"+golds+"级\n"+ersRisks+"组");
        tb_3.setBackgroundColor(getResources().getColor(R.color.color_225234250));
        tb_2.setBackgroundColor(getResources().getColor(R.color.color_ffffff));
        tb_1.setBackgroundColor(getResources().getColor(R.color.color_ffffff));
        tb_4.setBackgroundColor(getResources().getColor(R.color.color_ffffff));
        tb_3.setTextColor(getResources().getColor(R.color.color_96162245));
        tb_2.setTextColor(getResources().getColor(R.color.color_153153153));
        tb_1.setTextColor(getResources().getColor(R.color.color_153153153));
        tb_4.setTextColor(getResources().getColor(R.color.color_153153153));
    }
    private void setGold4(){
        golds = "04";
        tv_level.setText("GOLD"+golds+"级\n"+ersRisks+"组");
        tb_4.setBackgroundColor(getResources().getColor(R.color.color_225234250));
        tb_2.setBackgroundColor(getResources().getColor(R.color.color_ffffff));
        tb_3.setBackgroundColor(getResources().getColor(R.color.color_ffffff));
        tb_1.setBackgroundColor(getResources().getColor(R.color.color_ffffff));
        tb_4.setTextColor(getResources().getColor(R.color.color_96162245));
        tb_2.setTextColor(getResources().getColor(R.color.color_153153153));
        tb_3.setTextColor(getResources().getColor(R.color.color_153153153));
        tb_1.setTextColor(getResources().getColor(R.color.color_153153153));
    }
}
