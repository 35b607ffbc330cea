/*
 * Draws a circular progress ring: a light gray full circle as the track, then an arc starting at
 * startAngle whose sweep is the progress in degrees, stroked with a three-color SweepGradient.
 * Stroke width, start angle and colors come from XML attributes at construction. setProgress
 * converts a percent to degrees and invalidates the view. onMeasure forces a square, and onDraw
 * uses only the width for both center coordinates and for the diameter.
 */
package custom.wbr.com.libcommonview.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import custom.wbr.com.libcommonview.R;

public class RoundProgressBar extends LinearLayout {

    SweepGradient sweepGradient;
    private int progress = 0;
    private int startColor, middleColor, endColor;
    private int startAngle;
    Paint paint;


    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
        // The stroke width defaults to 0; circle and arc are inset by half of it so the stroke
        // stays inside the view.
        paint.setStrokeWidth(typedArray.getDimension(R.styleable.RoundProgressBar_strokeWidth, 0));
        startAngle = typedArray.getInteger(R.styleable.RoundProgressBar_startAngle, 0);
        startColor = typedArray.getColor(R.styleable.RoundProgressBar_startColor, 0);
        middleColor = typedArray.getColor(R.styleable.RoundProgressBar_middleColor, 0);
        endColor = typedArray.getColor(R.styleable.RoundProgressBar_endColor, 0);
        // A LinearLayout skips onDraw by default, so clearing this flag is what makes the ring
        // render.
        setWillNotDraw(false);
    }

    /**
     * Turns the gradient into one flat color; it does not invalidate, so the change shows on the
     * next redraw.
     */
    public void setColor(int color) {
        startColor = color;
        middleColor = color;
        endColor = color;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();


        // The track is drawn first, with no shader, so the arc paints over it.
        paint.setColor(Color.LTGRAY);
        canvas.drawCircle(getWidth() / 2, getWidth() / 2, getWidth() / 2 - paint.getStrokeWidth() / 2, paint);

        // Rotating the canvas about the center moves both the arc's 0-degree origin and the
        // gradient's seam to startAngle.
        canvas.rotate(startAngle, getWidth() / 2, getWidth() / 2);
        // The shader overrides this color for the arc, and it is cleared after drawing so the next
        // frame's track stays gray.
        paint.setColor(Color.RED);
        sweepGradient = new SweepGradient(getWidth() / 2, getWidth() / 2, new int[]{startColor, middleColor, endColor}, null);
        paint.setShader(sweepGradient);
        canvas.drawArc(paint.getStrokeWidth() / 2, paint.getStrokeWidth() / 2, getWidth() - paint.getStrokeWidth() / 2, getWidth() - paint.getStrokeWidth() / 2, 0, progress, false, paint);
        paint.setShader(null);

        canvas.restore();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass result is replaced by the setMeasuredDimension call below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpaceSize = MeasureSpec.getSize(widthMeasureSpec);


        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        int width = 0;
        int height = 0;

        //确定宽度
        switch (widthSpecMode) {
            // AT_MOST gets a fixed 200 px, and UNSPECIFIED leaves 0.
            case MeasureSpec.AT_MOST:
                width = 200;
                break;
            case MeasureSpec.EXACTLY:
                width = widthSpaceSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                break;
        }
        switch (heightSpecMode){
            case MeasureSpec.EXACTLY:
                height = heightSpecSize;
                break;
            case MeasureSpec.AT_MOST:
                height = 200;
                break;
            case MeasureSpec.UNSPECIFIED:
                break;
        }

        // The larger side wins, so the view is square. Example: EXACTLY 300 wide with an AT_MOST
        // height gives max(300, 200), so 300 by 300.
        int w=Math.max(width,height);


        setMeasuredDimension(w, w);
    }

    public void setProgress(int progress) {
        // Converts percent to degrees: 50 gives (int) 180.0 = 180, and 100 gives 360; the value is
        // not clamped.
        this.progress = (int) (progress * 3.6);
        invalidate();
    }

}
