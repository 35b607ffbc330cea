/*
 * Shows a value text beside a unit text inside a ConstraintLayout. At construction it reads text,
 * colors, pixel sizes, bold and baseline alignment from XML attributes and applies them to the two
 * inflated TextViews. Afterwards the public methods read the value text or change its text and
 * color; the unit keeps its attribute settings.
 */
package custom.wbr.com.libcommonview.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import custom.wbr.com.libcommonview.R;

/**
 *  描述：带单位的文本控件
 */

public class UnitTextView extends ConstraintLayout {

    /**
     * Both views come from the inflated layout and must carry the tv_text and tv_unit ids.
     */
    private TextView mTvText, mTvUnit;
    private String utv_text;
    private String utv_unit;
    private int utv_text_color;
    private int utv_unit_color;
    private int utv_text_size;
    private int utv_unit_size;
    private boolean utv_unit_bottom;
    private boolean utv_text_bold;

    public UnitTextView(Context context) {
        this(context, null);
    }

    public UnitTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UnitTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        View.inflate(context, R.layout.widget_unit_text, this);
        mTvText = findViewById(R.id.tv_text);
        mTvUnit = findViewById(R.id.tv_unit);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.UnitTextView);
        utv_text = typedArray.getString(R.styleable.UnitTextView_utv_text);
        utv_unit = typedArray.getString(R.styleable.UnitTextView_utv_unit_text);
        utv_text_color = typedArray.getColor(R.styleable.UnitTextView_utv_text_color, Color.parseColor("#666666"));
        utv_unit_color = typedArray.getColor(R.styleable.UnitTextView_utv_unit_color, Color.parseColor("#999999"));

        // Default sizes use the system display metrics rather than the context's; e.g. at density
        // 3 the defaults are 72px and 36px.
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        utv_text_size = typedArray.getDimensionPixelSize(R.styleable.UnitTextView_utv_text_size, Math.round(24 * dm.density));
        utv_unit_size = typedArray.getDimensionPixelSize(R.styleable.UnitTextView_utv_unit_size, Math.round(12 * dm.density));
        utv_unit_bottom = typedArray.getBoolean(R.styleable.UnitTextView_utv_unit_bottom, false);
        utv_text_bold = typedArray.getBoolean(R.styleable.UnitTextView_utv_text_bold, false);
        typedArray.recycle();

        // The text's layout params are set back unchanged.
        ConstraintLayout.LayoutParams lpText = (LayoutParams) mTvText.getLayoutParams();
        mTvText.setLayoutParams(lpText);
        mTvText.setTextSize(TypedValue.COMPLEX_UNIT_PX, utv_text_size);
        mTvText.setText(utv_text);
        mTvText.setTextColor(utv_text_color);
        ConstraintLayout.LayoutParams lp = (LayoutParams) mTvUnit.getLayoutParams();
        // When enabled, the unit sits on the value text's baseline; otherwise the layout's own
        // constraints place it.
        if (utv_unit_bottom) {
            lp.baselineToBaseline = mTvText.getId();
        }
        // Fake bold thickens the strokes at draw time instead of switching to a bold typeface.
        mTvText.getPaint().setFakeBoldText(utv_text_bold);
        mTvUnit.setLayoutParams(lp);
        // The size is given in pixels because the attribute was read as pixels.
        mTvUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, utv_unit_size);
        mTvUnit.setText(utv_unit);
        mTvUnit.setTextColor(utv_unit_color);
    }

    /**
     * 设置文本
     */
    public void setTvText(String text) {
        // Keeps the stored field in step with what is shown.
        this.utv_text = text;
        mTvText.setText(text);
    }

    public CharSequence getText() {
        return mTvText.getText();
    }

    /**
     * 修改文本颜色
     */
    public void setTextColor(int color) {
        this.utv_text_color = color;
        mTvText.setTextColor(color);
    }
}
