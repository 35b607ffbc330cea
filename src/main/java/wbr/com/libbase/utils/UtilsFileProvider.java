/*
 * FileProvider subclass that saves the provider's Context in a static field when the system
 * creates it, and builds content Uris under the package name plus ".android.provider".
 */
package wbr.com.libbase.utils;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * ClassName: UtilsFileProvider <br/>
 * Function: FileProvider，authority 为 包名 + ".android.provider"，
 * 创建时保存 Context
 */
public class UtilsFileProvider extends FileProvider {
    /**
     * Null until onCreate runs.
     */
    public static volatile Context mContext;

    public static Uri getUriForFile(Context context, File file) {
        String authority = context.getPackageName() + ".android.provider";
        return FileProvider.getUriForFile(context, authority, file);
    }

    @Override
    public boolean onCreate() {
        mContext = getContext();
        return super.onCreate();
    }

}
