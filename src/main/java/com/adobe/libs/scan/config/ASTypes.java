package com.adobe.libs.scan.config;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * Following are the Co-ordinates which will help us to work internally in the
 * Scan library.
 * 
 * Real -> positions are in the original 'Document scale' Doc -> positions are in
 * the original 'Document scale', and also tell us the page number in Document
 */
public class ASTypes {

	/**
	 * A point in document scale, held in doubles so it loses no precision before conversion.
	 */
	public static class ARRealPoint {
		public double x, y;

		public ARRealPoint(double x, double y) {
			this.x = x;
			this.y = y;
		}

		public ARRealPoint(Point point) {
			x = point.x;
			y = point.y;
		}

		public Point toIntegralPoint() {
			// The casts truncate toward zero. For example, (2.7, -1.5) becomes (2, -1).
			return new Point((int) x, (int) y);
		}
	}

	public static class ARRealRect {
		public double xMin, yMin, xMax, yMax;

		public ARRealRect(double xMin, double yMin, double xMax, double yMax) {
			this.xMin = xMin;
			this.yMin = yMin;
			this.xMax = xMax;
			this.yMax = yMax;
		}

		public ARRealRect(Rect rect) {
			xMin = rect.left;
			yMin = rect.top;
			xMax = rect.right;
			yMax = rect.bottom;
		}

		public Rect toIntegralRect() {
			// Each edge is truncated separately, and the rect is not normalised, so a min above
			// its max stays that way.
			return new Rect((int) xMin, (int) yMin, (int) xMax, (int) yMax);
		}
	}

	public static class ARSize {
		public int width, height;

		public ARSize(int width, int height) {
			this.width = width;
			this.height = height;
		}
	}

	public static class ARDocPoint {
		public ARRealPoint point;
		public int pageNum;

		public ARDocPoint(double x, double y, int pageNum) {
			this.point = new ARRealPoint(x, y);
			this.pageNum = pageNum;
		}

		public ARDocPoint(ARRealPoint point, int pageNum) {
			// The given point itself is stored, not a copy, so later changes to it show through
			// here.
			this.point = point;
			this.pageNum = pageNum;
		}
	}

	public static class ARDocRect {
		public ARRealRect rect;
		public int pageNum;

		public ARDocRect(double xMin, double yMin, double xMax, double yMax, int pageNum) {
			this.rect = new ARRealRect(xMin, yMin, xMax, yMax);
			this.pageNum = pageNum;
		}

		public ARDocRect(ARRealRect rect, int pageNum) {
			// The given rect itself is stored, so changes to it affect this object.
			this.rect = rect;
			this.pageNum = pageNum;
		}
	}

}
