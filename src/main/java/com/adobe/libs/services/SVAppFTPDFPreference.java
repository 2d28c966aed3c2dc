/*
 * Lets a client decide whether the FTPDF parameter should be sent.
 */
package com.adobe.libs.services;

public interface SVAppFTPDFPreference {

	boolean shouldSendFTPDFParam();
}
