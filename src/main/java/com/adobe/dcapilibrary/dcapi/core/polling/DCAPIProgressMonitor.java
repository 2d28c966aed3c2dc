/*
 * Extends DCAPIResponseHandler with submit and progress callbacks; progress is a boxed Integer,
 * which can be null.
 */
package com.adobe.dcapilibrary.dcapi.core.polling;

import com.adobe.dcapilibrary.dcapi.DCAPIResponseHandler;

/** Follows a polled job: submitted, progress, then its result. */
public interface DCAPIProgressMonitor<E> extends DCAPIResponseHandler<E> {
    void onRequestSubmitted();

    void onProgressUpdate(Integer progress);
}
