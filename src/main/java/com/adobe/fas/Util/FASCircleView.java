/*
 * Draws one circle whose paint and geometry are set by the caller. Each setter calls invalidate,
 * so onDraw repaints with the new values.
 */
package com.adobe.fas.Util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class FASCircleView extends View {
    private Paint mPaint = new Paint();
    /**
     * With these defaults, before setCirclePrams is called, the view draws a circle of radius 1 at
     * its top-left corner.
     */
    private float mCx = 0, mCy = 0, mRadius = 1;
    private Context mContext = null;

    public FASCircleView(Context context) {
        super(context);
        mContext = context;
    }

    public FASCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public FASCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    public FASCircleView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        mContext = context;
    }

    /**
     * setAlpha must come after setColor, because setColor replaces the alpha with the colour's
     * own. alpha runs from 0 to 255. The stroke width of 5 px affects only styles that stroke.
     */
    public void setProp(int color, int alpha, Paint.Style style) {
        mPaint.setColor(color);
        mPaint.setAlpha(alpha);
        mPaint.setStyle(style);
        mPaint.setStrokeWidth(5);
        invalidate();
    }

    /**
     * The centre and radius are in the view's own pixel coordinates, with the origin at its
     * top-left corner.
     */
    public void setCirclePrams(float cX, float cy, float radius) {
        mCx = cX;
        mCy = cy;
        mRadius = radius;
        invalidate();  // to invoke onDraw method again
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(mCx, mCy, mRadius, mPaint);
    }
}
