/*
 * Each status read arrives as a whole DCAPIGetStatusResponse, not just as a percentage.
 */
package com.adobe.dcapilibrary.dcapi.core.polling;

import com.adobe.dcapilibrary.dcapi.model.job.getStatusAPIResponse.DCAPIGetStatusResponse;

/** Told each job status a synchronous polling call reads. */
public interface DCAPIStatusMonitor {
    void onStatusUpdate(DCAPIGetStatusResponse response);
}
