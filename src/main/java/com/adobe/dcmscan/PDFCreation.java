package com.adobe.dcmscan;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.adobe.dcmscan.document.ImageRendition;
import com.adobe.dcmscan.document.Page;
import com.adobe.dcmscan.document.PageSize;
import com.adobe.magic_clean.DocClassificationUtils;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.io.IOUtils;

/**
 * Creates a PDF using the provided document and rendered images.
 */
public class PDFCreation {

    // Static content
    private static final String HEADER = "%PDF-1.3\r\n%âãÏÓ\r\n";
    /**
     * The Size entry is the object count plus one, because the xref table also lists the free
     * object 0.
     */
    private static final String TRAILER_BEGIN_FORMAT = "trailer\r\n<</Size %1$d/Root 1 0 R";
    private static final String TRAILER_DOC_INFO_FORMAT = "/Info %1$d 0 R";
    /**
     * Each xref entry is exactly 20 bytes: a 10-digit zero-padded offset, " 00000 n" and CRLF. For
     * example, offset 15 becomes "0000000015 00000 n".
     */
    private static final String XREF_ENTRY_FORMAT = "%1$010d 00000 n\r\n";
    private static final String XREF_START_FORMAT = "xref\r\n0 %1$d\r\n0000000000 65535 f\r\n";
    /**
     * In the format string "%%%%" becomes "%%", so the file ends with the "%%EOF" marker.
     */
    private static final String TRAILER_END_FORMAT = ">>\r\nstartxref\r\n%1$d\r\n%%%%EOF\r\n";
    private static final String END_STREAM = "\r\nendstream\r\nendobj\r\n";
    private static final String CATALOG = "1 0 obj\r\n<</Pages 2 0 R /Type/Catalog>>\r\nendobj\r\n";
    private static final String PAGES_FORMAT = "2 0 obj\r\n<</Count %1$d/Kids[%2$s]/Type/Pages>>\r\nendobj\r\n";
    private static final String PAGE_FORMAT = "%1$d 0 obj\r\n<</Contents %2$d 0 R/MediaBox[0.0 0.0 %4$d.0 %5$d.0]/Parent 2 0 R/Resources<</XObject<</Im0 %3$d 0 R>>>>/Rotate %6$d%7$s/Type/Page>>\r\nendobj\r\n";
    private static final String PAGE_AF_ARRAY_FORMAT = "/AF[%1$d 0 R]";
    private static final String PAGE_AF_DICT_FORMAT = "%1$d 0 obj\r\n<</AFRelationship/ADBE_Contact_Private/EF<</F %2$d 0 R>>/F(pageEntities.json)/Type/Filespec/UF(pageEntities.json)>>\r\nendobj\r\n";
    /**
     * The image XObject is drawn in a unit square, so this matrix stretches it to the page. For
     * example, 612x792 at the origin gives "612 0 0 792 0 0 cm".
     */
    private static final String PAGE_CONTENTS_FORMAT = "q\r\n%1$d 0 0 %2$d %3$d %4$d cm\r\n/Im0 Do\r\nQ\r\n";
    private static final String PAGE_CONTENTS_DICT_START_FORMAT = "%1$d 0 obj<</Length %2$d>>stream\r\n";
    private static final String PAGE_AF_EF_STREAM_START_FORMAT = "%1$d 0 obj\r\n<</DL %2$d/Length %2$d/Params<</ModDate(%3$s)/Size %2$d>>/Subtype/application#2Fjson/Type/EmbeddedFile>>stream\r\n";
    private static final String IMAGE_OBJ_START_FORMAT = "%1$d 0 obj\r\n<</BitsPerComponent 8/ColorSpace/DeviceRGB/Filter/DCTDecode/Width %2$d/Height %3$d/Length %4$d/Type/XObject/Subtype/Image>>stream\r\n";
    private static final String DOCUMENT_INFO_FORMAT = "%1$d 0 obj\n<</Creator (%2$s %3$s)/Producer (%2$s %3$s)>>\r\nendobj\r\n";
    private static final String PDF_DATE_FORMAT = "'D:'yyyyMMddHHmmssZ";

    private static final String DOCUMENT_CONTENT = "{ \"type\": \"Document\", \"isBackSide\": false }";
    private static final String WHITEBOARD_CONTENT = "{ \"type\": \"Whiteboard\", \"isBackSide\": false }";
    private static final String MANUAL_CONTENT = "{ \"type\": \"Manual\", \"isBackSide\": false }";
    private static final String BUSINESS_CARD_CONTENT = "{ \"type\": \"BusinessCard\", \"isBackSide\": false }";
    private static final String FORM_CONTENT = "{ \"type\": \"Form\", \"isBackSide\": false }";

    private Context mContext = null;
    private Uri     mOutputUri = null;

    /**
     * Entry i holds the byte offset of object i+1. The list size is therefore always the number of
     * the last object written.
     */
    private ArrayList<Integer> mObjectOffsets = new ArrayList<>();
    /**
     * Counts encoded bytes, not chars, across the separate open/append calls. It is valid only if
     * nothing else writes to the output between them.
     */
    private int                mCurrentPosition = 0;
    private String             mProductName;
    private String             mProductVersion;

    /**
     * Creates a new writing engine with the specified output location.
     *
     * @param context Application context
     * @param uri Output URI
     */
    public PDFCreation(@NonNull Context context, @NonNull Uri uri, @NonNull String productName, @NonNull String productVersion) {
        mContext = context;
        mOutputUri = uri;
        mProductName = productName;
        mProductVersion = productVersion;
    }

    /**
     * Wraps a String.format() call in the US Locale.
     *
     * @param formatString The format string
     * @param args The format arguments
     *
     * @return The formatted string;
     */
    private String format(String formatString, Object... args)
    {
        // A fixed locale keeps %d digits ASCII. Byte offsets and lengths computed from these
        // strings depend on that.
        return String.format(Locale.US, formatString, args);
    }

    private String makeDateString() {
        SimpleDateFormat df = new SimpleDateFormat(PDF_DATE_FORMAT, Locale.US);
        String dateStr = df.format(new Date());
        // Turn the +HHmm zone suffix into the PDF form +HH'mm'
        int insertPoint = dateStr.length() - 2;
        if (insertPoint >= 0 && ! dateStr.endsWith("Z")) {
            StringBuilder sb = new StringBuilder(dateStr);
            sb.insert(insertPoint, '\'');
            sb.append('\'');
            dateStr = sb.toString();
        }

        return dateStr;
    }

    /**
     * Writes the specified string to the stream and updates the current stream position
     *
     * @param os OutputStream
     * @param str String to write to the stream
     * @throws Exception Throws an exception if there is an issue reading or writing to the stream
     */
    private void write(@NonNull OutputStream os, @NonNull String str) throws Exception {
        byte[] bytes = str.getBytes();
        os.write(bytes);
        // Uses the encoded byte count, not str.length(), so xref offsets stay correct if a string
        // holds non-ASCII characters.
        mCurrentPosition += bytes.length;
    }

    /**
     * Writes an object start to the stream and records the current stream position
     *
     * @param os OutputStream
     * @param objStart String to write to the stream
     * @throws Exception Throws an exception if there is an issue reading or writing to the stream
     */
    private void writeStartObj(@NonNull OutputStream os, @NonNull String objStart) throws Exception {
        // The offset is recorded before the "N 0 obj" header is written, so the xref points at the
        // object's start.
        mObjectOffsets.add(mCurrentPosition);
        write(os, objStart);
    }

    /**
     * Writes the page references for the specified list of pages to the output stream
     *
     * @param os OutputStream
     * @param pages Array of pages
     * @throws Exception Throws an exception if there is an issue reading or writing to the stream
     */
    private void writePageRefs(@NonNull OutputStream os, @NonNull ArrayList<Page> pages) throws Exception {
        int pageCount = pages.size();

        // Create the page reference array for the pages object
        StringBuilder refStr = new StringBuilder(7 * pageCount);
        // Page objects start at 3, after catalog 1 and pages 2. These numbers must match what
        // writePage assigns later. For example, a first page with metadata uses objects 3–7, so
        // the second page is 8.
        for (int pageObj = 3, pageIdx = 0; pageIdx < pageCount; pageIdx++) {
            Page page = pages.get(pageIdx);
            if (refStr.length() > 0) {
                refStr.append(' ');
            }
            refStr.append(pageObj).append(' ').append('0').append(' ').append('R');
            // Each page has page, contents and image objects, plus a filespec and embedded file
            // when needAFArray is true. Pages must later reach writePage in this order, with the
            // same needAFArray result.
            pageObj += 1 + 2 + (needAFArray(page) ? 2 : 0);
        }

        // The pages object, written second, becomes object 2, as the catalog expects.
        writeStartObj(os, format(PAGES_FORMAT, pageCount, refStr.toString()));
    }

    /**
     * Writes the PDF start to the path specified in the constructor.  This includes all pages
     * that will be written to the PDF.
     *
     * @param pages The array of pages to include in the document
     *
     * @return Returns true if the operation is successful
     */
    public boolean writeStart(ArrayList<Page> pages) {
        boolean result = false;
        OutputStream os = null;

        try {
            ContentResolver resolver = mContext.getContentResolver();
            // This opens in the default write mode. writePage and writeFinish open with "wa" and
            // append, so this call must come first.
            os = resolver.openOutputStream(mOutputUri);
            if (os != null) {
                write(os, HEADER);

                // All objects after the header begin with their 1-based index
                writeStartObj(os, CATALOG);
                writePageRefs(os, pages);

                os.flush();
                // The explicit close surfaces errors as a false result. closeQuietly only covers
                // the exception path.
                os.close();
                result = true;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            if (os != null) {
                IOUtils.closeQuietly(os);
            }
        }

        return result;
    }

    /**
     * Appends the objects of the specified page to the output.
     *
     * @param context Application context
     * @param page Page to write
     * @param pageSize Output page size
     *
     * @return Returns true if the operation is successful
     */
    public boolean writePage(Context context, Page page, PageSize pageSize) {
        boolean result = false;
        OutputStream os = null;

        try {
            // Open the output as append
            ContentResolver resolver = mContext.getContentResolver();
            // Appends after earlier output. mCurrentPosition must still equal the file length for
            // the recorded offsets to hold.
            os = resolver.openOutputStream(mOutputUri, "wa");
            if (os != null) {
                // Cancel any pending encode of the original image
                page.getOriginalImageRendition().cancelEncode();

                // Get the image which will be included in the PDF
                ImageRendition rendition = page.getFinalImageRendition(null);
                long imageBytes = rendition.getFile().length();
                int imageWidth = rendition.getWidth();
                int imageHeight = rendition.getHeight();

                // Get information about the output page size and orientation
                PageSize.Output output = pageSize.getOutput(imageWidth, imageHeight);

                // Determine the object IDs for the page objects - the offset for the page is based on the objects that have already been written.
                int pageIdx = mObjectOffsets.size() + 1;
                int contentIdx = pageIdx + 1;
                int imageIdx = pageIdx + 2;
                // afIdx and embedIdx are used only when mdObject is true. Otherwise the next page
                // starts right after the image object.
                int afIdx = pageIdx + 3;
                int embedIdx = pageIdx + 4;

                // If this page has a capture mode or is classified as a business card we need to add an AF array with the metadata embedded file
                String afDescString;
                boolean mdObject;
                mdObject = needAFArray(page);
                if (mdObject) {
                    afDescString = format(PAGE_AF_ARRAY_FORMAT, afIdx);
                }
                else {
                    afDescString = "";
                }

                // Write the page object
                writeStartObj(os, format(PAGE_FORMAT, pageIdx, contentIdx, imageIdx, output.width, output.height, page.getRotation(), afDescString));

                // Write the page contents object
                String contentString = format(PAGE_CONTENTS_FORMAT, output.width, output.height, 0, 0);
                // Length is the char count. That equals the byte count because the contents string
                // is all ASCII.
                writeStartObj(os, format(PAGE_CONTENTS_DICT_START_FORMAT, contentIdx, contentString.length()));
                write(os, contentString);
                write(os, END_STREAM);

                // Write the image object
                writeStartObj(os, format(IMAGE_OBJ_START_FORMAT, imageIdx, imageWidth, imageHeight, imageBytes));
                FileInputStream fis = new FileInputStream(rendition.getFile());
                int n = IOUtils.copy(fis, os);
                // The image bytes bypass write(), so the position is advanced here by the count
                // IOUtils.copy returns.
                mCurrentPosition += n;
                IOUtils.closeQuietly(fis);
                write(os, END_STREAM);

                // If the metadata object is needed write the file specification object and the embedded file stream object
                if (mdObject) {
                    writeStartObj(os, format(PAGE_AF_DICT_FORMAT, afIdx, embedIdx));

                    Page.CaptureMode mode = page.getCaptureMode();
                    String contentToWrite;
                    if(mode != null) {
                        switch (mode) {
                            default:
                                contentToWrite = DOCUMENT_CONTENT;
                                break;
                            case WHITEBOARD:
                                contentToWrite = WHITEBOARD_CONTENT;
                                break;
                            case BUSINESS_CARD:
                                contentToWrite = BUSINESS_CARD_CONTENT;
                                break;
                            case FORM:
                                contentToWrite = FORM_CONTENT;
                                break;
                        }
                    } else {
                        DocClassificationUtils.DocClassificationOutput classification = page.getDocClassification();
                        boolean isBusinessCard = classification != null
                                && classification.mDocClassification == DocClassificationUtils.DocClassification.kDocClassificationBusinessCard;

                        contentToWrite = isBusinessCard ? BUSINESS_CARD_CONTENT : DOCUMENT_CONTENT;
                    }
                    String dateString = makeDateString();
                    // Length, DL and Size share one value. The JSON constants are ASCII, so chars
                    // equal bytes.
                    writeStartObj(os, format(PAGE_AF_EF_STREAM_START_FORMAT, embedIdx, contentToWrite.length(), dateString));
                    write(os, contentToWrite);
                    write(os, END_STREAM);
                }

                os.flush();
                os.close();
                result = true;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            if (os != null) {
                IOUtils.closeQuietly(os);
            }
        }

        return result;
    }

    /**
     * Writes the document information object to the stream.
     *
     * @param os OutputStream
     * @param objIdx Object ID to use for the document information object
     * @return Returns true unless the product name or version is null in which case no information object is written
     * @throws Exception Throws an exception if there is a problem writing to the stream
     */
    private boolean writeDocInfo(@NonNull OutputStream os, int objIdx) throws Exception {

        boolean result = false;
        if (mProductName != null && mProductVersion != null) {
            result = true;

            // The product name and version are inserted unescaped into PDF literal strings.
            String objString = format(DOCUMENT_INFO_FORMAT, objIdx, mProductName, mProductVersion);

            writeStartObj(os, objString);
        }
        return result;
    }

    /**
     * Writes the document information and trailer to the PDF and closes the file stream.
     *
     * @return Returns true if the operation is successful
     */
    public boolean writeFinish() {
        boolean result = false;
        OutputStream os = null;

        try {
            // Open the output stream in append mode
            ContentResolver resolver = mContext.getContentResolver();
            os = resolver.openOutputStream(mOutputUri, "wa");
            if (os != null) {
                // The info object takes the next number after all page objects. It is referenced
                // from the trailer only if it was written.
                int infoObjIdx = mObjectOffsets.size() + 1;
                boolean writtenInfo = writeDocInfo(os, infoObjIdx);

                // Write the trailer information
                int trailerPos = mCurrentPosition;
                int entries = mObjectOffsets.size() + 1;
                write(os, format(XREF_START_FORMAT, entries));
                for (int offset : mObjectOffsets) {
                    write(os, format(XREF_ENTRY_FORMAT, offset));
                }
                write(os, format(TRAILER_BEGIN_FORMAT, entries));

                if (writtenInfo) {
                    write(os, format(TRAILER_DOC_INFO_FORMAT, infoObjIdx));
                }

                write(os, format(TRAILER_END_FORMAT, trailerPos));

                os.flush();
                os.close();
                result = true;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            if (os != null) {
                IOUtils.closeQuietly(os);
            }
        }

        return result;
    }

    /**
     * helper function determines if the current page needs the metadata AF array,
     * which is the case when it has a capture mode or is classified as a business card
     *
     * @param page the current page
     * @return Returns true if the current page has a capture mode or a business card classification
     */
    private boolean needAFArray(Page page) {
        Page.CaptureMode mode = page.getCaptureMode();
        DocClassificationUtils.DocClassificationOutput classification = page.getDocClassification();
        boolean isBusinessCard = classification != null
                && classification.mDocClassification == DocClassificationUtils.DocClassification.kDocClassificationBusinessCard;

        // writePageRefs and writePage both rely on this to agree on object numbering.
        return (mode != null || isBusinessCard);
    }
}
