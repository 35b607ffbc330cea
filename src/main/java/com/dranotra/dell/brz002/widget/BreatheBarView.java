/*
 * Draws a live strip chart. A thin horizontal baseline runs across the middle of the view, and
 * each stored value becomes one bar: positive values above the line, negative values below it, and
 * zero as a short line on the baseline. Values come in through addSpectrum, which may be called
 * off the UI thread. It puts the newest value at the right edge and pushes older ones left. Each
 * onDraw also counts the positive and negative bars, and calculateRate turns those counts into a
 * ratio.
 */
package com.dranotra.dell.brz002.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class BreatheBarView extends View {
    private Paint paint;
    /**
     * Index 0 is always the newest value, because addSpectrum inserts at the front. Every read and
     * write locks on this list, because values can arrive from a worker thread while onDraw runs
     * on the UI thread.
     */
    private final List<Integer> notes = new ArrayList<>();
    private int negative = 0;
    private int positive = 0;
    /**
     * Sizes in pixels: bar width, gap between bars, and the thickness of the baseline.
     */
    private float noteWidth = 6;
    private float space = 2;
    private float line = 4;
    /**
     * Divisor for bar height. Each draw raises it to the largest value it sees, and nothing ever
     * lowers it, not even resetSpectrum. So every bar is scaled against the tallest value seen
     * since the view was constructed, with a floor of 3.
     */
    private float maxNoteHeight = 3;

    public BreatheBarView(Context context) {
        this(context, null);
    }

    public BreatheBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BreatheBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public BreatheBarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode()) {
            // Only in the layout preview: rebuilds a fixed sample pattern on every draw so the
            // editor has something to show.
            initNote();
        }
        if (paint == null) {
            paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setAntiAlias(true);
        }

        int viewWidth = getMeasuredWidth();
        int viewHeight = getMeasuredHeight();
        // Vertical centre of the view, used both as the baseline position and as the largest
        // height a bar can reach.
        float unitHeight = viewHeight / 2f;

        canvas.drawRect(0, unitHeight - line / 2, viewWidth, unitHeight + line / 2, paint);

        List<Integer> snapshot;
        // Copies the list under the lock, so drawing never holds the lock and never sees the list
        // change mid-loop.
        synchronized (notes) {
            snapshot = new ArrayList<>(notes);
        }
        positive = 0;
        negative = 0;
        int noteCount = snapshot.size();
        for (int i = 0; i < noteCount; i++) {
            int item = snapshot.get(i);
            maxNoteHeight = Math.max(item, maxNoteHeight);
            // Example: a view 100 high gives unitHeight 50. With maxNoteHeight 10 and item -6, the
            // height is round(50 * 6 / 10) = 30.
            int height = Math.round(unitHeight * Math.abs(item) / maxNoteHeight);
            if (item == 0) {
                canvas.drawLine(viewWidth - (noteWidth * (i + 1)) - (space * i), unitHeight - line / 2, noteWidth, unitHeight + line / 2, paint);
            } else if (item > 0) {
                // Bar i spans from viewWidth - 6(i+1) - 2i to viewWidth - 6i - 2i. For i = 2 in a
                // 300-wide view that is 278 to 284. Its bottom sits one gap above the top edge of
                // the baseline.
                canvas.drawRect(viewWidth - (noteWidth * (i + 1)) - (space * i), unitHeight - space - line / 2 - height, viewWidth - (noteWidth * i) - (space * i), unitHeight - space - line / 2, paint);
                // These counters are cleared at the start of every draw, so they count the bars
                // of the latest draw.
                positive++;
            } else {
                canvas.drawRect(viewWidth - (noteWidth * (i + 1)) - (space * i), unitHeight + space + line / 2, viewWidth - (noteWidth * i) - (space * i), unitHeight + space + line / 2 + height, paint);
                negative++;
            }
        }
    }

    /**
     * Counts come from the last completed draw, so this reads 0 before the first draw or after a
     * reset. A zero negative count returns 0 instead of dividing. Example: 6 positive and 3
     * negative bars give 2.0.
     */
    public float calculateRate() {
        return negative == 0 ? 0 : (positive / (float) negative);
    }

    public void addSpectrum(int value) {
        synchronized (notes) {
            notes.add(0, value);
        }
        // postInvalidate lets this be called from a non-UI thread.
        postInvalidate();
    }

    public void resetSpectrum() {
        synchronized (notes) {
            notes.clear();
        }
        positive = 0;
        negative = 0;
        // invalidate, unlike postInvalidate in addSpectrum, has to be called on the UI thread.
        invalidate();
    }


    private void initNote() {
        // Groups are added oldest first, so the last group added (five -10 values) ends up drawn
        // at the right edge.
        notes.clear();
        for (int i = 0; i < 20; i++) {
            addSpectrum(10);
        }
        for (int i = 0; i < 10; i++) {
            addSpectrum(0);
        }
        for (int i = 0; i < 5; i++) {
            addSpectrum(-10);
        }
        for (int i = 0; i < 5; i++) {
            addSpectrum(0);
        }
        for (int i = 0; i < 20; i++) {
            addSpectrum(6);
        }for (int i = 0; i < 2; i++) {
            addSpectrum(0);
        }
        for (int i = 0; i < 5; i++) {
            addSpectrum(-13);
        }
        for (int i = 0; i < 10; i++) {
            addSpectrum(0);
        }
        for (int i = 0; i < 20; i++) {
            addSpectrum(8);
        }for (int i = 0; i < 10; i++) {
            addSpectrum(0);
        }
        for (int i = 0; i < 5; i++) {
            addSpectrum(-10);
        }
    }
}
