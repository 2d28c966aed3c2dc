/*
 * Turns a document handed over by another app through an Intent into a local file path, and builds
 * the Intent used to share a finished PDF. getDocPathFromIntentData returns a path directly in two
 * cases: the URI already names a readable file outside the app's data directory, or it names an
 * attachment already extracted into the cache. Otherwise it opens the content stream and hands it
 * to copyFileStreamToDirectory. That method first writes to a uniquely named file in the public
 * download folder and, if that fails, reopens the stream and writes into the caller's directory.
 * File names come from the provider's display name, cut to the last path component, with .pdf
 * appended when conversion is requested.
 */
package com.adobe.fas.Util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.adobe.fas.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class FASIntentUtils {

    /**
     * Size of the copy buffer in copyInputStream, where each read asks for at most one byte less
     * than this.
     */
    public static final int STREAM_FETCH_BUFFER_SIZE = 8192;
    public static final String PDF_EXTENSION_STR = ".pdf";
    /**
     * Sub-folder created under the public Download directory, or under /emmc/Download, to hold
     * copied documents.
     */
    public static final String DOWNLOAD_FOLDER_NAME = "Fill And Sign";
    /**
     * Fallback name passed in when the caller asks for conversion; getFileTitle still prefers the
     * provider's display name when it can read one.
     */
    public static final String DOWNLOAD_PDF_FILE_NAME = "downloaded_file" + PDF_EXTENSION_STR;
    /**
     * Used when conversion is off and the URI has no last path segment.
     */
    private static final String DOWNLOAD_NON_PDF_FILE_NAME = "downloaded_nonPDFfile";
    /**
     * Content URIs whose path starts with this segment map onto the same relative path under the
     * app cache directory.
     */
    public static final String ATTACHMENTS_DOWNLOAD_SUB_DIR = "attachment_extracted_docs";
    /**
     * Second permanent storage root, used only when external storage is not mounted.
     */
    public static final File sEmmcDirectory = new File("/emmc");
    /**
     * Authority passed to PDFContentProvider.getUriForFile when building the share URI.
     */
    private static final String FILE_PROVIDER_AUTHORITY = "com.adobe.fas.Util.PDFContentProvider";
    private static MimeTypeMap sMimeTypeMap = MimeTypeMap.getSingleton();

    /**
     * @param uri
     * @param displayNameFromIntentURI
     * @param stream
     * @param contentResolver
     * @param directoryToDownloadFrom
     * @param converToPdf
     * @param context
     * @return The file path for the saved file, null otherwise
     */
    private static String copyFileStreamToDirectory(
            Uri uri, String displayNameFromIntentURI, InputStream stream,
            ContentResolver contentResolver, File directoryToDownloadFrom,
            boolean converToPdf, Context context) {
        try {
            // Any exception from the provider query is swallowed inside getFileTitle, so this only
            // falls back to displayNameFromIntentURI and never aborts the copy.
            String fileName = getFileTitle(uri, displayNameFromIntentURI, contentResolver, converToPdf);
            String targetOutputPath = null;
            boolean permitAttempFastFetch = false;

            // With permanent storage the first target is a unique name in its download folder, and
            // a retry into the caller's directory is allowed. Without it, the caller's directory
            // is the only target and there is no second attempt.
            boolean permanentStorageAvailable = isPermanentStorageAvailable();

            if (permanentStorageAvailable) {
                // This returns null when the download folder can't be made or the name has no dot.
                // copyInputStreamDeleteOnFail then reports false at once, and the retry below
                // runs.
                targetOutputPath = availablePathInExtStorageForFileNamed(fileName);
                permitAttempFastFetch = true;
            } else {
                // getCanonicalPath may throw IOException, which the catch at the end turns into a
                // null result.
                targetOutputPath = directoryToDownloadFrom.getCanonicalPath() + File.separator + fileName;
                permitAttempFastFetch = false;
            }

            // Copy the file now
            boolean copySuccessful = copyInputStreamDeleteOnFail(stream, targetOutputPath);
            if (!copySuccessful) {
                // If writing to the permanent storage failed, retry into the directory given by the caller
                if (permitAttempFastFetch) {
                    targetOutputPath = directoryToDownloadFrom.getCanonicalPath() + File.separator + fileName;

                    // The previous stream has been consumed, so open a new one from the content provider
                    stream = contentResolver.openInputStream(uri);

                    // Copy the file from the stream obtained above
                    copySuccessful = copyInputStreamDeleteOnFail(stream, targetOutputPath);

                    if (!copySuccessful) {
                        // If the copy was again not successful, this time, we fail for sure
                        return null;
                    }
                } else {
                    // The file was already written to the caller's directory, there is nothing to fall back to
                    return null;
                }
            }
            // copyInputStream never closes its input, so the stream that produced the successful
            // copy is closed here.
            stream.close();

            if (targetOutputPath != null) {
                isImageFile(fileName);
            }
            // This is the path actually written: the unique download path, or the caller's
            // directory after a failed first attempt.
            return targetOutputPath;
        } catch (IOException ex) {
            // Failures in canonicalisation, reopening the URI or closing the stream all end up
            // here as null.
            return null;
        }
    }

    /**
     * @param uri
     * @param displayNameByCaller This is the alternative file name to be used (preferred if incoming file name could not be obtained from content provider)
     * @param contentResolver
     * @param convertToPdf
     * @return
     */
    private static String getFileTitle(Uri uri, String displayNameByCaller, ContentResolver contentResolver, boolean convertToPdf) {
        String fileName = null;
        Cursor cursor = null;

        // Starting from the caller's name keeps it as the result whenever the query throws,
        // returns no cursor, lacks DISPLAY_NAME or yields a null name.
        fileName = displayNameByCaller;

        try {
            String[] projection = { MediaStore.MediaColumns.DISPLAY_NAME };
            cursor = contentResolver.query(uri, projection, null, null, null);
            if (cursor != null) {
                // If the cursor is empty, reading the column throws, and the catch below leaves
                // the caller's name in place.
                cursor.moveToFirst();
                int column_index = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
                if (column_index != -1) {
                    // Prefer the display name reported by the content provider
                    String downloaded_fileName = cursor.getString(column_index);
                    if (downloaded_fileName != null) {
                        fileName = downloaded_fileName;
                        // The .pdf suffix is added only to a provider-supplied name. For example,
                        // 'notes.docx' becomes 'notes.docx.pdf', while 'scan.JPG' is kept because
                        // isImageFile ignores case.
                        if (convertToPdf && !isPdfFile(fileName) && !isImageFile(fileName)) {
                            fileName = fileName + PDF_EXTENSION_STR;
                        }
                    }
                }
            }
        } catch (Exception ex) {
        } finally {
            // The cursor is closed on every path, including after a swallowed exception.
            if (cursor != null) {
                cursor.close();
            }
        }

        // Keep only the last name component so the file cannot be written outside the target directory
        if (fileName != null) {
            // Example: 'a/b/report.pdf' becomes 'report.pdf'.
            fileName = new File(fileName).getName();
        }

        return fileName;
    }

    /**
     * Attempts to fetch the pdf file URL from the intent data
     *
     * @param data                Intent Data received from another app
     * @param contentResolver
     * @param directoryToDownloadFrom
     * @param convertAnyFileToPDF Whether non PDF file detected from the intent should be copied to phone as a PDF file
     * @param context
     * @return
     */
    public static String getDocPathFromIntentData(Intent data, ContentResolver contentResolver, File directoryToDownloadFrom,
                                                  boolean convertAnyFileToPDF, Context context) {
        Uri uri = data.getData();
        String scheme = data.getScheme();
        data.getAction();

        // An Intent without a data URI gives null, and so does one whose URI has no scheme.
        if (uri == null) {
            return null;
        }

        if (scheme != null) {
            String fileAbsoluteFilePath = null;
            boolean isLocalFileAvailable = false;

            // The URI path serves both as a candidate local file path and, for content URIs, as
            // the key for recognising cached attachment files.
            fileAbsoluteFilePath = uri.getPath();
            if (fileAbsoluteFilePath == null) {
                return null;
            }

            // scheme "file" means the uri is pointing to a local file.
            if (scheme.equals(ContentResolver.SCHEME_FILE)) {
                // For file URIs the path is returned as is, without checking that the file exists.
                isLocalFileAvailable = true;
            } else {
                // this may be a local file for which attributes have to be fetched by calling file methods.
                File tempFile = new File(fileAbsoluteFilePath);
                try {
                    // A file whose canonical path lies inside the app's data directory is not
                    // treated as a local file, so a content URI for it goes on to be copied. The
                    // trailing separator keeps a sibling such as 'dataDir2' from counting as
                    // inside. If any of these checks throws, the file simply counts as not local.
                    String privateDir = new File(context.getApplicationInfo().dataDir).getCanonicalPath() + File.separator;
                    if (tempFile.exists() && tempFile.isFile()
                            && !tempFile.getCanonicalPath().startsWith(privateDir)) {
                        isLocalFileAvailable = true;
                    }
                } catch (SecurityException se) {
                } catch (IOException ex) {
                }
            }

            if (isLocalFileAvailable) {
                try {
                    isImageFile(fileAbsoluteFilePath);
                } catch (Exception ex) {
                }
                // If file if already downloaded and we know the path of the file then no need to download it again.
                return fileAbsoluteFilePath;
            }

            if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
                String filePath = uri.getPath();
                // Only non-PDF content paths are looked up in the cache; PDFs always go to the
                // copy step below.
                if (filePath != null && !isPdfFile(filePath)) {
                    // If it is not a pdf file, it could be either one of
                    // the many supported image or doc files that we convert
                    // into a PDF document
                    String tempFile = null;
                    try {
                        if (filePath.startsWith(File.separator + ATTACHMENTS_DOWNLOAD_SUB_DIR)) {
                            // The file was extracted from an attachment into the app cache directory
                            String cacheDirectory = context.getCacheDir().getCanonicalPath();
                            // Canonicalising and then requiring the cache path plus a separator as
                            // prefix rejects paths whose '..' segments resolve outside the cache.
                            // Example: '/attachment_extracted_docs/x.docx' resolves to
                            // '<cache>/attachment_extracted_docs/x.docx'.
                            String candidatePath = new File(cacheDirectory + filePath).getCanonicalPath();
                            if (candidatePath.startsWith(cacheDirectory + File.separator)) {
                                tempFile = candidatePath;
                            }
                        }
                    } catch (IOException ex) {
                    }

                    // If the cached file is missing, control falls through to copying from the
                    // provider.
                    if (tempFile != null) {
                        File existingDownloadFile = new File(tempFile);
                        if (existingDownloadFile.exists()) {
                            // The file already exists in the cache directory, so return its path
                            return tempFile;
                        }
                    }
                }

                String displayName = null;

                if (uri != null) {
                    try {
                        if (convertAnyFileToPDF) {
                            // Make this the file path for downloaded file
                            displayName = DOWNLOAD_PDF_FILE_NAME;
                        } else {
                            // Attempt to fetch the file name from the URI
                            displayName = uri.getLastPathSegment();
                            if (displayName == null) {
                                displayName = DOWNLOAD_NON_PDF_FILE_NAME;
                            }
                        }

                        // Any dot in the name counts as an extension. Example: a last segment
                        // '1234' with type 'image/png' becomes '1234.png', while a name that
                        // already contains a dot is left unchanged.
                        if ((displayName != null) && (displayName.lastIndexOf('.') == -1)) {
                            // If the displayName does not have a file extension, it needs to be added
                            // for the downloaded file to be recognized
                            String mimeType = data.getType();
                            if (mimeType != null) {
                                String ext = getFileExtensionFromMimeType(mimeType);
                                if (ext != null) {
                                    displayName = displayName + "." + ext;
                                }
                            }
                        }

                        // Return the input stream for the file URI
                        InputStream file = contentResolver.openInputStream(uri);
                        // copyFileStreamToDirectory takes this stream and closes it after a
                        // successful copy.
                        String targetPath = copyFileStreamToDirectory(uri, displayName, file, contentResolver,
                                directoryToDownloadFrom, convertAnyFileToPDF, context);
                        return targetPath;
                    } catch (FileNotFoundException fex) {
                        return null;
                    } catch (RuntimeException fex) {
                        return null;
                    }
                }
            }
        }

        // Reached by schemes other than file and content when the path is not a usable local file.
        return null;
    }

    /**
     * Checks only the trailing letters, ignoring case and without requiring a dot, so 'report.PDF'
     * and any other name ending in 'pdf' match. A null name throws.
     */
    public static boolean isPdfFile(String fileName) {
        String pdfMarker = "pdf";
        String lowerCaseFileName = fileName.toLowerCase();
        if (lowerCaseFileName.endsWith(pdfMarker)) {
            return true;
        }
        return false;
    }

    /**
     * A suffix-only, case-insensitive test: 'photo.JPEG' matches through 'jpeg'. A null name
     * throws.
     */
    public static boolean isImageFile(String fileName) {
        String[] supportedExtensions = { "jpg","png","jpeg","gif","bmp"} ;
        String lowerCaseFileName = fileName.toLowerCase();
        for (String extension : supportedExtensions) {
            if ( lowerCaseFileName.endsWith( extension ) ) {
                return true;
            }
        }
        return false;
    }

    /**
     * All types of permanent storages available
     */
    public static boolean isPermanentStorageAvailable() {
        // When both storages are present, getPermanentStorageDownloadDirectoryPath picks the SD
        // card.
        return isSDCardAvailable() || isEmmcAvailable();
    }

    public static boolean isSDCardAvailable() {
        return (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) == true);
    }

    /**
     * @name isEmmcAvailable
     * @description If the device has emmc as the storage device
     */
    public static boolean isEmmcAvailable() {
        return (sEmmcDirectory.exists() && sEmmcDirectory.isDirectory());
    }

    /**
     * Returns a path in the download folder that no regular file occupies, adding -1, -2 and so on
     * before the extension. Example: if report.pdf and report-1.pdf exist, 'report.pdf' yields
     * '.../report-2.pdf'. Returns null when the folder is unavailable or the name has no dot.
     */
    public static String availablePathInExtStorageForFileNamed(String fileName) {
        int suffixCount = 0;
        String path = null;

        try {
            File targetDirectory = getPermanentStorageDownloadDirectory();
            String targetPath = null;

            if (targetDirectory != null && targetDirectory.exists()) {
                targetPath = targetDirectory.getCanonicalPath();
            }

            if (targetPath == null) {
                return path;
            }

            // Get the extension for the file name. Do not copy if no extension is part of the name
            int extensionIndex = fileName.lastIndexOf('.');
            if (extensionIndex == -1) {
                return null;
            }
            // The extension keeps its dot, so the base name plus suffix plus extension rebuilds a
            // full name.
            String file_ext = fileName.substring(extensionIndex);
            String baseFileName = fileName.substring(0, extensionIndex);

            // Find a unique file name on the requested path
            while (true) {
                path = targetPath + File.separator + fileName;
                File file = new File(path);

                // If no file exists at this path, it is the path we are looking for
                if (file.exists() && file.isFile()) {
                    suffixCount++;
                    // Each candidate is built from the original base name, so suffixes replace
                    // each other rather than piling up.
                    fileName = baseFileName + String.format("-%d", (suffixCount)) + file_ext;
                    continue;
                } else {
                    return path;
                }
            }
        } catch (IOException ex) {
        }

        return path;
    }

    /**
     * Method to create a directory
     *
     * @param directoryPath
     */
    public static boolean createDirectory(String directoryPath) {
        // Returns true only when this call created the directory. Null, blank or already existing
        // paths give false, so callers that only need the directory to exist must check it
        // separately.
        if (directoryPath != null) {
            // Check if the directory already exists with the same name.
            directoryPath = directoryPath.trim();
            if (directoryPath.length() > 0) {
                File file = new File(directoryPath);
                if (file.exists()) {
                    return false;
                }
                // mkdirs also creates missing parents, and its result is judged by whether the
                // path exists afterwards.
                file.mkdirs();
                return file.exists();
            }
        }

        return false;
    }

    /**
     * @param fromInput                InputStream from which we read from and transfer the contents to someplace else on the file system
     * @param destinationAbsolutePath:Absolute path on the file destination where you want the contents of the inputStream to be written to.
     * @return boolean, true if the copy operation succeeded.
     * false if the copy operation did not succeed.
     * If the copy fails, the file at the output path is deleted
     */
    public static boolean copyInputStreamDeleteOnFail(InputStream fromInput, String destinationAbsolutePath) {
        // A null destination returns false before anything is created or deleted.
        if (destinationAbsolutePath == null) {
            return false;
        }

        boolean copySucceeded = copyInputStream(fromInput, destinationAbsolutePath);

        if (copySucceeded == false) {
            // Copied failed, so check if there is a file at output path
            // and if there is delete it
            final File outputFile = new File(destinationAbsolutePath);
            // A partial file from the failed copy is removed, so no truncated output is left
            // behind. Only a regular file at that path is deleted.
            if (outputFile.exists() && outputFile.isFile()) {
                outputFile.delete();
            }
        }
        return copySucceeded;
    }

    /**
     * @return boolean, true if the copy operation succeeded.
     * false if the copy operation did not succeed
     * @description Streams the file from the input stream into the destination file.
     * If the output file exists, it is truncated before writing to it.
     * If input or path is null, no file is created. The input stream is not closed.
     */
    public static boolean copyInputStream(InputStream fromInput, String destinationAbsolutePath) {
        boolean copySucceeded = false;

        if (destinationAbsolutePath == null || fromInput == null) {
            return copySucceeded;
        }

        int currWriteCount = 0;
        FileOutputStream writeOp = null;
        InputStream copyFromInput = fromInput;

        try {
            // The file is created or truncated here; a missing parent directory raises
            // FileNotFoundException and the method returns false.
            writeOp = new FileOutputStream(destinationAbsolutePath);

            // Streams the file from the input stream into the destination file
            byte[] buffer = new byte[STREAM_FETCH_BUFFER_SIZE];
            int maxBytesPossibleToRead = buffer.length - 1;

            // Priming the read
            currWriteCount = copyFromInput.read(buffer, 0, maxBytesPossibleToRead);
            buffer[maxBytesPossibleToRead] = 0;

            // Data is written chunk by chunk until read returns -1, and a read of zero bytes
            // simply loops again.
            while (-1 != currWriteCount) {
                writeOp.write(buffer, 0, currWriteCount);

                currWriteCount = copyFromInput.read(buffer, 0, maxBytesPossibleToRead);
            }

            // Success is set only after end of stream has been reached.
            copySucceeded = true;
        } catch (FileNotFoundException ex) {
            copySucceeded = false;
        } catch (IOException ex) {
            copySucceeded = false;
        } catch (IndexOutOfBoundsException ax) {
            copySucceeded = false;
        } finally {
            // The output is closed on every path, and a failure to close is only printed without
            // changing the result.
            try {
                if (writeOp != null) {
                    writeOp.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        return copySucceeded;
    }

    /**
     * The SD card folder wins over /emmc, giving '<public Download>/Fill And Sign' or
     * '/emmc/Download/Fill And Sign'. The result is null when neither storage is available or
     * canonicalisation fails.
     */
    public static String getPermanentStorageDownloadDirectoryPath() {
        String path = null;
        try {
            if (isSDCardAvailable()) {
                path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getCanonicalPath() +
                        File.separator + DOWNLOAD_FOLDER_NAME;
            } else if (isEmmcAvailable()) {
                path = sEmmcDirectory.getCanonicalPath() + File.separator + Environment.DIRECTORY_DOWNLOADS +
                        File.separator + DOWNLOAD_FOLDER_NAME;
            }
        } catch (IOException ex) {
        }
        return path;
    }

    public static File getPermanentStorageDownloadDirectory() {
        String path = getPermanentStorageDownloadDirectoryPath();
        if (path == null) {
            return null;
        }

        // The createDirectory result is ignored because false also means the folder already
        // exists; isDirectory decides what is returned.
        createDirectory(path);
        File pathFolder = new File(path);
        return pathFolder.isDirectory() ? pathFolder : null;
    }

    /**
     * Takes a MIME type such as 'application/pdf' and returns the extension without a dot, or null
     * if the type is unknown.
     */
    public static String getFileExtensionFromMimeType(String fileName) {
        return sMimeTypeMap.getExtensionFromMimeType(fileName);
    }

    /**
     * Share intent:
     *
     * @param context
     * @return
     */
    public static Intent getShareIntent(Context context, String fileName) {
        // Shares the named file from the external cache directory as a PDF through a content URI
        // from PDFContentProvider, so the receiving app reads it through that provider.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("application/pdf");

        // The share text is only added for English
        String languageCode = Locale.getDefault().getLanguage();

        shareIntent.putExtra(Intent.EXTRA_STREAM, PDFContentProvider.
                getUriForFile(context, FILE_PROVIDER_AUTHORITY, new File(context.getExternalCacheDir(), fileName)));
        if (TextUtils.equals(languageCode, "en")) {
            // The same string resource is parsed as HTML and sent as both the plain text and the
            // HTML text extra.
            shareIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(context.getString(R.string.share_email_text)));
            shareIntent.putExtra(Intent.EXTRA_HTML_TEXT, Html.fromHtml(context.getString(R.string.share_email_text)));
        }

        // The subject line is the bare file name.
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, fileName);

        return shareIntent;
    }
}
