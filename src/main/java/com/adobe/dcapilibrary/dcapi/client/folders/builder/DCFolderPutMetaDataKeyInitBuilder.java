/*
 * Prepares a request that writes one metadata field of a folder. The constructor does all the
 * work. It sets the content-type header key and stores the converted DCFolderPutMetadataFieldBody
 * as the body. It then binds the folder URI under "folder_uri" and the field name under "fields"
 * as path parameters. Unlike the other folder builders, it sets no accept header.
 */
package com.adobe.dcapilibrary.dcapi.client.folders.builder;

import androidx.annotation.NonNull;
import androidx.annotation.StringDef;

import com.adobe.dcapilibrary.dcapi.client.folders.body.putMetdataField.DCFolderPutMetadataFieldBody;
import com.adobe.dcapilibrary.dcapi.model.DCRequestInit;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DCFolderPutMetaDataKeyInitBuilder extends DCRequestInit.DCRequestInitBuilder<DCFolderPutMetaDataKeyInitBuilder> {

    private static final String FIELDS_KEY = "fields";
    private static final String FOLDER_URI = "folder_uri";

    public DCFolderPutMetaDataKeyInitBuilder(@NonNull DCFolderPutMetadataFieldBody body, @NonNull String folderUri, @FIELDS @NonNull String fields) {
        addContentTypeHeader(PUT_METADATA_CONTENT_TYPE_HEADER.VERSION_1_KEY);

        setBody(convertToString(body));

        addPathParameters(FOLDER_URI, folderUri);

        addPathParameters(FIELDS_KEY, fields);
    }

    @Override
    public DCFolderPutMetaDataKeyInitBuilder getThis() {
        return this;
    }

    /**
     * "favourite" and "starred" are the only values lint accepts for the fields argument. The
     * chosen value becomes the "fields" path parameter exactly as written.
     */
    @StringDef({FIELDS.FAVOURITE, FIELDS.STARRED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface FIELDS {
        public static final String FAVOURITE = "favourite";
        String STARRED = "starred";
    }

    @StringDef({PUT_METADATA_CONTENT_TYPE_HEADER.VERSION_1_KEY})
    @Retention(RetentionPolicy.SOURCE)
    public @interface PUT_METADATA_CONTENT_TYPE_HEADER {
        String VERSION_1_KEY = "folder_metadata_field_v1.json";
    }
}
