// Stand-in for the native dcmscan-native library (OpenCV edge detection and tracking, not
// available off-device): Robolectric shadows of its two shims. Edges are the corners of the whole
// preview; the tracker never locks on, so the code falls back to its own detection.
package standin.natives;

import android.graphics.Point;
import android.graphics.PointF;

import com.adobe.dcmscan.algorithms.OpenCVEdgeDetection;
import com.adobe.dcmscan.algorithms.OpenCVTracking;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;

public class ShadowOpenCVNatives {

    @Implements(OpenCVEdgeDetection.class)
    public static class ShadowEdgeDetection {
        @Implementation
        protected static void __staticInitializer__() {
        }

        @Implementation
        protected Point[] findEdges(ByteBuffer imageData, int width, int height) {
            return new Point[]{new Point(0, 0), new Point(width, 0), new Point(width, height), new Point(0, height)};
        }
    }

    @Implements(OpenCVTracking.class)
    public static class ShadowTracking {
        @Implementation
        protected static void __staticInitializer__() {
        }

        @Implementation
        protected long initTracker() {
            return 1;
        }

        @Implementation
        protected boolean isTracking(long trackerID) {
            return false;
        }

        @Implementation
        protected boolean startTracking(long trackerID, PointF[] pts, ByteBuffer imageData, int width, int height) {
            return false;
        }

        @Implementation
        protected void stopTracking(long trackerID) {
        }

        @Implementation
        protected PointF[] trackFrame(long trackerID, ByteBuffer imageData, int width, int height) {
            return null;
        }

        @Implementation
        protected void releaseTracker(long trackerID) {
        }
    }
}
