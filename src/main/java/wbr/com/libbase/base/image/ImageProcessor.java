/*
 * Module API for loading an image source into an ImageView. The overloads add a placeholder
 * resource, a URL-converting function, a full ImageOptions or an OnImageCallback, and displayGif
 * covers animated sources. url is typed Object, so the accepted source kinds are up to the
 * implementation.
 */
package wbr.com.libbase.base.image;

import android.widget.ImageView;

import androidx.arch.core.util.Function;

import wbr.com.libbase.IModuleApi;

public interface ImageProcessor extends IModuleApi {

    void displayImage(Object url, ImageView imageView);

    void displayGif(Object url, ImageView imageView);

    void displayImage(Object url, ImageView imageView, int placeHolder);

    void displayImage(Object url, ImageView imageView, Function<String, String> convertUrl);

    void displayImage(Object url, ImageView imageView, int placeHolderResId, Function<String, String> convertUrl);

    void displayImage(Object url, ImageView imageView, ImageOptions options);

    void displayImage(Object url, ImageView imageView, OnImageCallback callback);

}
