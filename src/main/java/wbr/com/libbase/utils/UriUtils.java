/*
 * Chooses the Uri form for a file by platform level.
 */
package wbr.com.libbase.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import java.io.File;

/**
 * 文件转 Uri：Android 7.0 起经 UtilsFileProvider 生成 content:// Uri，之前用 file:// Uri
 */
public class UriUtils {

    public static Uri file2Uri(final Context context, final File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return UtilsFileProvider.getUriForFile(context, file);
        }
        return Uri.fromFile(file);
    }
}
