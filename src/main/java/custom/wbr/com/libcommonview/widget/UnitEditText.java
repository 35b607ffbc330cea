/*
 * Pairs an edit box with a unit label: it inflates an EditText and a TextView, then applies hint,
 * text, colors and an optional input type from XML attributes. Every text change on the input is
 * forwarded to a SimpleTextWatcher, which can be set at any time. The cursor is tinted to the
 * input color through reflection. A click on the container moves focus to the input, and
 * select-all-on-focus then selects the existing value, so typing replaces it.
 */
package custom.wbr.com.libcommonview.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import custom.wbr.com.libcommonview.R;
import custom.wbr.com.libcommonview.SimpleTextWatcher;

import java.lang.reflect.Field;

/**
 *  带单位的编辑框
 */

public class UnitEditText extends RelativeLayout {

    private EditText mEtInput;
    private TextView mTvUnit;
    /**
     * May stay null; each forwarding callback checks it, so the watcher can be set or swapped
     * after construction.
     */
    private SimpleTextWatcher simpleTextWatcher;
    private String uet_input_hint;
    private String uet_unit_text;
    /**
     * Holds the attribute text at first, then the last value passed to setInputText.
     */
    private String uet_input_text;
    private int uet_input_color;
    private int uet_input_color_hint;
    private int uet_unit_color;

    public UnitEditText(Context context) {
        this(context, null);
    }

    public UnitEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UnitEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public UnitEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        View.inflate(context, R.layout.widget_unit_edittext, this);
        mEtInput = findViewById(R.id.et_input);
        mTvUnit = findViewById(R.id.tv_unit);

        // No default style is passed, so only XML attributes and the theme supply values.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.UnitEditText);
        uet_input_hint = typedArray.getString(R.styleable.UnitEditText_uet_input_hint);
        uet_input_text = typedArray.getString(R.styleable.UnitEditText_uet_input_text);
        uet_unit_text = typedArray.getString(R.styleable.UnitEditText_uet_unit_text);
        uet_input_color = typedArray.getColor(R.styleable.UnitEditText_uet_input_color, Color.parseColor("#5b8cff"));
        uet_input_color_hint = typedArray.getColor(R.styleable.UnitEditText_uet_input_color_hint, Color.parseColor("#999999"));
        uet_unit_color = typedArray.getColor(R.styleable.UnitEditText_uet_unit_color, Color.parseColor("#666666"));
        // -1 when unset; no branch below matches it, so the layout's own input type stays. Codes 1
        // to 4 select integer, text, phone or decimal input.
        int uet_input_type = typedArray.getInt(R.styleable.UnitEditText_uet_input_type, -1);
        typedArray.recycle();

        mEtInput.setHint(uet_input_hint);
        mEtInput.setText(uet_input_text);
        mEtInput.setTextColor(uet_input_color);
        mEtInput.setHintTextColor(uet_input_color_hint);

        if (uet_input_type == 4) {
            //小数
            mEtInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        } else if (uet_input_type == 2) {
            //文本
            mEtInput.setInputType(InputType.TYPE_CLASS_TEXT);
        } else if (uet_input_type == 3) {
            //电话号码
            mEtInput.setInputType(InputType.TYPE_CLASS_PHONE);
            // Limits accepted characters to the ten digits.
            mEtInput.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        } else if (uet_input_type == 1) {
            //数字
            mEtInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            mEtInput.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        }


        // Each callback is passed to simpleTextWatcher only if one is set at the moment the event
        // fires.
        mEtInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (simpleTextWatcher != null) {
                    simpleTextWatcher.beforeTextChanged(charSequence, i, i1, i2);
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (simpleTextWatcher != null) {
                    simpleTextWatcher.onTextChanged(charSequence, i, i1, i2);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (simpleTextWatcher != null) {
                    simpleTextWatcher.afterTextChanged(editable);
                }
            }
        });

        // Tints the cursor to the same color as the typed text.
        setCursorDrawableColor(mEtInput, uet_input_color);
        mTvUnit.setText(uet_unit_text);
        mTvUnit.setTextColor(uet_unit_color);
        mEtInput.setSelectAllOnFocus(true);

        // Clicks on the container, including on the unit label area, give focus to the input.
        setOnClickListener(view -> mEtInput.requestFocus());
    }

    /**
     * 反射修改EditText光标颜色
     */
    private static void setCursorDrawableColor(EditText editText, int color) {
        // Reads private TextView and editor fields by reflection; any failure, such as a field not
        // found, is swallowed and the default cursor stays.
        try {
            Field fCursorDrawableRes =
                    TextView.class.getDeclaredField("mCursorDrawableRes");
            fCursorDrawableRes.setAccessible(true);
            int mCursorDrawableRes = fCursorDrawableRes.getInt(editText);
            Field fEditor = TextView.class.getDeclaredField("mEditor");
            fEditor.setAccessible(true);
            Object editor = fEditor.get(editText);
            Field fCursorDrawable = editor.getClass().getDeclaredField("mCursorDrawable");
            fCursorDrawable.setAccessible(true);
            // Replaces the editor's cursor drawable array with two copies, each tinted by SRC_IN
            // so its pixels take the given color while keeping their alpha.
            Drawable[] drawables = new Drawable[2];
            drawables[0] = editText.getContext().getResources().getDrawable(mCursorDrawableRes);
            drawables[1] = editText.getContext().getResources().getDrawable(mCursorDrawableRes);
            drawables[0].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            drawables[1].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            fCursorDrawable.set(editor, drawables);
        } catch (Throwable ignored) {
        }
    }

    /**
     * 设置输入框的值
     */
    public void setInputText(String value) {
        // value must not be null, since its length is read below; setText also fires the watcher
        // callbacks, and the selection then puts the cursor after the last character.
        this.uet_input_text = value;
        mEtInput.setText(uet_input_text);
        mEtInput.setSelection(uet_input_text.length());
    }

    /**
     * Replaces any filters already on the input.
     */
    public void setFilters(InputFilter[] filters){
        mEtInput.setFilters(filters);
    }

    public void setTextWatcher(SimpleTextWatcher textWatcher) {
        this.simpleTextWatcher = textWatcher;
    }

    /**
     * 设置输入框类型
     * @param inputType
     *         使用{@link InputType}
     */
    public void setInputType(int inputType){
        // Overrides whatever input type the uet_input_type attribute set.
        mEtInput.setInputType(inputType);
    }

    /**
     * 获取输入框的值
     */
    public String getInputValue() {
        // Returns the current text, an empty string when nothing is entered.
        return mEtInput.getText().toString();
    }
}
