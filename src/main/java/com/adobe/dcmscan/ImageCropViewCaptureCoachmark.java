/*
 * A crop view that, after the base class has drawn, fills the quadrilateral through the four
 * corner crop handles with a semi-transparent edge colour. Nothing extra is drawn when no bitmap
 * is set. setCrop stores a new Crop built from the given one and redraws.
 */
package com.adobe.dcmscan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.adobe.dcmscan.document.Crop;

public class ImageCropViewCaptureCoachmark extends BaseImageCropView {

    private void init() {
        initPaint();
    }

    private void initPaint() {
        mLinePaint.setStyle(Paint.Style.FILL);
        mLinePaint.setColor(getResources().getColor(R.color.manual_capture_mode_edge_color));
        // Alpha 115 of 255 makes the fill about 45% opaque.
        mLinePaint.setAlpha(115);
    }

    public ImageCropViewCaptureCoachmark(Context context) {
        super(context);
        init();
    }

    public ImageCropViewCaptureCoachmark(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImageCropViewCaptureCoachmark(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        BitmapDrawable bitmapDrawable = (BitmapDrawable) getDrawable();
        if (bitmapDrawable == null || bitmapDrawable.getBitmap() == null) {
            return;
        }

        Path path = new Path();
        // Corners are joined in handle order 0, 1, 2, 3 and then closed back to 0.
        path.moveTo(mCornerCropHandles[0].x, mCornerCropHandles[0].y);
        path.lineTo(mCornerCropHandles[1].x, mCornerCropHandles[1].y);
        path.lineTo(mCornerCropHandles[2].x, mCornerCropHandles[2].y);
        path.lineTo(mCornerCropHandles[3].x, mCornerCropHandles[3].y);
        path.close();

        canvas.drawPath(path, mLinePaint);
    }

    public void setCrop(Crop c) {
        // Keeps a new Crop built from c rather than c itself, then invalidates so onDraw runs
        // again.
        mCrop = new Crop(c);
        invalidate();
    }
}
