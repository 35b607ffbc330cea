package wbr.com.libbase.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * description: Toast
 */
public class ToastUtils {

  /**
   * One shared Toast is reused so a new message replaces the one on screen instead of queuing
   * behind it. The duration comes from whichever call created it first, it holds only the
   * application Context, and later calls only change the text.
   */
  static Toast toast;

  /**
   * 显示LONG Toast
   */
  public static void showLength(Context context, String msg) {
    if (toast == null) {
      toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_LONG);
      toast.setGravity(Gravity.CENTER, 0, 0);
    } else {
      toast.setText(msg);
    }
    toast.show();
  }

  public static void showShort(Context context, String msg) {
    if (toast == null) {
      toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
      toast.setGravity(Gravity.CENTER, 0, 0);
    } else {
      toast.setText(msg);
    }
    toast.show();
  }

  /**
   * 显示SHORT Toast（与showShort相同，共用同一个Toast）
   */
  public static void showToast(Context context, String msg) {
    showShort(context, msg);
  }

}
