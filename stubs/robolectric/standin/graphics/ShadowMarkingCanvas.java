// Host stand-in: a plain stand-in for the renderer that Robolectric's default (legacy) graphics lack. The legacy
// canvas only records what is drawn; this one keeps that (every call goes to it) and also marks the target bitmap's
// pixels: a drawn bitmap is copied (scaled into the destination rect where one is given, blended by its alpha),
// text, lines, rects, round rects, arcs, ovals, circles and paths fill their bounds in the paint's colour (their
// outline for a stroke), through the canvas's translate/scale and save/restore. No real text rasterisation: text
// marks a box of about its size. Clips, rotations, shaders and colour filters are not applied. Its nested paint shadow
// lets Paint.set copy a paint's colour, size and style, as text layout's working paints need. Test classpath only
// (registered in src/test/resources/robolectric.properties).
package standin.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowPaint;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;

import static org.robolectric.util.reflector.Reflector.reflector;

@Implements(value = Canvas.class, isInAndroidSdk = false)
public class ShadowMarkingCanvas extends ShadowLegacyCanvas {
    /** The current transform, a point (x, y) lands at (x * sx + tx, y * sy + ty); and those save() kept. */
    private float sx = 1, sy = 1, tx, ty;
    private final ArrayDeque<float[]> saved = new ArrayDeque<>();

    /** A layer save (saveLayer, saveLayerAlpha) raises the save count without save(): keep a transform for it too. */
    private void sync() {
        while (saved.size() < super.getSaveCount() - 1) saved.push(new float[] {sx, sy, tx, ty});
    }

    private void pop() {
        float[] t = saved.pop();
        sx = t[0]; sy = t[1]; tx = t[2]; ty = t[3];
    }

    @Override @Implementation
    protected int save() {
        sync();
        saved.push(new float[] {sx, sy, tx, ty});
        return super.save();
    }

    @Override @Implementation
    protected void restore() {
        sync();
        if (!saved.isEmpty()) pop();
        super.restore();
    }

    @Override @Implementation
    protected void restoreToCount(int count) {
        sync();
        while (count > 0 && saved.size() > count - 1) pop();
        super.restoreToCount(count);
    }

    /** A view's translation and scale come as a matrix (rotation and skew are left out). */
    @Implementation
    protected void concat(Matrix matrix) {
        if (matrix == null) return;
        sync();
        float[] m = new float[9];
        matrix.getValues(m);
        tx += m[Matrix.MTRANS_X] * sx; ty += m[Matrix.MTRANS_Y] * sy;
        sx *= m[Matrix.MSCALE_X]; sy *= m[Matrix.MSCALE_Y];
    }

    @Override @Implementation
    protected void setBitmap(Bitmap bitmap) {
        saved.clear();
        sx = sy = 1; tx = ty = 0;
        super.setBitmap(bitmap);
    }

    @Override @Implementation
    protected void translate(float dx, float dy) {
        sync();
        tx += dx * sx; ty += dy * sy;
        super.translate(dx, dy);
    }

    @Override @Implementation
    protected void scale(float x, float y) {
        sync();
        sx *= x; sy *= y;
        super.scale(x, y);
    }

    @Override @Implementation
    protected void scale(float x, float y, float px, float py) {
        sync();
        tx += px * sx * (1 - x); ty += py * sy * (1 - y);
        sx *= x; sy *= y;
        super.scale(x, y, px, py);
    }

    @Override @Implementation
    protected void drawText(String text, float x, float y, Paint paint) {
        super.drawText(text, x, y, paint);
        text(text.length(), x, y, paint);
    }

    @Override @Implementation
    protected void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
        super.drawText(text, start, end, x, y, paint);
        text(end - start, x, y, paint);
    }

    @Override @Implementation
    protected void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
        super.drawText(text, index, count, x, y, paint);
        text(count, x, y, paint);
    }

    @Override @Implementation
    protected void drawText(String text, int start, int end, float x, float y, Paint paint) {
        super.drawText(text, start, end, x, y, paint);
        text(end - start, x, y, paint);
    }

    @Implementation
    protected void drawTextRun(CharSequence text, int start, int end, int contextStart, int contextEnd, float x, float y, boolean isRtl, Paint paint) {
        text(end - start, x, y, paint);
    }

    @Implementation
    protected void drawTextRun(char[] text, int index, int count, int contextIndex, int contextCount, float x, float y, boolean isRtl, Paint paint) {
        text(count, x, y, paint);
    }

    @Override @Implementation
    protected void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
        super.drawLine(startX, startY, stopX, stopY, paint);
        // A line marks the whole box around its ends, widened by half the stroke, so a diagonal
        // line marks far more pixels than the thin band a device draws.
        float half = Math.max(paint.getStrokeWidth(), 1) / 2;
        fill(Math.min(startX, stopX) - half, Math.min(startY, stopY) - half, Math.max(startX, stopX) + half, Math.max(startY, stopY) + half, paint.getColor());
    }

    @Override @Implementation
    protected void drawRect(float left, float top, float right, float bottom, Paint paint) {
        super.drawRect(left, top, right, bottom, paint);
        shape(left, top, right, bottom, paint);
    }

    @Override @Implementation
    protected void drawRect(Rect r, Paint paint) {
        super.drawRect(r, paint);
        shape(r.left, r.top, r.right, r.bottom, paint);
    }

    @Override @Implementation
    protected void drawRoundRect(RectF r, float rx, float ry, Paint paint) {
        super.drawRoundRect(r, rx, ry, paint);
        // The corner radii are ignored: the round rect marks as a plain rect, square corners
        // included.
        shape(r.left, r.top, r.right, r.bottom, paint);
    }

    @Override @Implementation
    protected void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
        super.drawArc(oval, startAngle, sweepAngle, useCenter, paint);
        // The sweep is ignored: an arc marks its whole oval's bounds however small its angle,
        // where a device draws only the arc.
        shape(oval.left, oval.top, oval.right, oval.bottom, paint);
    }

    @Override @Implementation
    protected void drawOval(RectF oval, Paint paint) {
        super.drawOval(oval, paint);
        // A filled oval or circle marks its whole bounding box, corners included, which a device
        // would leave untouched.
        shape(oval.left, oval.top, oval.right, oval.bottom, paint);
    }

    @Override @Implementation
    protected void drawCircle(float cx, float cy, float radius, Paint paint) {
        super.drawCircle(cx, cy, radius, paint);
        shape(cx - radius, cy - radius, cx + radius, cy + radius, paint);
    }

    @Override @Implementation
    protected void drawPath(Path path, Paint paint) {
        super.drawPath(path, paint);
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        // A stroked path marks the outline of its bounding box, not its own line, so an open or
        // curved path marks pixels a device would not.
        shape(bounds.left, bounds.top, bounds.right, bounds.bottom, paint);
    }

    @Override @Implementation
    protected void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
        Bitmap target = target();
        int[] under = null;
        int x = (int) left, y = (int) top, w = 0, h = 0;
        if (target != null) { // the legacy canvas copies the pixels to (left, top) without the transform: put those back
            w = Math.min(bitmap.getWidth(), target.getWidth() - Math.max(x, 0));
            h = Math.min(bitmap.getHeight(), target.getHeight() - Math.max(y, 0));
            if (w > 0 && h > 0) target.getPixels(under = new int[w * h], 0, w, Math.max(x, 0), Math.max(y, 0), w, h);
        }
        super.drawBitmap(bitmap, left, top, paint);
        if (under != null) target.setPixels(under, 0, w, Math.max(x, 0), Math.max(y, 0), w, h);
        copy(bitmap, null, left, top, left + bitmap.getWidth(), top + bitmap.getHeight(), paint);
    }

    @Override @Implementation
    protected void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
        super.drawBitmap(bitmap, src, dst, paint);
        copy(bitmap, src, dst.left, dst.top, dst.right, dst.bottom, paint);
    }

    @Override @Implementation
    protected void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
        super.drawBitmap(bitmap, src, dst, paint);
        copy(bitmap, src, dst.left, dst.top, dst.right, dst.bottom, paint);
    }

    @Override @Implementation
    protected void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
        super.drawBitmap(bitmap, matrix, paint);
        RectF dst = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(dst);
        copy(bitmap, null, dst.left, dst.top, dst.right, dst.bottom, paint);
    }

    private Bitmap target() {
        Bitmap target = ReflectionHelpers.getField(realCanvas, "mBitmap");
        return target != null && target.isMutable() && hasPixels(target) ? target : null;
    }

    /** A legacy bitmap made without its pixel store (some copies and decodes) has none to read or mark. */
    private static boolean hasPixels(Bitmap bitmap) {
        return !bitmap.isRecycled() && ReflectionHelpers.getField(Shadow.extract(bitmap), "bufferedImage") != null;
    }

    /** Text: a box of about its size on the baseline (half the text size a character wide, three quarters high). */
    private void text(int count, float x, float y, Paint paint) {
        float width = count * paint.getTextSize() * 0.5f;
        if (paint.getTextAlign() == Paint.Align.CENTER) x -= width / 2;
        else if (paint.getTextAlign() == Paint.Align.RIGHT) x -= width;
        fill(x, y - paint.getTextSize() * 0.75f, x + width, y, paint.getColor());
    }

    /** A filled shape fills its bounds; a stroked one marks their outline, the stroke wide. */
    private void shape(float left, float top, float right, float bottom, Paint paint) {
        // Only FILL fills: FILL_AND_STROKE goes down the stroke branch and marks just the outline,
        // where a device fills the shape and strokes it.
        if (paint.getStyle() == Paint.Style.FILL) {
            fill(left, top, right, bottom, paint.getColor());
            return;
        }
        float s = Math.max(paint.getStrokeWidth(), 1), h = s / 2;
        fill(left - h, top - h, right + h, top + h, paint.getColor());
        fill(left - h, bottom - h, right + h, bottom + h, paint.getColor());
        fill(left - h, top - h, left + h, bottom + h, paint.getColor());
        fill(right - h, top - h, right + h, bottom + h, paint.getColor());
    }

    /** Fills a rect given in canvas units with a colour, blended by its alpha. */
    private void fill(float left, float top, float right, float bottom, int color) {
        Rect area = device(left, top, right, bottom);
        Bitmap target = target();
        if (area == null || target == null || (color >>> 24) == 0) return;
        int w = area.width(), h = area.height();
        int[] pixels = new int[w * h];
        target.getPixels(pixels, 0, w, area.left, area.top, w, h);
        // Blending is always source-over: the paint's transfer or blend mode (clearing, for one)
        // is not applied, as it would be on a device.
        for (int i = 0; i < pixels.length; i++) pixels[i] = over(color, pixels[i], 255);
        target.setPixels(pixels, 0, w, area.left, area.top, w, h);
    }

    /** Copies a bitmap's src part (all of it when null) into a rect given in canvas units, nearest pixel. */
    private void copy(Bitmap bitmap, Rect src, float left, float top, float right, float bottom, Paint paint) {
        Rect area = device(left, top, right, bottom);
        Bitmap target = target();
        if (area == null || target == null || !hasPixels(bitmap) || right <= left || bottom <= top) return;
        Rect from = src != null ? src : new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        int[] source = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(source, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        float dl = left * sx + tx, dt = top * sy + ty, dw = (right - left) * sx, dh = (bottom - top) * sy;
        int w = area.width(), h = area.height(), alpha = paint != null ? paint.getAlpha() : 255;
        int[] pixels = new int[w * h];
        target.getPixels(pixels, 0, w, area.left, area.top, w, h);
        for (int j = 0; j < h; j++) {
            int v = from.top + (int) ((area.top + j + 0.5f - dt) / dh * from.height());
            if (v < 0 || v >= bitmap.getHeight()) continue;
            for (int i = 0; i < w; i++) {
                // The paint's filter flag is ignored: the nearest source pixel is always picked,
                // where a device with a filtering paint blends neighbours when scaling.
                int u = from.left + (int) ((area.left + i + 0.5f - dl) / dw * from.width());
                if (u >= 0 && u < bitmap.getWidth()) pixels[j * w + i] = over(source[v * bitmap.getWidth() + u], pixels[j * w + i], alpha);
            }
        }
        target.setPixels(pixels, 0, w, area.left, area.top, w, h);
    }

    /** The pixels a rect in canvas units covers on the target, or null when none. */
    private Rect device(float left, float top, float right, float bottom) {
        Bitmap target = target();
        if (target == null) return null;
        float l = left * sx + tx, r = right * sx + tx, t = top * sy + ty, b = bottom * sy + ty;
        // Edges snap to whole pixels by rounding, so an anti-aliased paint's partly covered edge
        // pixels are either fully marked or left alone, where a device blends them.
        Rect area = new Rect(Math.round(Math.min(l, r)), Math.round(Math.min(t, b)), Math.round(Math.max(l, r)), Math.round(Math.max(t, b)));
        return area.intersect(0, 0, target.getWidth(), target.getHeight()) && !area.isEmpty() ? area : null;
    }

    /** Source over destination, both ARGB, the source's alpha times alpha / 255. */
    private static int over(int src, int dst, int alpha) {
        int sa = (src >>> 24) * alpha / 255, da = dst >>> 24;
        if (sa == 255) return src;
        int oa = sa + da * (255 - sa) / 255;
        if (oa == 0) return 0;
        int out = oa << 24;
        for (int shift = 0; shift < 24; shift += 8) {
            int s = (src >> shift) & 0xFF, d = (dst >> shift) & 0xFF;
            out |= ((s * sa + d * da * (255 - sa) / 255) / oa) << shift;
        }
        return out;
    }

    /**
     * Text is drawn with a copy of the view's paint (Paint.set), which the legacy paint does not copy: its colour, size
     * and the rest are kept on the shadow. This copies them too.
     */
    @Implements(Paint.class)
    public static class ShadowCopiedPaint extends ShadowPaint {
        @RealObject private Paint real;

        @Implementation
        protected void set(Paint src) {
            reflector(PaintReflector.class, real).set(src);
            if (src == real) return;
            Object from = Shadow.extract(src);
            for (Field field : ShadowPaint.class.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isAnnotationPresent(RealObject.class)) continue;
                field.setAccessible(true);
                ReflectionHelpers.setField(ShadowPaint.class, this, field.getName(), ReflectionHelpers.getField(from, field.getName()));
            }
        }

        @ForType(Paint.class)
        interface PaintReflector {
            @Direct
            void set(Paint src);
        }
    }
}
