/*
 * The ink list is shared mutable state. The pad appends touch points to it, drawInk turns each
 * stroke into a dot or a polyline for both onDraw and createBitmap, and getInkList hands out the
 * same list. The size comes from the fixed width and height when both are positive and otherwise
 * from layout; that choice governs onMeasure and the scale used by createBitmap.
 */
package com.adobe.signature;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Ink view. Each stroke of the ink list is a flat list of x, y pairs in view pixels. A view made
 * with no ink is a drawing pad that records touch strokes; a view made from ink only shows it.
 */
public class SignatureView extends View {
    private final ArrayList<ArrayList<Float>> mInkList;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Set only by the constructor; false makes onTouchEvent fall back to View's own handling.
     */
    private final boolean mDrawable;
    /**
     * The stroke being drawn, or null between touches. It is also an entry of mInkList, so points
     * added to it appear in the list at once.
     */
    private ArrayList<Float> mStroke;
    private int mWidth;
    private int mHeight;

    /** A drawing pad that fills its parent. */
    public SignatureView(Context context, float strokeWidth) {
        // Width and height of 0 make onMeasure defer to the parent's measure specs.
        this(context, new ArrayList<ArrayList<Float>>(), 0, 0, strokeWidth, true);
    }

    /** Shows the given ink at width x height pixels. */
    public SignatureView(Context context, ArrayList<ArrayList<Float>> inkList, int width, int height, float strokeWidth) {
        this(context, inkList, width, height, strokeWidth, false);
    }

    private SignatureView(Context context, ArrayList<ArrayList<Float>> inkList, int width, int height, float strokeWidth, boolean drawable) {
        super(context);
        mInkList = inkList;
        mWidth = width;
        mHeight = height;
        mDrawable = drawable;
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(strokeWidth);
        // Round caps make a one-point stroke show as a dot, and round joins soften the corners
        // between segments.
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public int getSignatureViewWidth() {
        // A positive fixed size wins; otherwise the laid-out width is used, which is 0 before
        // layout.
        return mWidth > 0 ? mWidth : getWidth();
    }

    public int getSignatureViewHeight() {
        return mHeight > 0 ? mHeight : getHeight();
    }

    public float getStrokeWidth() {
        return mPaint.getStrokeWidth();
    }

    public void setStrokeColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    public ArrayList<ArrayList<Float>> getInkList() {
        // The live list, not a copy: clear() empties the list that callers already hold.
        return mInkList;
    }

    /** Fixes the view's size in pixels, whatever its parent offers. */
    public void setLayoutParams(int width, int height) {
        mWidth = width;
        mHeight = height;
        requestLayout();
        invalidate();
    }

    /** The ink scaled from the view's size into a transparent bitmap of width x height. */
    public Bitmap createBitmap(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        float viewWidth = getSignatureViewWidth();
        float viewHeight = getSignatureViewHeight();
        if (viewWidth > 0 && viewHeight > 0) {
            // Maps view pixels to bitmap pixels, pen width included: ink from a 300 x 100 view
            // into a 150 x 50 bitmap is drawn at 0.5. An unsized view is drawn unscaled.
            canvas.scale(width / viewWidth, height / viewHeight);
        }
        drawInk(canvas);
        return bitmap;
    }

    public void clear() {
        // Empties the list in place, so every holder of getInkList sees it empty.
        mInkList.clear();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both sides must be positive for the fixed size to apply; a single zero side leaves
        // measuring to the parent.
        if (mWidth > 0 && mHeight > 0) {
            setMeasuredDimension(mWidth, mHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawInk(canvas);
    }

    private void drawInk(Canvas canvas) {
        for (ArrayList<Float> stroke : mInkList) {
            // Fewer than two values hold no point, so the stroke is skipped.
            if (stroke.size() < 2) {
                continue;
            }
            // A single point is drawn as a dot, because a path with only a moveTo draws nothing.
            if (stroke.size() == 2) {
                canvas.drawPoint(stroke.get(0), stroke.get(1), mPaint);
                continue;
            }
            Path path = new Path();
            path.moveTo(stroke.get(0), stroke.get(1));
            // Each further x, y pair adds a segment; an odd trailing value is ignored.
            for (int i = 2; i + 1 < stroke.size(); i += 2) {
                path.lineTo(stroke.get(i), stroke.get(i + 1));
            }
            canvas.drawPath(path, mPaint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mDrawable) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each touch-down starts a new stroke, added to the list before its first point.
                mStroke = new ArrayList<>();
                mInkList.add(mStroke);
                addPoint(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Moves with no stroke in progress, such as after a cancel, are refused.
                if (mStroke == null) {
                    return false;
                }
                // Batched points since the last event are added first, in order, so fast strokes
                // keep their shape.
                for (int h = 0; h < event.getHistorySize(); h++) {
                    addPoint(event.getHistoricalX(h), event.getHistoricalY(h));
                }
                addPoint(event.getX(), event.getY());
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // Up ends the stroke after its last point has been added.
                    mStroke = null;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel ends the stroke but keeps the points gathered so far.
                mStroke = null;
                break;
            default:
                return false;
        }
        invalidate();
        // Returning true claims the gesture, so the later move and up events come to this view.
        return true;
    }

    private void addPoint(float x, float y) {
        // Compares with the stroke's last pair; comparing a Float with a float unboxes it, so
        // values are compared rather than objects.
        int n = mStroke.size();
        // a repeated point adds nothing to the stroke
        if (n >= 2 && mStroke.get(n - 2) == x && mStroke.get(n - 1) == y) {
            return;
        }
        mStroke.add(x);
        mStroke.add(y);
    }
}
