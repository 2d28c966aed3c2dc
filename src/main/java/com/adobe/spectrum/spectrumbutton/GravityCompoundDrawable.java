/*
 * Wraps another drawable for use as a button's compound icon. Size, alpha and colour filter pass
 * straight through to the wrapped drawable, and an optional tint is applied to it once at
 * construction. Drawing shifts the canvas so the icon sits a fixed padding below the top of its
 * bounds.
 */
package com.adobe.spectrum.spectrumbutton;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * A button's icon placed level with the first line of its text: pushed down by the text's top padding and drawn in
 * the button's tint.
 */
public class GravityCompoundDrawable extends Drawable {
    private final Drawable mDrawable;
    private final int mTopPadding;

    public GravityCompoundDrawable(Drawable drawable, int topPadding, ColorStateList tint) {
        mDrawable = drawable;
        mTopPadding = topPadding;
        if (tint != null) {
            // With a null tint, the wrapped drawable keeps its own colours.
            mDrawable.setTintList(tint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return mDrawable.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mDrawable.getIntrinsicHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        int save = canvas.save();
        // The canvas moves instead of the wrapped drawable's bounds. With bounds starting at (10,
        // 0) and padding 6, the icon's origin lands at (10, 6).
        canvas.translate(getBounds().left, getBounds().top + mTopPadding);
        mDrawable.draw(canvas);
        // Restoring to the saved count undoes the translation, so later drawing on this canvas
        // isn't shifted.
        canvas.restoreToCount(save);
    }

    @Override
    public void setAlpha(int alpha) {
        mDrawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mDrawable.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
