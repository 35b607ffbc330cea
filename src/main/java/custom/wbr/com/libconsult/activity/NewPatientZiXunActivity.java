/*
 * Hosts a six-step form for a new consultation request, swapping one fragment at a time into
 * R.id.content from a row of six tabs. A ConsultMsg built from the launching intent's doctor
 * extras is shared by every step, and each newly created fragment receives its getBundle() as
 * arguments. Events received through EventManager drive progress: a JumpEvent of type n sets flag
 * n to 1 and opens the next tab. setChioceItem refuses any tab whose earlier flags are not all 1,
 * and LinearClick repaints tab backgrounds from those flags. Leaving through back or the title bar
 * always goes through a confirm dialog.
 */
package custom.wbr.com.libconsult.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import custom.wbr.com.libcommonview.dialog.BaseDialog;
import custom.wbr.com.libconsult.R;
import custom.wbr.com.libconsult.bean.ConsultMsg;
import custom.wbr.com.libconsult.bean.JumpEvent;
import custom.wbr.com.libconsult.fragment.FragmentAppeal;
import custom.wbr.com.libconsult.fragment.FragmentConsult;
import custom.wbr.com.libconsult.fragment.FragmentMedicalHistory;
import custom.wbr.com.libconsult.fragment.FragmentMedicalHistoryImage;
import custom.wbr.com.libconsult.fragment.FragmentPharmacy;
import custom.wbr.com.libconsult.fragment.FragmentStateOfAnIllness;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import wbr.com.libbase.SpfUser;
import wbr.com.libbase.event.EventManager;
import wbr.com.libbase.utils.ToastUtils;

public class NewPatientZiXunActivity extends AppCompatActivity
        implements View.OnClickListener {


    /**
     * Tab labels in step order 0 to 5; onClick maps each to that index and LinearClick recolors
     * each.
     */
    private TextView tv_state_of_an_illness, tv_pharmacy, tv_medicalHistory, tv_appeal, tv_medicalHistoryImage, tv_consult;

    /**
     * One lazily created fragment per tab, in the same order; each stays null until first opened
     * or re-bound in onAttachFragment, and hideFragments skips nulls.
     */
    private Fragment fg_state_of_an_illness, fg_pharmacy, fg_medicalHistory, fg_appeal, fg_medicalHistoryImage, fg_consult;
    private FragmentManager fragmentManager;


    /**
     * Replaced wholesale by onMessageEvent(ConsultMsg), so don't hold another reference to the old
     * instance; its state_one to state_six flags gate which tabs can open.
     */
    private ConsultMsg mConsultMsg = new ConsultMsg();//新增就诊人条目的实例


    /**
     * Builds the launch intent; the extra keys here must match the ones onCreate reads back.
     */
    public static Intent jumpIntent(Activity c, long docId, double money,
                                    String realName, String imgStr,
                                    String imgUrl, String proTitle,long conStatus) {
        Intent i = new Intent(c, NewPatientZiXunActivity.class);
        i.putExtra("docId", docId);//获取医生id
        i.putExtra("money", money);//获取咨询价格
        i.putExtra("realName", realName);//获取医生名字
        i.putExtra("imgStr", imgStr);//获取医生头像
        i.putExtra("imgUrl", imgUrl);//获取医生的头像url
        i.putExtra("proTitle", proTitle);//获取医生的标题
        i.putExtra("conStatus", conStatus);//获取咨询状态
        return i;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newpatientzixun);

        // Missing extras fall back to 0 for docId and money and to null for the four strings.
        mConsultMsg.consult_docId = getIntent().getLongExtra("docId", 0);
        mConsultMsg.consult_money = getIntent().getDoubleExtra("money", 0);
        mConsultMsg.docRealName = getIntent().getStringExtra("realName");
        mConsultMsg.docImgStr = getIntent().getStringExtra("imgStr");
        mConsultMsg.docImgUrl = getIntent().getStringExtra("imgUrl");
        mConsultMsg.docProTitle = getIntent().getStringExtra("proTitle");
        // conStatus is stored as a long extra by jumpIntent
        mConsultMsg.conStatus = (int) getIntent().getLongExtra("conStatus", 0);

        // fragmentManager must be set before setChioceItem, which opens a transaction on it.
        fragmentManager = getSupportFragmentManager();
        initView();
        // Registered only after initView because the JumpEvent handler recolors the tab views;
        // paired with unregister in onDestroy.
        EventManager.register(this);
        // Opening step 0 passes every gate in setChioceItem whatever the flags hold, since each
        // check needs i of at least 1. The flag and text resets below run after this call, so the
        // first fragment's arguments come from getBundle() before them.
        setChioceItem(0);
        // All six flags start at 0, so only tab 0 can open until a JumpEvent or a replacing
        // ConsultMsg sets state_one to 1.
        mConsultMsg.state_one = 0;
        mConsultMsg.state_two = 0;
        mConsultMsg.state_three = 0;
        mConsultMsg.state_four = 0;
        mConsultMsg.state_five = 0;
        mConsultMsg.state_six = 0;
        mConsultMsg.stateOfIllness = "";
        mConsultMsg.symptomInfo = "";
        mConsultMsg.pharmacy = "";
        mConsultMsg.medicalHistory = "";
        mConsultMsg.appeal = "";
        mConsultMsg.lst_bingli = new ArrayList<>();//附加病例
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventManager.unregister(this);
    }

    /**
     * Returns whichever ConsultMsg is current, which may be an object received through
     * onMessageEvent rather than the one built in onCreate.
     */
    public ConsultMsg getConsultMsg() {
        return mConsultMsg;
    }

    public void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText(SpfUser.getInstance().getCurrUserRealName());
        // The title-bar back button shares the confirm dialog with onBackPressed.
        findViewById(R.id.title_left).setOnClickListener(v -> showWindow());

        tv_state_of_an_illness = (TextView) findViewById(R.id.tv_state_of_an_illness);
        tv_pharmacy = (TextView) findViewById(R.id.tv_pharmacy);
        tv_medicalHistory = (TextView) findViewById(R.id.tv_medicalHistory);
        tv_appeal = (TextView) findViewById(R.id.tv_appeal);
        tv_medicalHistoryImage = (TextView) findViewById(R.id.tv_medicalHistoryImage);
        tv_consult = (TextView) findViewById(R.id.tv_consult);


        tv_state_of_an_illness.setOnClickListener(this);
        tv_pharmacy.setOnClickListener(this);
        tv_medicalHistory.setOnClickListener(this);
        tv_appeal.setOnClickListener(this);
        tv_medicalHistoryImage.setOnClickListener(this);
        tv_consult.setOnClickListener(this);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // Runs as fragments attach, including those the FragmentManager restores after the
        // activity is recreated; binding them here lets setChioceItem show the existing instance
        // instead of adding a second one. The null checks keep the first instance seen for each
        // type.
        if (fg_state_of_an_illness == null && fragment instanceof FragmentStateOfAnIllness) {
            fg_state_of_an_illness = fragment;
        }
        if (fg_pharmacy == null && fragment instanceof FragmentPharmacy) {
            fg_pharmacy = fragment;
        }
        if (fg_medicalHistory == null && fragment instanceof FragmentMedicalHistory) {
            fg_medicalHistory = fragment;
        }
        if (fg_appeal == null && fragment instanceof FragmentAppeal) {
            fg_appeal = fragment;
        }
        if (fg_medicalHistoryImage == null && fragment instanceof FragmentMedicalHistoryImage) {
            fg_medicalHistoryImage = fragment;
        }
        if (fg_consult == null && fragment instanceof FragmentConsult) {
            fg_consult = fragment;
        }
    }


    @Override
    public void onBackPressed() {
        // The system back action never finishes directly; it only opens the confirm dialog.
        showWindow();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Indices 0 to 5 follow the tab order; setChioceItem may still refuse the request.
        if (id == R.id.tv_state_of_an_illness) {//病情
            setChioceItem(0);
        } else if (id == R.id.tv_pharmacy) {//用药
            setChioceItem(1);
        } else if (id == R.id.tv_medicalHistory) {//病史
            setChioceItem(2);
        } else if (id == R.id.tv_appeal) {//诉求
            setChioceItem(3);
        } else if (id == R.id.tv_medicalHistoryImage) {//病例
            setChioceItem(4);
        } else if (id == R.id.tv_consult) {//咨询
            setChioceItem(5);
        }
    }

    /**
     * 主线程  EventBus
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ConsultMsg mConsultMsg) {
        // Swaps the shared record; fragments already created keep the arguments they were given,
        // while fragments created later and every later gate check read the new object.
        this.mConsultMsg = mConsultMsg;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(JumpEvent event) {
        // Type n marks step n done and then opens tab n, the step after index n-1; the flag must
        // be set first or the gate in setChioceItem would reject the switch. Example: type 2 sets
        // state_two, then setChioceItem(2) passes the checks for state_one and state_two. Other
        // types are ignored.
        switch (event.getType()) {
            case 1:
                mConsultMsg.state_one = 1;
                setChioceItem(1);
                break;
            case 2:
                mConsultMsg.state_two = 1;
                setChioceItem(2);
                break;
            case 3:
                mConsultMsg.state_three = 1;
                setChioceItem(3);
                break;
            case 4:
                mConsultMsg.state_four = 1;
                setChioceItem(4);
                break;
            case 5:
                mConsultMsg.state_five = 1;
                setChioceItem(5);
                break;
            case 6:
                mConsultMsg.state_six = 1;
                // Type 6 has no further tab, so LinearClick(6) only repaints from the flags; no
                // index matches 6, so no tab turns orange and the visible fragment stays as it is.
                LinearClick(6);
                break;
        }
    }


    public void showWindow() {
        // Confirm dismisses and finishes the activity; cancel only dismisses and leaves the form
        // as it is.
        new BaseDialog.Builder(NewPatientZiXunActivity.this)
                .setContentView(R.layout.dialog_custom)
                .setText(R.id.dialog_confirm, "删除")
                .setText(R.id.dialog_message, "是否删除")
                .setOnClickListener(R.id.dialog_cancel, new BaseDialog.OnClickListener() {
                    @Override
                    public void onClick(BaseDialog dialog, View button) {
                        dialog.dismiss();
                    }
                })
                .setOnClickListener(R.id.dialog_confirm, new BaseDialog.OnClickListener() {
                    @Override
                    public void onClick(BaseDialog dialog, View button) {
                        dialog.dismiss();
                        NewPatientZiXunActivity.this.finish();
                    }
                })
                .create().show();
    }

    /**
     * Repaints the six tabs in two passes: first each tab from its flag (blue when 1, gray when 0,
     * with the first tab only ever set blue here), then the tab at index i turns orange. Example:
     * flags 1,1,0,0,0,0 and i 1 give tab 0 blue, tab 1 orange, the rest gray.
     */
    private void LinearClick(int i) {
        if (mConsultMsg.state_one == 1) {
            tv_state_of_an_illness.setBackgroundResource(R.drawable.blue_bingqing);
        }
        if (mConsultMsg.state_two == 1) {
            tv_pharmacy.setBackgroundResource(R.drawable.blue_bingshi);
        }

        if (mConsultMsg.state_two == 0) {
            tv_pharmacy.setBackgroundResource(R.drawable.gray_bingshi);
        }
        if (mConsultMsg.state_three == 1) {
            tv_medicalHistory.setBackgroundResource(R.drawable.blue_bingshi);
        }
        if (mConsultMsg.state_three == 0) {
            tv_medicalHistory.setBackgroundResource(R.drawable.gray_bingshi);
        }
        if (mConsultMsg.state_four == 1) {
            tv_appeal.setBackgroundResource(R.drawable.blue_bingshi);
        }
        if (mConsultMsg.state_four == 0) {
            tv_appeal.setBackgroundResource(R.drawable.gray_bingshi);
        }
        if (mConsultMsg.state_five == 1) {
            tv_medicalHistoryImage.setBackgroundResource(R.drawable.blue_bingshi);
        }
        if (mConsultMsg.state_five == 0) {
            tv_medicalHistoryImage.setBackgroundResource(R.drawable.gray_bingshi);
        }
        if (mConsultMsg.state_six == 1) {
            tv_consult.setBackgroundResource(R.drawable.blue_zixun);
        }
        if (mConsultMsg.state_six == 0) {
            tv_consult.setBackgroundResource(R.drawable.gray_zixun);
        }
        // This pass must come after the flag pass so the selected tab's orange overrides its blue
        // or gray.
        if (i == 0) {
            tv_state_of_an_illness.setBackgroundResource(R.drawable.orange_bingqing);
        }
        if (i == 1) {
            tv_pharmacy.setBackgroundResource(R.drawable.orange_bingshi);
        }
        if (i == 2) {
            tv_medicalHistory.setBackgroundResource(R.drawable.orange_bingshi);
        }
        if (i == 3) {
            tv_appeal.setBackgroundResource(R.drawable.orange_bingshi);
        }
        if (i == 4) {
            tv_medicalHistoryImage.setBackgroundResource(R.drawable.orange_bingshi);
        }
        if (i == 5) {
            tv_consult.setBackgroundResource(R.drawable.orange_zixun);
        }
    }

    //隐藏Fragment
    private void hideFragments(FragmentTransaction fragmentTransaction) {
        // Hides every created fragment so that the one the caller's switch shows is the only
        // visible one once the transaction commits.
        if (fg_state_of_an_illness != null) {
            fragmentTransaction.hide(fg_state_of_an_illness);
        }
        if (fg_pharmacy != null) {
            fragmentTransaction.hide(fg_pharmacy);
        }
        if (fg_medicalHistory != null) {
            fragmentTransaction.hide(fg_medicalHistory);
        }
        if (fg_appeal != null) {
            fragmentTransaction.hide(fg_appeal);
        }
        if (fg_medicalHistoryImage != null) {
            fragmentTransaction.hide(fg_medicalHistoryImage);
        }
        if (fg_consult != null) {
            fragmentTransaction.hide(fg_consult);
        }
    }

    private void setChioceItem(int i) {
        // Gates run in order: reaching index i needs every flag from state_one up to the i-th flag
        // to be 1. Only a missing state_one shows a toast; the later gates return silently.
        // Example: flags 1,1,0 and i 4 pass the first two checks and return at the state_three
        // check, so the current tab stays.
        if (mConsultMsg.state_one != 1 && i != 0) {
            ToastUtils.showToast(NewPatientZiXunActivity.this, "请先填写病情，谢谢");
            return;
        }
        if (mConsultMsg.state_two != 1 && i >= 2) {
            return;
        }
        if (mConsultMsg.state_three != 1 && i >= 3) {
            return;
        }
        if (mConsultMsg.state_four != 1 && i >= 4) {
            return;
        }
        if (mConsultMsg.state_five != 1 && i >= 5) {
            return;
        }
        // Hiding, adding or showing, and the commit all go in one transaction so the switch
        // applies as a single step.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();// 开启一个Fragment事务
        hideFragments(fragmentTransaction);
        switch (i) {
            case 0:
                LinearClick(0);
                // Created on first visit with a snapshot of the current record's bundle, then
                // reused through show on later visits; each case below follows the same pattern.
                if (fg_state_of_an_illness == null) {
                    fg_state_of_an_illness = new FragmentStateOfAnIllness();
                    fg_state_of_an_illness.setArguments(mConsultMsg.getBundle());
                    fragmentTransaction.add(R.id.content, fg_state_of_an_illness);
                } else {
                    fragmentTransaction.show(fg_state_of_an_illness);
                }
                // Marks the chosen fragment as the visible page; the hidden ones are not given a
                // false hint here.
                fg_state_of_an_illness.setUserVisibleHint(true);
                break;

            case 1:
                LinearClick(1);
                if (fg_pharmacy == null) {
                    fg_pharmacy = new FragmentPharmacy();
                    fg_pharmacy.setArguments(mConsultMsg.getBundle());
                    fragmentTransaction.add(R.id.content, fg_pharmacy);
                } else {
                    fragmentTransaction.show(fg_pharmacy);
                }
                fg_pharmacy.setUserVisibleHint(true);
                break;

            case 2:
                LinearClick(2);
                if (fg_medicalHistory == null) {
                    fg_medicalHistory = new FragmentMedicalHistory();
                    fg_medicalHistory.setArguments(mConsultMsg.getBundle());
                    fragmentTransaction.add(R.id.content, fg_medicalHistory);
                } else {
                    fragmentTransaction.show(fg_medicalHistory);
                }
                fg_medicalHistory.setUserVisibleHint(true);
                break;

            case 3:
                LinearClick(3);
                if (fg_appeal == null) {
                    fg_appeal = new FragmentAppeal();
                    fg_appeal.setArguments(mConsultMsg.getBundle());
                    fragmentTransaction.add(R.id.content, fg_appeal);
                } else {
                    fragmentTransaction.show(fg_appeal);
                }
                fg_appeal.setUserVisibleHint(true);
                break;


            case 4:
                LinearClick(4);
                if (fg_medicalHistoryImage == null) {
                    fg_medicalHistoryImage = new FragmentMedicalHistoryImage();
                    fg_medicalHistoryImage.setArguments(mConsultMsg.getBundle());
                    fragmentTransaction.add(R.id.content, fg_medicalHistoryImage);
                } else {
                    fragmentTransaction.show(fg_medicalHistoryImage);
                }
                fg_medicalHistoryImage.setUserVisibleHint(true);
                break;

            case 5:
                LinearClick(5);
                if (fg_consult == null) {
                    fg_consult = new FragmentConsult();
                    fg_consult.setArguments(mConsultMsg.getBundle());
                    fragmentTransaction.add(R.id.content, fg_consult);
                } else {
                    fragmentTransaction.show(fg_consult);
                }
                fg_consult.setUserVisibleHint(true);
                break;
        }
        // Not reached when a gate returned early, so a refused switch leaves fragments and tab
        // colors untouched.
        fragmentTransaction.commit();
    }
}
