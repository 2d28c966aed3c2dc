/*
 * Immutable settings for a CreatePDF request routed through an external connector; all fields are
 * public finals set once by the constructor. In the conversion tasks, a non-null instance turns
 * off metadata reporting and persistence. The connector task reads the asset spec's source,
 * provider name, file path and destination folder from it.
 */
package com.adobe.libs.services.cpdf;

import com.adobe.libs.services.SVAssetSpec;

/**
 * Defines the options for the CreatePDF service.
 */
public class SVCPDFOptions {

    /**
     * Shared string values for the output mode and the source type.
     */
    public static final String OUTPUT_MODE_ASSET = "asset";
    public static final String SOURCE_TYPE_URI = "URI";

    public final boolean mSendEmailOnError;
    public final SVAssetSpec mAssetSpec;
    public final boolean mSynchronous;
    public final String mOutputMode;
    public final String mDestinationFolderID;
    public final String mOutputType;
    public final AIC_URI_TYPE mURIType;
    public final String mExternalProviderName;
    public final String mExternalFilePath;

    /**
     * URI modes chosen through mURIType.
     */
    public enum AIC_URI_TYPE {
        MODE1_PATH, MODE1_ID,
    }

    /**
     * Stores each argument as given, without checks; null values are kept.
     */
    public SVCPDFOptions(boolean sendEmailOnError, SVAssetSpec assetSpec, boolean synchronous, String outputMode,
                         String destinationFolderID, String outputType, AIC_URI_TYPE URIType, String externalProviderName,
                         String externalFilePath) {
        mSendEmailOnError = sendEmailOnError;
        mAssetSpec = assetSpec;
        mSynchronous = synchronous;
        mOutputMode = outputMode;
        mDestinationFolderID = destinationFolderID;
        mOutputType = outputType;
        mURIType = URIType;
        mExternalProviderName = externalProviderName;
        mExternalFilePath = externalFilePath;
    }
}
