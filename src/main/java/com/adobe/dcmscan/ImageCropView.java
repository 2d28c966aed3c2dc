package com.adobe.dcmscan;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Size;
import android.util.SparseArray;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.adobe.dcmscan.document.Crop;

/**
 * View for the UI manipulate a scan by a crop quadrilateral with draggable corners to indicate which subsection of
 * the bitmap to save.  Works with touch events and tracks <code>MotionEvent</code> pointers so multiple fingers can
 * drag corners simultaneously.  When touch begins it stores a reference to a <code>CropHandle</code>, which will be
 * modified for the life of that touch action (until touch ends).
 */
public class ImageCropView extends BaseImageCropView {

    /**
     * Duration over which the magnifier fades to create a transition to a new position
     */
    private final static int MAGNIFIER_FADE_MILLISECONDS = 750;
    private final static int MAGNIFIER_FADE_STEP = 50;
    /**
     * Integer arithmetic gives (255*50)/750 = 17 per frame. Fifteen frames of 50 ms reach exactly
     * 255, so a fade-in lasts about 750 ms.
     */
    private final static int MAGNIFIER_ALPHA_STEP = (255 * MAGNIFIER_FADE_STEP) / MAGNIFIER_FADE_MILLISECONDS;

    /**
     * Displayed zoom factor relative to the original size of the crop in the image.
     */
    private final static float MAGNIFICATION = 2.5f;

    /**
     * Hysteresis pixels for magnifier to decide to transition from one virtual display position to another.
     */
    private final static int MAGNIFIER_HYSTERESIS = 15;


    /**
     * Keeps track of multi touch events.
     */
    private final SparseArray<CropHandle> mTouchedCropHandleByPointerId = new SparseArray<>(4);

    private int mCurrentMagnifierAlpha = 0;     // [0..255]
    private boolean mShouldDrawMagnifier = false;
    private final PointF mTouchPoint = new PointF(0, 0);           // last location of the touch point.
    private final Matrix mMagnifierMatrix = new Matrix();      // maps the image into the magnifier.
    private final PointF mMagnifierDestPoint = new PointF(0, 0);
    /**
     * Rotation of the image in degrees; valid values range from 0 to 360.
     */
    private float mImageRotation = 0;
    /**
     * This is the rotation the view is heading to. getImageScale reads it, even while an animation
     * is still running.
     */
    private float mDesiredImageRotation = 0;
    private AnimatorSet mImageRotationAnimator = null;
    private boolean mCropChanged = false;
    private boolean mCropManuallyChanged = false;
    private Size mRequiredSize = null;
    private boolean mRestoredFromInstanceState;
    /**
     * the indicator of if a side handle is active(drag the crop size)
     */
    private boolean mIsSideHandleActive;
    /**
     * When true, the magnifier sits on the half opposite to where the finger last crossed.
     */
    private boolean mMagnifierLeftSide;
    /**
     * The width and height of ImageCropView.
     */
    private int mViewWidth;
    private int mViewHeight;

    /**
     * Transparency of the crop handles.
     */
    private float mCropHandleAlpha = 1.0f;

    /**
     * The animator to show crop handles.
     */
    private final ObjectAnimator mCropFadeInAnimator = ObjectAnimator.ofFloat(this, "cropHandleAlpha", 1f).setDuration(250);

    /**
     * The instance of AnimationListener to report to the listener.
     */
    private AnimationListener mAnimationListener = null;

    public ImageCropView(Context context) {
        super(context);
    }

    public ImageCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageCropView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setRequiredSize(Size requiredSize) {
        mRequiredSize = requiredSize;
    }

    public boolean isCropChanged() {
        return mCropChanged;
    }

    public void setCropChanged(boolean change) {
        mCropChanged = change;
    }

    public boolean isCropManuallyChanged() {
        return mCropManuallyChanged;
    }

    public void setCropManuallyChanged(boolean cropManuallyChanged) {
        mCropManuallyChanged = cropManuallyChanged;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth, measuredHeight;
        if (mRequiredSize != null) {
            measuredWidth = mRequiredSize.getWidth();
            measuredHeight = mRequiredSize.getHeight();
            setMeasuredDimension(measuredWidth, measuredHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            measuredWidth = getMeasuredWidth();
            measuredHeight = getMeasuredHeight();
        }

        mMeasuredRect.set(0, 0, measuredWidth, measuredHeight);
    }

    /**
     * Sets a Bitmap as the content of ImageCropView.
     *
     * @param bitmap The bitmap to be shown in ImageCropView.
     */
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // An immutable bitmap is copied as mutable RGB_565 and the argument is recycled. Callers
        // must not use that bitmap after this call.
        if (null == bitmap || bitmap.isMutable()) {
            super.setImageBitmap(bitmap);
        } else {
            Bitmap newMap = bitmap.copy(Bitmap.Config.RGB_565, true);
            super.setImageBitmap(newMap);
            bitmap.recycle();
        }
    }

    /**
     * Overridden drawing method for drawing crop quadrilateral
     */

    @Override
    protected void onDraw(Canvas canvas) {
        // draw image
        super.onDraw(canvas);

        // The cast assumes the content drawable is always a BitmapDrawable.
        BitmapDrawable drawable = (BitmapDrawable) getDrawable();
        if (drawable == null || drawable.getBitmap() == null) {
            return;
        }

        // draw crop handle
        if (mCropHandleAlpha == 0.0f) {
            // Hidden handles also mean no overlay at all. The magnifier is skipped too.
            return;
        }

        mLinePaint.setAlpha((int) (mCropHandleAlpha * 255));
        mCropHandlePaint.setAlpha((int) (mCropHandleAlpha * 255));
        // The fill uses a quarter of the stroke opacity (64 vs 255).
        mCropHandleFillPaint.setAlpha((int) (mCropHandleAlpha * 64));

        float scale = getImageScale();

        //Scale the crop corners if required(Mainly to keep the circle shape when Image needs to be scaled)
        if (scale > 0.0f && !(getScaleX() == scale && getScaleY() == scale)) {
            // The view's scale is updated only when it differs, so each draw does not retrigger
            // itself.
            setScaleX(scale);
            setScaleY(scale);
        }

        //draw the guiding lines and direction control handle
        int index2;
        for (int index = 0; index < mCornerCropHandles.length; index++) {
            index2 = index == 3 ? 0 : index + 1;
            // Despite their names, sin and cos are the absolute dy and dx of the edge from corner
            // index to index2. They are not normalized, so only their ratio is used below.
            double sin = Math.abs(mCornerCropHandles[index].y - mCornerCropHandles[index2].y);
            double cos = Math.abs(mCornerCropHandles[index].x - mCornerCropHandles[index2].x);
            //the angle of the current rectangle side
            double deg = Math.atan2(sin, cos) * 180 / Math.PI;

            // These are the unit direction components of the edge. For dx=3 and dy=4 the ratio is
            // 4/3, so offsetXSin=1/sqrt(16/9+1)=0.6 and offsetYSin=0.8. A vertical edge (dx 0)
            // gives a purely vertical direction. Only two coincident corners (dx and dy both 0)
            // give -1.
            double offsetXSin = cos == 0 ? 0 : 1.0f / Math.sqrt((sin / cos) * (sin / cos) + 1);
            double offsetYSin = cos == 0 ? (sin > 0 ? 1.0f : -1.0f) : (sin / cos) / Math.sqrt((sin / cos) * (sin / cos) + 1);
            // offset of X for drawing circle radius
            float offsetX = mCropHandleDisplayRadiusPixels * (float) offsetXSin;
            // offset of X for drawing side handle length
            float sideOffsetX = (mCropSideHandleDisplayLength / 2.0f) * (float) offsetXSin;
            // offset of Y for drawing circle radius
            float offsetY = mCropHandleDisplayRadiusPixels * (float) offsetYSin;
            // offset of Y for drawing side handle length
            float sideOffsetY = (mCropSideHandleDisplayLength / 2.0f) * (float) offsetYSin;

            // The magnitudes above are always non-negative, so the signs are flipped here to make
            // the offsets point from corner index toward corner index2.
            if (mCornerCropHandles[index].x > mCornerCropHandles[index2].x) {
                offsetX = -offsetX;
                sideOffsetX = -sideOffsetX;
            }

            if (mCornerCropHandles[index].y > mCornerCropHandles[index2].y) {
                offsetY = -offsetY;
                sideOffsetY = -sideOffsetY;
            }

            // atan2 of two absolute values only yields 0..90 degrees. The angle is negated when dx
            // and dy have opposite signs, so the side handle rectangle lines up with the edge's
            // real slope.
            if ((mCornerCropHandles[index].y < mCornerCropHandles[index2].y)
                    != (mCornerCropHandles[index].x < mCornerCropHandles[index2].x)) {
                deg = -deg;
            }
            //draw guiding lines which break in the middle of side
            canvas.drawLine(mCornerCropHandles[index].x + offsetX, mCornerCropHandles[index].y + offsetY,
                    (mCornerCropHandles[index2].x + mCornerCropHandles[index].x) / 2.0f - sideOffsetX,
                    (mCornerCropHandles[index2].y + mCornerCropHandles[index].y) / 2.0f - sideOffsetY, mLinePaint);
            //draw guiding lines which break in the middle of side
            canvas.drawLine((mCornerCropHandles[index2].x + mCornerCropHandles[index].x) / 2.0f + sideOffsetX,
                    (mCornerCropHandles[index2].y + mCornerCropHandles[index].y) / 2.0f + sideOffsetY,
                    mCornerCropHandles[index2].x - offsetX, mCornerCropHandles[index2].y - offsetY, mLinePaint);
            //translate the canvas for side handle drawing
            canvas.save();
            // The side handle is drawn centred at the edge midpoint and along the edge, which is
            // why each guide line above stops half a handle length short of the midpoint.
            canvas.translate((mCornerCropHandles[index2].x + mCornerCropHandles[index].x) / 2.0f,
                    (mCornerCropHandles[index2].y + mCornerCropHandles[index].y) / 2.0f);
            canvas.rotate((float) deg);

            //draw the side handle
            canvas.drawRect(-mCropSideHandleDisplayLength / 2.0f, -mCropSideHandleDisplayWidth / 2.0f,
                    mCropSideHandleDisplayLength / 2.0f, mCropSideHandleDisplayWidth / 2.0f, mCropHandleFillPaint);
            // The outline is drawn over the fill, using the same rectangle.
            canvas.drawRect(-mCropSideHandleDisplayLength / 2.0f, -mCropSideHandleDisplayWidth / 2.0f,
                    mCropSideHandleDisplayLength / 2.0f, mCropSideHandleDisplayWidth / 2.0f, mLinePaint);
            canvas.restore();
        }
        //draw the corner handle (4 circles)
        for (CropHandle cropHandle : mCornerCropHandles) {
            canvas.drawCircle(cropHandle.x, cropHandle.y, mCropHandleDisplayRadiusPixels, mCropHandleFillPaint);
            canvas.drawCircle(cropHandle.x, cropHandle.y, mCropHandleDisplayRadiusPixels, mCropHandlePaint);
        }

        //draw the magnifier
        if (mShouldDrawMagnifier && mMagnifierPaint != null) {
            // Traverse up ViewGroup heirarchy to disable draw mask
            disableClipOnParents(this);

            // Reset all the transientstate in renderer
            mMagnifierMatrix.reset();

            // Scale first, then translate, so the image pixel under the touch point lands on the
            // magnifier centre. With zero padding and a touch at x=100, x*2.5=250 is offset by
            // -250 and ends at mMagnifierDestPoint.x.
            mMagnifierMatrix.setScale(MAGNIFICATION, MAGNIFICATION);

            float offsetTransX = -(mTouchPoint.x - getPaddingLeft()) * MAGNIFICATION;
            float offsetTransY = -(mTouchPoint.y - getPaddingTop()) * MAGNIFICATION;

            mMagnifierMatrix.postTranslate(offsetTransX + mMagnifierDestPoint.x, offsetTransY + mMagnifierDestPoint.y);

            //fade in while the magnifier is not yet fully opaque
            if (mCurrentMagnifierAlpha < 255) {
                // Animate alpha
                mMagnifierPaint.setAlpha(mCurrentMagnifierAlpha);
                mMagnifierCrosshair.setAlpha(mCurrentMagnifierAlpha);
                mMagnifierBorderPaint.setAlpha(mCurrentMagnifierAlpha);

                // Each frame adds one step and schedules the next frame after MAGNIFIER_FADE_STEP
                // ms. Only the magnifier's bounding square is redrawn, so the fade does not
                // repaint the whole view.
                mCurrentMagnifierAlpha += MAGNIFIER_ALPHA_STEP;
                // Redraw only the magnifier area
                postInvalidateDelayed(MAGNIFIER_FADE_STEP, (int) (mMagnifierDestPoint.x - mMagnifierRadius),
                        (int) (mMagnifierDestPoint.y - (int) mMagnifierRadius),
                        (int) (mMagnifierDestPoint.x + (int) mMagnifierRadius),
                        (int) (mMagnifierDestPoint.y + (int) mMagnifierRadius));
            } else {
                // Clamps in case the steps overshoot 255, and keeps the magnifier fully opaque on
                // every later frame.
                mCurrentMagnifierAlpha = 255;
                mMagnifierPaint.setAlpha(mCurrentMagnifierAlpha);
                mMagnifierCrosshair.setAlpha(mCurrentMagnifierAlpha);
                mMagnifierBorderPaint.setAlpha(mCurrentMagnifierAlpha);
            }

            // Assumes mMagnifierPaint always carries a shader. Only its local matrix is replaced
            // per frame.
            mMagnifierPaint.getShader().setLocalMatrix(mMagnifierMatrix);
            canvas.drawCircle(mMagnifierDestPoint.x, mMagnifierDestPoint.y, mMagnifierRadius, mMagnifierPaint);
            canvas.drawCircle(mMagnifierDestPoint.x, mMagnifierDestPoint.y, mMagnifierRadius, mMagnifierBorderPaint);

            //draw crosshair at center of magnifier.
            canvas.drawLine(mMagnifierDestPoint.x - mMagnifierRadius, mMagnifierDestPoint.y,
                    mMagnifierDestPoint.x + mMagnifierRadius, mMagnifierDestPoint.y, mMagnifierCrosshair);
            canvas.drawLine(mMagnifierDestPoint.x, mMagnifierDestPoint.y - mMagnifierRadius,
                    mMagnifierDestPoint.x, mMagnifierDestPoint.y + mMagnifierRadius, mMagnifierCrosshair);
        }

    }

    /**
     * This method decides the behavior of ImageCropView when the touch event happens.
     * Generally it will check the corner handles or the side handles, and the display of magnifier will be changed as the touch event changes.
     *
     * @param event The touch event initiated the method
     * @return whether the method is handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        // Disable all touch if crop handles are not visible
        if (mCropHandleAlpha == 0.0f) {
            // While the handles are hidden, touches go straight to the base view and the crop
            // cannot change.
            return super.onTouchEvent(event);
        }

        // Each event records the index of the touch locations that have changed
        final int actionIndex = event.getActionIndex();
        int pointerId = 0, x = 0, y = 0;
        final int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // Hide magnifier
                mShouldDrawMagnifier = false;
                // The side handle flag is shared by all pointers, and every new finger resets it.
                mIsSideHandleActive = false;
                // Note: this does not handle multitouch if the first finger hits a side
                // handle and subsequent fingers hit corner handles.
                pointerId = event.getPointerId(actionIndex);
                x = (int) event.getX(actionIndex);
                y = (int) event.getY(actionIndex);

                // Corners are tested before sides, so a touch inside both radii grabs the corner.
                int touchedHandleIndex = setTouchedCropHandle(x, y);
                if (-1 == touchedHandleIndex) {
                    // corner is not touched, check side
                    touchedHandleIndex = setTouchedSideCropHandle(x, y);
                    if (-1 != touchedHandleIndex) {
                        mIsSideHandleActive = true;
                    }
                }

                if (-1 != touchedHandleIndex) {
                    // A side touch stores its first corner. mIsSideHandleActive is the only thing
                    // telling MOVE to drag the side instead of the corner.
                    CropHandle cropHandle = mCornerCropHandles[touchedHandleIndex];
                    mTouchedCropHandleByPointerId.put(pointerId, cropHandle);

                    // The offset stored at hit time turns the finger position into the handle's
                    // centre, so the handle does not jump to the finger.
                    final float cropHandleX = x + cropHandle.touchOffsetX;
                    final float cropHandleY = y + cropHandle.touchOffsetY;

                    // The magnifier only appears for corner drags, and it starts fully
                    // transparent.
                    if (!mIsSideHandleActive) {
                        setMagnifierPoints((int) cropHandleX, (int) cropHandleY);
                        mCurrentMagnifierAlpha = 0;
                        mShouldDrawMagnifier = true;
                    }
                }

                invalidate();
                handled = true;
                break;

            case MotionEvent.ACTION_MOVE:
                // Any move event marks the crop as changed, even if no handle ends up moving.
                mCropChanged = true;
                mCropManuallyChanged = true;
                int pointerCount = event.getPointerCount();

                int paddingLeft = getPaddingLeft();
                int paddingRight = getPaddingRight();
                int paddingTop = getPaddingTop();
                int paddingBottom = getPaddingBottom();
                for (int i = 0; i < pointerCount; i++) {
                    pointerId = event.getPointerId(i);
                    x = (int) event.getX(i);
                    y = (int) event.getY(i);

                    final CropHandle draggedHandle = mTouchedCropHandleByPointerId.get(pointerId);
                    if (draggedHandle == null) {
                        // Finger not touching any crop corner
                        continue;
                    }

                    int draggedHandleIndex = -1;
                    // The handle's index is found by identity, and the stored touch offset is
                    // applied.
                    for (int index = 0; index < mCornerCropHandles.length; index++) {
                        if (draggedHandle == mCornerCropHandles[index]) {
                            draggedHandleIndex = index;

                            // Applies the touch offset to where the user is actually holding the touch point.
                            x += mCornerCropHandles[draggedHandleIndex].touchOffsetX;
                            y += mCornerCropHandles[draggedHandleIndex].touchOffsetY;
                            break;
                        }
                    }
                    if (draggedHandleIndex == -1) {
                        continue;
                    }
                    if (mIsSideHandleActive) {
                        // if one of the side handle is active
                        // first get 2 handle connected to side handle
                        CropHandle firstHandle = mCornerCropHandles[draggedHandleIndex];
                        // The side spans corners index and index+1 (mod 4). Both corners are
                        // shifted by the vector from the side's midpoint to the finger. Example:
                        // corners (100,100) and (300,100) with an adjusted touch at (200,130) move
                        // both corners to y=130.
                        CropHandle secondHandle = mCornerCropHandles[(draggedHandleIndex + 1) % 4];
                        //center coordinate of 2 handles
                        int centerX = (firstHandle.x + secondHandle.x) / 2;
                        int centerY = (firstHandle.y + secondHandle.y) / 2;
                        //offset between the center coordinate and the coordinate corresponding to current touch event
                        int offsetCenterX = x - centerX;
                        int offsetCenterY = y - centerY;
                        //new handle coordinate
                        Point firstPoint = new Point(firstHandle.x + offsetCenterX, firstHandle.y + offsetCenterY);
                        Point secondPoint = new Point(secondHandle.x + offsetCenterX, secondHandle.y + offsetCenterY);

                        //check if the crop become concave after moving the side
                        if (!isValidConvex(draggedHandleIndex, firstPoint.x, firstPoint.y)
                                || !isValidConvex((draggedHandleIndex + 1) % 4, secondPoint.x, secondPoint.y)) {
                            // The whole side move is dropped if either new corner would make the
                            // quad non-convex.
                            continue;
                        }

                        // move the handle so that no cropping outside of image will occur:
                        // only move if both points stay within the image bounds after change
                        if (((firstPoint.x >= paddingLeft && secondPoint.x >= paddingLeft)
                                && (firstPoint.x <= mMeasuredRect.right - paddingRight
                                && secondPoint.x <= mMeasuredRect.right - paddingRight))) {
                            // Each axis is applied independently. A side pushed against one bound
                            // can still slide along the other axis.
                            firstHandle.x += offsetCenterX;
                            secondHandle.x += offsetCenterX;
                        }

                        if (((firstPoint.y >= paddingTop && secondPoint.y >= paddingTop)
                                && (firstPoint.y <= mMeasuredRect.bottom - paddingBottom
                                && secondPoint.y <= mMeasuredRect.bottom - paddingBottom))) {
                            firstHandle.y += offsetCenterY;
                            secondHandle.y += offsetCenterY;
                        }

                        //update the crop texture size
                        mCrop = cropFromHandles();
                        continue;
                    }

                    // A move that would break convexity is rejected, not clamped. The convexity
                    // test uses the unclamped point.
                    if (!isValidConvex(draggedHandleIndex, x, y)) {
                        continue;
                    }//To check if the user is trying to drag the crop corner handle to the other side.
                    // Clamping keeps the corner inside the padded content area, so the crop never
                    // leaves the image.
                    if (x < paddingLeft) {
                        x = paddingLeft;
                    }

                    if (x > mMeasuredRect.right - paddingRight) {
                        x = mMeasuredRect.right - paddingRight;
                    }

                    draggedHandle.x = x;

                    if (y < paddingTop) {
                        y = paddingTop;
                    }

                    if (y > mMeasuredRect.bottom - paddingBottom) {
                        y = mMeasuredRect.bottom - paddingBottom;
                    }

                    draggedHandle.y = y;
                    //update the crop texture size.
                    mCrop = cropFromHandles();

                    // The magnifier follows the clamped position, not the raw finger.
                    setMagnifierPoints(x, y);
                    mShouldDrawMagnifier = true;
                }

                invalidate();
                handled = true;
                break;

            // Only the lifted finger's handle is released. Other fingers keep dragging.
            case MotionEvent.ACTION_POINTER_UP:
                mShouldDrawMagnifier = false;
                pointerId = event.getPointerId(actionIndex);

                mTouchedCropHandleByPointerId.remove(pointerId);
                invalidate();
                handled = true;
                break;

            case MotionEvent.ACTION_UP:
                mShouldDrawMagnifier = false;
                mTouchedCropHandleByPointerId.clear();
                invalidate();
                handled = true;
                break;

            case MotionEvent.ACTION_CANCEL:
                mShouldDrawMagnifier = false;
                mTouchedCropHandleByPointerId.clear();
                handled = true;
                break;

            default:
                mShouldDrawMagnifier = false;
                break;
        }

        // The base view always sees the event, and the event counts as handled if either side
        // consumed it.
        return super.onTouchEvent(event) || handled;
    }

    /**
     * Calculate the proper center position for magnifier
     *
     * @param x touch event x location.
     * @param y touch event y location.
     */

    private void setMagnifierPoints(float x, float y) {
        final int windowOffsetY = getTop();
        int windowLocation[] = {0, 0};
        getLocationInWindow(windowLocation);
        // A zero or negative scale is treated as 1 so the divisions below stay finite. The handle
        // and magnifier sizes are then rescaled for this scale.
        float imageScaleX = getScaleX();
        float imageScaleY = getScaleY();
        if (imageScaleX <= 0) {
            imageScaleX = 1.0f;
        }
        if (imageScaleY <= 0) {
            imageScaleY = 1.0f;
        }
        //Scale the crop paint(resize the corner ,change stroke width) for display
        scaleCropPaint(imageScaleX);
        mTouchPoint.x = x;
        mTouchPoint.y = y;
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth;
        screenWidth = size.x;
        final float imageViewCenterX = mMeasuredRect.width() / 2f;
        final float imageViewCenterY = mMeasuredRect.height() / 2f;
        // The rotation is truncated to an int before the modulo. Only exactly 90, 270 and 180 get
        // special placement, and every other value uses the upright layout.
        final int rotation = (int) getRotation() % 360;
        switch (rotation) {
            case 90:
                float verticalSwitchPoint;
                // The switch point sits 15 px past the centre on the magnifier's current side, so
                // a finger hovering near the middle does not make it flip back and forth. Example:
                // with centre 500 and the magnifier on the left, the finger must cross 485. After
                // the flip, it must cross 515 to come back.
                if (mMagnifierLeftSide) {
                    verticalSwitchPoint = imageViewCenterY - MAGNIFIER_HYSTERESIS;
                } else {
                    verticalSwitchPoint = imageViewCenterY + MAGNIFIER_HYSTERESIS;
                }
                // if the Y position crosses the switch point, the magnifier should reverse the position
                if (mMagnifierLeftSide && y < verticalSwitchPoint || !mMagnifierLeftSide && y > verticalSwitchPoint) {
                    // The alpha is reset so the magnifier fades in again at its new side instead
                    // of jumping.
                    mCurrentMagnifierAlpha = 0;
                    mMagnifierLeftSide = !mMagnifierLeftSide;
                }

                if (mMagnifierLeftSide) {
                    // The position is given in view coordinates, which are scaled by the view's
                    // own scale, hence the divisions. With the view rotated a quarter turn, the
                    // screen width runs along the view's y axis. The formula assumes the view is
                    // centred on the screen.
                    mMagnifierDestPoint.y = (mMagnifierOffsetX + mMagnifierRadius
                            ) / imageScaleX - (screenWidth / imageScaleY - mMeasuredRect.height()) / 2;
                } else {
                    mMagnifierDestPoint.y = (screenWidth / imageScaleY + mMeasuredRect.height()) / 2 - (mMagnifierOffsetX + mMagnifierRadius
                            ) / imageScaleX;
                }

                mMagnifierDestPoint.x = mMagnifierOffsetY + mMagnifierRadius;
                final float leftClip;
                //check if magnifier exceeds the bounds of screen if the rotation is +90
                if ((leftClip = (mMagnifierDestPoint.x - mMagnifierRadius + windowOffsetY) - mMagnifierPadding) < 0) {
                    // If the magnifier's leading edge plus the view's top would come within
                    // mMagnifierPadding of the window edge, it is pushed back inward by that
                    // shortfall.
                    mMagnifierDestPoint.x -= leftClip;
                }
                break;

            case 270:
                float switchY;
                if (mMagnifierLeftSide) {
                    switchY = imageViewCenterY - MAGNIFIER_HYSTERESIS;
                } else {
                    switchY = imageViewCenterY + MAGNIFIER_HYSTERESIS;
                }
                if (mMagnifierLeftSide && y > switchY || !mMagnifierLeftSide && y < switchY) {
                    mCurrentMagnifierAlpha = 0;
                    mMagnifierLeftSide = !mMagnifierLeftSide;
                }
                if (mMagnifierLeftSide) {
                    mMagnifierDestPoint.y = (screenWidth / imageScaleY + mMeasuredRect.height()) / 2 - (mMagnifierOffsetX + mMagnifierRadius
                            ) / imageScaleX;
                } else {
                    mMagnifierDestPoint.y = (mMagnifierOffsetX + mMagnifierRadius
                            ) / imageScaleX - (screenWidth / imageScaleY - mMeasuredRect.height()) / 2;
                }

                mMagnifierDestPoint.x = mMeasuredRect.width() - (mMagnifierOffsetY + mMagnifierRadius);
                final float clipThreshold;
                if ((clipThreshold = (mMagnifierDestPoint.x - mMagnifierRadius + windowOffsetY) - mMagnifierPadding) < 0) {
                    mMagnifierDestPoint.x -= clipThreshold;
                }
                break;

            default:
                //The key if magnifier should drawn on left side or right side
                float switchPoint;
                if (mMagnifierLeftSide) {
                    switchPoint = imageViewCenterX - MAGNIFIER_HYSTERESIS;
                } else {
                    switchPoint = imageViewCenterX + MAGNIFIER_HYSTERESIS;
                }
                // if the x after dragging is already greater/smaller than the middle point,
                // the magnifier should reverse the position
                if (mMagnifierLeftSide && x < switchPoint || !mMagnifierLeftSide && x > switchPoint) {
                    mCurrentMagnifierAlpha = 0;
                    mMagnifierLeftSide = !mMagnifierLeftSide;
                }
                if (mMagnifierLeftSide) {
                    // This measures from the screen edge, assuming the view is centred
                    // horizontally. With screen 1080 and view 800 the view starts 140 px in, so a
                    // left magnifier sits at offset+radius-140. A right magnifier sits at
                    // 940-offset-radius.
                    mMagnifierDestPoint.x = mMagnifierOffsetX + mMagnifierRadius - (screenWidth - mMeasuredRect.width()) / 2;
                } else {
                    mMagnifierDestPoint.x = (screenWidth + mMeasuredRect.width()) / 2 - mMagnifierOffsetX - mMagnifierRadius;
                }

                mMagnifierDestPoint.y = mMagnifierOffsetY + mMagnifierRadius;

                final float offScreenTop;
                // keep the magnifier from going off the top
                if ((offScreenTop = (mMagnifierDestPoint.y - mMagnifierRadius + windowOffsetY) - mMagnifierPadding) < 0) {
                    mMagnifierDestPoint.y -= offScreenTop;
                }
                // if the rotation is upside-down, reverse the y value of the magnifier
                if (rotation == 180) {
                    // Mirrors the top placement so the magnifier appears at the visual top when
                    // the view is upside down.
                    mMagnifierDestPoint.y = mMeasuredRect.height() - mMagnifierDestPoint.y;
                }
                break;
        }
    }

    /**
     * Calculate if the distance from a point to one of the 4 corners(in terms of px) is smaller than touch radius(in terms of px),
     * and store this corner.
     *
     * @param x x coordinate of the touch event.
     * @param y y coordinate of the touch event.
     * @return the index of the touched corner handle, or -1 if none is touched.
     */
    private int setTouchedCropHandle(int x, int y) {
        int ret = -1;

        // Squared distances avoid a sqrt. The first corner in index order wins when touch radii
        // overlap. The touch offset is recorded on the handle for later moves.
        for (int index = 0; index < mCornerCropHandles.length; index++) {
            final CropHandle cropHandle = mCornerCropHandles[index];

            if ((cropHandle.x - x) * (cropHandle.x - x) + (cropHandle.y - y) * (cropHandle.y - y)
                    <= mCropHandleTouchRadiusPixels * mCropHandleTouchRadiusPixels) {
                // Remember the offset between where the user touched and the crop handle's center
                cropHandle.touchOffsetX = cropHandle.x - x;
                cropHandle.touchOffsetY = cropHandle.y - y;
                ret = index;
                break;
            }
        }
        return ret;
    }

    /**
     * Calculate if the distance from a point to the middle of 4 rectangle sides (in terms of px) is smaller than touch radius(in terms of px),
     * and store this particular side.
     *
     * @param x x coordinate of the touch event.
     * @param y y coordinate of the touch event.
     * @return the index of the first corner of the touched side, or -1 if none is touched.
     */
    private int setTouchedSideCropHandle(int x, int y) {
        int ret = -1;

        for (int index = 0; index < this.mCornerCropHandles.length; index++) {

            final CropHandle firstHandle = this.mCornerCropHandles[index];
            final CropHandle secondHandle = this.mCornerCropHandles[(index + 1) % 4];
            final int centerX = (firstHandle.x + secondHandle.x) / 2;
            final int centerY = (firstHandle.y + secondHandle.y) / 2;
            if (((centerX - x) * (centerX - x) + (centerY - y) * (centerY - y))
                    <= (mCropHandleTouchRadiusPixels * mCropHandleTouchRadiusPixels)) {
                //distance from center of side handle to the corner is equivalent to distance from center to the side
                firstHandle.touchOffsetX = centerX - x;
                firstHandle.touchOffsetY = centerY - y;
                // The offset to the side's midpoint is stored on the side's first corner, which
                // replaces any corner offset stored earlier.
                ret = index;
                break;
            }

        }
        return ret;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        Parcelable superState = state;
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            superState = bundle.getParcelable("superState");
            final Parcelable[] points = bundle.getParcelableArray("crop");
            // The saved array is expected to hold exactly four points.
            if (points != null) {
                Crop c = new Crop();
                for (int i = 0; i < 4; i++) {
                    c.points[i] = (PointF) points[i];
                }

                // This applies only if the flag is still false. The flag is then set, so later
                // setCrop calls are ignored until resetRestoredFromInstanceState.
                setCrop(c);
                // Set flag so that later setCrop calls do not override the restored crop
                mRestoredFromInstanceState = true;
            }

        }
        super.onRestoreInstanceState(superState);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("superState", super.onSaveInstanceState());
        final PointF[] points = cropPointsFromHandles();
        // The crop is saved only when corner 2's normalized position is positive on both axes.
        // Otherwise the restore falls back to whatever setCrop later supplies.
        if (points[2].x > 0 && points[2].y > 0) { // is a real crop
            bundle.putParcelableArray("crop", points);
        }

        return bundle;
    }

    /**
     * Computes the normalized crop given the current display crop handle locations
     *
     * @return The crop
     */
    public Crop cropFromHandles() {
        return new Crop(cropPointsFromHandles());
    }

    /**
     * Computes 4 corner points of the crop given the current display crop handle locations
     * and crop can be constructed from these points
     *
     * @return The four points of the crop
     */
    private PointF[] cropPointsFromHandles() {
        // compute width, height of view, taking into account padding
        float contentWidth = mMeasuredRect.width() - (getPaddingLeft() + getPaddingRight());
        float contentHeight = mMeasuredRect.height() - (getPaddingTop() + getPaddingBottom());

        PointF[] outPoints = new PointF[4];

        // Example: a width of 840 with 20 px padding on each side gives a content width of 800, so
        // a handle at x=420 maps to 0.5. A zero content size yields Infinity or NaN, because float
        // division does not throw.
        for (int ii = 0; ii < 4; ii++) {
            // Compute normalized [0.0 - 1.0] horizontal and vertical position of the crop handle within content area
            final float normalizedHandleX = (mCornerCropHandles[ii].x - getPaddingLeft()) / contentWidth;
            final float normalizedHandleY = (mCornerCropHandles[ii].y - getPaddingTop()) / contentHeight;
            outPoints[ii] = new PointF(normalizedHandleX, normalizedHandleY);
        }

        return outPoints;
    }

    /**
     * Never returns null. An empty Crop stands in before any crop is set.
     */
    public Crop getCrop() {
        return mCrop != null ? mCrop : new Crop();
    }

    /**
     * Updates the crop to use the new argument set, and updates the state of the view accordingly
     *
     * @param crop The new crop to use
     */
    public void setCrop(Crop crop) {
        // The crop is copied, so later changes to the argument do not affect the view.
        if (!mRestoredFromInstanceState) {
            mCrop = new Crop(crop);
            requestLayout();
        }
    }

    /**
     * Sets the visibility of crop handles
     *
     * @param show Whether to show the crop handles
     */
    public void showCropHandles(boolean show) {
        if (!show) {
            // Cancel if we need to hide even if crop fade in animation is running
            mCropFadeInAnimator.cancel();
            mCropHandleAlpha = 0;
        } else if (!mCropFadeInAnimator.isRunning()){
            // A single-value ObjectAnimator reads its start value through getCropHandleAlpha, so
            // the fade starts from the current alpha and ends at 1.
            mCropFadeInAnimator.start();
        }
    }

    /**
     * Sets the alpha value of the crop handle drawings.
     * Marked as "package" so the property can be animated by an ObjectAnimator.
     *
     * @param cropHandleAlpha A value between 0 and 1
     */
    void setCropHandleAlpha(float cropHandleAlpha) {
        // Unchanged values skip the redraw, since the animator calls this on every frame.
        if (mCropHandleAlpha == cropHandleAlpha) {
            return;
        }

        mCropHandleAlpha = cropHandleAlpha;
        invalidate();
    }

    float getCropHandleAlpha() {
        return mCropHandleAlpha;
    }

    /**
     * The two vectors AB=vb-va and BC=vc-vb, whose outer product is AxBC=(vb-va)x(vc-vb),
     * The value of AxAB will be greater than zero if it is anticlockwise, otherwise clockwise with outer product less than zero.
     * Hence, if we denote the crop handle from 0 to 3 anticlockwise,
     * for vd-vc=(x3-x2, y3-y2), outer product CxCD=(vc-vb)x(vd-vc) should be greater than zero
     * and we can get (BxBC)x((AB+CD)-BC)) less than zero(The internal angle thus is greater than 180 degree) if it is concave
     */

    private boolean isValidConvex(int cornerIndex, int x, int y) {
        // The two corners adjacent to cornerIndex and the corner opposite it. The dragged corner's
        // own stored position is never read.
        CropHandle currentHandle = mCornerCropHandles[(cornerIndex + 1) % 4];
        CropHandle lastHandle = mCornerCropHandles[(cornerIndex + 3) % 4];
        CropHandle oneHandleBeforeTheLast = mCornerCropHandles[(cornerIndex + 2) % 4];

        // Twice the signed area of the triangle formed by the opposite corner and the two
        // neighbours. Its sign encodes the quad's winding.
        float outerProduct = (lastHandle.x - oneHandleBeforeTheLast.x) * (currentHandle.y - oneHandleBeforeTheLast.y) - (lastHandle.y - oneHandleBeforeTheLast.y) * (currentHandle.x - oneHandleBeforeTheLast.x);
        // Negative products mean P is on the far side of the A-B diagonal from the opposite
        // corner. This holds for either winding order.
        float newOuterProduct = (lastHandle.x - x) * (currentHandle.y - y) - (lastHandle.y - y) * (currentHandle.x - x);
        //AD+CD
        float newOuterProduct1 = (oneHandleBeforeTheLast.x - lastHandle.x) * (y - lastHandle.y) - (oneHandleBeforeTheLast.y - lastHandle.y) * (x - lastHandle.x);
        // The second factor simplifies to (B-P)x(O-P), where A and B are the neighbours, O is the
        // opposite corner and P is the new point. Opposite signs of the two triangle areas put P
        // inside the angle at O. Zero products fail the strict test, so collinear points are
        // rejected. Example: O(0,0), A(10,0), B(0,10), P(10,10) gives -100*100 < 0, so the point
        // is accepted.
        return outerProduct * newOuterProduct < 0 && newOuterProduct1 * (newOuterProduct1 + outerProduct - newOuterProduct) < 0;
    }

    /**
     * Set Listener on the ImageCropView for animations.
     */
    public void setAnimationListener(AnimationListener listener) {
        mAnimationListener = listener;
    }

    /**
     * Callback for when show and hide animations end of ImageCropView.
     */
    public interface AnimationListener {
        void onAnimationEnd();
    }

    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
        if (mAnimationListener != null) {
            mAnimationListener.onAnimationEnd();
        }
    }

    /**
     * Redraw the crop for when the device orientation changes.
     */
    public void reDrawCrop() {
        drawCrop(getWidth(), getHeight());
        // Need to set crop changed so that rotation will be saved
        setCropChanged(true);
    }

    /**
     * Animate a rotation (in clockwise degrees) about the center of the image as well as applying
     * a scale to fit the new size. Both take place over 300ms per half turn (at least 300ms).
     * The reason for both rotate and scale animations start at the same time is so that the user
     * feels a smooth trasition when scale and rotation starts as the same time.
     *
     * @param degreesDelta Delta in clockwise degrees
     */
    public void rotateImageWithAnimation(int degreesDelta) {
        cancelRotationAnimation();
        // The target must be updated before getImageScale so the sideways scale is chosen for
        // quarter turns. The target accumulates and is never wrapped to 360.
        mDesiredImageRotation += degreesDelta;
        // Integer division: a turn of 90 or 180 takes 300 ms, 360 takes 600 ms, and negative
        // deltas take 300 ms.
        int durationMilliseconds = 300 * Math.max(1, degreesDelta / 180);

        AnimatorSet set = new AnimatorSet();

        final float scale = (getImageScale() > 0 ? getImageScale() : 1.0f);
        set.playTogether(
                ObjectAnimator.ofFloat(this, "rotation", mDesiredImageRotation),
                ObjectAnimator.ofFloat(this, "scaleX", scale),
                ObjectAnimator.ofFloat(this, "scaleY", scale)
        );

        set.setDuration(durationMilliseconds);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.addListener(new android.animation.Animator.AnimatorListener() {

            boolean wasCanceled = false;

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Android calls onAnimationEnd after a cancel too. The stored rotation is set only
                // on a natural finish, but the paint is always rescaled.
                if (!wasCanceled) {
                    setImageRotation(mDesiredImageRotation);
                }
                scaleCropPaint(scale);
                invalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                wasCanceled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

        });

        set.start();
        mCropChanged = true;
    }

    /**
     * Skip rotating linearly and immediately rotate to degree
     *
     * @param degree The desired rotation in clockwise degrees
     */
    public void rotateImageImmediate(int degree) {
        cancelRotationAnimation();
        // Jumps the view rotation and the stored target together, without touching the scale.
        setRotation(mDesiredImageRotation = degree);
        setImageRotation(mDesiredImageRotation);
    }

    /**
     * Set the image rotation. All we need to do is invalidate so the draw gets called where the
     * rotation is applied.
     */
    public void setImageRotation(float rotation) {
        mImageRotation = rotation;
        invalidate();
    }

    /**
     * Cancels a running rotate animation before starting a new one.
     */
    public void cancelRotationAnimation() {
        if (mImageRotationAnimator != null) {
            if (mImageRotationAnimator.isRunning()) {
                mImageRotationAnimator.cancel();
                mImageRotationAnimator = null;
            }
        }
    }

    /**
     * Sets the size of the parent view, so the image can show in the viewer
     * whole without no extra whitespace.
     *
     * @param width  The width of the parent view
     * @param height The height of the parent view
     */
    public void setViewSize(int width, int height) {
        mViewWidth = width;
        mViewHeight = height;
    }

    /**
     * Set mRestoredFromInstanceState back to false
     */
    public void resetRestoredFromInstanceState() {
        mRestoredFromInstanceState = false;
    }

    /**
     * Get the scaling factor to fit an image to the parent view. This is done by finding
     * the scale factor of the image to the parent in each drection and then getting the smaller
     * of the two to be use as the scale factor.
     *
     * @return The scale factor
     */
    private float getImageScale() {
        final int bitmapWidth = getWidth();
        final int bitmapHeight = getHeight();

        // The view's own size stands in for the bitmap size. Example: view 1000x800 and parent
        // 500x800 give min(0.5,1)=0.5 upright, and min(0.625,0.8)=0.625 sideways.
        final float scaleX = (float) mViewWidth / bitmapWidth;
        final float scaleY = (float) mViewHeight / bitmapHeight;
        final float scale = Math.min(scaleX, scaleY);

        // Scale used if image is rotated 90 
        final float scaleYX = (float) mViewWidth / bitmapHeight;
        final float scaleXY = (float) mViewHeight / bitmapWidth;
        final float scaleSideways = Math.min(scaleYX, scaleXY);

        // Any target that is not a multiple of 180 degrees uses the sideways fit.
        if (mDesiredImageRotation % 180 == 0) {
            return scale;
        } else {
            return scaleSideways;
        }
    }

    /**
     * Since we need to zoom pixels in the magnifier that appear outside of the cropview, we need
     * to disable the clipping.
     *
     * @param view The view whose ancestors stop clipping their children
     */
    private void disableClipOnParents(View view) {
        // The walk stops at the root, whose parent is not a View.
        if (view.getParent() == null)
            return;

        if (view instanceof ViewGroup) {
            ((ViewGroup) view).setClipChildren(false);
        }

        if (view.getParent() instanceof View) {
            disableClipOnParents((View) view.getParent());
        }
    }

    private void scaleCropPaint(float scale) {
        if (scale > 0) {
            // Sizes are divided by the view scale so they keep their unscaled on-screen size after
            // the view is scaled. At scale 0.5, a radius of 20 becomes 40 view units. The int
            // casts truncate, and a non-positive scale leaves everything unchanged.
            mCropHandleDisplayRadiusPixels = (mCropHandleDisplayRadiusPixelsNoZoom / scale);
            mCropHandleTouchRadiusPixels = (int) (mCropHandleTouchRadiusPixelsNoZoom / scale);
            mCropSideHandleDisplayLength = (int) (mCropSideHandleDisplayLengthNoZoom / scale);
            mCropSideHandleDisplayWidth = (int) (mCropSideHandleDisplayWidthNoZoom / scale);
            mMagnifierRadius = (mMagnifierRadiusNoZoom / scale);
            mMagnifierPadding = mMagnifierPaddingNoZoom / scale;
            mCropHandlePaint.setStrokeWidth(mCropHandleStrokeWidth / scale);
            mLinePaint.setStrokeWidth(mCropGuideStrokeWidth / scale);
            mMagnifierBorderPaint.setStrokeWidth(mMagnifierStrokeWidth / scale);
            mMagnifierCrosshair.setStrokeWidth(mMagnifierStrokeWidth / 2.0f / scale);
        }
    }

}
