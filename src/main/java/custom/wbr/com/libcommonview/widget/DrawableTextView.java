package custom.wbr.com.libcommonview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 右侧图标紧跟在文字后面的 TextView。
 * <p>
 * 普通 TextView 的 drawableRight 画在控件最右边，控件比文字宽时图标和文字会离得很远；
 * 这里右侧图标由本类自己画，位置在最后一行文字的末尾，垂直方向与该行居中。
 * 图标占用的宽度（含 drawablePadding）计入右侧内边距，所以换行和 wrap_content 都会给它留位置。
 * 左、上、下图标仍由 TextView 处理。
 */
public class DrawableTextView extends AppCompatTextView {

    /** 自己画的右侧图标（不写初始值：TextView 构造期间可能已经通过 setCompoundDrawables 赋值） */
    private Drawable mEndDrawable;

    public DrawableTextView(Context context) {
        super(context);
    }

    public DrawableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // setCompoundDrawablesWithIntrinsicBounds / ...Relative...WithIntrinsicBounds 设好 bounds 后
    // 都会走到下面两个方法

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        // 右侧图标留给自己画，其余交给 TextView
        mEndDrawable = right;
        super.setCompoundDrawables(left, top, null, bottom);
    }

    @Override
    public void setCompoundDrawablesRelative(Drawable start, Drawable top, Drawable end, Drawable bottom) {
        mEndDrawable = end;
        super.setCompoundDrawablesRelative(start, top, null, bottom);
    }

    @Override
    public Drawable[] getCompoundDrawables() {
        Drawable[] drawables = super.getCompoundDrawables();
        drawables[2] = mEndDrawable;
        return drawables;
    }

    @Override
    public int getCompoundPaddingRight() {
        int padding = super.getCompoundPaddingRight();
        if (mEndDrawable != null) {
            padding += mEndDrawable.getBounds().width() + getCompoundDrawablePadding();
        }
        return padding;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable drawable = mEndDrawable;
        Layout layout = getLayout();
        if (drawable == null || layout == null) {
            return;
        }
        int line = Math.max(0, layout.getLineCount() - 1);
        // 被 maxLines 截掉时，图标跟在最后一行显示的文字后面
        if (getMaxLines() > 0 && line > getMaxLines() - 1) {
            line = getMaxLines() - 1;
        }
        float textRight = layout.getText().length() == 0 ? 0 : layout.getLineRight(line);
        int left = Math.round(getCompoundPaddingLeft() + textRight) + getCompoundDrawablePadding();
        int lineCenter = getExtendedPaddingTop() + verticalTextOffset(layout)
                + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2;
        int top = lineCenter - drawable.getBounds().height() / 2;
        canvas.save();
        canvas.translate(left, top);
        drawable.draw(canvas);
        canvas.restore();
    }

    /**
     * 文字块在内容区里的垂直偏移（gravity 为居中 / 底部且控件比文字高时）。
     */
    private int verticalTextOffset(Layout layout) {
        int gravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
        if (gravity == Gravity.TOP) {
            return 0;
        }
        int boxHeight = getMeasuredHeight() - getExtendedPaddingTop() - getExtendedPaddingBottom();
        int textHeight = layout.getHeight();
        if (textHeight >= boxHeight) {
            return 0;
        }
        return gravity == Gravity.BOTTOM ? boxHeight - textHeight : (boxHeight - textHeight) / 2;
    }
}
