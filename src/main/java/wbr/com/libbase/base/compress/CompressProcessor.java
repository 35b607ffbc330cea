/*
 * Module API that turns file paths into compressed Files: one File per call for a single variant,
 * or a list for one path or many.
 */
package wbr.com.libbase.base.compress;

import android.content.Context;

import java.io.File;
import java.util.List;

import wbr.com.libbase.IModuleApi;

public interface CompressProcessor extends IModuleApi {
    File compressOneSmall(Context context, String path);
    File compressOneLarge(Context context, String path);

    List<File> compressSmallAndLarge(Context context, String path);

    List<File> compressSmallAndLarge(Context context, List<String> pathList);
}
