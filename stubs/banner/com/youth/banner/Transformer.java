// Stand-in for com.youth.banner.Transformer (banner library 1.x, not served by any registry).
// Written from the callers: names the page animations a Banner can use.
package com.youth.banner;

import androidx.viewpager.widget.ViewPager;

import com.youth.banner.transformer.DepthPageTransformer;

public class Transformer {
    /**
     * Only DepthPage is named in this stub, while the library's Transformer also names many other
     * page animations.
     */
    public static final Class<? extends ViewPager.PageTransformer> DepthPage = DepthPageTransformer.class;

    private Transformer() {
    }
}
