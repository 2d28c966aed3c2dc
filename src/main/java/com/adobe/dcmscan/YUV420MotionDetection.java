/*
 * Decides whether a camera frame differs enough from the last kept frame by sampling every ninth
 * byte and counting large value changes. The reference frame is static, so all instances share it.
 * The first frame only becomes the reference, and later frames replace it only when judged
 * different, so gradual change is measured against the older frame.
 */
package com.adobe.dcmscan;

// Helper code to detect frame difference
public class YUV420MotionDetection {
    private static final float sPercentageOfChangedPixelsThreshold = 0.2f;
    private static final int sPixelInterlaceDistance = 9;
    private static final int sPixelThreshold = 100;
    private static byte[] mPrevious;

    protected static boolean isDifferent(final byte[] data, final int pixelThreshold) {
        if(data == null) {
            throw new NullPointerException();
        }

        // With no reference frame yet, nothing counts as different; a length mismatch counts as
        // different.
        if(mPrevious == null) {
            return false;
        } else {
            if(data.length != mPrevious.length) {
                // Image dimensions have changed, so regard as different:
                return true;
            } else {
                boolean localIsDifferent = false;
                int differentPixelsCount = 0;
                // A sampled byte counts when its unsigned value moves by 100 or more in either
                // direction. The loop stops as soon as the count passes pixelThreshold.
                for(int i=0; i<data.length && !localIsDifferent; i+=sPixelInterlaceDistance) {
                    if(( (data[i] & 0xFF) - (mPrevious[i] & 0xFF)) >= sPixelThreshold || ( (data[i] & 0xFF) - (mPrevious[i] & 0xFF)) <= -sPixelThreshold) {
                        if(++differentPixelsCount > pixelThreshold) {
                            localIsDifferent = true;
                        }
                    }
                }

                return localIsDifferent;
            }
        }
    }

    public boolean detect(final byte[] data) {
        if(data == null) {
            throw new NullPointerException();
        }

        final byte[] copyOfData = data.clone();
        if(mPrevious == null) {
            // Set current data as mPrevious to compare it in the next iteration:
            mPrevious = copyOfData;
            return false;
        }

        // For example, 9000 bytes give 9000 × 0.2 / 9 = 200, so more than 200 of the 1000 sampled
        // bytes, about 20%, must change.
        final int maxPixelsChangedThreshold = (int)(data.length * sPercentageOfChangedPixelsThreshold / sPixelInterlaceDistance);
        final boolean localIsDifferent = isDifferent(data, maxPixelsChangedThreshold);

        // Only a different frame becomes the new reference; similar frames leave the old one in
        // place.
        if(localIsDifferent) {
            mPrevious = copyOfData;
        }

        return localIsDifferent;
    }
}
