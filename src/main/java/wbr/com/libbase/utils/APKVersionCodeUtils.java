/*
 * Reads the installed package's versionName through PackageManager and turns a missing name or a
 * failed lookup into an empty string.
 */
package wbr.com.libbase.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 当前安装包的版本信息
 */
public class APKVersionCodeUtils {

    /**
     * 版本名（versionName），取不到时返回空串
     */
    public static String getVerName(Context context) {
        try {
            // Flags of 0 request only the basic PackageInfo, which already carries versionName.
            String name = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
