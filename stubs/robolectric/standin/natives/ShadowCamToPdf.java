// Stand-in for the native camtopdf library of the older scan screens (not available off-device):
// a Robolectric shadow of ASMultipleImagePreviewActivity's natives. A manager keeps the last
// picture it was given (RGBA bytes); processing crops it to the crop points' box (the whole
// picture when there are none) and enhancing turns it grey.
package standin.natives;

import android.graphics.Point;

import com.adobe.libs.scan.ASMultipleImagePreviewActivity;
import com.adobe.libs.scan.config.ASTypes;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

@Implements(ASMultipleImagePreviewActivity.class)
public class ShadowCamToPdf extends ShadowActivity {
    private static final AtomicLong sIds = new AtomicLong();
    private static final Map<Long, Manager> sManagers = new HashMap<>();

    private static class Manager {
        byte[] input;
        int inputWidth, inputHeight;
        Point[] crop;
        int width, height;
        boolean enhanced;
    }

    @Implementation
    protected long createMagicCleanManager() {
        long id = sIds.incrementAndGet();
        synchronized (sManagers) {
            sManagers.put(id, new Manager());
        }
        return id;
    }

    @Implementation
    protected ByteBuffer processImage(long obj, Point[] cropPoints, ByteBuffer input, int width, int height, boolean isEnhanced) {
        Manager m = manager(obj);
        m.input = new byte[width * height * 4];
        input.rewind();
        input.get(m.input);
        m.inputWidth = width;
        m.inputHeight = height;
        m.crop = cropPoints != null ? cropPoints
                : new Point[]{new Point(0, 0), new Point(width, 0), new Point(width, height), new Point(0, height)};
        m.enhanced = isEnhanced;
        return render(m);
    }

    @Implementation
    protected ByteBuffer cropImage(long obj, Point[] cropPoints, boolean workWithScaledImage) {
        Manager m = manager(obj);
        if (cropPoints != null) {
            m.crop = cropPoints;
        }
        return m.input == null ? null : render(m);
    }

    @Implementation
    protected ByteBuffer toggleEnhance(long obj, boolean enhance) {
        Manager m = manager(obj);
        m.enhanced = enhance;
        return m.input == null ? null : render(m);
    }

    @Implementation
    protected Point[] getUpdatedCropPoints(long obj) {
        return manager(obj).crop;
    }

    @Implementation
    protected ASTypes.ARSize getUpdatedImageSize(long obj) {
        Manager m = manager(obj);
        return new ASTypes.ARSize(m.width, m.height);
    }

    @Implementation
    protected void destroy(long obj) {
        synchronized (sManagers) {
            sManagers.remove(obj);
        }
    }

    private static Manager manager(long obj) {
        synchronized (sManagers) {
            return sManagers.computeIfAbsent(obj, k -> new Manager());
        }
    }

    private static ByteBuffer render(Manager m) {
        int left = m.inputWidth, top = m.inputHeight, right = 0, bottom = 0;
        for (Point p : m.crop) {
            left = Math.min(left, p.x);
            top = Math.min(top, p.y);
            right = Math.max(right, p.x);
            bottom = Math.max(bottom, p.y);
        }
        left = Math.max(0, left);
        top = Math.max(0, top);
        right = Math.min(m.inputWidth, Math.max(right, left + 1));
        bottom = Math.min(m.inputHeight, Math.max(bottom, top + 1));
        m.width = right - left;
        m.height = bottom - top;
        ByteBuffer out = ByteBuffer.allocateDirect(m.width * m.height * 4);
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                int i = (y * m.inputWidth + x) * 4;
                byte r = m.input[i], g = m.input[i + 1], b = m.input[i + 2], a = m.input[i + 3];
                if (m.enhanced) {
                    byte grey = (byte) Math.round(0.299 * (r & 0xff) + 0.587 * (g & 0xff) + 0.114 * (b & 0xff));
                    r = g = b = grey;
                }
                out.put(r).put(g).put(b).put(a);
            }
        }
        out.rewind();
        return out;
    }
}
