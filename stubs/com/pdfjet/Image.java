// Stand-in for the pdfjet PDF writer (not served by a registry): the called members only; a JPEG or PNG image drawn with PDFBox.
package com.pdfjet;

import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class Image {
    private final PDImageXObject image;
    private float x, y, width, height;

    /** Reads a JPEG (type 0) or PNG (type 1) image; the type is also told by the data itself. */
    public Image(PDF pdf, InputStream in, int type) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        image = PDImageXObject.createFromByteArray(pdf.doc, bytes.toByteArray(), type == 1 ? "image.png" : "image.jpg");
        width = image.getWidth();
        height = image.getHeight();
    }

    public float getWidth() {
        return width;
    }

    public void scaleBy(float factor) {
        width *= factor;
        height *= factor;
    }

    /** Top-left corner of the image, measured from the top left of the page. */
    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void drawOn(Page page) throws Exception {
        float pageHeight = page.page.getMediaBox().getHeight();
        try (PDPageContentStream cs = new PDPageContentStream(page.pdf.doc, page.page, PDPageContentStream.AppendMode.APPEND, true)) {
            cs.drawImage(image, x, pageHeight - y - height, width, height);
        }
    }
}
