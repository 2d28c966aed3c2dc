/*
 * Offers two empty callbacks, so a subclass overrides only the direction it tracks and the other
 * stays a no-op.
 */
package com.adobe.dcapilibrary.dcapi;

/** Upload and download progress of a DC API call; callers override the side they follow. */
public class DCAPIProgressHandler {
    public void onRequestProgress(long completed, long total) {
    }

    public void onResponseProgress(long completed, long total, boolean singlePage) {
    }
}
