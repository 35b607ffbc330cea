/*
 * Opens screens that live in other modules by resolving their fully qualified class names at run
 * time, so this library needs no compile-time reference to them. Every jump method follows the
 * same steps: load the class with Class.forName, build an explicit Intent, attach extras, add
 * FLAG_ACTIVITY_NEW_TASK when the Context is not an Activity, and start it. A method returns true
 * once startActivity has been called and false only when the class cannot be found. Any other
 * error thrown by startActivity is not caught here and reaches the caller.
 */
package wbr.com.libbase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import wbr.com.libbase.event.ConsultBean;

public class ActivityJump {

    /**
     * These strings must match the real package and class names exactly. If a target Activity is
     * renamed or moved, its jump fails quietly with false instead of a compile error.
     */
    public static final String ClzUserForgetPwdActivity = "com.dranotra.dell.brz002.activity.UserForgetPwdActivity";
    public static final String ClzChatMsgActivity = "custom.wbr.com.libconsult.activity.ChatMsgActivity";
    public static final String ClzWoDoctorActivity = "com.dranotra.dell.brz002.activity.WoDoctorActivity";
    public static final String ClzIsuseActivity = "com.dranotra.dell.brz002.activity.IsuseActivity";
    public static final String ClzBrzWebActivity = "com.dranotra.dell.brz002.activity.BrzWebActivity";
    public static final String ClzUserLoginActivity = "com.dranotra.dell.brz002.activity.userlogin.UserLoginActivity";
    public static final String ClzSelfTest6mwtPreNoticeActivity = "custom.wbr.com.funclibselftesting.SelfTest6mwtPreNoticeActivity";
    public static final String ClzSelfTestBMIInfoActivity = "custom.wbr.com.funclibselftesting.SelfTestBMIInfoActivity";
    public static final String ClzSelfTest6mwtHistoryActivity = "custom.wbr.com.funclibselftesting.SelfTest6mwtHistoryActivity";
    public static final String ClzZiCeActivity = "custom.wbr.com.funclibselftesting.SelfTestToolsActivity";
    public static final String ClzImproveInfoActivity = "com.dranotra.dell.brz002.activity.ImproveInfoActivity";
    public static final String ClzUIFamilyActivity = "custom.wbr.com.funclibfamily.UIFamilyActivity";
    public static final String ClzMainActivity = "com.dranotra.dell.brz002.activity.MainActivity";

    //适用于所有有需创建新task的页面
    public static boolean jumpSelfTest6mwtHistory(Context context) {
        try {
            // Class.forName throws ClassNotFoundException when the named module is not in the
            // build; the catch below turns that into a false return.
            Intent intent = new Intent(context, Class.forName(ClzSelfTest6mwtHistoryActivity));
            // Starting an Activity from a Context that is not an Activity, such as an application
            // or service context, requires FLAG_ACTIVITY_NEW_TASK. setFlags replaces any flags set
            // earlier on the Intent.
            if (!(context instanceof Activity))
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    //适用于所有有需创建新task的页面
    public static boolean jumpBMI(Context context) {
        try {
            Intent intent = new Intent(context, Class.forName(ClzSelfTestBMIInfoActivity));
            if (!(context instanceof Activity))
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    //适用于所有有需创建新task的页面
    public static boolean jumpForget(Context context, String mobile) {
        try {
            Intent intent = new Intent(context, Class.forName(ClzUserForgetPwdActivity));
            if (!(context instanceof Activity))
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The phone number goes under the key "mobile"; the receiving screen must use the same
            // key, and a null value is passed through as is.
            intent.putExtra("mobile", mobile);
            context.startActivity(intent);
            return true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    //适用于所有有需创建新task的页面
    public static boolean jumpWoFamily(Context context) {
        try {
            Intent intent = new Intent(context, Class.forName(ClzUIFamilyActivity));
            if (!(context instanceof Activity))
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same as the two-argument form with type 0.
     */
    public static boolean jumpWoDoctor(Context context) {
        return jumpWoDoctor(context, 0);
    }

    //适用于所有有需创建新task的页面
    public static boolean jumpWoDoctor(Context context, int type) {
        try {
            Intent intent = new Intent(context, Class.forName(ClzWoDoctorActivity));
            Bundle bundle = new Bundle();
            // The type is sent in a Bundle under "type", so the target reads it as an int extra.
            bundle.putInt("type", type);
            intent.putExtras(bundle);
            if (!(context instanceof Activity))
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    //适用于所有有需创建新task的页面
    public static boolean jumpIsuse(Context context, String url, String title) {
        try {
            Intent intent = new Intent(context, Class.forName(ClzIsuseActivity));
            Bundle bundle = new Bundle();
            // The title and url are passed unchanged under "title" and "url"; unlike the news
            // jumps, no base URL is added here.
            bundle.putString("title", title);
            bundle.putString("url", url);
            intent.putExtras(bundle);
            if (!(context instanceof Activity))
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    //适用于所有有需创建新task的页面
    public static boolean jumpChatMsg(Context context, ConsultBean consultBean) {
        try {
            Intent intent = new Intent(context, Class.forName(ClzChatMsgActivity));
            // The ConsultBean is stored as a single extra under "consultBean", so its class must
            // be an extra type that Intent accepts.
            intent.putExtra("consultBean", consultBean);
            if (!(context instanceof Activity))
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    //适用于所有有需创建新task的页面
    public static boolean jumpUserLoginActivity(Context context) {
        try {
            Intent intent = new Intent(context, Class.forName(ClzUserLoginActivity));
            if (!(context instanceof Activity))
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    //跳转到资讯详情
    //适用于所有有需创建新task的页面
    public static boolean jumpNewsDetailActivity(Context context, String url, String title, String label, String desc, long timestamp) {
        try {
            Intent intent = new Intent(context, Class.forName(ClzBrzWebActivity));
            // A relative path gets the base URL from SpfUser in front: "/news/1" becomes base +
            // "/news/1". Any value starting with "http", https included, is kept, and null stays
            // null.
            if (url != null && !url.startsWith("http")) {
                url = SpfUser.getBaseUrl() + url;
            }
            intent.putExtra("url", url);
            intent.putExtra("title", title);
            intent.putExtra("label", label);
            intent.putExtra("desc", desc);
            // The timestamp is stored as a long extra together with the label and description
            // under their own keys.
            intent.putExtra("timestamp", timestamp);
            if (!(context instanceof Activity))
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    //跳转到资讯详情
    //适用于所有有需创建新task的页面
    public static boolean jumpNewsDetailActivity(Context context, String url, String title) {
        try {
            Intent intent = new Intent(context, Class.forName(ClzBrzWebActivity));
            // Same URL rule as the five-extra variant, but only "url" and "title" are sent.
            if (url != null && !url.startsWith("http")) {
                url = SpfUser.getBaseUrl() + url;
            }
            intent.putExtra("url", url);
            intent.putExtra("title", title);
            if (!(context instanceof Activity))
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    //跳转到完善信息
    //适用于所有有需创建新task的页面
    public static boolean jumpWanshanInfo(Context context) {
        try {
            Intent intent = new Intent(context, Class.forName(ClzImproveInfoActivity));
            if (!(context instanceof Activity))
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    //适用于所有有需创建新task的页面
    public static boolean jumpMain(Context context, int index) {
        try {
            Intent intent = new Intent(context, Class.forName(ClzMainActivity));
            if (!(context instanceof Activity))
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The index extra is set after the flags, but the order does not matter for the
            // Intent.
            intent.putExtra("index", index);
            context.startActivity(intent);
            return true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    //进入自测
    //适用于所有有需创建新task的页面
    public static boolean jumpZice(Context context) {
        try {
            // The target is the self-test tools screen named in ClzZiCeActivity.
            Intent intent = new Intent(context, Class.forName(ClzZiCeActivity));
            if (!(context instanceof Activity))
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }
}
