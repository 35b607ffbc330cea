package custom.wbr.com.libcommonview.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 如果内容为空状态就变为GONE
 */

public class EmptyGoneTextView extends AppCompatTextView {

    public EmptyGoneTextView(Context context) {
        this(context, null);
    }

    public EmptyGoneTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Starts hidden so the view takes no space until some text is set.
        setVisibility(GONE);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Runs on every text change, so visibility always follows the content: null or empty text
        // hides the view, any other text shows it.
        if (TextUtils.isEmpty(text)) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
        }
    }
}
