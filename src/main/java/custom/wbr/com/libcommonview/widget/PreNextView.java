/*
 * A bar with previous and next arrows around a date label, whose arrow availability and click
 * actions come from an OnPreNexState callback. init inflates the layout, applies colors from XML
 * attributes, shows NextDayUtils.getNext(0, false) as the first text and wires both arrows. After
 * each arrow click, and whenever a callback is set, refreshState asks the callback again and swaps
 * the arrow images and enabled flags to match.
 */
package custom.wbr.com.libcommonview.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import custom.wbr.com.libcommonview.R;

import wbr.com.libbase.NextDayUtils;

/**
 * 前后日期选择
 *
 */

public class PreNextView extends LinearLayout {

    private String mTvTitle;
    private TextView mTvDate;
    private ImageView mImgvPre;
    private ImageView mImgvNext;

    /**
     * The host supplies this: canGoPre and canGoNext are asked on each refresh, and onPreClick and
     * onNexClick run on a click before that refresh.
     */
    public interface OnPreNexState {
        boolean canGoPre();

        boolean canGoNext();

        void onPreClick();

        void onNexClick();
    }

    private OnPreNexState onPreNexState;

    public PreNextView(Context context) {
        this(context, null);
    }

    public PreNextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreNextView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public PreNextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * With no callback set, both directions report false, so both arrows start disabled.
     */
    public boolean canGoNext() {
        return onPreNexState != null && onPreNexState.canGoNext();
    }

    public boolean canGoPre() {
        return onPreNexState != null && onPreNexState.canGoPre();
    }

    /**
     * Returns an empty string instead of null when no title was set; the first date text shown by
     * init is not stored in this field.
     */
    public String getTvTitle() {
        return mTvTitle == null ? "" : mTvTitle;
    }

    public void setTvTitle(String tvTitle) {
        mTvTitle = tvTitle;
        mTvDate.setText(tvTitle);
    }

    /**
     * Refreshes at once so the arrows match the new callback without waiting for a click; passing
     * null disables both arrows.
     */
    public void setOnPreNexState(OnPreNexState onPreNexState) {
        this.onPreNexState = onPreNexState;
        refreshState();
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.activity_pre_next_date, this, true);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PreNextView);
        int pnv_color = a.getColor(R.styleable.PreNextView_pnv_color, Color.WHITE);
        int pnv_text_color = a.getColor(R.styleable.PreNextView_pnv_text_color, Color.parseColor("#333333"));
        a.recycle();
        mImgvPre = findViewById(R.id.imgv_pre);
        mTvDate = findViewById(R.id.tv_date);
        mImgvNext = findViewById(R.id.imgv_next);
        View root = findViewById(R.id.ll_pre_next_root);
        mTvDate.setTextColor(pnv_text_color);
        mTvDate.setText(NextDayUtils.getNext(0, false));
        root.setBackgroundColor(pnv_color);
        // The callback moves the date itself, and refreshing after it makes a limit reached by
        // this click show right away.
        mImgvPre.setOnClickListener(view -> {
            if (onPreNexState!=null){
                onPreNexState.onPreClick();
            }
            refreshState();
        });
        mImgvNext.setOnClickListener(view -> {
            if (onPreNexState!=null){
                onPreNexState.onNexClick();
            }
            refreshState();
        });
        refreshState();
    }

    /**
     * Public so the host can bring the arrows back in line after changing its state outside a
     * click.
     */
    public void refreshState() {
        final boolean canGoPre = canGoPre();
        final boolean canGoNext = canGoNext();
        mImgvPre.setImageResource(canGoPre ? R.drawable.ui_pre : R.drawable.ui_pre_no);
        mImgvNext.setImageResource(canGoNext ? R.drawable.ui_next : R.drawable.ui_next_no);
        mImgvPre.setEnabled(canGoPre);
        mImgvNext.setEnabled(canGoNext);
    }

}
