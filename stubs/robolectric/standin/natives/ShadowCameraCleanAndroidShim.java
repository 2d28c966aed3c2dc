// Stand-in for the native MagicClean library (libMagicClean.so, not available off-device): a
// Robolectric shadow of the shim that loads it. Edge detection finds the corners of the whole
// image; crop and clean crops to the corners' bounding box and turns the aggressive levels (4 and
// up) to grey, else passes the image through.
package standin.natives;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PointF;

import com.adobe.magic_clean.CCornersInfo;
import com.adobe.magic_clean.CameraCleanAndroidShim;
import com.adobe.magic_clean.CameraCleanUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CameraCleanAndroidShim.class)
public class ShadowCameraCleanAndroidShim {
    private static final int GRAY_CLEANING_LEVEL = 4;

    @Implementation
    protected static void __staticInitializer__() {
        // no System.loadLibrary("MagicClean")
    }

    @Implementation
    protected CameraCleanUtils.CameraResult getCorners(CameraCleanUtils.EdgeDetectionInput input,
                                                       CameraCleanUtils.EdgeDetectionOutput output) {
        output.mCCornersInfoVec = new CCornersInfo[]{new CCornersInfo(CCornersInfo.CCornersInfoType.kCCornersInfoTypeHC,
                new PointF[]{new PointF(0, 0), new PointF(1, 0), new PointF(1, 1), new PointF(0, 1)}, true)};
        output.mErrorCode = CameraCleanUtils.CameraResult.kCameraResultSuccess;
        return output.mErrorCode;
    }

    @Implementation
    protected CameraCleanUtils.CameraResult cropAndClean(CameraCleanUtils.ImageCleaningInput input,
                                                         CameraCleanUtils.ImageCleaningOutput output) {
        Bitmap image = input.mInputImage;
        int w = image.getWidth();
        int h = image.getHeight();
        float minX = 1, minY = 1, maxX = 0, maxY = 0;
        PointF[] corners = input.mCorners != null ? input.mCorners : new PointF[]{new PointF(0, 0), new PointF(1, 1)};
        for (PointF p : corners) {
            minX = Math.min(minX, p.x);
            minY = Math.min(minY, p.y);
            maxX = Math.max(maxX, p.x);
            maxY = Math.max(maxY, p.y);
        }
        int left = clamp(Math.round(minX * w), 0, w - 1);
        int top = clamp(Math.round(minY * h), 0, h - 1);
        int width = clamp(Math.round(maxX * w) - left, 1, w - left);
        int height = clamp(Math.round(maxY * h) - top, 1, h - top);

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        if (input.mCleaningLevel >= GRAY_CLEANING_LEVEL) {
            ColorMatrix gray = new ColorMatrix();
            gray.setSaturation(0);
            paint.setColorFilter(new ColorMatrixColorFilter(gray));
        }
        new Canvas(result).drawBitmap(image, -left, -top, paint);

        output.mBitmap = result;
        output.mCleaningLevel = input.mCleaningLevel;
        output.mIsTintRemoved = false;
        output.mErrorCode = CameraCleanUtils.CameraResult.kCameraResultSuccess;
        return output.mErrorCode;
    }

    @Implementation
    protected int[] getFinalWidthAndHeight(PointF[] corners, int inputHeight, int inputWidth) {
        // corners are normalised, in the order top-left, top-right, bottom-right, bottom-left
        double top = Math.hypot((corners[1].x - corners[0].x) * inputWidth, (corners[1].y - corners[0].y) * inputHeight);
        double bottom = Math.hypot((corners[2].x - corners[3].x) * inputWidth, (corners[2].y - corners[3].y) * inputHeight);
        double left = Math.hypot((corners[3].x - corners[0].x) * inputWidth, (corners[3].y - corners[0].y) * inputHeight);
        double right = Math.hypot((corners[2].x - corners[1].x) * inputWidth, (corners[2].y - corners[1].y) * inputHeight);
        return new int[]{(int) Math.round(Math.max(top, bottom)), (int) Math.round(Math.max(left, right))};
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
