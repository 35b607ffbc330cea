/*
 * Draws horizontal dashed grey lines, each with a text label at its right end. It draws either one
 * line at a caller-given position or, while no text is set, four fixed scale lines labelled 40,
 * 30, 20 and 10. setPosition stores the position and label and triggers a redraw; onDraw picks the
 * mode, and drawLine strokes each path and places its text.
 */
package custom.wbr.com.funclibselftesting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import wbr.com.libbase.utils.DpSpPxUtils;

/**
 * 功能：梯形虚线View
 */
public class DashLineView extends View {
    //进度值
    private float progress = 0.1f;
    //描述
    private String textStr = "";
    //画笔
    private Paint mPaint;
    //路径
    private Path mPath;

    //文字画笔
    private Paint textPaint;


    public DashLineView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        //创建画笔
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.parseColor("#c5c5c5"));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3);
        // Dash pattern: 15 px drawn, then a 5 px gap.
        PathEffect effects = new DashPathEffect(new float[]{15, 5}, 0);
        mPaint.setPathEffect(effects);
        mPath = new Path();

        //创建文字画笔
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.parseColor("#c5c5c5"));
        textPaint.setTextSize(DpSpPxUtils.sp2px(context, 12));

    }


    public void setPosition(float position, String descStr) {
        // Position counts up from the bottom while canvas y counts down, so it is flipped:
        // position 0.25 becomes progress 0.75, a line three quarters of the way down the padded
        // height.
        progress = 1 - position;
        this.textStr = descStr;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int mHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Scale example: a padded height of 400 puts lines at y 2, 100, 200 and 300; the top line
        // is nudged 2 px down.
        if (!TextUtils.isEmpty(textStr)) {
            //绘制某条数据
            drawLine(canvas, Math.round(mHeight * progress), textStr);
        } else {
            //绘制四条线
            drawLine(canvas, 2 + Math.round(mHeight * 0), "40");
            drawLine(canvas, Math.round(mHeight * 0.25f), "30");
            drawLine(canvas, Math.round(mHeight * 0.5f), "20");
            drawLine(canvas, Math.round(mHeight * 0.75f), "10");
        }
    }

    private void drawLine(Canvas canvas, int progress, String drawTest) {
        float tlen = textPaint.measureText(drawTest);
        mPath.reset();
        mPath.moveTo(0, progress);
        // The line stops where the label begins, and the label is drawn flush with the right edge.
        mPath.lineTo(getWidth() - tlen, progress);
        canvas.drawPath(mPath, mPaint);


        //虚线和数字的Y中心坐标点要保持一致
        RectF rectF = new RectF(getWidth(), 0, 0, progress);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        //文字垂直居中所需的baseline偏移
        float textCenterVerticalY = (fm.bottom - fm.top) / 2 - fm.bottom;
        float textBaseLine = rectF.bottom + textCenterVerticalY;

        if (TextUtils.isEmpty(textStr)) {
            //在虚线尾部添加刻度文字
            canvas.drawText(drawTest, getWidth() - tlen, textBaseLine + textCenterVerticalY - 4, textPaint);
        } else {
            canvas.drawText(drawTest, getWidth() - tlen, textBaseLine, textPaint);
        }
    }
}
