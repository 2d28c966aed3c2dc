/*
 * One poll step receives the latest response and the monitor it reports to.
 */
package com.adobe.dcapilibrary.dcapi.core.polling;

public interface DCAPIPollInterface<E> {
    void poll(DCAPIProgressMonitor<E> progressMonitor, E response);
}
