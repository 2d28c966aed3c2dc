/*
 * Draws a filled, shadowed box inset by the view's padding. The box is either a plain rounded
 * rectangle or, when a caret is enabled, a path of four corner arcs with a triangular tip on one
 * edge. The setters store the tip position in the parent's coordinates, along with direction and
 * orientation, and onDraw reads them on each draw. Vertical orientation puts the tip on the top
 * edge (upward) or the bottom edge; horizontal orientation puts it on the left edge (upward) or
 * the right edge. The tip reaches into the padding band, which is read once in the constructor.
 */
package com.adobe.dcmscan.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.adobe.dcmscan.R;

/**
 * The custom drawn "Scan" style shape that displays text inside of it. The steps are meant to be used sequentially so they have been given numbers.
 *
 * The shape is inset by the view's padding. The corner radius defaults to a dimension resource and can be customized
 * through a styled attribute.
 *
 *
 *
 *           1      2       3        4
 *    +----------+------+---------+----------+
 *    |          |XXXXXX|         |          |
 *    |          |XXXXXX|         |          |  8
 *    |          |XXXXXX|         |    5     |
 *    |          |XXXXXX|         |          |
 *    +----------+------+---------+----------+
 *    |          |      X         |          |
 *    |          |      X         |          |
 *    |   7      |      X         |    6     |
 *    |          |      X         |          |
 *    |          |      X         |          |
 *    +----------+------+---------+----------+
 *    |          |      |                    |
 *    |          |      |                    |  8
 *    |    10    |      |       9            |
 *    |          |      |                    |
 *    |          |      |                    |
 *    +----------+------+                    +
 *               |     /
 *               |    /
 *               |   /
 *               |  /
 *               | /
 *               +
 *               12
 *               11
 *
 *               |    |  |      |           |   |
 *               | 14 |16|  15  |    17     |18 |
 */

public class ScanCoachmarkCustomView extends View {
    /**
     * rect, oval, boxPath and solidPaint are reused on every draw, so onDraw allocates nothing.
     */
    private RectF rect;
    private RectF oval;

    /**
     * Padding is read once at construction, so padding set later does not change the drawing
     * insets.
     */
    private int padX = 0;
    private int padY = 0;

    /**
     * Tip position in the parent's coordinate space; onDraw subtracts this view's left and top.
     */
    private int caretX = 0;
    private int caretY = 0;

    private boolean bWithCaret = false;
    /**
     * True puts the tip on the top edge in vertical orientation or on the left edge in horizontal
     * orientation.
     */
    private boolean bUpward = false;
    private boolean bHorizontal = false;

    private float mCornerRadius = 0.0f;
    private float triBaseLengthHalf = 0.0f;

    private Paint solidPaint;
    /**
     * Shadow offset on both axes; the tip is also pulled back from the view's edge by this amount.
     */
    private int shadowOffset;
    private Path boxPath;

    public ScanCoachmarkCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray;

        rect = new RectF();
        oval = new RectF();

        boxPath = new Path();

        solidPaint = new Paint();

        padX = getPaddingLeft();
        padY = getPaddingTop();

        // This reduces to padY / 3 in float: padY 30 gives a half-base of 10, so the tip's base is
        // 20 px wide.
        triBaseLengthHalf = (((float)padY/2) * 2)/3;

        if (attrs != null) {
            typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.scan_coachmark_coachmarkCustomView, 0, 0);
        } else {
            typedArray = null;
        }

        // The styled attribute overrides this default radius when present; without attrs the
        // default is used.
        int defaultCornerRadius = context.getResources().getDimensionPixelSize(R.dimen.scan_coachmark_default_corner_radius);

        if (typedArray != null) {
            mCornerRadius = typedArray.getDimensionPixelSize(R.styleable.scan_coachmark_coachmarkCustomView_scan_coachmark_cornerRadius, defaultCornerRadius);
        } else {
            mCornerRadius = defaultCornerRadius;
        }

        int scanColor = ContextCompat.getColor(context, R.color.scan_coachmark_background_color);
        int scanShadowColor = ContextCompat.getColor(context, R.color.scan_coachmark_shadow_color);
        int scanShadowNoBlurWidth = context.getResources().getDimensionPixelSize(R.dimen.scan_coachmark_shadow_radius);
        shadowOffset = context.getResources().getDimensionPixelSize(R.dimen.scan_coachmark_shadow_offset);

        solidPaint.setStyle(Paint.Style.FILL);
        solidPaint.setColor(scanColor);
        solidPaint.setAntiAlias(true);
        solidPaint.setShadowLayer(scanShadowNoBlurWidth, shadowOffset, shadowOffset, scanShadowColor);

        // Hardware-accelerated canvases on older Android versions draw paint shadow layers only
        // for text, so the software layer is needed for the box's shadow.
        setLayerType(View.LAYER_TYPE_SOFTWARE, solidPaint);
    }

    /**
     * The smallest tip x that keeps the tip's base on the straight top edge past the corner arc:
     * padX 30, radius 8 and half-base 10 give 48.
     */
    public float getTriangleTipPadding() {
        return padX + mCornerRadius + triBaseLengthHalf;
    }

    public void setTipXPosition(int x) {
        caretX = x;
    }

    public void setTipYPosition(int y) {
        caretY = y;
    }

    public void setTipDirection(boolean bDirection) {
        bUpward = bDirection;
    }

    public void setWithCaret(boolean bCaret) {
        bWithCaret = bCaret;
    }

    public void setOrientation(boolean bOrientation) {
        bHorizontal = bOrientation;
    }

    /**
     * The setters do not call invalidate(), so a changed setting appears on the next redraw.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int fullWidth = getWidth();
        int fullHeight = getHeight();

        if(bWithCaret == false) {
            rect.left = padX;
            rect.top = padY;
            rect.right = fullWidth - padX;
            rect.bottom = fullHeight - padY;

            canvas.drawRoundRect(rect, mCornerRadius, mCornerRadius, solidPaint);
        } else {
            // Converts the tip from parent coordinates to this view's own coordinates.
            int posXOfCv = getLeft();
            int posYOfCv = getTop();

            float tipPosX = caretX - posXOfCv;
            float tipPosY = caretY - posYOfCv;

            float mXStart = padX;
            float mXEnd = fullWidth - padX;
            float mYStart = padY;
            float mYEnd = fullHeight - padY;

            // Clears the previous draw's contour before the new one is built.
            boxPath.reset();

            if(bHorizontal == false) {
                // Vertical, tip on top. On an empty path, the first arcTo starts the contour at
                // the arc's start, and each later arcTo adds a straight line to its arc's start,
                // so the corners join clockwise from the top-right.
                if(bUpward == true) {
                    // 1, 2, 3, 4
                    oval.set(mXEnd - 2 * mCornerRadius, mYStart, mXEnd, mYStart + 2 * mCornerRadius);
                    boxPath.arcTo(oval, 270f, 90f);

                    // 4, 5, 6
                    oval.set(mXEnd - 2 * mCornerRadius, mYEnd - 2 * mCornerRadius, mXEnd, mYEnd);
                    boxPath.arcTo(oval, 0f, 90f);

                    // 6, 9, 10
                    oval.set(mXStart, mYEnd - 2 * mCornerRadius, mXStart + 2 * mCornerRadius, mYEnd);
                    boxPath.arcTo(oval, 90f, 90f);

                    // 10, 7, 1
                    oval.set(mXStart, mYStart, mXStart + 2 * mCornerRadius, mYStart + 2 * mCornerRadius);
                    // After the top-left corner, the path runs along the top edge to the tip's
                    // left base, up to the tip at padY/2 + shadowOffset, then back down to padY
                    // and on to the top-right corner, where close() meets the first arc. With padY
                    // 30 and an offset of 4 the tip is at y 19, inside the top padding band.
                    boxPath.arcTo(oval, 180f, 90f);

                    // 1
                    boxPath.lineTo(tipPosX - triBaseLengthHalf, padY);

                    // 2
                    boxPath.lineTo(tipPosX, padY/2 + shadowOffset);

                    // 3
                    boxPath.lineTo(tipPosX + triBaseLengthHalf, padY);

                    // 4
                    boxPath.lineTo(mXEnd-mCornerRadius, padY);

                    // Finish the curve and the path
                    boxPath.close();
                } else {
                    // 7, 8, 9, 10
                    oval.set(mXStart, mYEnd - 2 * mCornerRadius, mXStart + 2 * mCornerRadius, mYEnd);
                    // Vertical, tip on bottom: the corners start at the bottom-left, so the path
                    // ends on the bottom edge after the bottom-right arc, and the tip is cut from
                    // right to left.
                    boxPath.arcTo(oval, 90f, 90f);

                    // 10, 7, 1
                    oval.set(mXStart, mYStart, mXStart + 2 * mCornerRadius, mYStart + 2 * mCornerRadius);
                    boxPath.arcTo(oval, 180f, 90f);

                    // 1, 2, 3, 4
                    oval.set(mXEnd - 2 * mCornerRadius, mYStart, mXEnd, mYStart + 2 * mCornerRadius);
                    boxPath.arcTo(oval, 270f, 90f);

                    // 4, 5, 6
                    oval.set(mXEnd - 2 * mCornerRadius, mYEnd - 2 * mCornerRadius, mXEnd, mYEnd);
                    // The tip's y is fullHeight - padY/2 - shadowOffset, mirroring the upward case
                    // inside the bottom padding band, with its base points on mYEnd, half-base
                    // either side of tipPosX.
                    boxPath.arcTo(oval, 0f, 90f);

                    // 11
                    boxPath.lineTo(triBaseLengthHalf + tipPosX, mYEnd);

                    // 12
                    boxPath.lineTo(tipPosX, fullHeight - padY / 2 - shadowOffset);

                    // 13
                    boxPath.lineTo(tipPosX - triBaseLengthHalf, mYEnd);

                    // 14
                    boxPath.lineTo(padX, mYEnd);

                    // Finish the curve and the path
                    boxPath.close();
                }
            } else {
                // Left-edge tip: its y is fixed at fullHeight/2 + 2*padY and caretY is not used.
                // Example: height 300, padY 30 and half-base 10 give a tip at y 210, with its base
                // from 200 to 220 on x = padX and its point at x = padX/2 - shadowOffset.
                if(bUpward == true) {
                    // 7, 8
                    oval.set(mXStart, mYStart, mXStart + 2 * mCornerRadius, mYStart + 2 * mCornerRadius);
                    boxPath.arcTo(oval, 180f, 90f);

                    // 1, 2, 3, 4
                    oval.set(mXEnd - 2 * mCornerRadius, mYStart, mXEnd, mYStart + 2 * mCornerRadius);
                    boxPath.arcTo(oval, 270f, 90f);

                    // 4, 5, 6
                    oval.set(mXEnd - 2 * mCornerRadius, mYEnd - 2 * mCornerRadius, mXEnd, mYEnd);
                    boxPath.arcTo(oval, 0f, 90f);

                    // 6, 9, 10
                    oval.set(mXStart, mYEnd - 2 * mCornerRadius, mXStart + 2 * mCornerRadius, mYEnd);
                    // This arc ends on the left edge, where the lines below turn out through the
                    // tip's base points.
                    boxPath.arcTo(oval, 90f, 90f);

                    // 18
                    boxPath.lineTo(mXStart, (fullHeight/2) + (padY*2) + triBaseLengthHalf);

                    // 15
                    boxPath.lineTo(padX/2 - shadowOffset, (fullHeight/2) + (padY*2));

                    // 16
                    boxPath.lineTo(mXStart, (fullHeight/2) + (padY*2) - triBaseLengthHalf);

                    // 17
                    boxPath.lineTo(mXStart, mYEnd);

                    // Finish the curve and the path
                    boxPath.close();
                } else {
                    // 4, 5, 6
                    oval.set(mXEnd - 2 * mCornerRadius, mYEnd - 2 * mCornerRadius, mXEnd, mYEnd);
                    // Right-edge tip at tipPosY: the corners run clockwise from the bottom-right
                    // and end on the right edge below the top-right arc. The path then goes down
                    // through base points at tipPosY ± half-base, with the point at fullWidth -
                    // padX/2 - shadowOffset.
                    boxPath.arcTo(oval, 0f, 90f);

                    // 6, 9, 10
                    oval.set(mXStart, mYEnd - 2 * mCornerRadius, mXStart + 2 * mCornerRadius, mYEnd);
                    boxPath.arcTo(oval, 90f, 90f);

                    // 10, 7, 1
                    oval.set(mXStart, mYStart, mXStart + 2 * mCornerRadius, mYStart + 2 * mCornerRadius);
                    boxPath.arcTo(oval, 180f, 90f);

                    // 1, 2, 3, 4
                    oval.set(mXEnd - 2 * mCornerRadius, mYStart, mXEnd, mYStart + 2 * mCornerRadius);
                    boxPath.arcTo(oval, 270f, 90f);

                    // 3
                    boxPath.lineTo(mXEnd, tipPosY - triBaseLengthHalf);

                    // 2
                    boxPath.lineTo(fullWidth - padX / 2 - shadowOffset, tipPosY);

                    // 1
                    boxPath.lineTo(mXEnd, tipPosY + triBaseLengthHalf);

                    // 11
                    boxPath.lineTo(mXEnd, mYEnd);

                    // Finish the curve and the path
                    boxPath.close();
                }
            }
            // The fill and its shadow both come from solidPaint.
            canvas.drawPath(boxPath, solidPaint);
        }
    }
}
