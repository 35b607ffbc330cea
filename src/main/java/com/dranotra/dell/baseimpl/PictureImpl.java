/*
 * Adapts the base library's picking interface to the picture selector: select configures camera or
 * gallery picking of images from PictureOptions, runs it with the shared GlideEngine and styles,
 * and reports the chosen file paths to OnPickResult; startPreview shows given paths in the
 * selector's external preview.
 */
package com.dranotra.dell.baseimpl;

import android.app.Activity;
import android.text.TextUtils;

import com.luck.picture.lib.PictureSelectionModel;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.luck.picture.lib.style.PictureParameterStyle;

import java.util.ArrayList;
import java.util.List;

import wbr.com.libbase.base.pick.OnPickResult;
import wbr.com.libbase.base.pick.PictureOptions;
import wbr.com.libbase.base.pick.PictureProcessor;

public class PictureImpl implements PictureProcessor {

  @Override
  public void select(Activity activity, PictureOptions options, OnPickResult onResult) {
    // Null options mean gallery mode, no camera tile, multi-select of up to 9, no square ratio and
    // no cropping.
    boolean isCamera = options != null && options.isCamera;
    boolean isShowCamera = options != null && options.showCamera;
    boolean selectOne = options != null && options.isSingle;
    boolean square = options != null && options.isSquareCrop;
    boolean crop = options != null && options.isCrop;
    int multi = options == null ? 9 : options.multiNum;

    PictureSelectionModel pictureSelectionModel;
    // Camera mode opens the camera directly, so GIF exclusion, the camera tile and the click sound
    // apply only to the gallery branch.
    if (isCamera) {
      pictureSelectionModel = PictureSelector.create(activity)
          .openCamera(PictureMimeType.ofImage());
    } else {
      pictureSelectionModel = PictureSelector.create(activity)
          .openGallery(PictureMimeType.ofImage())
          .isGif(false)
          .isCamera(isShowCamera)
          .openClickSound(true);
    }

    // One style object feeds both the main and crop styles; in single mode maxSelectNum is skipped
    // and the result comes back under request code 996.
    final PictureParameterStyle weChatStyle = PickStyle.getWeChatStyle(activity);
    if (square) {
      pictureSelectionModel = pictureSelectionModel.withAspectRatio(1, 1);
    }
    (selectOne? pictureSelectionModel : pictureSelectionModel.maxSelectNum(multi))
        .setPictureStyle(weChatStyle)
        .setPictureCropStyle(PickStyle.getCropParameterStyle(weChatStyle))
        .loadImageEngine(GlideEngine.createGlideEngine())
        .selectionMode(selectOne ? PictureConfig.SINGLE : PictureConfig.MULTIPLE)
        .isSingleDirectReturn(true)
        .scaleEnabled(false)
        .enableCrop(crop)
        .compress(false)
        .isAndroidQTransform(true)
        .hideBottomControls(true)
        .freeStyleCropEnabled(true)
        .forResult(996, new OnResultCallbackListener<LocalMedia>() {
          @Override
          public void onCancel() {
            if (null != onResult) {
              onResult.onCancel();
            }
          }

          @Override
          public void onResult(List<LocalMedia> result) {
            // Each picked item yields its Android Q path when non-empty, else its original path,
            // in the selector's order.
            List<String> res = new ArrayList<>(result.size());
            for (LocalMedia m : result) {
              String androidQToPath = m.getAndroidQToPath();
              if (TextUtils.isEmpty(androidQToPath)) {
                androidQToPath = m.getPath();
              }
              res.add(androidQToPath);
            }
            // The listener is still installed when onResult is null; the paths are then dropped.
            if (null != onResult) {
              onResult.onResult(res);
            }
          }
        });
  }

  @Override
  public void startPreview(Activity activity, int position, List<String> files) {
    final ArrayList<LocalMedia> localMediaList = new ArrayList<>(files.size());
    for (String file : files) {
      LocalMedia localMedia = new LocalMedia();
      localMedia.setPath(file);
      // Each path is set as both the normal and the Android Q path of a new LocalMedia.
      localMedia.setAndroidQToPath(file);
      localMediaList.add(localMedia);
    }
    final PictureParameterStyle weChatStyle = PickStyle.getWeChatStyle(activity);
    PictureSelector.create(activity)
        .setPictureStyle(weChatStyle)
        .setPictureCropStyle(PickStyle.getCropParameterStyle(weChatStyle))
        .loadImageEngine(GlideEngine.createGlideEngine())
        .isNotPreviewDownload(files.size() == 1)
        .openExternalPreview(position, localMediaList);
  }
}
