// Stand-in for the native part of android.graphics.pdf.PdfRenderer, which Robolectric lacks: a Robolectric shadow
// that opens the file with PDFBox; registered in src/test/resources/robolectric.properties.
package standin.shadows;

import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.nio.channels.FileChannel;

@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
    @RealObject private PdfRenderer realRenderer;
    PDDocument document;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        if (input == null) {
            throw new NullPointerException("input cannot be null");
        }
        // Read the whole file from its start, wherever the descriptor's position is.
        FileChannel channel = new FileInputStream(input.getFileDescriptor()).getChannel();
        channel.position(0);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        java.nio.channels.Channels.newInputStream(channel).transferTo(bytes);
        try {
            document = PDDocument.load(bytes.toByteArray());
        } catch (IOException e) {
            throw new IOException("file not in PDF format or corrupted", e);
        }
    }

    @Implementation
    protected int getPageCount() {
        return document.getNumberOfPages();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) throws Exception {
        if (index < 0 || index >= document.getNumberOfPages()) {
            throw new IllegalArgumentException("Invalid page index");
        }
        Constructor<PdfRenderer.Page> page = PdfRenderer.Page.class.getDeclaredConstructor(PdfRenderer.class, int.class);
        page.setAccessible(true);
        // Unlike the real PdfRenderer, which throws IllegalStateException while another page is
        // still open, this stub lets any number of pages be open at once.
        return page.newInstance(realRenderer, index);
    }

    @Implementation
    protected void close() {
        try {
            // Only the PDFBox document is closed here, unlike the real close, which also closes
            // the ParcelFileDescriptor it was given.
            document.close();
        } catch (IOException e) {
            // already unreadable: nothing left to free
        }
    }
}
