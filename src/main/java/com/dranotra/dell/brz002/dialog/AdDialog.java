/*
 * Shows a full-screen ad image from a BrzDbAds record as a non-cancelable dialog fragment. init
 * gives BaseDialogFragment a layout callback. The callback supplies the layout, the theme and a
 * full-screen window size, and in initView it binds the image and the close button. The ad passed
 * to the constructor is read inside initView, so init has to be called before the dialog is shown.
 */
package com.dranotra.dell.brz002.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.core.util.Consumer;

import com.dranotra.dell.brz002.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import custom.wbr.com.libcommonview.dialog.BaseDialogFragment;
import custom.wbr.com.libcommonview.dialog.DialogLayoutCallback;
import custom.wbr.com.libdb.BrzDbAds;

import wbr.com.libbase.SpfUser;
import wbr.com.libbase.utils.DpSpPxUtils;

/**
 * 全屏广告
 */
public class AdDialog extends BaseDialogFragment {
    /**
     * Ad record whose image is shown and which is handed back to the click consumer.
     */
    private final BrzDbAds brzDbAds;

    public AdDialog(BrzDbAds brzDbAds) {
        this.brzDbAds = brzDbAds;
    }

    /**
     * For the system, which re-creates a shown dialog after a rotation or a restored process; such
     * a copy has no ad and closes at once (see BaseDialogFragment).
     */
    public AdDialog() {
        this(null);
    }

    private final Runnable closeRunnable = () -> {
        if (!isDetached() && !isRemoving()) {
            dismiss();
        }
    };

    public AdDialog init(Context context, Consumer<BrzDbAds> onClick) {
        super.init(context, new DialogLayoutCallback() {
            @Override
            public void initView(BaseDialogFragment dialog, View view) {
                // Back press cannot close the dialog; only the close button or a tap on the image
                // does.
                setCancelable(false);
                ImageView imageGif = view.findViewById(R.id.image_gif);
                ImageView btnClose = view.findViewById(R.id.btn_close);

                // Corners are rounded by 11 dp, converted to pixels for the current density. The
                // decoded size is requested as the image view's width and height at this moment.
                RequestOptions requestOptions = RequestOptions
                        .bitmapTransform(new RoundedCorners(DpSpPxUtils.dip2px(context, 11)))
                        .override(imageGif.getWidth(), imageGif.getHeight());
                Glide.with(imageGif)
                        .applyDefaultRequestOptions(requestOptions)
                        .load(SpfUser.getRealUrl(brzDbAds.adImg))
                        .into(imageGif);
                // Dismisses first and then passes the ad to onClick, so the consumer runs while
                // the dialog is already closing.
                imageGif.setOnClickListener(v -> {
                    dismiss();
                    onClick.accept(brzDbAds);
                });
                btnClose.setOnClickListener(v -> dismiss());
                // Called once per initView, after the image load has started and both listeners
                // are bound.
                brzDbAds.show();
            }

            @Override
            public void onDismiss(BaseDialogFragment dialog) {

            }

            @Override
            public void onCancel(BaseDialogFragment dialog) {

            }

            @Override
            public void setWindowStyle(Window window) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }

            @Override
            public int bindLayout() {
                return R.layout.dialog_full_ad;
            }

            @Override
            public int bindTheme() {
                return R.style.CommonContentDialogStyle;
            }
        });
        return this;
    }
}
