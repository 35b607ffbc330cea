/*
 * Implements the base library's ImageProcessor with Glide. The overloads without a callback build
 * an ImageOptions and funnel into displayImage(Object, ImageView, ImageOptions), which first tries
 * the source as a drawable resource id, then applies the optional URL converter, then loads with
 * request options derived from the options. The callback overload instead loads a Bitmap and hands
 * it to the callback rather than to the view.
 */
package com.dranotra.dell.baseimpl;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.arch.core.util.Function;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.ImageViewTarget;

import wbr.com.libbase.base.image.ImageOptions;
import wbr.com.libbase.base.image.ImageProcessor;
import wbr.com.libbase.base.image.OnImageCallback;

public class GlideImpl implements ImageProcessor {

  /**
   * Lock used only by getRequestOptions.
   */
  private final Object mObject = new Object();


  @Override
  public void displayGif(Object source, ImageView view) {
    Glide.with(view)
        .asGif()
        .load(source)
        .into(view);
  }

  @Override
  public void displayImage(Object source, ImageView view, OnImageCallback callback) {
    // getRequestOptions(null) yields plain RequestOptions, so no placeholder or cache setting
    // applies to this load.
    Glide.with(view)
        .applyDefaultRequestOptions(getRequestOptions(null))
        .asBitmap()
        .load(source)
        .into(new ImageViewTarget<Bitmap>(view) {
          @Override
          protected void setResource(Bitmap resource) {
            if (callback != null && resource != null) {
              callback.onSourceReady(resource);
            }
          }

          @Override
          public void onLoadFailed(Drawable errorDrawable) {
            super.onLoadFailed(errorDrawable);
            if (callback != null) {
              callback.onSourceError();
            }
          }
        });
  }

  @Override
  public void displayImage(Object source, ImageView view) {
    // Builds options with nothing set on the builder.
    displayImage(source, view, ImageOptions.Builder.anImageOptions().build());
  }

  /**
   * Shows the source directly if it is a drawable resource id.
   */
  private boolean loadRes(Object source, ImageView view) {
    boolean isDrawable = false;
    try {
      // Only String and Integer sources are tried; a Uri, File or other object goes straight on to
      // Glide.
      if (source instanceof String || source instanceof Integer) {
        String sourceString = String.format("%s", source.toString());
        int resId = Integer.parseInt(sourceString);
        Drawable drawable = ContextCompat.getDrawable(view.getContext(), resId);
        if (null != drawable) {
          isDrawable = true;
          view.setImageDrawable(drawable);
        }
      }
    } catch (Exception e) {
      // ignore
    }
    return isDrawable;
  }

  @Override
  public void displayImage(Object source, ImageView view, int placeHolderRes,
      Function<String, String> convertUrl) {
    displayImage(source, view, ImageOptions.Builder.anImageOptions()
        .withPlaceHolder(placeHolderRes)
        .withConvertUrl(convertUrl)
        .build());
  }

  @Override
  public void displayImage(Object source, ImageView view, int placeHolderRes) {
    displayImage(source, view, ImageOptions.Builder.anImageOptions()
        .withPlaceHolder(placeHolderRes)
        .build());
  }

  @Override
  public void displayImage(Object source, ImageView view, Function<String, String> convertUrl) {
    displayImage(source, view, ImageOptions.Builder.anImageOptions()
        .withConvertUrl(convertUrl)
        .build());
  }

  @Override
  public void displayImage(Object source, ImageView view, ImageOptions options) {
    RequestOptions requestOptions = getRequestOptions(options);

    // The resource check runs before convertUrl, so a numeric source naming a drawable is never
    // converted; null options are accepted, since getRequestOptions and the check below both
    // handle null.
    if (loadRes(source, view)) {
      return;
    }
    if (null != options && null != options.convertUrl) {
      // The converter receives String.valueOf(source), so a non-string source is passed as its
      // text form and replaced by the returned string.
      source = options.convertUrl.apply(String.valueOf(source));
    }
    Glide.with(view)
        .applyDefaultRequestOptions(requestOptions)
        .load(source)
        .into(view);
  }


  private RequestOptions getRequestOptions(ImageOptions options) {
    synchronized (mObject) {
      RequestOptions requestOptions = new RequestOptions();

      if (null != options) {

        // skipDisk turns off Glide's disk cache for this request via DiskCacheStrategy.NONE.
        if (options.skipDisk) {
          requestOptions = requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE);
        }
        requestOptions = requestOptions.skipMemoryCache(options.skipMemory);

        if (null != options.placeHolder) {
          requestOptions = requestOptions
              .placeholder(options.placeHolder).error(options.placeHolder)
              .fallback(options.placeHolder);
        }

        // Applied after the drawable placeholder, so when both are set the resource id wins for
        // placeholder, error and fallback.
        if (options.placeHolderRes != 0) {
          requestOptions = requestOptions
              .placeholder(options.placeHolderRes).error(options.placeHolderRes)
              .fallback(options.placeHolderRes);
        }

      }
      return requestOptions;
    }
  }
}
