package com.adobe.dcapilibrary.dcapi.client.assets.body.createPDFFromHTML;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** The body of createpdf_from_html. */
public class DCAssetCreatePdfFromHTMLBody {
}
