// Stand-in for com.youth.banner.listener.OnBannerListener (banner library 1.x, not served by any
// registry). Written from the callers.
package com.youth.banner.listener;

public interface OnBannerListener {
    /** A click on the page of the image at this index of the list given to setImages. */
    void OnBannerClick(int position);
}
