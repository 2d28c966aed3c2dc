/*
 * Shows a capture thumbnail and strokes the crop quadrilateral over it. setCrop stores the crop
 * and requests a redraw. drawCrop maps the crop's normalized corner points into view pixels in
 * mCornerCropHandles, treating the bitmap as scaled to fit the view and centered on the spare
 * axis. onDraw joins those four handles with the configured line paint.
 */
package com.adobe.dcmscan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import com.adobe.dcmscan.document.Crop;

/**
 * Custom view that draws the crop outline over a thumbnail image.
 */
public class CaptureThumbnailView extends BaseImageCropView {
    /**
     * A field initializer runs before each constructor body, so init() can read this width.
     */
    private final float mLinePaintStrokeWidth = getResources().getDimension(R.dimen
            .capture_thumbnail_border_stroke_width);

    public CaptureThumbnailView(Context context) {
        super(context);
        init();
    }

    public CaptureThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CaptureThumbnailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // This overrides the stroke width and color of the line paint inherited from the base
        // view.
        mLinePaint.setStrokeWidth(mLinePaintStrokeWidth);
        mLinePaint.setColor(ResourcesCompat.getColor(getResources(), R.color.manual_capture_mode_edge_color, null));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable d = getDrawable();
        if (!(d instanceof BitmapDrawable)) return;

        Bitmap bmap = ((BitmapDrawable) d).getBitmap();
        if (bmap == null) return;

        // A unity crop draws no outline, and neither does a null crop.
        if (mCrop != null && !mCrop.isUnity()) {
            Path p = new Path();
            // Corners are joined in array order 0 to 3 and the path is then closed, so they must
            // be stored in order around the quadrilateral.
            p.moveTo(mCornerCropHandles[0].x, mCornerCropHandles[0].y);
            p.lineTo(mCornerCropHandles[1].x, mCornerCropHandles[1].y);
            p.lineTo(mCornerCropHandles[2].x, mCornerCropHandles[2].y);
            p.lineTo(mCornerCropHandles[3].x, mCornerCropHandles[3].y);
            p.close();
            canvas.drawPath(p, mLinePaint);
        }
    }

    public void setCrop(@NonNull Crop crop) {
        mCrop = new Crop(crop);
        invalidate();
    }

    @Override
    public void drawCrop(int viewWidth, int viewHeight) {
        // With no crop set, a default Crop is created before the corner points are mapped.
        if (mCrop == null) {
            mCrop = new Crop();
        }

        Drawable d = getDrawable();
        Bitmap bmap = (d instanceof BitmapDrawable) ? ((BitmapDrawable) d).getBitmap() : null;
        if (bmap == null) return;

        // The ratio is height over width, so a value above 1 means a portrait bitmap.
        float aspectRatio = (float) bmap.getHeight() / bmap.getWidth();
        if (aspectRatio > 1) {
            // A portrait bitmap fills the view height and is centered horizontally; for example, a
            // 300x600 bitmap in a 400x400 view gives scaledWidth 200 and xOffset 100, so a point
            // with x 0.5 maps to 200.
            int scaledWidth = (int) (1.0F / aspectRatio * viewHeight);
            int xOffset = (viewWidth - scaledWidth) / 2;
            int yOffset = 0;

            for (int i = 0; i < 4; i++) {
                mCornerCropHandles[i].x = Math.round(mCrop.points[i].x * scaledWidth) + xOffset;
                mCornerCropHandles[i].y = Math.round(mCrop.points[i].y * viewHeight) + yOffset;
            }
        } else {
            // A landscape or square bitmap fills the view width and is centered vertically; for
            // example, a 600x300 bitmap in a 400x400 view gives scaledHeight 200 and yOffset 100.
            int scaledHeight = (int) (viewWidth * aspectRatio);
            int yOffset = (viewHeight - scaledHeight) / 2;
            int xOffset = 0;

            for (int i = 0; i < 4; i++) {
                mCornerCropHandles[i].x = Math.round(mCrop.points[i].x * viewWidth) + xOffset;
                mCornerCropHandles[i].y = Math.round(mCrop.points[i].y * scaledHeight) + yOffset;
            }
        }
    }
}
