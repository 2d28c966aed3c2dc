/*
 * Holds a document crop as four corners in image-relative coordinates, ordered top-left,
 * top-right, bottom-right, bottom-left. The public constructors and setters route input through
 * setPoints, which clamps each coordinate to the 0..1 range. The unity crop covers the whole image
 * and is the fallback for null or wrong-sized input, while the all-zero crop marks an invalid one.
 * Rotation reorders and remaps the corners by quarter turns, and the side-length helpers feed
 * shortestSide and boundingBox, which measure the crop in the same relative units.
 */
package com.adobe.dcmscan.document;

import android.graphics.PointF;
import android.graphics.RectF;

import com.adobe.dcmscan.util.Helper;

public class Crop {
    public static final int NUM_CORNERS = 4;
    /**
     * The array itself never changes, but makeUnity and setPoints replace its elements with new
     * PointF objects.
     */
    public final PointF[] points = new PointF[NUM_CORNERS];

    public Crop() {
        makeUnity();
    }

    /**
     * Used only by invalidCrop; the given PointF objects are stored directly, without clamping.
     */
    private Crop(PointF topLeft, PointF topRight, PointF bottomRight, PointF bottomLeft) {
        points[0] = topLeft;
        points[1] = topRight;
        points[2] = bottomRight;
        points[3] = bottomLeft;
    }

    public Crop(Crop crop) {
        setPoints(crop.points);
    }

    public Crop(PointF[] points) {
        setPoints(points);
    }

    /**
     * All four corners sit at the origin, a degenerate crop that is distinct from unity.
     */
    public static Crop invalidCrop() {
        return new Crop(new PointF(0,0), new PointF(0,0), new PointF(0,0), new PointF(0,0));
    }

    /**
     * Overwrites this crop's corners in place and returns this for chaining.
     */
    public Crop invalidate() {
        return setPoints(invalidCrop().points);
    }

    public void makeUnity() {
        points[0] = new PointF(0, 0);
        points[1] = new PointF(1, 0);
        points[2] = new PointF(1, 1);
        points[3] = new PointF(0, 1);
    }

    /**
     * Null input, or any length other than four, resets to unity instead of failing. Otherwise
     * each coordinate goes through Helper.clipValue with bounds 0 and 1 and is stored in a fresh
     * PointF, so later changes to the caller's points do not reach this crop.
     */
    public Crop setPoints(PointF[] pointsToCopy) {
        if (pointsToCopy != null && pointsToCopy.length == NUM_CORNERS) {
            for (int i = 0; i < NUM_CORNERS; i++) {
                float x = Helper.clipValue(pointsToCopy[i].x, 0, 1);
                float y = Helper.clipValue(pointsToCopy[i].y, 0, 1);
                points[i] = new PointF(x, y);
            }
        } else {
            makeUnity();
        }

        return this;
    }

    /**
     * Uses exact float comparison, so a corner at 0.9999 instead of 1 is not unity.
     */
    public boolean isUnity() {
        return points[0].equals(0f, 0f) && points[1].equals(1f, 0f) &&
                points[2].equals(1f, 1f) && points[3].equals(0f, 1f);
    }

    /**
     * Two crops are equal only when all four corners match exactly and in the same order; a
     * subclass instance never equals a plain Crop.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null) {
            return false;
        }

        if (getClass() != o.getClass()) {
            return false;
        }

        Crop oCrop = (Crop) o;

        if (!points[0].equals(oCrop.points[0]) ||
                !points[1].equals(oCrop.points[1]) ||
                !points[2].equals(oCrop.points[2]) ||
                !points[3].equals(oCrop.points[3])) {
            return false;
        }

        return true;
    }

    /**
     * degrees/90 truncates toward zero, so 45 counts as no turn, -90 becomes 3 quarter turns and
     * 450 becomes 1. For one turn, new corner i takes old corner i+1 remapped from (x, y) to (y, 1
     * - x). The unity corners (1,0),(1,1),(0,1),(0,0) then become (0,0),(1,0),(1,1),(0,1), so
     * unity stays unity.
     */
    public Crop rotate(int degrees) {
        // Number of quarter turns, made non-negative
        int degree = ((degrees / 90) % 4 + 4) % 4;
        PointF[] rotatedPoints = new PointF[4];
        for (int i = 0; i < 4; i++) {
            // Shift the corners by the number of quarter turns, then rotate each point.
            int index = (i + degree) % 4;
            rotatedPoints[i] = new PointF(points[index].x, points[index].y);
            rotatePoint(rotatedPoints[i], -degree * 90);
        }
        return setPoints(rotatedPoints);
    }

    /**
     * Changes the point in place. rotate only passes 0, -90, -180 or -270, and 0 matches no case,
     * so it leaves the point unchanged.
     */
    private PointF rotatePoint(PointF point, double degrees) {
        switch ((int) degrees) {
            case -270:
            case 90:
                float oldPx = point.x;
                point.x = 1 - point.y;
                point.y = oldPx;
                break;
            case -180:
            case 180:
                point.x = 1 - point.x;
                point.y = 1 - point.y;
                break;
            case -90:
            case 270:
                oldPx = point.x;
                point.x = point.y;
                point.y = 1 - oldPx;
                break;
        }
        return point;
    }

    /**
     * Compares squared lengths and takes a single square root at the end; for the unity crop the
     * result is 1.
     */
    public float shortestSide() {
        float shortestSide = Float.MAX_VALUE;
        for (int i = 0; i < NUM_CORNERS; i++) {
            float squared = sideLengthSquared(i);
            if (squared < shortestSide) {
                shortestSide = squared;
            }
        }
        return (float) Math.sqrt(shortestSide);
    }

    /**
     * Returns a rectangle at the origin whose right and bottom values give the width and height in
     * relative units.
     */
    public RectF boundingBox() {
        RectF boundingBox;
        if (isUnity()) {
            // If crop is unity we want the full bitmap.
            boundingBox = new RectF(0, 0, 1, 1);
        } else {
            // Find the side that is shortest relative to its opposite side.
            double[] sideLengths = new double[4];
            for (int i = 0; i < NUM_CORNERS; i++) {
                sideLengths[i] = Math.sqrt(sideLengthSquared(i));
            }
            double minRatio = Double.MAX_VALUE;
            int index = 0;
            for (int i = 0; i < NUM_CORNERS; i++) {
                // Side i runs from corner i to corner i+1, so side 0 is the top and side 2 the
                // bottom; the strict less-than keeps the lowest index on ties.
                double ratio = sideLengths[i] / sideLengths[(i + 2) % 4];
                if (ratio < minRatio) {
                    minRatio = ratio;
                    index = i;
                }
            }
            float orthogonalSideLength = (float) sideLengths[index];
            float parallellSideLength = longestPointDistance(index);
            // An even index (top or bottom side) makes that side's length the width and the
            // largest distance to it the height; an odd index swaps them. For
            // (0,0),(1,0),(1,0.5),(0,0.5) every ratio is 1, index stays 0, and the box is 1 wide
            // and 0.5 high.
            if (index % 2 == 0) {
                boundingBox = new RectF(0, 0, orthogonalSideLength, parallellSideLength);
            } else {
                boundingBox = new RectF(0, 0, parallellSideLength, orthogonalSideLength);
            }
        }
        return boundingBox;
    }

    // Calculates the perpendicular distance from each of the two other corners to the line through
    // the given corner and the next one. Returns the longest distance.
    private float longestPointDistance(int index) {
        float x1 = points[index].x;
        float y1 = points[index].y;
        int nextcorner = (index + 1) % 4;
        float x2 = points[nextcorner].x;
        float y2 = points[nextcorner].y;
        // Offsets 2 and 3 pick the two corners not on the line, for example corners 2 and 3 when
        // index is 0.
        int[] otherCorners = {2, 3};
        double measurement = 0;
        for (int i = 0; i < otherCorners.length; i++) {
            int cornerIndex = (index + otherCorners[i]) % 4;
            float x0 = points[cornerIndex].x;
            float y0 = points[cornerIndex].y;
            // The numerator is the absolute cross product, twice the triangle's area, and dividing
            // by the side length gives its height. For side (0,0)-(1,0) and corner (1,0.5) this is
            // |0 - 0.5 + 0 - 0| / 1 = 0.5.
            double distance = Math.abs((y2 - y1) * x0 - (x2 - x1) * y0 + x2 * y1 - y2 * x1);
            distance /= Math.sqrt((y2 - y1) * (y2 - y1) + (x2 - x1) * (x2 - x1));
            if (distance > measurement) {
                measurement = distance;
            }
        }
        return (float) measurement;
    }

    /**
     * The side index wraps, so side 3 runs from bottom-left back to top-left.
     */
    private float sideLengthSquared(int index) {
        int nextcorner = (index + 1) % 4;
        float x1 = points[index].x - points[nextcorner].x;
        float y1 = points[index].y - points[nextcorner].y;
        return x1 * x1 + y1 * y1;
    }
}
