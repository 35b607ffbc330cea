package custom.wbr.com.libcommonview.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 圆形头像：图片按 centerCrop 缩放后画在内切圆里（头像列表、医生头像）。
 * BitmapDrawable 直接取位图；其它 Drawable（占位图、Glide 的渐变动画）每帧先画到一张
 * 与控件同大的位图上，所以动画也能在圆里播放。
 */
public class CircleImageView extends AppCompatImageView {

    private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Matrix mShaderMatrix = new Matrix();

    /** 上次建 shader 用的位图，没变就复用 shader */
    private Bitmap mShaderBitmap;
    private BitmapShader mShader;
    /** 非位图 Drawable 的绘制缓冲 */
    private Bitmap mDrawBuffer;
    private Canvas mDrawCanvas;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 缩放由 shader 矩阵完成，ScaleType 只在 super.onDraw 里起作用，这里不用
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int contentW = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentH = getHeight() - getPaddingTop() - getPaddingBottom();
        if (drawable == null || contentW <= 0 || contentH <= 0) {
            return;
        }
        float radius = Math.min(contentW, contentH) / 2f;
        float cx = getPaddingLeft() + contentW / 2f;
        float cy = getPaddingTop() + contentH / 2f;

        if (drawable instanceof ColorDrawable) {
            mBitmapPaint.setShader(null);
            mBitmapPaint.setColor(((ColorDrawable) drawable).getColor());
            canvas.drawCircle(cx, cy, radius, mBitmapPaint);
            mBitmapPaint.setColor(Color.BLACK);
            return;
        }

        Bitmap bitmap = toBitmap(drawable, contentW, contentH);
        if (bitmap == null) {
            return;
        }
        if (bitmap != mShaderBitmap || mShader == null) {
            mShaderBitmap = bitmap;
            mShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        }
        // centerCrop：短边铺满直径，长边居中裁掉
        float scale;
        float dx = 0, dy = 0;
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        if (bw * contentH > contentW * bh) {
            scale = contentH / (float) bh;
            dx = (contentW - bw * scale) * 0.5f;
        } else {
            scale = contentW / (float) bw;
            dy = (contentH - bh * scale) * 0.5f;
        }
        mShaderMatrix.setScale(scale, scale);
        mShaderMatrix.postTranslate(dx + getPaddingLeft(), dy + getPaddingTop());
        mShader.setLocalMatrix(mShaderMatrix);
        mBitmapPaint.setShader(mShader);
        canvas.drawCircle(cx, cy, radius, mBitmapPaint);
    }

    /**
     * BitmapDrawable 返回自身位图；其它 Drawable 按固有尺寸（没有就用控件尺寸）画进缓冲位图。
     */
    private Bitmap toBitmap(Drawable drawable, int w, int h) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int bw = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : w;
        int bh = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : h;
        if (mDrawBuffer == null || mDrawBuffer.getWidth() != bw || mDrawBuffer.getHeight() != bh) {
            mDrawBuffer = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
            mDrawCanvas = new Canvas(mDrawBuffer);
        }
        mDrawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        Rect old = new Rect(drawable.getBounds());
        drawable.setBounds(0, 0, bw, bh);
        drawable.draw(mDrawCanvas);
        drawable.setBounds(old);
        // 缓冲位图内容每帧都变，shader 需重建才能看到新内容
        mShader = null;
        return mDrawBuffer;
    }
}
