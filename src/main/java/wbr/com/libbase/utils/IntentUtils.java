/*
 * Builds a view intent that hands an APK file to the system package installer.
 */
package wbr.com.libbase.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 常用 Intent
 */
public class IntentUtils {

    /**
     * 安装 APK 的 Intent。Uri 经 UtilsFileProvider（authority 为 包名 + ".android.provider"）生成，
     * 并授予安装器读权限。
     *
     * @param filePath APK 文件路径
     */
    public static Intent getInstallAppIntent(Context context, String filePath) {
        File file = new File(filePath);
        Uri uri = UtilsBridge.file2Uri(context, file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the Uri it is given, and NEW_TASK lets the intent
        // be started from a Context that is not an Activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
