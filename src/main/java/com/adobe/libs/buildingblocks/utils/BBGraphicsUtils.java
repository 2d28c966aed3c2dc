/*
 * Plane geometry helper for PointF values; Math.hypot of the coordinate differences makes the
 * result independent of argument order.
 */
package com.adobe.libs.buildingblocks.utils;

import android.graphics.PointF;

public class BBGraphicsUtils {
    /** The straight-line distance between two points. */
    public static double getDistanceBetweenPoints(PointF first, PointF second) {
        return Math.hypot(second.x - first.x, second.y - first.y);
    }
}
