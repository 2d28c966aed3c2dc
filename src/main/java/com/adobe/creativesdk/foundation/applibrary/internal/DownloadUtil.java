package com.adobe.creativesdk.foundation.applibrary.internal;

import android.os.AsyncTask;

import com.adobe.creativesdk.foundation.internal.utils.logging.AdobeLogger;
import com.adobe.creativesdk.foundation.internal.utils.logging.Level;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;

/**
 * The class provide a utility to download a file from web server.
 *
 */
public class DownloadUtil {
    private static final String logTag = DownloadUtil.class.getSimpleName();

    /**
     * This method take json metadata url and cache file location and start downloading it.
     *
     * @param jsonURL url to download from
     * @param outputFile file to write the download to
     * @param task task whose cancellation stops the download
     * @return the output file, or null on failure or cancellation
     */
    public static File downloadFile(URL jsonURL, File outputFile, AsyncTask task) {
        if (jsonURL == null || outputFile == null) {
            AdobeLogger.log(Level.ERROR, logTag, "invalid args.");
            return null;
        }
        AdobeLogger.log(Level.DEBUG, logTag, "json url " + jsonURL.toString());

        URL url = jsonURL;

        HttpURLConnection conn = null;
        InputStream input = null;
        OutputStream output = null;
        try {
            AdobeLogger.log(Level.DEBUG, logTag, "open connection");
            conn = (HttpURLConnection) url.openConnection();
            AdobeLogger.log(Level.DEBUG, logTag, "connect...");
            conn.connect();

            // A non-200 response returns before the output file is opened, so no file is created.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                AdobeLogger.log(Level.ERROR, logTag, "Server returned HTTP " + conn.getResponseCode()
                        + " " + conn.getResponseMessage());
                return null;
            }

            // download the file
            input = conn.getInputStream();
            output = new BufferedOutputStream(new FileOutputStream(outputFile), 8192);

            byte data[] = new byte[8192];
            int count;
            // Cancellation is checked before each read. The download therefore stops within one 8
            // KB chunk, and no further chunk is read once cancelled.
            while ((!task.isCancelled()) && (count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // This also runs on the early returns. Closing the buffered output flushes its last
            // chunk to disk.
            IOUtils.closeQuietly(output);
            IOUtils.closeQuietly(input);
            if (conn != null) {
                conn.disconnect();
            }
        }

        // A cancelled download leaves a partial file, so it is deleted and null is returned. A
        // failed delete is only logged.
        if (task.isCancelled()) {
            AdobeLogger.log(Level.ERROR, logTag, "task was cancelled.");

            boolean ret = outputFile.delete();
            if (!ret) {
                AdobeLogger.log(Level.ERROR, logTag, "o/p file deletion FAILed.");
            }
            return null;
        }
        AdobeLogger.log(Level.DEBUG, logTag, "json file " + outputFile.getPath());

        return outputFile;
    }
}
