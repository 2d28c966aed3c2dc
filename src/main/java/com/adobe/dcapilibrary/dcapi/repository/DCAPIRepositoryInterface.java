/*
 * Contract for repositories that supply a T in two ways: fetchResponse delivers it to a handler,
 * while fetchResponseSync returns it directly and throws on I/O failure or throttling.
 */
package com.adobe.dcapilibrary.dcapi.repository;

import android.content.Context;

import com.adobe.dcapilibrary.dcapi.DCAPIResponseHandler;
import com.adobe.libs.dcnetworkingandroid.ServiceThrottledException;

import java.io.IOException;

public interface DCAPIRepositoryInterface<T> {
    void fetchResponse(Context context, DCAPIResponseHandler<T> responseHandler);

    T fetchResponseSync(Context context) throws IOException, ServiceThrottledException;
}
