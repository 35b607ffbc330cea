/*
 * Runs a timed breathing test that only starts while a headset-jack device is reported as plugged
 * in. A receiver, registered for the whole life of the activity, sets state to 0 or 1 from headset
 * plug broadcasts, and the start button checks it first. When the test is allowed, one Timer
 * counts down from 3 on the button once a second. A second Timer then advances the progress bar
 * every 100 ms and changes the instruction text. At 100 a popup appears, and five seconds later
 * PulmonaryTestResultActivity opens. The button's own text doubles as the start/stop state.
 */
package custom.wbr.com.funclibselftesting;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import wbr.com.libbase.utils.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

public class PulmonaryStartTestActivity extends Activity {
    private Button btn_start;
    private TextView tv_info;
    private PopupWindow popupWindowSelect;
    private ProgressBar progressBar;

    /**
     * Sets the first instruction text. The stop branch restores the same text, so a stopped test
     * looks like a fresh one.
     */
    private void bindView() {
        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText("测试");
        btn_start = (Button) findViewById(R.id.btn_start);
        tv_info = (TextView)findViewById(R.id.tv_info);
        progressBar = (ProgressBar)findViewById(R.id.pb_progress);
        tv_info.setText("请深吸气，直到不能吸气为止");
    }

    /**
     * count is reset to 3 on each start, so every start runs the full countdown. cuiqi is the
     * progress value from 0 to 100.
     */
    private int count = 3,cuiqi = 0;
    /**
     * Every timer callback moves to the UI thread with runOnUiThread. As a result, count, cuiqi,
     * timer and the views are only touched on the main thread, the same thread as the click
     * handler.
     */
    private void setListener() {
        btn_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no device reported, a tap only shows a toast. The receiver writes only 0 or
                // 1, so no other state reaches this check.
                if (state == 0){
                    ToastUtils.showLength(PulmonaryStartTestActivity.this,"请插入设备");
                }else if (state == 1){
                    // The button text is compared literally, so the labels set below must match
                    // these strings exactly. While the countdown shows a digit, neither branch
                    // matches and taps are ignored.
                    if (btn_start.getText().toString().equals("开始\n测试")) {
                        count = 3;
                        cuiqi = 0;
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Countdown trace: the ticks at 0 s, 1 s and 2 s show 3, 2
                                        // and 1. The tick at 3 s finds count at 0, cancels this
                                        // timer and puts the 100 ms progress timer in the same
                                        // field. The stop branch therefore cancels whichever timer
                                        // is running.
                                        if (count <= 0) {
                                            timer.cancel();
                                            btn_start.setText("停止\n测试");
                                            timer = new Timer();
                                            timer.schedule(new TimerTask() {
                                                @Override
                                                public void run() {
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // Progress trace: the first 100 ticks set the bar to
                                                            // 0 through 99 and leave cuiqi at 100. Tick 101
                                                            // cancels the timer, resets cuiqi to 0 and shows the
                                                            // popup, about ten seconds in all. The button keeps
                                                            // its stop text afterwards, so the next tap takes
                                                            // the stop branch and clears the bar.
                                                            if (cuiqi >= 100) {
                                                                timer.cancel();
                                                                cuiqi = 0;
                                                                showWindowSelect(btn_start);
                                                            } else {
                                                                progressBar.setProgress(cuiqi);
                                                                cuiqi++;
                                                            }
                                                            // The first instruction shows while cuiqi is at most
                                                            // 20, which is roughly the first two seconds. After
                                                            // the reset on completion it switches back to that
                                                            // text.
                                                            if (cuiqi <= 20){
                                                                tv_info.setText("请用最大力气呼出气体！");
                                                            }else {
                                                                tv_info.setText("请保持把气体全部呼出");
                                                            }
                                                        }
                                                    });

                                                }
                                            }, 0, 100);
                                        } else {
                                            btn_start.setText(count + "");
                                            count--;
                                        }
                                    }
                                });
                            }
                        }, 0, 1000);
                    } else if (btn_start.getText().toString().equals("停止\n测试")) {
                        // Restores the start label first, so the next tap matches the start branch
                        // again.
                        btn_start.setText("开始\n测试");
                        tv_info.setText("请深吸气，直到不能吸气为止");
                        cuiqi = 0;
                        progressBar.setProgress(cuiqi);
                        // timer is set by this point, because the stop label is only ever written
                        // inside a timer callback, after a timer was created.
                        timer.cancel();
                    }
                }
            }
        });
    }Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pulmonary_start);
        registerHeadsetPlugReceiver();
        bindView();
        setListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. Unregistering a receiver that was never
        // registered throws, so the two calls must stay together.
        unregisterReceiver(headsetPlugReceiver);
    }

    private HeadsetPlugReceiver headsetPlugReceiver;

    private void registerHeadsetPlugReceiver() {
        headsetPlugReceiver = new HeadsetPlugReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.HEADSET_PLUG");
        // HEADSET_PLUG is a sticky broadcast. Registering therefore delivers the last one at once,
        // and state matches the jack as it is when the screen opens.
        registerReceiver(headsetPlugReceiver, filter);
    }

    private int state = 0; // 0/拔出声卡 1/插入声卡

    /**
     * An inner, non-static class, so it can write the activity's state field. It runs on the main
     * thread, the same thread as the click handler that reads the field.
     */
    public class HeadsetPlugReceiver extends BroadcastReceiver {
        private static final String TAG = "HeadsetPlugReceiver";

        @Override

        public void onReceive(Context context, Intent intent) {

            if (intent.hasExtra("state")) {

                // Only a "state" extra of 0 or 1 changes the flag; any other value leaves it
                // unchanged.
                if (intent.getIntExtra("state", 0) == 0) {
                    state = 0;
                } else if (intent.getIntExtra("state", 0) == 1) {
                    state = 1;
                }
            }
        }
    }
    /**
     * v only supplies the window to attach to. The popup fills the whole window from position 0,0
     * and takes focus.
     */
    private void showWindowSelect(View v) {
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.pop_test_result, null);
            popupWindowSelect = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindowSelect.setFocusable(true);
            popupWindowSelect.setOutsideTouchable(true);
            popupWindowSelect.setBackgroundDrawable(new BitmapDrawable());
            popupWindowSelect.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
            // The Handler is created on the main thread, so its callback already runs there. After
            // five seconds it opens the result screen and then dismisses the popup, while this
            // activity stays open beneath it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(PulmonaryStartTestActivity.this, PulmonaryTestResultActivity.class);
                            startActivity(intent);
                            popupWindowSelect.dismiss();
                        }
                    });
                }
            }, 5000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds an explicit intent for this screen with no extras; the caller starts it.
     */
    public static Intent jumpIntent(Activity activity){
        Intent intent= new Intent(activity,PulmonaryStartTestActivity.class);
        return intent;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name must match the one passed to onPageEnd in onPause, so that the events pair
        // up.
        MobclickAgent.onPageStart(getString(R.string.PulmonaryStartTestActivity));
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.PulmonaryStartTestActivity));
        MobclickAgent.onPause(this);
    }
}
