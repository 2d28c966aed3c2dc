// Stand-in for the native part of android.graphics.pdf.PdfRenderer.Page, which Robolectric lacks: a Robolectric
// shadow that renders the page with PDFBox; registered in src/test/resources/robolectric.properties.
package standin.shadows;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;

@Implements(PdfRenderer.Page.class)
public class ShadowPdfRendererPage {
    private ShadowPdfRenderer renderer;
    private int index;

    @Implementation
    protected void __constructor__(PdfRenderer renderer, int index) {
        this.renderer = Shadow.extract(renderer);
        this.index = index;
    }

    private PDRectangle size() {
        PDPage page = renderer.document.getPage(index);
        PDRectangle box = page.getCropBox();
        int rotation = page.getRotation();
        return rotation % 180 == 0 ? box : new PDRectangle(box.getHeight(), box.getWidth());
    }

    @Implementation
    protected int getIndex() {
        return index;
    }

    /** Width in points (1/72 inch). */
    @Implementation
    protected int getWidth() {
        return (int) size().getWidth();
    }

    @Implementation
    protected int getHeight() {
        return (int) size().getHeight();
    }

    /** Renders the page stretched over the whole bitmap (the clip and transform are null where this app calls it). */
    @Implementation
    protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
        // renderMode is ignored and the bitmap config is never checked, unlike the real render,
        // which throws unless the bitmap is ARGB_8888 and the mode is one of the RENDER_MODE
        // constants.
        int width = destination.getWidth();
        int height = destination.getHeight();
        BufferedImage image;
        try {
            image = new PDFRenderer(renderer.document).renderImage(index, width / size().getWidth(), ImageType.RGB);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        BufferedImage fitted = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = fitted.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, 0, 0, width, height, null);
        g.dispose();
        int[] pixels = fitted.getRGB(0, 0, width, height, null, 0, width);
        destination.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * Empty, unlike the real close, after which calls on the page throw IllegalStateException and
     * the renderer may open another page.
     */
    @Implementation
    protected void close() {
    }
}
