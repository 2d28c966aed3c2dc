// Stand-in for the pdfjet PDF writer (not served by a registry): the called members only; a page of the PDFBox document.
package com.pdfjet;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

public class Page {
    final PDF pdf;
    final PDPage page;

    /** Adds a page of size {width, height} in points to the document. */
    public Page(PDF pdf, float[] size) {
        this.pdf = pdf;
        this.page = new PDPage(new PDRectangle(size[0], size[1]));
        pdf.doc.addPage(page);
    }
}
