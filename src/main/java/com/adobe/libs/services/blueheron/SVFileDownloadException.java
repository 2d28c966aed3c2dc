/*
 * Checked exception for a failed file download, always carrying one fixed message.
 */
package com.adobe.libs.services.blueheron;

public class SVFileDownloadException extends Exception
{
    private final static String EXCEPTION_DESCRIPTION = "File could not be downloaded.";

    public SVFileDownloadException()
    {
        super(EXCEPTION_DESCRIPTION);
    }
}
