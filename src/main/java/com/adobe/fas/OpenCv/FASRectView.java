/*
 * Overlay view that paints one translucent blue filled rectangle. drawRect stores the rectangle
 * and requests a redraw, Clear hides it again, and onDraw paints only while the view is not
 * cleared.
 */
package com.adobe.fas.OpenCv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

//A view class that draw a rect with a given co-ordinate
public class FASRectView extends View {
    private RectF mRect = null;
    /**
     * Starts cleared, so nothing is drawn before the first drawRect and a null mRect is never
     * passed to the canvas.
     */
    private boolean mClear = true;
    public FASRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FASRectView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!mClear)
        {
            Paint paint = new Paint();
            paint.setColor(Color.BLUE);
            paint.setStyle(Paint.Style.FILL);
            // setAlpha is called after setColor because setColor also replaces the alpha. The
            // value 50 out of 255 gives about 20% opacity.
            paint.setAlpha(50);

            canvas.drawRect(mRect, paint);
        }
    }
    public void drawRect(RectF rect)
    {
        // The RectF is kept by reference, so changes the caller makes to it later appear at the
        // next redraw.
        this.mRect = rect;
        this.mClear = false;
        this.invalidate();
    }
    public void Clear()
    {
        this.mClear = true;
        this.invalidate();
    }

}
