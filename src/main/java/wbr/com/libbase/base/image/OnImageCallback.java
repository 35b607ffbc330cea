/*
 * Callback for an image load: one method receives the Bitmap, the other signals failure.
 */
package wbr.com.libbase.base.image;

import android.graphics.Bitmap;

public interface OnImageCallback {
    void onSourceReady(Bitmap data);
    void onSourceError();
}
