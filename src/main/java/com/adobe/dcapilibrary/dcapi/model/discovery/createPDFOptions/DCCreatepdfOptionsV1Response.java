package com.adobe.dcapilibrary.dcapi.model.discovery.createPDFOptions;

import com.adobe.dcapilibrary.dcapi.model.DCAPIBaseResponse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** The create-PDF options; callers read the raw body. */
public class DCCreatepdfOptionsV1Response extends DCAPIBaseResponse {
}
