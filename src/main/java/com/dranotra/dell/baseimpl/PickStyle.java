/*
 * Builds the visual style objects for the picture selector: getWeChatStyle fills a new
 * PictureParameterStyle with colors and drawables from this module's resources, and
 * getCropParameterStyle derives the crop screen style from that result. PictureImpl calls both on
 * each use, passing the first result into the second.
 */
package com.dranotra.dell.baseimpl;

import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import com.luck.picture.lib.style.PictureCropParameterStyle;
import com.luck.picture.lib.style.PictureParameterStyle;

class PickStyle {

  /**
   * The constructor arguments are positional: the locals go in as preview bar color, crop bar
   * color, preview text color, title bar color, then the font flag, so swapping them changes which
   * slot each fills.
   */
  static PictureCropParameterStyle getCropParameterStyle(PictureParameterStyle weChatStyle){
    int mTitleBarBackgroundColor = Color.parseColor("#333333");
    int previewTitleBarBackgroundColor = -1;
    int previewTitleTextColor = -1;
    int cropTitleBarBackgroundColor = -1;
    return new PictureCropParameterStyle(previewTitleBarBackgroundColor,
        cropTitleBarBackgroundColor, previewTitleTextColor, mTitleBarBackgroundColor,
        weChatStyle.isChangeStatusBarFontColor);
  }

  static PictureParameterStyle getWeChatStyle(Context context) {
    // A new style object on every call; colors from ContextCompat.getColor are resolved against
    // the given context's resources at call time.
    final PictureParameterStyle mWeChatStyle = new PictureParameterStyle();
    // WeChat Title Bar Style
    mWeChatStyle.isChangeStatusBarFontColor = true;
    // Both number-style flags are off.
    mWeChatStyle.isOpenCompletedNumStyle = false;
    mWeChatStyle.isOpenCheckNumStyle = false;
    mWeChatStyle.pictureStatusBarColor = Color.parseColor("#ffffff");
    mWeChatStyle.pictureTitleBarBackgroundColor = Color.parseColor("#ffffff");
    mWeChatStyle.pictureContainerBackgroundColor =
        ContextCompat.getColor(context, R.color.picture_color_white);
    mWeChatStyle.pictureTitleUpResId = R.drawable.ic_arrow_up;
    mWeChatStyle.pictureTitleDownResId = R.drawable.ic_arrow_down;
    mWeChatStyle.pictureFolderCheckedDotStyle = R.drawable.picture_orange_oval;
    mWeChatStyle.pictureLeftBackIcon = R.drawable.ic_close;
    mWeChatStyle.pictureTitleTextColor =
        ContextCompat.getColor(context, R.color.picture_color_a83);
    mWeChatStyle.pictureCancelTextColor =
        ContextCompat.getColor(context, R.color.picture_color_53575e);
    // 已完成按钮颜色
    mWeChatStyle.pictureRightDefaultTextColor =
        ContextCompat.getColor(context, R.color.picture_color_53575e);
    mWeChatStyle.pictureRightSelectedTextColor =
        ContextCompat.getColor(context, R.color.picture_color_white);
    // 已完成按钮背景
    mWeChatStyle.pictureUnCompleteBackgroundStyle = R.drawable.picture_send_button_default_bg;
    mWeChatStyle.pictureCompleteBackgroundStyle = R.drawable.picture_send_button_bg;
    mWeChatStyle.pictureCheckedStyle = R.drawable.picture_wechat_num_selector;
    mWeChatStyle.pictureWeChatTitleBackgroundStyle = R.drawable.picture_album_bg;
    mWeChatStyle.pictureWeChatChooseStyle = R.drawable.picture_wechat_select_cb;
    mWeChatStyle.pictureWeChatLeftBackStyle = R.drawable.picture_icon_back;
    mWeChatStyle.pictureBottomBgColor =
        ContextCompat.getColor(context, R.color.picture_color_grey);
    mWeChatStyle.pictureCheckNumBgStyle = R.drawable.picture_num_oval;
    mWeChatStyle.picturePreviewTextColor =
        ContextCompat.getColor(context, R.color.picture_color_white);
    mWeChatStyle.pictureUnPreviewTextColor =
        ContextCompat.getColor(context, R.color.picture_color_9b);
    mWeChatStyle.pictureCompleteTextColor =
        ContextCompat.getColor(context, R.color.picture_color_white);
    mWeChatStyle.pictureUnCompleteTextColor =
        ContextCompat.getColor(context, R.color.picture_color_53575e);
    mWeChatStyle.picturePreviewBottomBgColor =
        ContextCompat.getColor(context, R.color.picture_color_half_grey);
    mWeChatStyle.pictureExternalPreviewDeleteStyle = R.drawable.picture_icon_delete;
    // 设置原图按钮勾选样式
    mWeChatStyle.pictureOriginalControlStyle = R.drawable.picture_original_wechat_checkbox;
    mWeChatStyle.pictureOriginalFontColor =
        ContextCompat.getColor(context, R.color.picture_color_white);
    // False keeps the delete control in external preview.
    mWeChatStyle.pictureExternalPreviewGonePreviewDelete = false;
    // The navigation bar color is a fixed hex value rather than a resource.
    mWeChatStyle.pictureNavBarColor=Color.parseColor("#393a3e");
    return mWeChatStyle;
  }
}
