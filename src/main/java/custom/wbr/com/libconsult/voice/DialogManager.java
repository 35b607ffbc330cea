/*
 * Shows a modal recording-status dialog and switches its icon and label between states while a
 * voice message is recorded. showRecordingDialog must run first: it inflates the layout and stores
 * the icon and label views that every other method updates. Each state method checks that the
 * dialog exists and is showing, so calls made before showing or after dimissDialog do nothing. All
 * states share the same views, so each call overwrites the text or image left by the previous one.
 */
package custom.wbr.com.libconsult.voice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import custom.wbr.com.libconsult.R;

/**
 * 录音对话框的管理类，设置不同状态时的显示
 */
public class DialogManager
{
    private Context context;
    private AlertDialog.Builder builder;
    private AlertDialog dialog;


    /**
     * Filled in by showRecordingDialog from the inflated layout and null until then; the isShowing
     * guards cover that case because dialog is also null before the first show.
     */
    private ImageView mIcon;
    private TextView mLabel;


    public DialogManager(Context context) {
        this.context = context;
    }

    /**
     * 显示dialog
     */
    public void showRecordingDialog() {
        builder = new AlertDialog.Builder(context, R.style.TransparentDialog);
        View view = LayoutInflater.from(context).inflate(
                R.layout.dialog_recorder, null);
        mIcon = view.findViewById(R.id.id_recorder_dialog_icon);
        mLabel = view.findViewById(R.id.id_recorder_dialog_label);
        builder.setView(view);
        builder.create();
        dialog = builder.show();
        // Keeps the dialog open when a touch lands outside it, so dimissDialog remains the way
        // this code closes it.
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 錄制中状态
     */
    public void recording() {
        if (dialog != null && dialog.isShowing()) {
            mIcon.setVisibility(View.VISIBLE);
            mLabel.setVisibility(View.VISIBLE);
            // Tells the user that sliding the finger up cancels sending; wantToCancel shows the
            // other prompt, to release the finger to cancel.
            mLabel.setText("手指上滑，取消发送");
        }
    }

    /**
     * 想要取消状态
     */
    public void wantToCancel() {
        if (dialog != null && dialog.isShowing()) {
            mIcon.setVisibility(View.VISIBLE);
            mLabel.setVisibility(View.VISIBLE);
            mLabel.setText("松开手指，取消发送");
        }
    }

    /**
     * 更新录音时间
     */
    public void updateTime(int time)
    {
        if (dialog != null && dialog.isShowing())
        {
            mIcon.setVisibility(View.VISIBLE);
            mLabel.setVisibility(View.VISIBLE);
            // Shows whole seconds with an s suffix, e.g. time 12 becomes 12s; no bound is applied
            // to the value.
            mLabel.setText(time+"s");
        }
    }

    /**
     * 录音时间过短
     */
    public void tooShort()
    {
        if (dialog != null && dialog.isShowing())
        {
            mIcon.setVisibility(View.VISIBLE);
            mLabel.setVisibility(View.VISIBLE);

            mLabel.setText("录音时间过短");
        }
    }

    /**
     * 取消对话框
     */
    public void dimissDialog()
    {
        if (dialog != null && dialog.isShowing())
        {
            dialog.dismiss();
            // Clearing the reference makes every state method a no-op until showRecordingDialog
            // builds a new dialog.
            dialog = null;
        }
    }

    /**
     * 更新音量动画
     */
    public void updateVoiceLevel(int level) {
        if (dialog != null && dialog.isShowing()) {
            mIcon.setVisibility(View.VISIBLE);
            mLabel.setVisibility(View.VISIBLE);
            // 通过level获取图片
            //level1-8
            switch (level)
            {
                case 1:
                  mIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.one_yuyinfas));
                    break;
                case 2:
                    mIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.two_yuyinfas));
                    break;
                case 3:
                    mIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.three_yuyinfas));
                    break;
                case 4:
                    mIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.four_yuyinfas));
                    break;
                case 5:
                    mIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.five_yuyinfas));
                    break;
                case 6:
                    mIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.six_yuyinfas));
                    break;
                case 7:
                    mIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.seven_yuyinfas));
                    break;
                case 8:
                    mIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.eight_yuyinfas));
                    break;

            }
        }
    }

}
