package com.adobe.dcapilibrary.dcapi.client.folders.body.putMetdataField;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** The body of a folder put_metadata_field. */
public class DCFolderPutMetadataFieldBody {
}
