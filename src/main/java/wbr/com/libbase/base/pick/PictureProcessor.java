/*
 * Module API that opens a picker configured by PictureOptions and reporting to OnPickResult, and
 * previews a list starting at index pos.
 */
package wbr.com.libbase.base.pick;

import android.app.Activity;

import java.util.List;

import wbr.com.libbase.IModuleApi;

public interface PictureProcessor extends IModuleApi {

    void select(Activity activity, PictureOptions options, OnPickResult result);

    void startPreview(Activity activity,int pos, List<String> list);
}
