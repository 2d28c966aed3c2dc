/*
 * Draws a circular progress view: a full track circle with a coloured arc over it. The setters
 * clamp and store state, notify registered listeners and request a redraw, and onDraw reads that
 * state. While indeterminate, a quarter arc goes round once per TURN_MS by asking for a redraw
 * every animation frame.
 */
package com.adobe.spectrum.spectrumcircleloader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.adobe.spectrum.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A ring that fills with the progress (0 to 100), or turns without end while indeterminate; greyed when disabled.
 */
public class SpectrumCircleLoader extends View {
    /**
     * One full turn of the indeterminate arc, in milliseconds.
     */
    private static final long TURN_MS = 1000;
    private final List<SpectrumCircleLoaderAdapter> mListeners = new ArrayList<>();
    private final Paint mTrack = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private float mProgress;
    private boolean mIndeterminate;
    private boolean mDisabled;

    public SpectrumCircleLoader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpectrumCircleLoader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float stroke = getResources().getDimension(R.dimen.spectrum_circleloader_stroke_width);
        for (Paint paint : new Paint[]{mTrack, mFill}) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }
        mTrack.setColor(getResources().getColor(R.color.spectrum_circleloader_track_color));
        // mDisabled is still false here, so the fill starts in the normal fill colour.
        updateFillColor();
    }

    public void addListener(SpectrumCircleLoaderAdapter listener) {
        mListeners.add(listener);
    }

    public void setProgress(float progress) {
        // Clamped into 0 to 100, so 150 becomes 100 and -5 becomes 0. Listeners get the clamped
        // value on every call, even when it hasn't changed.
        mProgress = Math.max(0, Math.min(100, progress));
        for (SpectrumCircleLoaderAdapter listener : mListeners) listener.onProgressUpdate(mProgress);
        invalidate();
    }

    public float getProgress() {
        return mProgress;
    }

    public void setIndeterminate(boolean indeterminate) {
        // Listeners hear only real mode changes, though the view redraws either way.
        if (mIndeterminate != indeterminate) {
            mIndeterminate = indeterminate;
            for (SpectrumCircleLoaderAdapter listener : mListeners) listener.onModeChanged(indeterminate);
        }
        invalidate();
    }

    public void setDisabled(boolean disabled) {
        mDisabled = disabled;
        // Also clears the view's enabled state, so the two flags move together.
        setEnabled(!disabled);
        updateFillColor();
        invalidate();
    }

    private void updateFillColor() {
        mFill.setColor(getResources().getColor(mDisabled ? R.color.spectrum_circleloader_disabled_color
                : R.color.spectrum_circleloader_fill_color));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) getResources().getDimension(R.dimen.spectrum_circleloader_size);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Inset by half the stroke so the stroke, which is centred on the oval's edge, stays
        // inside the view.
        float inset = mTrack.getStrokeWidth() / 2;
        mBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(mBounds, mTrack);
        if (mIndeterminate) {
            // At a clock reading of 12,250 ms, the remainder 250 gives start 90, so the arc is
            // drawn from 0 degrees (three o'clock) with a 90-degree sweep. Subtracting 90 makes a
            // remainder of 0 begin at twelve o'clock.
            float start = 360f * (System.currentTimeMillis() % TURN_MS) / TURN_MS;
            canvas.drawArc(mBounds, start - 90, 90, false, mFill);
            // Asks for the next frame. Redraws stop once indeterminate is off, because the other
            // branch posts nothing.
            postInvalidateOnAnimation();
        } else {
            // Progress 25 sweeps 360 * 25 / 100 = 90 degrees clockwise from twelve o'clock.
            canvas.drawArc(mBounds, -90, 360 * mProgress / 100, false, mFill);
        }
    }
}
