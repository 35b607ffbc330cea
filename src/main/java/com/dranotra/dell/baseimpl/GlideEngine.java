/*
 * Implements the picture selector's ImageEngine on top of Glide, with one shared instance handed
 * out by createGlideEngine. Plain loads first try the url as a numeric drawable resource id and
 * fall back to Glide. The preview loads fetch a Bitmap, then pick between an ordinary ImageView
 * and a SubsamplingScaleImageView using MediaUtils.isLongImg, showing one view and hiding the
 * other. Folder and grid loads fix the decode size and center-crop with a placeholder.
 */
package com.dranotra.dell.baseimpl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.tools.MediaUtils;
import com.luck.picture.lib.widget.longimage.ImageSource;
import com.luck.picture.lib.widget.longimage.ImageViewState;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

public class GlideEngine implements ImageEngine {

  private GlideEngine() {

  }

  /**
   * Shared instance, created lazily by createGlideEngine.
   */
  private static GlideEngine instance;

  public static GlideEngine createGlideEngine() {
    // Double-checked creation: the outer check skips the lock once the instance exists, and the
    // inner check stops two threads that both passed the outer check from building two engines.
    if (null == instance) {
      synchronized (GlideEngine.class) {
        if (null == instance) {
          instance = new GlideEngine();
        }
      }
    }
    return instance;
  }

  /**
   * 加载图片
   *
   * @param context   上下文
   * @param url       图片路径
   * @param imageView 展示图片控件
   */
  @Override
  public void loadImage(Context context, String url, ImageView imageView) {
    // url 可能是本地 drawable 资源 id
    boolean isDrawable = false;
    try {
      // A numeric url such as "42" is read as a resource id and cast to int; a path or web address
      // throws NumberFormatException, which is swallowed so Glide handles it.
      long resId = Long.parseLong(url);
      // The drawable is resolved with the view's own context, not the context passed in.
      Drawable drawable = ContextCompat.getDrawable(imageView.getContext(), (int) resId);
      if (null != drawable) {
        isDrawable = true;
        imageView.setImageDrawable(drawable);
      }
    } catch (Exception e) {
      // ignore
    }
    // Glide runs only when no drawable was found, so a number that names no resource is also
    // handed to Glide as a url string.
    if (!isDrawable) {
      Glide.with(context).load(url).into(imageView);
    }

  }

  /**
   * 加载长图+普通图片兼容方案
   *
   * @param context   上下文
   * @param url       图片路径
   * @param imageView 展示图片控件
   * @param callback  加载回调
   */
  @Override
  public void loadImage(Context context, String url, ImageView imageView,
      SubsamplingScaleImageView longImageView, OnImageCompleteCallback callback) {
    // Loads as a Bitmap so width and height are known before choosing which view shows it.
    Glide.with(context)
        .asBitmap()
        .load(url)
        .into(new ImageViewTarget<Bitmap>(imageView) {
          @Override
          public void onLoadStarted(Drawable placeholder) {
            super.onLoadStarted(placeholder);
            if (callback != null) {
              callback.onShowLoading();
            }
          }

          @Override
          public void onLoadFailed(Drawable errorDrawable) {
            super.onLoadFailed(errorDrawable);
            if (callback != null) {
              callback.onHideLoading();
            }
          }

          @Override
          protected void setResource(Bitmap resource) {
            if (callback != null) {
              callback.onHideLoading();
            }
            if (resource != null) {
              // The two visibility calls mirror each other, so exactly one of the two views is
              // visible after a non-null load.
              boolean eqLongImage = MediaUtils.isLongImg(resource.getWidth(), resource.getHeight());
              longImageView.setVisibility(eqLongImage? View.VISIBLE : View.GONE);
              imageView.setVisibility(eqLongImage? View.GONE : View.VISIBLE);
              if (eqLongImage) {
                // 加载长图
                longImageView.setQuickScaleEnabled(true);
                // Long images get quick scale, pinch zoom and panning, with a 100 ms double-tap
                // zoom and center-crop as the minimum scale type.
                longImageView.setZoomEnabled(true);
                longImageView.setPanEnabled(true);
                longImageView.setDoubleTapZoomDuration(100);
                longImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
                longImageView.setDoubleTapZoomDpi(2);
                longImageView.setImage(ImageSource.bitmap(resource), new ImageViewState(0F,
                    new PointF(0, 0), 0));
              } else {
                // 普通图片
                imageView.setImageBitmap(resource);
              }
            }
          }
        });
  }

  /**
   * 加载长图+普通图片兼容方案
   *
   * @param context   上下文
   * @param url       图片路径
   * @param imageView 展示图片控件
   */
  public void loadImage(Context context, String url, ImageView imageView,
      SubsamplingScaleImageView longImageView) {
    // Same long-or-normal switch as the callback version, without loading notifications; a failed
    // load only gets the target's default handling.
    Glide.with(context)
        .asBitmap()
        .load(url)
        .into(new ImageViewTarget<Bitmap>(imageView) {

          @Override
          protected void setResource(Bitmap resource) {
            if (resource != null) {
              boolean eqLongImage = MediaUtils.isLongImg(resource.getWidth(), resource.getHeight());
              longImageView.setVisibility(eqLongImage? View.VISIBLE : View.GONE);
              imageView.setVisibility(eqLongImage? View.GONE : View.VISIBLE);
              if (eqLongImage) {
                // 加载长图
                longImageView.setQuickScaleEnabled(true);
                longImageView.setZoomEnabled(true);
                longImageView.setPanEnabled(true);
                longImageView.setDoubleTapZoomDuration(100);
                longImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
                longImageView.setDoubleTapZoomDpi(2);
                longImageView.setImage(ImageSource.bitmap(resource), new ImageViewState(0F,
                    new PointF(0, 0), 0));
              } else {
                // 普通图片
                imageView.setImageBitmap(resource);
              }
            }
          }
        });
  }


  /**
   * 加载相册目录
   *
   * @param context   上下文
   * @param url       图片路径
   * @param imageView 相册封面展示控件控件
   */
  @Override
  public void loadFolderImage(Context context, String url,
      ImageView imageView) {
    Glide.with(context)
        .asBitmap()
        .load(url)
        .override(180, 180)
        .centerCrop()
        .sizeMultiplier(0.5f)
        .apply(new RequestOptions().placeholder(R.drawable.picture_image_placeholder))
        .into(new BitmapImageViewTarget(imageView) {
          @Override
          protected void setResource(Bitmap resource) {
            // Only the corners are rounded, with radius 8 pixels; the bitmap is not cut to a
            // circle.
            RoundedBitmapDrawable circularBitmapDrawable =
                RoundedBitmapDrawableFactory.create(context.getResources(), resource);
            circularBitmapDrawable.setCornerRadius(8);
            imageView.setImageDrawable(circularBitmapDrawable);
          }
        });
  }

  /**
   * 加载Gif
   *
   * @param context   上下文
   * @param url       图片路径
   * @param imageView 展示gif控件
   */
  public void loadAsGifImage(Context context, String url,
      ImageView imageView) {
    // Not part of ImageEngine; forces Glide to decode the source as an animated GIF.
    Glide.with(context).asGif().load(url).into(imageView);
  }

  /**
   * 加载图片列表图片
   *
   * @param context   上下文
   * @param url       图片路径
   * @param imageView 展示图片控件
   */
  @Override
  public void loadGridImage(Context context, String url,
      ImageView imageView) {
    // Grid thumbnails are decoded for 200 by 200, center-cropped, with the shared placeholder
    // shown while loading.
    Glide.with(context)
        .load(url)
        .override(200, 200)
        .centerCrop()
        .apply(new RequestOptions().placeholder(R.drawable.picture_image_placeholder))
        .into(imageView);
  }
}
