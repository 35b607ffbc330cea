package custom.wbr.com.libcommonview;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * description: Toast
 */
public class ToastUtils {

  /**
   * One shared Toast is reused so a new message replaces the one on screen instead of queuing
   * behind it. The duration and Context come from whichever call created it first, and later calls
   * only change the text.
   */
  static Toast toast;

  /**
   * 显示LONG Toast
   */
  public static void showLength(Context context, String msg) {
    if (toast == null) {
      toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
      toast.setGravity(Gravity.CENTER, 0, 0);
    } else {
      toast.setText(msg);
    }
    toast.show();
  }

  public static void showShort(Context context, String msg) {
    if (toast == null) {
      toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
      toast.setGravity(Gravity.CENTER, 0, 0);
    } else {
      toast.setText(msg);
    }
    toast.show();
  }

}
