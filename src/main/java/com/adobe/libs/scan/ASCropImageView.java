/*
 * Shows a scanned page and overlays a four-corner crop outline whose corners the user drags. The
 * grabber points, the fitted image rectangle and a rotation index are copied in from the image's
 * ASCropGrabbers in setGrabbers and written back in saveGrabberPositions. Between those calls, the
 * touch code uses getTouchedGrabber to pick a corner and the isMove* checks to validate a drag,
 * and onDraw paints the current corners. Each 90-degree rotation rescales and rotates the corners
 * and the rectangle about the view center, so the view dimensions must be measured first.
 */
package com.adobe.libs.scan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.adobe.libs.buildingblocks.utils.BBGraphicsUtils;
import com.adobe.libs.buildingblocks.utils.BBLogUtils;

/**
 * The image must be attached through setImage before setGrabbers, saveGrabberPositions or any
 * rotation runs, because all of them use mImageGrabbers.
 */
public class ASCropImageView extends ImageView {
	/**
	 * Intrinsic size of the drawable, then the size of the image fitted into the padded view, then
	 * the padded view area itself, all in pixels.
	 */
	private int mImageHeight;
	private int mImageScaledHeight;
	private int mImageScaledWidth;
	private int mImageViewHeight;
	private int mImageViewWidth;
	private int mImageWidth;

	private ASImage mImage;

	private ASCropGrabbers mImageGrabbers;
	
	/**
	 * Center of the padded area, used as the pivot for every scale and rotation.
	 */
	private int mScreenCenterX;
	private int mScreenCenterY;
	/**
	 * Working copy of the stored rotation index; it is only written back by saveGrabberPositions.
	 */
	private int mTempRotationIndex;

	private Path mGrabberPath;

	private Paint mGrabberLinePaint;
	private Paint mGrabberCirclePaint;
	/**
	 * Corner order set up by setGrabbers is top-left, top-right, bottom-right, bottom-left, and
	 * onDraw and the angle checks rely on this cyclic order.
	 */
	private Point[] mGrabberPoints;
	/**
	 * Screen bounds of the fitted image; drags are clamped to it and it is rotated together with
	 * the grabbers.
	 */
	private Rect mScaledImageRect;

	private int ROTATION_ANGLE = 90;

	public ASCropImageView(Context context) {
		super(context);
		initComponents();
	}

	public ASCropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initComponents();
	}

	public ASCropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initComponents();
	}

	/**
	 * The stored rectangle gets its own copy, so later in-place rotation of mScaledImageRect does
	 * not alter the saved state.
	 */
	private void createScaledImageRectangle(int left, int top, int right, int bottom) {
		mScaledImageRect = new Rect(left, top, right, bottom);
		mImageGrabbers.setScaledImageRect(new Rect(mScaledImageRect));
	}

	private void drawGrabberEnds(Canvas canvas) {
		for (Point p : mGrabberPoints) {
			// Each corner is drawn twice at the same radius: first as a colored ring, then as a
			// white filled disc over it.
			mGrabberCirclePaint.setColor(getResources().getColor(R.color.image_button_selected_background_color));
			mGrabberCirclePaint.setStyle(Paint.Style.STROKE);
			mGrabberCirclePaint.setStrokeWidth(getResources().getDimension(R.dimen.grabber_circle_border_width));
			canvas.drawCircle(p.x, p.y, getResources().getDimension(R.dimen.grabber_circle_radius), mGrabberCirclePaint);
			mGrabberCirclePaint.setColor(getResources().getColor(R.color.white));
			mGrabberCirclePaint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(p.x, p.y, getResources().getDimension(R.dimen.grabber_circle_radius), mGrabberCirclePaint);
		}
	}

	private double getAngleBetweenPoints(Point p1, Point p2, Point p3) {
		// Angle at p2 by the law of cosines, in degrees
		double AB = Math.pow((p2.x - p1.x), 2) + Math.pow((p2.y - p1.y), 2);
		double BC = Math.pow((p2.x - p3.x), 2) + Math.pow((p2.y - p3.y), 2);
		double dividend = AB + BC - (Math.pow((p3.x - p1.x), 2) + Math.pow((p3.y - p1.y), 2));
		double divisor = Math.sqrt(4 * AB * BC);
		// For a right angle at p2 the dividend is 0 and acos(0) gives 90 degrees.
		return Math.acos(dividend / divisor) * 57.2957795;
	}

	/**
	 * Width is divided by height and height by width because the scale is applied before a
	 * 90-degree turn. Example: a 1000x500 rectangle in a 1000x800 view gives min(1000/500,
	 * 800/1000) = 0.8, so the turned result is 400 wide and 800 tall and fits.
	 */
	private float getRequiredScaling() {
		return Math.min((float) mImageViewWidth / (float) mScaledImageRect.height(), (float) mImageViewHeight
				/ (float) mScaledImageRect.width());
	}

	private void initComponents() {
		mGrabberPoints = new Point[4];

		for (int i = 0; i < mGrabberPoints.length; i++) {
			mGrabberPoints[i] = new Point();
		}

		mGrabberLinePaint = new Paint();
		mGrabberCirclePaint = new Paint();
		mGrabberPath = new Path();

		// Setting paint for grabber line
		mGrabberLinePaint.setColor(getResources().getColor(R.color.image_button_selected_background_color));
		mGrabberLinePaint.setStyle(Paint.Style.STROKE);
		mGrabberLinePaint.setStrokeWidth(getResources().getDimension(R.dimen.grabber_line_width));
		mGrabberLinePaint.setAntiAlias(true);

		mGrabberCirclePaint.setAntiAlias(true);
	}

	/**
	 * A clockwise turn sends the top-left corner to the top-right and the bottom-right corner to
	 * the bottom-left, so the new edges are taken crosswise from the two rotated corners.
	 */
	private void rotateImageRect() {
		Point p1 = new Point(mScaledImageRect.left, mScaledImageRect.top);
		Point p2 = new Point(mScaledImageRect.right, mScaledImageRect.bottom);

		Point rotatedP1 = rotatePoint(p1, ROTATION_ANGLE);
		Point rotatedP2 = rotatePoint(p2, ROTATION_ANGLE);

		mScaledImageRect.left = rotatedP2.x;
		mScaledImageRect.right = rotatedP1.x;
		mScaledImageRect.top = rotatedP1.y;
		mScaledImageRect.bottom = rotatedP2.y;
	}

	private void setGrabberPointsFromCoordinates(int point1Left, int point1Bottom, int point2Left, int point2Bottom,
			int point3Left, int point3Bottom, int point4Left, int point4Bottom) {
		mGrabberPoints[0].x = point1Left;
		mGrabberPoints[0].y = point1Bottom;
		mGrabberPoints[1].x = point2Left;
		mGrabberPoints[1].y = point2Bottom;
		mGrabberPoints[2].x = point3Left;
		mGrabberPoints[2].y = point3Bottom;
		mGrabberPoints[3].x = point4Left;
		mGrabberPoints[3].y = point4Bottom;
	}

	private void setGrabbersToPreviousState() {
		mGrabberPoints = mImageGrabbers.getGrabberPoints();
	}

	private void setScaledImageRectToPreviousState() {
		mScaledImageRect = new Rect(mImageGrabbers.getScaledImageRect());

	}

	/**
	 * Fits the drawable inside the padded view, keeping its aspect ratio, and recomputes the
	 * center. Bottom padding is used for all four sides.
	 */
	private void updateImageScaleDimensions() {
		int padding = getPaddingBottom();

		// Area available to the image inside the padding.
		mImageViewHeight = getMeasuredHeight() - padding * 2;
		mImageViewWidth = getMeasuredWidth() - padding * 2;
		if (getDrawable() == null) {
			BBLogUtils.logFlow("Image has not been set.");
			assert (false);
		}
		mImageHeight = getDrawable().getIntrinsicHeight();
		mImageWidth = getDrawable().getIntrinsicWidth();
		// Make sure image is scaled to at the most the bounds, but
		// doesn't go over
		double scaleImageViewByHeight = (double) mImageViewHeight / (double) mImageHeight;
		double scaleImageViewByWidth = (double) mImageViewWidth / (double) mImageWidth;
		double scaleImageBy;
		mImageScaledWidth = mImageViewWidth;
		mImageScaledHeight = mImageViewHeight;
		if (scaleImageViewByHeight <= scaleImageViewByWidth) {
			scaleImageBy = scaleImageViewByHeight;
			mImageScaledWidth = (int) (scaleImageBy * mImageWidth);
		} else {
			scaleImageBy = scaleImageViewByWidth;
			mImageScaledHeight = (int) (scaleImageBy * mImageHeight);
		}
		mScreenCenterY = mImageViewHeight / 2 + padding;
		mScreenCenterX = mImageViewWidth / 2 + padding;
	}

	/**
	 * Each clockwise turn steps the index down cyclically: 3, 2, 1, 0, then back to 3.
	 */
	private void updateTempRotationIndex() {
		mTempRotationIndex--;
		if (mTempRotationIndex == -1) {
			mTempRotationIndex = 3;
		}
	}

	/**
	 * Returns the nearest corner whose squared distance to the touch is under 5000 (about 70.7
	 * px), or null if none is that close.
	 */
	public Point getTouchedGrabber(float x, float y) {
		Point touchedPoint = new Point((int) x, (int) y);
		double minDistance = Integer.MAX_VALUE;
		double distance;
		Point closest = null;
		for (Point p : mGrabberPoints) {
			distance = BBGraphicsUtils.getDistanceBetweenPoints(new PointF(touchedPoint), new PointF(p));
			if ((Math.pow(p.x - x, 2) + Math.pow(p.y - y, 2) < (5000)) && distance < minDistance) {
				minDistance = distance;
				closest = p;
			}
		}
		return closest;
	}

	/**
	 * The corners are rotated before the rectangle because rotatePoint takes its scale from
	 * mScaledImageRect. Turning the rectangle first would swap its sides and change that scale.
	 */
	public void handleRotation() {
		updateImageScaleDimensions();
		rotateGrabbers();
		rotateImageRect();
	}

	/**
	 * Rejects the shape if any interior angle, taken at each corner between its two neighbours, is
	 * 160 degrees or more. This keeps the quadrilateral from flattening.
	 */
	public boolean isMoveAngleValid() {

		boolean isValid = true;
		int size = mGrabberPoints.length;
		Point p1, p2, p3;

		double minAngle = 160d;
		for (int i = 0; i < size; i++) {
			p1 = mGrabberPoints[i];
			p2 = mGrabberPoints[(i + 1) % size];
			p3 = mGrabberPoints[(i + 2) % size];
			double angle = getAngleBetweenPoints(p1, p2, p3);
			if (angle >= minAngle) {
				isValid = false;
				break;
			}
		}

		return isValid;
	}

	/**
	 * Every pair of adjacent corners, including the closing pair 3 to 0, must be farther apart
	 * than twice the grabber_min_distance dimension.
	 */
	public boolean isMoveDistanceValid() {

		boolean isValid = true;
		int size = mGrabberPoints.length;
		Point p1, p2;
		double minDistance = getResources().getDimension(R.dimen.grabber_min_distance) * 2;
		for (int i = 0; i < size; i++) {
			p1 = mGrabberPoints[i];
			p2 = mGrabberPoints[(i + 1) % size];
			double dist = BBGraphicsUtils.getDistanceBetweenPoints(new PointF(p1), new PointF(p2));
			if (dist <= minDistance) {
				isValid = false;
				break;
			}
		}

		return isValid;
	}

	/**
	 * The bounds are inclusive: x equal to the left or right edge is still valid.
	 */
	public boolean isMoveValidInX(float x) {
		boolean isValid = ((x < mScaledImageRect.left) || (x > mScaledImageRect.right)) ? false : true;
		return isValid;
	}

	public boolean isMoveValidinY(float y) {

		boolean isValid = ((y < mScaledImageRect.top) || (y > mScaledImageRect.bottom)) ? false : true;
		return isValid;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Rebuilds the outline on every draw from the current corners and closes it back to corner
		// 0.
		mGrabberPath.reset();
		mGrabberPath.moveTo(mGrabberPoints[0].x, mGrabberPoints[0].y);
		mGrabberPath.lineTo(mGrabberPoints[1].x, mGrabberPoints[1].y);
		mGrabberPath.lineTo(mGrabberPoints[2].x, mGrabberPoints[2].y);
		mGrabberPath.lineTo(mGrabberPoints[3].x, mGrabberPoints[3].y);
		mGrabberPath.lineTo(mGrabberPoints[0].x, mGrabberPoints[0].y);
		canvas.drawPath(mGrabberPath, mGrabberLinePaint);
		drawGrabberEnds(canvas);
	}

	public void rotateGrabbers() {
		for (int i = 0; i < mGrabberPoints.length; i++) {
			mGrabberPoints[i] = rotatePoint(mGrabberPoints[i], ROTATION_ANGLE);
		}
		updateTempRotationIndex();
	}

	/**
	 * The point is first scaled about the view center by getRequiredScaling and then rotated about
	 * the same center. Both steps take pivot coordinates from mScreenCenterX and mScreenCenterY,
	 * which updateImageScaleDimensions must have set.
	 */
	public Point rotatePoint(Point p, int degrees) {
		float[] points = new float[] { p.x, p.y };
		float suggestedScaling = getRequiredScaling();

		Matrix requiredScaling = new Matrix();
		requiredScaling.setScale(suggestedScaling, suggestedScaling, mScreenCenterX, mScreenCenterY);
		requiredScaling.mapPoints(points);

		Matrix m1 = new Matrix();
		m1.setRotate(degrees, mScreenCenterX, mScreenCenterY);
		m1.mapPoints(points);
		return new Point((int) points[0], (int) points[1]);
	}

	public void saveGrabberPositions() {
		mImageGrabbers.updateGrabberPoints(mGrabberPoints, mTempRotationIndex);
		mImageGrabbers.setScaledImageRect(new Rect(mScaledImageRect));
	}

	/**
	 * Rebuilds the crop state and returns true when the stored grabbers were changed from the
	 * image's edge points. When no grabbers or edge points exist, the corners are the fitted
	 * image's corners. When edge points exist, the grabbers are derived from the bitmap. When
	 * grabbers exist, they are restored. Then the pending rotation is replayed: rotationDegree 180
	 * runs two handleRotation passes (j = 0, 90), and the image's degree is cleared.
	 */
	public boolean setGrabbers(int rotationDegree) {
		boolean isGrabbersChanged = false;
		mTempRotationIndex = mImageGrabbers.getRotationIndex();
		setScaledImageRectToPreviousState();
		if (!mImageGrabbers.grabbersExist()) {
			if (!mImageGrabbers.imageEdgePointsExist()) {
				updateImageScaleDimensions();
				int left = mScreenCenterX - (mImageScaledWidth / 2);
				int right = mScreenCenterX + (mImageScaledWidth / 2);
				int top = mScreenCenterY - (mImageScaledHeight / 2);
				int bottom = mScreenCenterY + (mImageScaledHeight / 2);
				if (mImageGrabbers.getScaledImageRect() != null) {
					setScaledImageRectToPreviousState();
				} else {
					createScaledImageRectangle(left, top, right, bottom);
				}
				setGrabberPointsFromCoordinates(left, top, right, top, right, bottom, left, bottom);
				mImage.clearRotationDegree();
			} else {
				updateImageScaleDimensions();
				int left = mScreenCenterX - (mImageScaledWidth / 2);
				int right = mScreenCenterX + (mImageScaledWidth / 2);
				int top = mScreenCenterY - (mImageScaledHeight / 2);
				int bottom = mScreenCenterY + (mImageScaledHeight / 2);
				if (mImageGrabbers.getScaledImageRect() != null) {
					setScaledImageRectToPreviousState();
				} else {
					createScaledImageRectangle(left, top, right, bottom);
				}
				isGrabbersChanged = mImageGrabbers.updateGrabberPointsFromImagePoints(mImage.getImageBitmap())
						|| mImageGrabbers.updateGrabbersIfDistanceInvalid();
				setGrabbersToPreviousState();
				if (rotationDegree != 0) {
					for (int j = 0; j < rotationDegree; j += ROTATION_ANGLE) {
						handleRotation();
					}
					mImage.clearRotationDegree();
				}
			}
		} else {
			setGrabbersToPreviousState();
			if (rotationDegree != 0) {
				for (int j = 0; j < rotationDegree; j += ROTATION_ANGLE) {
					handleRotation();
				}
				mImage.clearRotationDegree();
			}
		}
		// With no rotation, the stored index is reloaded before saving so the saved index is
		// unchanged. With a rotation, the decremented index is saved first and then read back.
		if (rotationDegree == 0) {
		    mTempRotationIndex = mImageGrabbers.getRotationIndex();
			saveGrabberPositions();
		} else {
			saveGrabberPositions();
			mTempRotationIndex = mImageGrabbers.getRotationIndex();
		}
		return isGrabbersChanged ? true : false;
	}

	/**
	 * Gives the image a fresh ASCropGrabbers before using it, so any crop state stored on the
	 * image before this call is dropped.
	 */
	public void setImage(ASImage image) {
		mImage = image;
		mImage.resetImageGrabberHandler();
		mImageGrabbers = mImage.getImageGrabberHandler();
	}
}
