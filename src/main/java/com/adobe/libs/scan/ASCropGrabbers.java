package com.adobe.libs.scan;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

import com.adobe.libs.buildingblocks.utils.BBGraphicsUtils;
import com.adobe.libs.buildingblocks.utils.BBLogUtils;
import com.adobe.libs.scan.context.ASContext;

/**
 * Holds the four crop-corner grabbers in view coordinates inside mScaledImageRect, plus the image
 * edge points in bitmap pixels. It converts between the two spaces.
 */
public class ASCropGrabbers {

    /**
     * Index of the grabber returned first by getImageEdgePoints.
     */
    private int mRotationIndex = 0;
    private final int NUMBER_OF_GRABBERS = 4;
    private Point[] mGrabbers = new Point[NUMBER_OF_GRABBERS];
    private Rect mScaledImageRect;
    private Point[] mImageEdgePoints = new Point[NUMBER_OF_GRABBERS];
    // Buffer is used so grabbers dont end up exactly on the outside edge
    private final double BUFFER = 15;

    /**
     * Twice the grabber circle radius, so two circles at this distance just touch. It is read at
     * construction, so ASContext must already hold an app context.
     */
    private final double MIN_GRABBER_DISTANCE = ASContext.getInstance()
            .getAppContext()
            .getResources()
            .getDimension(R.dimen.grabber_circle_radius) * 2;

    public ASCropGrabbers()
    {
    }

    private boolean correctGrabbersIfOutOfBounds()
    {
        boolean grabbersHadToBeCorrected = false;

        // If any of the grabbers went beyond the edge of the image, reset them to the edge
        for(int i = 0; i < mGrabbers.length; i++)
        {
            // Each axis is clamped on its own, and a point beyond an edge moves BUFFER (15) inside
            // it. Example: left 100 and x 90 give x 115.
            if(mGrabbers[i].x < mScaledImageRect.left)
            {
                mGrabbers[i].x = (int)(mScaledImageRect.left + BUFFER);
                grabbersHadToBeCorrected = true;
            }

            if(mGrabbers[i].y < mScaledImageRect.top)
            {
                mGrabbers[i].y = (int)(mScaledImageRect.top + BUFFER);
                grabbersHadToBeCorrected = true;
            }

            if(mGrabbers[i].x > mScaledImageRect.right)
            {
                mGrabbers[i].x = (int)(mScaledImageRect.right - BUFFER);
                grabbersHadToBeCorrected = true;
            }

            if(mGrabbers[i].y > mScaledImageRect.bottom)
            {
                mGrabbers[i].y = (int)(mScaledImageRect.bottom - BUFFER);
                grabbersHadToBeCorrected = true;
            }
        }

        return grabbersHadToBeCorrected;
    }

    private void setTopLeftGrabberPosition(int topLeft)
    {
        mRotationIndex = topLeft;
    }

    private void updateGrabberPositionsToCorrectMinDistance(Point g1, Point g2)
    {
        // Calculate the slope
        double slope = 90;
        // When x values are equal the slope stays 90, which avoids dividing by zero.
        if (g1.x != g2.x)
        {
            // Angle of the line from horizontal, 0 to 90 degrees. Example: dx 30 and dy 10 give
            // about 18.4 degrees, so the x positions are adjusted.
            slope = Math.toDegrees(Math.atan(Math.abs((g1.y - g2.y) / (double) (g1.x - g2.x))));
        }

        // If a line drawn between the two points at this slope is close to vertical, need to move the grabbers
        // up and down in y.  Otherwise, move them in x.

        if(slope <= 45)
        {
            updateGrabbersInX(g1, g2);
        }
        else
        {
            updateGrabbersInY(g1, g2);
        }
    }

    private void updateGrabbersInX(Point g1, Point g2)
    {
        // Example: a minimum of 60 and dx 20 give 20 - 20... more precisely 60 - 20 + 15 = 55.
        // Only one grabber moves: the lower-x one if it has more than MIN_GRABBER_DISTANCE of room
        // on the left, else the higher-x one if it has room on the right. Otherwise nothing moves.
        double adjustment = MIN_GRABBER_DISTANCE - Math.abs(g1.x-g2.x) + BUFFER;

        // If g1 and g2 are input such that g1 has a bigger x, make sure grabbers dont go off screen
        if(g1.x >= g2.x)
        {
            if (g2.x - mScaledImageRect.left > MIN_GRABBER_DISTANCE)
            {
                // The compound assignment truncates the double result into the int field.
                g2.x -= adjustment;
            }
            else if (mScaledImageRect.right - g1.x > MIN_GRABBER_DISTANCE)
            {
                g1.x += adjustment;
            }
        }
        // If g1 and g2 are input such that g2 has a bigger x, make sure grabbers dont go off screen
        else
        {
            if (g1.x - mScaledImageRect.left > MIN_GRABBER_DISTANCE)
            {
                g1.x -= adjustment;
            }
            else if (mScaledImageRect.right - g2.x > MIN_GRABBER_DISTANCE)
            {
                g2.x += adjustment;
            }
        }
    }

    private void updateGrabbersInY(Point g1, Point g2)
    {
        // Same rule as updateGrabbersInX, applied to y against top and bottom.
        double adjustment = MIN_GRABBER_DISTANCE - Math.abs(g1.y-g2.y) + BUFFER;

        // If g1 and g2 are input such that g1 has a bigger y, make sure grabbers dont go off screen
        if(g1.y >= g2.y)
        {
            if (g2.y - mScaledImageRect.top > MIN_GRABBER_DISTANCE)
            {
                g2.y -= adjustment;
            }
            else if (mScaledImageRect.bottom - g1.y > MIN_GRABBER_DISTANCE)
            {
                g1.y += adjustment;
            }
        }
        // If g1 and g2 are input such that g2 has a bigger y, make sure grabbers dont go off screen
        else
        {
            if (g1.y - mScaledImageRect.top > MIN_GRABBER_DISTANCE)
            {
                g1.y -= adjustment;
            }
            else if (mScaledImageRect.bottom - g2.y > MIN_GRABBER_DISTANCE)
            {
                g2.y += adjustment;
            }
        }
    }

    public Point[] getGrabberPoints()
    {
        // Returns copies, so callers cannot move the stored grabbers. Returns null before any
        // grabbers are set.
        if(grabbersExist())
        {
            Point[] returnArray = new Point[NUMBER_OF_GRABBERS];
            for(int i = 0; i < NUMBER_OF_GRABBERS; i++)
            {
                returnArray[i] = new Point(mGrabbers[i]);
            }

            return returnArray;
        }

        return null;
    }

    public Point[] getImageEdgePoints(Bitmap inputImage)
    {
        if(inputImage == null)
        {
            // The assert fires only when assertions are enabled. Otherwise this logs and returns
            // null.
            assert false;
            BBLogUtils.logError("Bitmap not present");
            return null;
        }

        int inputImageHeight = inputImage.getHeight();
        int inputImageWidth = inputImage.getWidth();

        if (mScaledImageRect == null)
        {
            assert false;
            BBLogUtils.logError("Image edge points haven't been set");
            return null;
        }

        // Example: a bitmap 2000 wide over a rect 500 wide gives a scale of 4.0.
        double widthScale = (double) inputImageWidth / getScaledImageRect().width();
        double heightScale = (double) inputImageHeight / getScaledImageRect().height();

        Point[] returnArray = new Point[NUMBER_OF_GRABBERS];

        // Use the rotation amount to rotate the grabbers in the proper order
        for(int i = 0; i < returnArray.length; i++)
        {
            // Example: mRotationIndex 1 gives the output order 1, 2, 3, 0.
            int rotatedIndex = (mRotationIndex + i) % mGrabbers.length;
            // Removes the rect origin, then scales. Example: x 150, left 100 and scale 4 give 200.
            returnArray[i] = new Point((int)((mGrabbers[rotatedIndex].x - getScaledImageRect().left) * widthScale), (int)((mGrabbers[rotatedIndex].y - getScaledImageRect().top) * heightScale) );
        }

        return returnArray;
    }

    public int getRotationIndex()
    {
        return mRotationIndex;
    }

    public Rect getScaledImageRect()
    {
        return mScaledImageRect;
    }

    public boolean grabbersExist()
    {
        // Only slot 0 is checked, so callers are expected to set all four slots together.
        if(mGrabbers[0] != null)
            return true;

        return false;
    }

    public boolean imageEdgePointsExist()
    {
        if(mImageEdgePoints[0] != null)
            return true;

        return false;
    }

    public void setScaledImageRect(Rect addRect)
    {
        mScaledImageRect = addRect;
    }

    /**
     * Set the grabber positions using a set of points and an index to rotate up to.
     * @param grabberPoints Array of Points defining the grabber points.  Note that this must be 4 points.
     * @param rotatedIndex Index of which the original grabber points are rotated.
     */
    public void updateGrabberPoints(Point[] grabberPoints, int rotatedIndex)
    {
        // More than four points throws ArrayIndexOutOfBoundsException. Fewer than four leaves the
        // remaining slots as they were.
        for(int i = 0; i < grabberPoints.length; i++)
        {
            mGrabbers[i] = new Point(grabberPoints[i]);
        }

        // Expected to be 0 to 3, since getImageEdgePoints takes it modulo 4.
        setTopLeftGrabberPosition(rotatedIndex);
    }

    // WARNING: Assumes that rotation of grabber points is initially 0
    // Returns true if the grabber points had to be reset because they were near the edge
    public boolean updateGrabberPointsFromImagePoints(Bitmap inputImage)
    {
        if(inputImage == null)
        {
            assert false;
            BBLogUtils.logError("Bitmap not present.");
            return false;
        }

        int inputImageHeight = inputImage.getHeight();
        int inputImageWidth = inputImage.getWidth();

        if(mScaledImageRect == null)
        {
            assert false;
            BBLogUtils.logError("Image View not set, still trying to rescale");
            return false;
        }

        // Calculate how much we have to scale our grabber points based on the resizing of the original image.
        double widthScale = (double) inputImageWidth / getScaledImageRect().width();
        double heightScale = (double) inputImageHeight / getScaledImageRect().height();

        for(int i = 0; i < NUMBER_OF_GRABBERS; i++)
        {
            // Inverse of getImageEdgePoints. Example: x 200, scale 4 and left 100 give 150. This
            // needs four image edge points set through updateImageEdgePoints.
            mGrabbers[i] = new Point((int)(mImageEdgePoints[i].x / widthScale + getScaledImageRect().left), (int)(mImageEdgePoints[i].y / heightScale + getScaledImageRect().top));
        }

        // Clamps the mapped points back inside the rect and reports whether any moved.
        return correctGrabbersIfOutOfBounds();
    }

    /** Ensure that distance between grabbers is not below threshold.  If it is, then set the grabbers to be the minimum distance apart.
     Reset grabber positions due to edge case
     @return true if grabbers needed to be updated
     **/
    public boolean updateGrabbersIfDistanceInvalid() {
        // If image or scaledImageRect is not set, can't set Grabber positions based on it
        if (!grabbersExist() || mScaledImageRect == null)
        {
            return false;
        }

        boolean result = false;

        // Enforce checking each pair of grabbers once, double nested loop ends up being n^2
        for(int i = 0; i < NUMBER_OF_GRABBERS; i++)
        {
            // Add 1 to i so we can check everything in front of us once instead of re-checking previous pairs
            for(int k = i+1; k < NUMBER_OF_GRABBERS; k++)
            {
                double grabberDistance = BBGraphicsUtils.getDistanceBetweenPoints(new PointF(mGrabbers[i]), new PointF(mGrabbers[k]));

                if (grabberDistance < MIN_GRABBER_DISTANCE)
                {
                    result = true;
                    updateGrabberPositionsToCorrectMinDistance(mGrabbers[i], mGrabbers[k]);
                }
            }
        }

        return result;
    }

    public void updateImageEdgePoints(Point[] inputPoints)
    {
        // Keeps the caller's array itself, not a copy.
        mImageEdgePoints = inputPoints;
    }
}
