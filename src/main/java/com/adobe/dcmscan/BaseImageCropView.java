/*
 * Holds the drawing state shared by an image crop editor built on an image view: four corner
 * handles, their paints, and sizes for handles, side handles, guide lines and a magnifier. Sizes
 * are read from dimension resources once in init, and each size that can change is stored twice,
 * so its NoZoom copy keeps the resource value. When the view's size changes, drawCrop maps the
 * Crop's four fractional points into view pixels inside the padding. If a bitmap drawable is
 * shown, it also builds a magnifier paint whose shader samples a copy of that bitmap scaled to the
 * content area.
 */
package com.adobe.dcmscan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.res.ResourcesCompat;

import com.adobe.dcmscan.document.Crop;

public class BaseImageCropView extends AppCompatImageView {

    /**
     * Mutable point for one crop corner in view pixels. x and y stay 0 until drawCrop fills them,
     * and this class never sets the touch offsets, so they stay 0.
     */
    protected static class CropHandle {
        int x = 0;
        int y = 0;
        int touchOffsetX;
        int touchOffsetY;

        CropHandle() {}

        @Override
        public String toString() {
            return "CropHandle(" + x + ", " + y + ")";
        }
    }

    /**
     * Always four entries, created in init. Entry i is placed from mCrop.points[i] in drawCrop.
     */
    protected CropHandle[] mCornerCropHandles;
    protected Paint mCropHandlePaint;
    protected Paint mCropHandleFillPaint;
    /**
     * Each pair holds a current value and its NoZoom copy, both set from the same resource in
     * init. If the first is changed, only the second still holds the resource value.
     */
    protected float mCropHandleDisplayRadiusPixels, mCropHandleDisplayRadiusPixelsNoZoom;
    protected int mCropHandleTouchRadiusPixels, mCropHandleTouchRadiusPixelsNoZoom;

    protected int mCropSideHandleDisplayLength, mCropSideHandleDisplayLengthNoZoom;
    protected int mCropSideHandleDisplayWidth, mCropSideHandleDisplayWidthNoZoom;

    protected Paint mLinePaint;

    /**
     * Stays null until drawCrop finds a bitmap drawable and a positive content size, so code using
     * it must handle null.
     */
    protected Paint mMagnifierPaint = null;
    protected Paint mMagnifierBorderPaint;
    protected Paint mMagnifierCrosshair;
    protected float mMagnifierRadius, mMagnifierRadiusNoZoom;
    protected float mMagnifierPadding, mMagnifierPaddingNoZoom;
    protected int mMagnifierOffsetX, mMagnifierOffsetY;
    protected float mMagnifierStrokeWidth;

    protected float mCropHandleStrokeWidth;
    protected float mCropGuideStrokeWidth;

    /**
     * Set in onMeasure to the full measured size starting at 0,0, padding included.
     */
    protected final Rect mMeasuredRect = new Rect();
    /**
     * Corner points as fractions of the content area. A default Crop is created on the first
     * drawCrop if none was set.
     */
    protected Crop mCrop;

    public BaseImageCropView(Context context) {
        super(context);
        init();
    }

    public BaseImageCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseImageCropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Called by every constructor after super, so resources are available. The chained assignments
     * give each size and its NoZoom copy the same start value; touch radius and side handle sizes
     * are truncated to int.
     */
    private void init() {
        mCropHandleDisplayRadiusPixels = mCropHandleDisplayRadiusPixelsNoZoom = getResources().getDimension(R.dimen.crop_handle_display_radius);
        mCropHandleTouchRadiusPixels = mCropHandleTouchRadiusPixelsNoZoom = (int) getResources().getDimension(R.dimen.crop_handle_touch_radius);
        mCropSideHandleDisplayLength = mCropSideHandleDisplayLengthNoZoom = (int) getResources().getDimension(R.dimen.crop_side_handle_display_length);
        mCropSideHandleDisplayWidth = mCropSideHandleDisplayWidthNoZoom = (int) getResources().getDimension(R.dimen.crop_side_handle_display_width);
        mMagnifierRadius = mMagnifierRadiusNoZoom = getResources().getDimension(R.dimen.crop_magnifier_radius);
        mMagnifierPadding = mMagnifierPaddingNoZoom = getResources().getDimension(R.dimen.crop_magnifier_padding);

        mCropHandleStrokeWidth = getResources().getDimension(R.dimen.crop_handle_stroke_width);
        mCropGuideStrokeWidth = getResources().getDimension(R.dimen.crop_guide_border_stroke_width);
        mMagnifierStrokeWidth = getResources().getDimension(R.dimen.crop_magnifier_border_stroke_width);

        mCornerCropHandles = new CropHandle[] { new CropHandle(), new CropHandle(), new CropHandle(), new CropHandle() };

        mCropHandleFillPaint = new Paint();
        mCropHandleFillPaint.setAntiAlias(true);
        mCropHandleFillPaint.setColor(ResourcesCompat.getColor(getResources(), R.color.crop_corner_fill, null));
        // Alpha is set after the color because setColor also replaces alpha. The fill is therefore
        // drawn at 64 of 255, whatever alpha the color resource had.
        mCropHandleFillPaint.setAlpha(64);
        mCropHandleFillPaint.setStyle(Paint.Style.FILL);

        mCropHandlePaint = new Paint();
        mCropHandlePaint.setAntiAlias(true);
        mCropHandlePaint.setColor(ResourcesCompat.getColor(getResources(), R.color.crop_guide, null));
        mCropHandlePaint.setStyle(Paint.Style.STROKE);
        mCropHandlePaint.setStrokeWidth(getResources().getDimension(R.dimen.crop_handle_stroke_width));

        mLinePaint = new Paint();
        mLinePaint.setAntiAlias(true);
        mLinePaint.setColor(ResourcesCompat.getColor(getResources(), R.color.crop_guide, null));
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeJoin(Paint.Join.BEVEL);
        mLinePaint.setStrokeCap(Paint.Cap.ROUND);
        mLinePaint.setStrokeWidth(getResources().getDimension(R.dimen.crop_guide_border_stroke_width));

        mMagnifierBorderPaint = new Paint();
        mMagnifierBorderPaint.setAntiAlias(true);
        mMagnifierBorderPaint.setColor(ResourcesCompat.getColor(getResources(), R.color.crop_guide, null));
        mMagnifierBorderPaint.setStyle(Paint.Style.STROKE);
        mMagnifierBorderPaint.setStrokeWidth(getResources().getDimension(R.dimen.crop_magnifier_border_stroke_width));

        mMagnifierCrosshair = new Paint();
        mMagnifierCrosshair.setColor(ResourcesCompat.getColor(getResources(), R.color.crop_guide, null));
        mMagnifierCrosshair.setStyle(Paint.Style.STROKE);
        // The crosshair is half as wide as the magnifier border and, unlike the other paints, is
        // not antialiased.
        mMagnifierCrosshair.setStrokeWidth(getResources().getDimension(R.dimen.crop_magnifier_border_stroke_width) / 2);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mMeasuredRect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Handles are placed from the new width and height before the superclass callback runs.
        drawCrop(w, h);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Converts fractional crop points to view coordinates inside the padding. For example, a
     * 1000x800 view with 20 px padding on each side has a 960x760 content area, so a point at
     * (0.5, 0.25) lands at (480+20, 190+20) = (500, 210).
     */
    public void drawCrop(int w, int h) {
        if(mCrop == null)
            mCrop = new Crop();

        int xOffset = getPaddingLeft();
        int yOffset = getPaddingTop();
        int width = w - (xOffset + getPaddingRight());
        int height = h - (yOffset + getPaddingBottom());

        for (int i = 0; i < 4; i++) {
            mCornerCropHandles[i].x = Math.round(mCrop.points[i].x * width) + xOffset;
            mCornerCropHandles[i].y = Math.round(mCrop.points[i].y * height) + yOffset;
        }
        // The drawable must be a BitmapDrawable or null, or the cast throws. The magnifier is
        // rebuilt only when there is a drawable and a non-empty content area; otherwise the
        // earlier paint and offsets are kept.
        BitmapDrawable drawable = (BitmapDrawable) getDrawable();
        if ((drawable != null) && (width > 0) && (height > 0)) {
            Bitmap bitmap = drawable.getBitmap();
            if (bitmap == null) {
                return;
            }
            // Scaling to the content size makes one shader pixel match one content pixel. A new
            // scaled bitmap and a new paint are made on every size change.
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
            BitmapShader shader = new BitmapShader(scaledBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            mMagnifierPaint = new Paint();
            mMagnifierPaint.setShader(shader);

            // Read here on each rebuild rather than in init, and truncated to int.
            mMagnifierOffsetX = (int)getResources().getDimension(R.dimen.crop_magnifier_x_offset);
            mMagnifierOffsetY = (int)getResources().getDimension(R.dimen.crop_magnifier_y_offset);
        }
    }
}
