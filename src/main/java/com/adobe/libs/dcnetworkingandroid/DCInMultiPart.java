package com.adobe.libs.dcnetworkingandroid;

import java.io.IOException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A single-pass iterator over the parts of a multipart response, read in order from the parser's
 * stream.
 */
public class DCInMultiPart implements Iterator<DCInPart> {

    private MultiPartParser mMultiPartParser;
    private boolean mMoved = false;
    /**
     * mMoved is true once the parser has already been advanced for the pending element.
     */
    private boolean mLastMoveResult = true;

    public DCInMultiPart(MultiPartParser multiPartParser) {
        mMultiPartParser = multiPartParser;
    }

    // This method can be idempotent.
    // If invoked more than once without a call to next() in between, return the same result.
    @Override
    public boolean hasNext() {
        if (!mMoved) {
            // Not moved yet. Do the actual work of moving the stream.
            try {
                mLastMoveResult = mMultiPartParser.nextPart();
            } catch (IOException e) {
                // A read failure is treated as the end of the parts.
                mLastMoveResult = false;
            }
            mMoved = true;
        }
        return mLastMoveResult;
    }

    @Override
    public DCInPart next() {
        if(!hasNext()) {
            throw new NoSuchElementException();
        }

        // Clearing the flag makes the next hasNext advance the parser.
        mMoved = false;

        DCInPart dcInPart = new DCInPart();
        // These read the parser's current part, which hasNext just advanced to.
        dcInPart.setHeaders(mMultiPartParser.getPartHeaders());
        dcInPart.setInputStream(mMultiPartParser.getPartBodyStream());
        return dcInPart;
    }
}
