// Stand-in for com.youth.banner.loader.ImageLoader (banner library 1.x, not served by any
// registry). Written from the callers: the app loads each banner image into the ImageView the
// banner gives.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);

    /** The view one page of the banner shows its image in. */
    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
