/*
 * Image toggle between two drawables. A click flips mLiked, swaps the image and tells the
 * OnLikeListener, while setLiked changes the state silently. updateImage is the one place that
 * applies the state, and every state or drawable setter calls it, so the shown image always
 * matches mLiked.
 */
package custom.wbr.com.libcommonview.widget.likebutton;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

/**
 * 点赞 / 收藏按钮：两种状态各有一张图，点击切换并回调 {@link OnLikeListener}。
 * <p>
 * 切换逻辑挂在自己的点击监听上；调用方若另设 setOnClickListener，点击就只走调用方的逻辑，
 * 由调用方自己 setLiked（症状列表就是这样用的）。performClick 同样走点击监听。
 * 没设置图片时用系统的星形图标。
 */
public class LikeButton extends AppCompatImageView implements View.OnClickListener {

    private boolean mLiked;
    private Drawable mLikeDrawable;
    private Drawable mUnlikeDrawable;
    private OnLikeListener mOnLikeListener;

    public LikeButton(Context context) {
        this(context, null);
    }

    public LikeButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LikeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Platform star icons are the defaults until a setter replaces them.
        mLikeDrawable = ContextCompat.getDrawable(context, android.R.drawable.btn_star_big_on);
        mUnlikeDrawable = ContextCompat.getDrawable(context, android.R.drawable.btn_star_big_off);
        setScaleType(ScaleType.FIT_CENTER);
        setAdjustViewBounds(true);
        // The view is its own default click listener. A later setOnClickListener replaces it,
        // after which the toggle and callbacks stop and the caller must use setLiked.
        setOnClickListener(this);
        updateImage();
    }

    @Override
    public void onClick(View v) {
        // The state flips before notifying, so the callback sees the new isLiked(): liked for
        // true, unLiked for false.
        mLiked = !mLiked;
        updateImage();
        if (mOnLikeListener != null) {
            if (mLiked) {
                mOnLikeListener.liked(this);
            } else {
                mOnLikeListener.unLiked(this);
            }
        }
    }

    public boolean isLiked() {
        return mLiked;
    }

    /**
     * 直接设置状态，不回调监听。
     */
    public void setLiked(boolean liked) {
        mLiked = liked;
        updateImage();
    }

    public void setOnLikeListener(OnLikeListener listener) {
        mOnLikeListener = listener;
    }

    public void setLikeDrawable(Drawable drawable) {
        mLikeDrawable = drawable;
        updateImage();
    }

    public void setUnlikeDrawable(Drawable drawable) {
        mUnlikeDrawable = drawable;
        updateImage();
    }

    public void setLikeDrawableRes(int resId) {
        // The drawable is resolved through ContextCompat and passed to setLikeDrawable, so the
        // image refreshes at once.
        setLikeDrawable(ContextCompat.getDrawable(getContext(), resId));
    }

    public void setUnlikeDrawableRes(int resId) {
        setUnlikeDrawable(ContextCompat.getDrawable(getContext(), resId));
    }

    private void updateImage() {
        setImageDrawable(mLiked ? mLikeDrawable : mUnlikeDrawable);
        // The state is mirrored into the selected flag as well, so state-based drawables and
        // styles follow it.
        setSelected(mLiked);
    }
}
