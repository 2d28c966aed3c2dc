package com.adobe.dcapilibrary.dcapi.client.operations.body.copy;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** The body of copy. */
public class DCCopyOpBody {
}
