/*
 * Holds the settings for one PDF export request: the target format, whether to run OCR and the OCR
 * language, on top of the inherited conversion options. SVExportPDFAsyncTask reads these fields
 * only when its options object is of this type.
 */
package com.adobe.libs.services.epdf;

import com.adobe.libs.services.SVAssetSpec;
import com.adobe.libs.services.cpdf.SVCPDFOptions;

public class SVEPDFOptions extends SVCPDFOptions
{

    public final String mFormat;
    public final boolean mDoOCR;
    public final String mOCRLang;

    public SVEPDFOptions(final boolean isCloud, final String format, final boolean doOCR, final String OCRLang, final SVAssetSpec assetSpec, final boolean renameReplace, final String externalProviderName, final String externalFilePath, final String destinationFolderID, final AIC_URI_TYPE connectorURIType, final String connectorsDCAssetURI, final String connectorAccessToken)
    {
        super(isCloud, assetSpec, renameReplace, externalProviderName, externalFilePath, destinationFolderID, connectorURIType, connectorsDCAssetURI, connectorAccessToken);
        // The fields are final and set only here, so each instance describes one fixed request.
        this.mFormat = format;
        this.mDoOCR = doOCR;
        this.mOCRLang = OCRLang;
    }
}
