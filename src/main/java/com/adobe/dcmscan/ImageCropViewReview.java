/*
 * Draws a four-corner crop outline over the image shown by the base crop view, and plays an
 * animation that moves the corners. onDraw reads the shared mCornerCropHandles array (index 0
 * top-left, 1 top-right, 2 bottom-right, 3 bottom-left, as the animation names them). From it, it
 * draws edge lines trimmed to the handles, the handle circles, and a tint outside the outline.
 * cropAnimation records the current position, scale and corners, then chains ObjectAnimators in an
 * AnimatorSet. A listener puts the recorded corners back when the set ends or is cancelled. Paint
 * widths depend on the view scale and the thumbnail flag, and both are re-read on each draw.
 */
package com.adobe.dcmscan;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.core.content.res.ResourcesCompat;

import com.adobe.dcmscan.document.Crop;

/**
 * A crop view that shows a non-rectangular crop boundary on a photograph and can animate
 * its corners to show users that the crop can be adjusted.
 */
public class ImageCropViewReview extends BaseImageCropView {
    // This control is used to run the crop animation.
    private AnimatorSet mCropAnimatorSet = null;

    /**
     * Paint alpha, 0 to 255, of the tint drawn outside the crop outline; at the default of 0 the
     * tint is fully transparent.
     */
    private int mClipAlpha = 0; // Alpha value of overlay.
    /**
     * Applied on each draw to both the edge lines and the drawable; 255 is opaque.
     */
    private int mDrawableAlpha = 255; // Alpha value of full image.
    /**
     * Once set, initPaint replaces the line width, handle radius and handle stroke width with the
     * thin and small dimension values below.
     */
    private boolean bIsThumbnailSize = false; // Better value of paint stroke width for small sizes.

    /**
     * These initializers run after the superclass constructor, so getResources() is usable here;
     * onDraw and initPaint both use these as the base sizes.
     */
    private final float mLinePaintStrokeWidth = getResources().getDimension(
            R.dimen.crop_guide_border_stroke_width_thin);
    private final float mCropHandleRadius = getResources().getDimension(
            R.dimen.crop_handle_display_radius_small);
    private final float mCropHandlePaintStrokeWidth = getResources().getDimension(
            R.dimen.crop_guide_border_stroke_width_thin);

    public ImageCropViewReview(Context context) {
        super(context);
        init();
    }

    public ImageCropViewReview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImageCropViewReview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs during construction, while the thumbnail flag is still false, so initPaint changes
     * nothing yet; thumbnail sizes are applied later from onDraw.
     */
    private void init() {
        initPaint();
    }

    /**
     * Touches the inherited paints and handle radius only when the thumbnail flag is set;
     * otherwise it leaves their current values as they are.
     */
    private void initPaint() {
        if (bIsThumbnailSize) {
            mLinePaint.setStrokeWidth(mLinePaintStrokeWidth);
            mCropHandleDisplayRadiusPixels = mCropHandleRadius;
            mCropHandlePaint.setStrokeWidth(mCropHandlePaintStrokeWidth);
        }
    }

    /**
     * Takes effect on the next draw at scale 3 or below, when onDraw calls initPaint; no method
     * here clears the flag again.
     */
    public void setIsThumbnailSize() {
        bIsThumbnailSize = true;
    }

    /**
     * Override set scale method to invalidate. Used in crop animation.
     */
    @Override
    public void setScaleX(float x) {
        // The scale animators in cropAnimation drive this setter, and the redraw lets onDraw
        // recompute stroke widths for each new scale. scaleY is animated with the same values, so
        // this one hook covers both.
        super.setScaleX(x);
        invalidate();
    }

    /**
     * Draws over whatever the base class draws, in this order: trimmed edges, handle circles, then
     * the tint. Because the tint comes last, it covers the parts of lines and circles that lie
     * outside the outline.
     */
    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);

        // A drawable of any other type than BitmapDrawable makes this cast throw.
        BitmapDrawable image = (BitmapDrawable) getDrawable();
        if (image == null || image.getBitmap() == null) return; // Nothing to draw.

        // Beyond 3x zoom, widths are divided by scale/3 so they stay at three times the base size
        // on screen. For example, at scale 6 a base width of 2 becomes 1 in view units and shows
        // as 6.
        float scale = getScaleX();
        if (scale > 3.0f) {
            mLinePaint.setStrokeWidth(3.0f * mLinePaintStrokeWidth / scale);
            mCropHandleDisplayRadiusPixels = 3.0f * mCropHandleRadius / scale;
            mCropHandlePaint.setStrokeWidth(3.0f * mCropHandlePaintStrokeWidth / scale);
        } else {
            // At scale 3 or below, only thumbnail views get their sizes reset here.
            initPaint();
        }

        // A new Paint is built on every frame, using the review background colour and mClipAlpha.
        Paint grayPaint = new Paint();
        grayPaint.setColor(ResourcesCompat.getColor(getResources(), R.color.review_background, null));
        grayPaint.setAlpha(mClipAlpha);
        grayPaint.setAntiAlias(true);

        // This rectangle covers the whole view. With EVEN_ODD fill, adding the crop outline to it
        // later leaves the inside of the outline unfilled, so only the surrounding area is tinted.
        Path outerPath = new Path();
        outerPath.moveTo(0,0);
        outerPath.lineTo(getWidth(), 0);
        outerPath.lineTo(getWidth(), getHeight());
        outerPath.lineTo(0, getHeight());
        outerPath.lineTo(0,0);
        outerPath.setFillType(Path.FillType.EVEN_ODD);

        // Outline through the four corners in array order, closed back to the first corner.
        Path innerPath = new Path();
        innerPath.moveTo(mCornerCropHandles[0].x, mCornerCropHandles[0].y);
        innerPath.lineTo(mCornerCropHandles[1].x, mCornerCropHandles[1].y);
        innerPath.lineTo(mCornerCropHandles[2].x, mCornerCropHandles[2].y);
        innerPath.lineTo(mCornerCropHandles[3].x, mCornerCropHandles[3].y);
        innerPath.lineTo(mCornerCropHandles[0].x, mCornerCropHandles[0].y);

        mLinePaint.setAlpha(mDrawableAlpha);
        image.setAlpha(mDrawableAlpha);

        // Each pass draws the edge from corner i to the next one, wrapping from the last corner
        // back to the first.
        for (int i = 0; i < mCornerCropHandles.length; i++) {
            CropHandle firstPoint = mCornerCropHandles[i];
            CropHandle secondPoint = (i == mCornerCropHandles.length - 1) ? mCornerCropHandles[0] : mCornerCropHandles[i + 1];
            double ydiff = Math.abs(firstPoint.y - secondPoint.y);
            double xdiff = Math.abs(firstPoint.x - secondPoint.x);
            double angle = Math.atan2(ydiff, xdiff);
            // xcos and ysin are the cosine and sine of the edge's angle with the horizontal, built
            // from the absolute slope ydiff/xdiff. For a 30-by-40 edge the slope is 4/3 and the
            // root is 5/3, so xcos is 0.6 and ysin is 0.8. A vertical edge takes xcos 0 and ysin
            // 1.
            double xcos = xdiff == 0 ? 0 : (1 / Math.sqrt((ydiff / xdiff) * (ydiff / xdiff) + 1));
            double ysin = xdiff == 0 ? (ydiff > 0 ? 1 : -1) : ((ydiff/xdiff) / Math.sqrt((ydiff / xdiff) * (ydiff / xdiff) + 1));
            float deltaYRectifier = (float) ysin * mCropHandleDisplayRadiusPixels;
            if (firstPoint.y < secondPoint.y) {
            }
            if (firstPoint.x < secondPoint.x) {
            }
            // The offsets start as magnitudes; flipping their signs here makes them point from the
            // first corner toward the second.
            if (firstPoint.y > secondPoint.y) {
                deltaYRectifier = -deltaYRectifier;
            }
            // With a handle radius of 10 and an edge from (0,0) to (30,40), the offsets are (6,
            // 8), so the line runs from (6, 8) to (24, 32) and stops on each circle's rim.
            float deltaXRectifier = (float) xcos * mCropHandleDisplayRadiusPixels;
            if (firstPoint.x > secondPoint.x) {
                deltaXRectifier = -deltaXRectifier;
            }
            // Keep the edge line from running through the handle circles.
            canvas.drawLine(firstPoint.x + deltaXRectifier, firstPoint.y + deltaYRectifier,
                    secondPoint.x - deltaXRectifier, secondPoint.y - deltaYRectifier, mLinePaint);
        }

        // Fill first, then the outline stroke on top, both at the same radius.
        for (CropHandle circle : mCornerCropHandles) {
            canvas.drawCircle(circle.x, circle.y, mCropHandleDisplayRadiusPixels, mCropHandleFillPaint);
            canvas.drawCircle(circle.x, circle.y, mCropHandleDisplayRadiusPixels, mCropHandlePaint);
        }

        // The tint is drawn last; at an mClipAlpha of 0 it leaves no visible mark.
        outerPath.addPath(innerPath);
        canvas.drawPath(outerPath, grayPaint);
    }

    /**
     * Create an animation to zoom into the corners of the crop in order to show
     * the user that the crop can be adjusted.
     */
    public void cropAnimation(boolean isCoachmark, float centerX, float centerY) {
        // Stop any currently running animations
        this.cancelCropAnimation();

        // These values are read after the cancel above, whose listener has already put back any
        // corners a previous run had moved, so they hold the resting state to return to.
        final float x = getX();
        final float y = getY();
        final int width = getWidth();
        final int height = getHeight();
        final int handleTL_x = mCornerCropHandles[0].x;
        final int handleTL_y = mCornerCropHandles[0].y;
        final int handleTR_x = mCornerCropHandles[1].x;
        final int handleTR_y = mCornerCropHandles[1].y;
        final int handleBR_x = mCornerCropHandles[2].x;
        final int handleBR_y = mCornerCropHandles[2].y;
        final int handleBL_x = mCornerCropHandles[3].x;
        final int handleBL_y = mCornerCropHandles[3].y;
        // Compares the target point with the view's half-size on each axis and takes the smaller
        // factor. For example, an 800x1200 view with centerX 600 and centerY 300 gives 1.5 and
        // 0.5, so the scale is 0.5.
        final float scaleFactorX = centerX / ((float) width / 2);
        final float scaleFactorY = centerY / ((float) height / 2);
        final float scale = Math.min(scaleFactorX, scaleFactorY);
        // Places the view's centre on (centerX, centerY); for the 800-wide view above, X becomes
        // 200.
        final PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("X", centerX - getWidth() / 2.0f);
        final PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("Y", centerY - getHeight() / 2.0f);
        final PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat("scaleX", scale);
        final PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat("scaleY", scale);

        ObjectAnimator animatorMove = ObjectAnimator.ofPropertyValuesHolder(this, pvhX, pvhY, pvhScaleX, pvhScaleY);
        animatorMove.setDuration(500);
        animatorMove.setInterpolator(new AccelerateDecelerateInterpolator());

        // Animates position and scale back to the values recorded before the run.
        final PropertyValuesHolder pvhRestoreX = PropertyValuesHolder.ofFloat("X", x);
        final PropertyValuesHolder pvhRestoreY = PropertyValuesHolder.ofFloat("Y", y);
        final PropertyValuesHolder pvhRestoreScaleX = PropertyValuesHolder.ofFloat("scaleX", 1.0f);
        final PropertyValuesHolder pvhRestoreScaleY = PropertyValuesHolder.ofFloat("scaleY", 1.0f);
        ObjectAnimator animatorRestore = ObjectAnimator.ofPropertyValuesHolder(this,
                pvhRestoreX, pvhRestoreY, pvhRestoreScaleX, pvhRestoreScaleY);
        animatorRestore.setDuration(500);
        animatorRestore.setInterpolator(new AccelerateDecelerateInterpolator());

        // Each corner moves to a rectangle inset by an eighth of the view on every side; for
        // 800x1200 these are (100,150), (700,150), (700,1050) and (100,1050). Start delays of 0,
        // 400, 800 and 1200 ms with 400 ms durations run the corners one after another: top-left,
        // bottom-left, top-right, bottom-right.
        final PropertyValuesHolder pvhTLX = PropertyValuesHolder.ofInt("handleTL_x", handleTL_x, width / 8);
        final PropertyValuesHolder pvhTLY = PropertyValuesHolder.ofInt("handleTL_y", handleTL_y, height / 8);
        ObjectAnimator animatorTopLeft = ObjectAnimator.ofPropertyValuesHolder(this, pvhTLX, pvhTLY);
        animatorTopLeft.setDuration(400);
        final PropertyValuesHolder pvhBLX = PropertyValuesHolder.ofInt("handleBL_x", handleBL_x, width / 8);
        final PropertyValuesHolder pvhBLY = PropertyValuesHolder.ofInt("handleBL_y", handleBL_y, height * 7 / 8);
        ObjectAnimator animatorBottomLeft = ObjectAnimator.ofPropertyValuesHolder(this, pvhBLX, pvhBLY);
        animatorBottomLeft.setDuration(400);
        animatorBottomLeft.setStartDelay(400);
        final PropertyValuesHolder pvhTRX = PropertyValuesHolder.ofInt("handleTR_x", handleTR_x, width * 7 / 8);
        final PropertyValuesHolder pvhTRY = PropertyValuesHolder.ofInt("handleTR_y", handleTR_y, height / 8);
        ObjectAnimator animatorTopRight = ObjectAnimator.ofPropertyValuesHolder(this, pvhTRX, pvhTRY);
        animatorTopRight.setDuration(400);
        animatorTopRight.setStartDelay(800);
        final PropertyValuesHolder pvhBRX = PropertyValuesHolder.ofInt("handleBR_x", handleBR_x, width * 7 / 8);
        final PropertyValuesHolder pvhBRY = PropertyValuesHolder.ofInt("handleBR_y", handleBR_y, height * 7 / 8);
        ObjectAnimator animatorBottomRight = ObjectAnimator.ofPropertyValuesHolder(this, pvhBRX, pvhBRY);
        animatorBottomRight.setDuration(400);
        animatorBottomRight.setStartDelay(1200);

        // Reverse tweens from the inset rectangle back to the recorded corners, all in one 400 ms
        // animator.
        final PropertyValuesHolder pvhTLXI = PropertyValuesHolder.ofInt("handleTL_x", width / 8, handleTL_x);
        final PropertyValuesHolder pvhTLYI = PropertyValuesHolder.ofInt("handleTL_y", height / 8, handleTL_y);
        final PropertyValuesHolder pvhTRXI = PropertyValuesHolder.ofInt("handleTR_x", width * 7 / 8, handleTR_x);
        final PropertyValuesHolder pvhTRYI = PropertyValuesHolder.ofInt("handleTR_y", height / 8, handleTR_y);
        final PropertyValuesHolder pvhBRXI = PropertyValuesHolder.ofInt("handleBR_x", width * 7 / 8, handleBR_x);
        final PropertyValuesHolder pvhBRYI = PropertyValuesHolder.ofInt("handleBR_y", height * 7 / 8, handleBR_y);
        final PropertyValuesHolder pvhBLXI = PropertyValuesHolder.ofInt("handleBL_x", width / 8, handleBL_x);
        final PropertyValuesHolder pvhBLYI = PropertyValuesHolder.ofInt("handleBL_y", height * 7 / 8, handleBL_y);
        ObjectAnimator animatorAllHandles = ObjectAnimator.ofPropertyValuesHolder(this,
                pvhTLXI, pvhTLYI,
                pvhTRXI, pvhTRYI,
                pvhBRXI, pvhBRYI,
                pvhBLXI, pvhBLYI);
        animatorAllHandles.setDuration(400);

        mCropAnimatorSet = new AnimatorSet();
        AnimatorSet.Builder builder;
        // resetValues runs on both end and cancel, so the corners return to their recorded
        // positions however the set stops.
        mCropAnimatorSet.addListener(new Animator.AnimatorListener() {
            private void resetValues() {
                // In coachmark mode the set never moves or scales the view, so only the corners
                // need restoring.
                if (!isCoachmark) {
                    setX(x);
                    setY(y);
                    setScaleX(1.0f);
                    setScaleY(1.0f);
                    setClipAlpha(0);
                    setDrawableAlpha(255);
                }
                setHandleTL_x(handleTL_x);
                setHandleTL_y(handleTL_y);
                setHandleTR_x(handleTR_x);
                setHandleTR_y(handleTR_y);
                setHandleBR_x(handleBR_x);
                setHandleBR_y(handleBR_y);
                setHandleBL_x(handleBL_x);
                setHandleBL_y(handleBL_y);
                mCropAnimatorSet = null; // Get ready for next run.
            }

            @Override
            public void onAnimationStart(Animator animator) {
                // Nothing to do.
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                resetValues();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                resetValues();
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                // Nothing to do.
            }
        });

        // Full sequence: a 500 ms zoom, then the four corner moves with their own delays, ending
        // 2100 ms in. The restore follows the bottom-right move, and the corners return after the
        // restore, about 3000 ms in total.
        if (!isCoachmark) {
            mCropAnimatorSet.play(animatorMove);

            builder = mCropAnimatorSet.play(animatorTopLeft);
            builder.after(animatorMove);
            builder = mCropAnimatorSet.play(animatorBottomLeft);
            builder.after(animatorMove);
            builder = mCropAnimatorSet.play(animatorTopRight);
            builder.after(animatorMove);
            builder = mCropAnimatorSet.play(animatorBottomRight);
            builder.after(animatorMove);

            builder = mCropAnimatorSet.play(animatorRestore);
            builder.after(animatorBottomRight);

            builder = mCropAnimatorSet.play(animatorAllHandles);
            builder.after(animatorRestore);
        } else {
            // Coachmark mode skips the zoom: the corner moves start together and their delays
            // stagger them. The return starts after the bottom-right move, at 1600 ms, and ends at
            // 2000 ms.
            mCropAnimatorSet.play(animatorTopLeft);
            mCropAnimatorSet.play(animatorBottomLeft);
            mCropAnimatorSet.play(animatorTopRight);
            mCropAnimatorSet.play(animatorBottomRight);
            builder = mCropAnimatorSet.play(animatorAllHandles);
            builder.after(animatorBottomRight);
        }
        mCropAnimatorSet.start();
    }

    /**
     * Can be used to make sure an animation is halted and onAnimationCancel is run.
     */
    public void cancelCropAnimation() {
        // Stop any currently running animations
        if (mCropAnimatorSet != null && mCropAnimatorSet.isRunning()) {
            // cancel() calls onAnimationCancel, whose resetValues restores the recorded corners,
            // and outside coachmark mode the position, scale and alphas, before the field is
            // cleared.
            mCropAnimatorSet.cancel();
            mCropAnimatorSet = null;
        }
    }

    /**
     * Updates the crop.
     * @param crop Crop to be shown.
     */
    public void setCrop(Crop crop) {
        // Keeps a new Crop built from the argument rather than the caller's reference, then
        // redraws.
        mCrop = new Crop(crop);
        invalidate();
    }

    /**
     * Each of these setters writes one coordinate of one corner in the shared handle array and
     * redraws; resetValues uses them to restore the recorded outline.
     */
    private void setHandleTL_x(int x) {
        mCornerCropHandles[0].x = x;
        invalidate();
    }

    private void setHandleTL_y(int y) {
        mCornerCropHandles[0].y = y;
        invalidate();
    }

    private void setHandleTR_x(int x) {
        mCornerCropHandles[1].x = x;
        invalidate();
    }

    private void setHandleTR_y(int y) {
        mCornerCropHandles[1].y = y;
        invalidate();
    }

    private void setHandleBR_x(int x) {
        mCornerCropHandles[2].x = x;
        invalidate();
    }

    private void setHandleBR_y(int y) {
        mCornerCropHandles[2].y = y;
        invalidate();
    }

    private void setHandleBL_x(int x) {
        mCornerCropHandles[3].x = x;
        invalidate();
    }

    private void setHandleBL_y(int y) {
        mCornerCropHandles[3].y = y;
        invalidate();
    }

    /**
     * resetValues calls this to clear the tint; the stored value reaches the tint paint on the
     * next draw.
     */
    private void setClipAlpha(int alpha) {
        mClipAlpha = alpha;
        invalidate();
    }

    /**
     * Applied to both the edge lines and the drawable on the next draw.
     */
    private void setDrawableAlpha(int alpha) {
        mDrawableAlpha = alpha;
        invalidate();
    }
}
