package com.adobe.libs.dcnetworkingandroid;

import android.webkit.MimeTypeMap;

import com.adobe.libs.buildingblocks.utils.BBLogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Headers;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * Static helpers for building multipart parts and saving response bodies.
 */
public final class DCNetworkUtils {
    private static final int DEFAULT_BUFFER_SIZE = 8192;

    /**
     * Create form RequestBody from String data
     * 
     * @param partData
     *            String of data that need to be uploaded in task
     * @return RequestBody that will be used in multipart body.
     */
    public static RequestBody createFormPartFromString(String partData) {
        // With no charset in the media type, OkHttp encodes the string as UTF-8.
        return RequestBody.create(MultipartBody.FORM, partData);
    }

    /**
     * Create multipart form body using RequestBody and fileName
     * 
     * @param partParamName
     *            Part Name that will be used in Multipart body.
     * @param partData
     *            RequestBody that need to be used for multipart formation
     * @param fileUri
     *            FileName that will be used in Multipart body
     * @return MultipartBody.Part that will be used in create the call.
     */
    public static MultipartBody.Part prepareFormPart(String partParamName, String fileUri, RequestBody partData) {
        return MultipartBody.Part.createFormData(partParamName, fileUri, partData);
    }

    /**
     * Create multipart mixed RequestBody from String data
     * 
     * @param partData
     *            String of data that need to be uploaded in task
     * @return RequestBody that will be used in multipart body.
     */
    public static RequestBody createMixedPartFromString(String partData) {
        return RequestBody.create(MultipartBody.MIXED, partData);
    }

    /**
     * Create multipart mixed body using RequestBody and header
     * 
     * @param header
     *            headers and it's value that will be used in creating the headers and value of
     *            mixed multipart body
     * @param partData
     *            RequestBody that need to be used for multipart formation
     * @return MultipartBody.Part that will be used in create the call.
     */
    public static MultipartBody.Part prepareMixedPart(Headers header, RequestBody partData) {
        return MultipartBody.Part.create(header, partData);
    }

    /**
     * Streams the body to path, at most 8192 bytes per read, and checks for cancellation before
     * each read. Returns true only if the bytes written equal contentLength, or the length is
     * unknown (-1).
     */
    public static <T> boolean writeResponseToDiskWithCancellationSignal(Call<T> call, ResponseBody body, String path) {
        try {
            File targetFile = new File(path);
            if (!targetFile.exists()) {
                // Missing parent directories are created only when the target file does not exist
                // yet.
                targetFile.getParentFile().mkdirs();
            }

            boolean writtenToDisk = false;
            // Both streams are closed by try-with-resources on every path, including cancellation.
            try (InputStream inputStream = body.byteStream(); OutputStream outputStream = new FileOutputStream(path)) {
                byte[] fileReader = new byte[DEFAULT_BUFFER_SIZE];

                long fileSize = body.contentLength();
                long fileSizeDownloaded = 0;

                while (true) {
                    // If call is cancelled, then output stream and targetFile
                    // are closed using try-with
                    if (call.isCanceled()) {
                        break;
                    }
                    int read = inputStream.read(fileReader);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(fileReader, 0, read);

                    fileSizeDownloaded += read;
                }
                outputStream.flush();

                // Delete the downloaded file if the call was cancelled
                if (call.isCanceled()) {
                    targetFile.delete();
                    return false;
                }

                writtenToDisk = (fileSize == fileSizeDownloaded || fileSize == -1);
            } catch (IOException e) {
                // I/O failures are logged and reported as false rather than thrown.
                BBLogUtils.logException("saving response to disk failed", e);
            }
            return writtenToDisk;

        } catch (Throwable t) {
            throw t;
        }
    }

    /**
     * Returns null when no MIME type is mapped for the URL's extension.
     */
    public static String getMimeType(String url)
    {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }

}
