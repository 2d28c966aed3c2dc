package com.adobe.fas.Util;

import androidx.core.content.FileProvider;

/**
 * Hands the app's shared PDFs to other apps (authority com.adobe.fas.Util.PDFContentProvider,
 * folders in res/xml/pdf_provider_paths.xml).
 */
public class PDFContentProvider extends FileProvider {
}
