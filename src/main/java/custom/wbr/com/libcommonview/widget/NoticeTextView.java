/*
 * Shows a titled notice as a compound FrameLayout: it inflates a title TextView and a content
 * TextView, fills both once from XML attributes, and exposes their combined text. Strings and
 * colors are read only in the four-argument constructor, which each shorter constructor reaches
 * through this(...) chaining.
 */
package custom.wbr.com.libcommonview.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import custom.wbr.com.libcommonview.R;

/**
 * 注意事项说明
 */

public class NoticeTextView extends FrameLayout {
    private View vBottom;
    private TextView tvTitle;
    private TextView tvContent;

    private String ntv_title;
    private String ntv_content;
    private int ntv_title_color;
    private int ntv_content_color;

    public NoticeTextView(Context context) {
        this(context, null);
    }

    public NoticeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoticeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Inflating with this as root attaches the layout first, so the findViewById calls below can
     * find its children.
     */
    public NoticeTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        View.inflate(context, R.layout.widget_notice_textview, this);
        vBottom = findViewById(R.id.v_bottom);
        tvTitle = findViewById(R.id.tv_title);
        tvContent = findViewById(R.id.tv_content);
        // A missing title or content attribute comes back as null, while a missing color falls
        // back to the hex default given beside it.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NoticeTextView);
        ntv_title = a.getString(R.styleable.NoticeTextView_ntv_title);
        ntv_content = a.getString(R.styleable.NoticeTextView_ntv_content);
        ntv_title_color = a.getColor(R.styleable.NoticeTextView_ntv_title_color, Color.parseColor("#5b8cff"));
        ntv_content_color = a.getColor(R.styleable.NoticeTextView_ntv_content_color, Color.parseColor("#333333"));
        a.recycle();
        tvTitle.setText(ntv_title);
        tvTitle.setTextColor(ntv_title_color);
        // Two full-width spaces indent the first line; when the content attribute is absent,
        // string concatenation yields the word null after them.
        tvContent.setText("　　" + ntv_content);
        tvContent.setTextColor(ntv_content_color);
    }

    /**
     * Joins the stored attribute strings with no indent or separator, and a part that was absent
     * contributes null.
     */
    public String getText() {
        return ntv_title + ntv_content;
    }
}
