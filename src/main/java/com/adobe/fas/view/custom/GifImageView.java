/*
 * Loads an image resource through ImageDecoder on Android P and later, and starts the result when
 * it is an AnimatedImageDrawable. Otherwise it uses the plain ImageView path. setScale only stores
 * a factor; onDraw applies it around the view's centre, on top of the FIT_CENTER fit set in the
 * constructor.
 */
package com.adobe.fas.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ImageDecoder;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;

/**
 * Shows an animated GIF resource (playing it in a loop where the platform decodes animations), drawn at a scale
 * around its centre.
 */
public class GifImageView extends ImageView {
    private float mScale = 1f;

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    /**
     * Above 1 enlarges and below 1 shrinks. For example, 0.5 in a 200x100 view draws the content
     * at half size, centred on (100, 50). invalidate makes the new factor show on the next draw.
     */
    public void setScale(float scale) {
        mScale = scale;
        invalidate();
    }

    public void setGifImageResource(int resId) {
        // ImageDecoder and AnimatedImageDrawable exist only from API 28, so older devices go
        // straight to setImageResource without animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                Drawable drawable = ImageDecoder.decodeDrawable(ImageDecoder.createSource(getResources(), resId));
                setImageDrawable(drawable);
                if (drawable instanceof AnimatedImageDrawable) ((AnimatedImageDrawable) drawable).start();
                // Returning here stops the fallback below from replacing the decoded drawable.
                return;
            } catch (IOException e) {
                // not decodable as an image: fall back to the plain resource below
            }
        }
        setImageResource(resId);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // save and restore limit the scaling to this view's own drawing, so the canvas is left as
        // it was.
        canvas.save();
        canvas.scale(mScale, mScale, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restore();
    }
}
