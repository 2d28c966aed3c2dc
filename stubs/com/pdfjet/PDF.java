// Stand-in for the pdfjet PDF writer (not served by a registry): the called members only; the document is written with PDFBox.
package com.pdfjet;

import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.OutputStream;

public class PDF {
    final PDDocument doc = new PDDocument();
    private final OutputStream out;
    private boolean written;

    public PDF(OutputStream out) {
        this.out = out;
    }

    /** Writes the pages added so far to the stream. */
    public void flush() throws Exception {
        if (!written) {
            doc.save(out);
            written = true;
        }
        out.flush();
    }

    /** Writes the document if it was not flushed yet, then closes the stream. */
    public void close() throws Exception {
        flush();
        doc.close();
        out.close();
    }
}
