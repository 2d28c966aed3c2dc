/*
 * Holds corner points with a type tag and a display flag. The no-argument constructor sets four
 * points on the unit square with type None and the flag off. The other constructors keep the
 * caller's array itself, and getPointsRef hands that same array back.
 */
package com.adobe.magic_clean;

import android.graphics.PointF;

public class CCornersInfo {
	public enum CCornersInfoType {
		kCCornersInfoTypeLive,
		kCCornersInfoTypeHC,
		kCCornersInfoTypeLC,
		kCCornersInfoTypeNN,
		kCCornersInfoTypeNone
	}

	private PointF[] mPoints;
	public CCornersInfoType mCornersType;
	public boolean mIsGoodForDisplay;

	public PointF[] getClonedPoints() {
		return deepClone(mPoints);
	}

	public PointF[] getPointsRef() {
		return mPoints;
	}

	/**
	 * Copies each point into a new PointF, so edits to the result leave mPoints untouched; null
	 * entries stay null in the copy.
	 */
	private PointF[] deepClone(PointF[] arr) {
		int size = arr.length;
		PointF[] newArr = new PointF[size];
		for (int iter = size - 1; iter >= 0; iter--) {
			PointF cur = arr[iter];
			if (cur != null) {
				newArr[iter] = new PointF(cur.x, cur.y);
			}
		}
		return newArr;
	}

	public CCornersInfo()
	{
		mPoints = new PointF[4];
		for (int iter = 0; iter < 4; iter++) {
			mPoints[0] = new PointF(0, 0);
			mPoints[1] = new PointF(1, 0);
			mPoints[2] = new PointF(1, 1);
			mPoints[3] = new PointF(0, 1);
		}

		mCornersType = CCornersInfoType.kCCornersInfoTypeNone;
		mIsGoodForDisplay = false;
	}

	public CCornersInfo(CCornersInfoType cornersType, PointF[] points) {
		mCornersType = cornersType;
		mPoints = points;
	}

	public CCornersInfo(CCornersInfoType cornersType, PointF[] points, boolean isGoodForDisplay) {
		mCornersType = cornersType;
		mPoints = points;
		mIsGoodForDisplay = isGoodForDisplay;
	}
}
