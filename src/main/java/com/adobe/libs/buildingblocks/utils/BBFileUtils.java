package com.adobe.libs.buildingblocks.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class BBFileUtils {
    private static final String NO_SPACE_EXCEPTION_STR = "ENOSPC";
    private static final String TEMPORARY_FILE         = "tmp";
    /**
     * The shared system MIME mapping is used for lookups in both directions.
     */
    private static MimeTypeMap sMimeTypeMap            = MimeTypeMap.getSingleton();

    private BBFileUtils() {

    }

    /**
     * This utility method is to check if a file is writable. Does basic checks such as the file path existence,
     * and the ability to write into the file.
     *
     * @param filePath the path of the file to be tested.
     **/

    public static boolean isFileWritable(String filePath) {
        // check for a valid file path
        if (filePath == null) {
            return false;
        }

        boolean canWriteFile = false;
        FileOutputStream foStream = null;
        try {
            File file = new File(filePath);
            if (fileExists(file)) {
                // Full out-stream creation test only introduced after KK.
                boolean runTempFileTest = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT);
                if (file.isFile()) {
                    if (runTempFileTest) {
                        // Append mode proves the file can be opened for writing without truncating
                        // its current content.
                        foStream = new FileOutputStream(file, true);
                        canWriteFile = true;
                    }
                    else {
                        canWriteFile = file.canWrite();
                    }
                }
                else {
                    canWriteFile = runTempFileTest ? isDirWriteable(file) :
                                   file.canWrite();
                }
            }

            // The stream opened above is still closed by the finally block, even though the result
            // is returned here.
            return canWriteFile;
        }
        catch (Exception e) {
        }
        finally {
            if (foStream != null) {
                try {
                    foStream.close();
                }
                catch (IOException e) {
                    BBLogUtils.logFlow("BBFileUtils: isFileWritable - error closing the output sream");
                }
            }
        }

        return canWriteFile;
    }

    /**
     * Writability is proven by creating and removing a real temporary file. Below KitKat this
     * always returns false.
     */
    private static boolean isDirWriteable(File dir) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                File file = File.createTempFile(BBFileUtils.TEMPORARY_FILE, null, dir);
                if (file.exists()) {
                    file.delete();
                }
            }
            catch (Exception e) {
                return false;
            }

            return true;
        }

        return false;
    }

    /**
     * Returns the filename from the passed filepath.
     *
     * @param filePath the filepath.
     **/
    public static String getFileNameFromPath(String filePath) {
        // A path ending in a separator names a directory, so null is returned. With no separator,
        // lastIndexOf gives -1 and the whole string is returned.
        if (filePath == null || filePath.endsWith(File.separator)) {
            return null;
        }

        return filePath.substring(filePath.lastIndexOf(File.separator) + 1);
    }

    public static String getFileNameWithoutExtensionFromFileName(String fileName) {
        if (fileName != null) {
            // Only the last extension is removed: "a.tar.gz" gives "a.tar", and ".bashrc" gives
            // "".
            int index = fileName.lastIndexOf(".");
            if (index != -1) {
                fileName = fileName.substring(0, index);
            }
        }
        return fileName;
    }

    public static boolean isPDF(String filePath) {
        return filePath != null ? filePath.toLowerCase().endsWith(".pdf") : false;
    }

    /**
     * Gets the file size if file exists at the passed location.
     *
     * @param filePath the filepath.
     **/
    public static long getFileSize(String filePath) {
        if (filePath != null) {
            File file = new File(filePath);
            if (file.exists()) {
                return file.length();
            }
        }

        // -1 separates a missing file from an existing empty file, which returns 0.
        return -1;
    }

    /**
     * Test if the specified file exists
     *
     * @param file the file to be tested
     **/

    public static boolean fileExists(File file) {
        boolean fileExists = false;
        try {
            fileExists = file.exists();
        }
        catch (SecurityException e) {
            BBLogUtils.logException("ARFileUtils - fileExists(file)", e);
        }

        return fileExists;
    }

    /**
     * A utility to test if a file exists
     *
     * @param filePath the path of the file to be tested
     **/

    public static boolean fileExists(String filePath) {
        boolean fileExists = false;

        try {
            File file = new File(filePath);
            fileExists = fileExists(file);
        }
        catch (Exception e) {
            BBLogUtils.logException("ARFileUtils - fileExists(filePath)", e);
        }

        return fileExists;
    }

    /**
     * Writes string to a file at a specified path.
     *
     * @param file    file to write to
     * @param content content to write to the file
     * @param append  writes to the end of file if set to true otherwise creates
     *                a new file
     * @throws IOException
     **/
    public static void writeStringToFile(File file, String content, boolean append) throws IOException {
        FileOutputStream foStream = null;
        try {
            foStream = new FileOutputStream(file, append);
            // getBytes uses the platform default charset, while readContentFromFile decodes as
            // UTF-8.
            foStream.write(content.getBytes());
        }
        finally {
            if (foStream != null) {
                foStream.close();
            }
        }
    }

    /**
     * Returns the content of the file as UTF-8 text, each line ending with a newline.
     *
     * @param file the file to read.
     * @throws IOException
     **/
    public static String readContentFromFile(File file) throws IOException {
        FileInputStream fis = null;
        BufferedReader reader = null;

        try {
            fis = new FileInputStream(file);
            reader = new BufferedReader(new InputStreamReader(fis, "utf-8"));
            StringBuilder stringBuilder = new StringBuilder();
            // readLine strips every kind of line terminator, so the result always uses "\n" and
            // ends with one, even if the file did not. An empty file gives "".
            for (String line; (line = reader.readLine()) != null;) {
                stringBuilder.append(line + "\n");
            }

            return stringBuilder.toString();
        }
        finally {
            if (fis != null) {
                fis.close();
            }
            if (reader != null) {
                reader.close();
            }
        }
    }

    /**
     * Calculates MD5 for a file at given path.
     *
     * @param filePath path of the asset file
     * @return String
     **/

    public static String getMD5ForFile(String filePath) {
        // An empty string, never null, means the file was missing or could not be hashed.
        // compareMD5 treats that as a mismatch.
        String md5Str = "";
        if (filePath != null && fileExists(filePath)) {
            InputStream inputStream = null;
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");

                inputStream = new FileInputStream(filePath);
                byte[] dataBytes = new byte[1024];

                int nread = 0;
                while ((nread = inputStream.read(dataBytes)) > 0) {
                    md.update(dataBytes, 0, nread);
                }

                byte[] mdbytes = md.digest();

                // convert the bytes to a zero-padded 32 digit hex string
                md5Str = new BigInteger(1, mdbytes).toString(16);
                md5Str = String.format("%32s", md5Str).replace(' ', '0');
            }
            catch (NoSuchAlgorithmException nsae) {
                BBLogUtils.logException("getMD5ForFile", nsae);
            }
            catch (IOException ioe) {
                BBLogUtils.logException("getMD5ForFile", ioe);
            }
            finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    }
                    catch (IOException e) {
                        BBLogUtils.logException("getMD5ForFile: error closing input stream", e);
                    }
                }
            }
        }
        return md5Str;
    }

    /**
     * Compares the specified M5sum with md5Sum of the file at the passed path.
     *
     * @param md5sum   the md5Sum string to be tested.
     * @param filePath the path of the asset file.
     **/

    public static boolean compareMD5(String md5sum, String filePath) {
        // will return false for an invalid input
        if (md5sum == null || md5sum.length() == 0) {
            return false;
        }

        // get MD5 for the file
        String md5sumFile = getMD5ForFile(filePath);
        if (md5sumFile == null || md5sumFile.length() == 0) {
            return false;
        }

        // The hex produced here is lowercase, so the comparison ignores case to accept uppercase
        // sums from callers.
        return md5sum.equalsIgnoreCase(md5sumFile);
    }

    /**
     * Deletes all files inside a directory.
     *
     * @param dirFile        the directory
     * @param deleteDirOnEnd if set to true will delete the directory
     **/

    public static void deleteAllFilesInDirectory(File dirFile, boolean deleteDirOnEnd) {

        if (dirFile != null && dirFile.exists()) {
            File achildren[] = dirFile.listFiles();

            if (achildren != null) {
                // delete every element inside the directory
                for (int j = 0; j < achildren.length; j++) {
                    // Subdirectories are always removed entirely. Only the top directory obeys
                    // deleteDirOnEnd. Individual delete failures are ignored.
                    if (achildren[j].isDirectory()) {
                        deleteAllFilesInDirectory(achildren[j], true);
                    }
                    else {
                        achildren[j].delete();
                    }
                }
            }
        }

        // This runs even when the directory does not exist, in which case delete simply returns
        // false.
        if (dirFile != null && deleteDirOnEnd) {
            dirFile.delete();
        }
    }

    public static void deleteAllFilesInDirectory(String dirPath, boolean deleteDirOnEnd) {

        if (dirPath != null) {
            deleteAllFilesInDirectory(new File(dirPath), deleteDirOnEnd);
        }
    }

    public static boolean deleteFile(File fileToBeDeleted) {
        // Children are removed only if the directory is writable. Otherwise deleting the non-empty
        // directory fails and false is returned.
        if (fileToBeDeleted.isDirectory()) {
            if (fileToBeDeleted.canWrite()) {
                File[] children = fileToBeDeleted.listFiles();
                if (children != null) {
                    for (int i = 0; i < children.length; ++i) {
                        deleteFile(children[i]);
                    }
                }
            }
        }

        return fileToBeDeleted.delete();
    }

    public static boolean deleteFile(String filePath) {
        if (filePath == null) {
            return false;
        }

        return deleteFile(new File(filePath));
    }

    /**
     * Renames a file to a specified file path.
     *
     * @param filePath     the path of newFile file
     * @param renameToPath new file file path
     * @return boolean
     **/
    public static boolean renameFile(String filePath, String renameToPath) {
        File currentFile = new File(filePath);
        File renameToFile = new File(renameToPath);

        // Identical paths, or paths with the same canonical form, count as an already completed
        // rename.
        if (equals(filePath, renameToPath)) {
            return true;
        }

        // A target that differs only in letter case is allowed through unless its parent lists a
        // file with exactly that name. On a case-insensitive filesystem that target "exists"
        // because it is the source itself.
        if (renameToFile.exists() &&
                (filePath.compareToIgnoreCase(renameToPath) != 0 || isNameListedExactly(renameToFile))) {
            return false;
        }

        try {
            if (currentFile.exists()) {
                return currentFile.renameTo(renameToFile);
            }
        }
        catch (SecurityException secExp) {
            return false;
        }

        return false;
    }

    private static boolean isNameListedExactly(File file) {
        File parent = file.getAbsoluteFile().getParentFile();
        String[] names = (parent != null) ? parent.list() : null;
        if (names != null) {
            for (String name : names) {
                if (name.equals(file.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Copy a file as a new file with the filename appended by an index string.
     *
     * @param filePath the path of the current file
     * @return boolean
     **/

    public static boolean duplicateFile(String filePath) {
        // Indexes start at 1 and rise until a free name is found, e.g. "a.pdf" becomes "a(1).pdf",
        // or "a(2).pdf" if that one exists.
        int Index = 1;

        File currentFile = new File(filePath);
        File copiedFile;
        do {
            String name = getRenamedFilePath(filePath, Index);
            if (name.equals(filePath)) {
                return false;
            }
            copiedFile = new File(name);
            Index++;
        }
        while (copiedFile.exists());

        try {
            copyFileContents(currentFile, copiedFile);
        }
        catch (SecurityException secExp) {
            return false;
        }

        // Success is judged by the copy existing with the same byte length as the original.
        return (copiedFile.exists() && (copiedFile.length() == currentFile.length()));
    }

    /**
     * To get renamed file path based on an index.
     *
     * @param filePath the path of the current file
     * @param index    of the new file
     * @return String
     **/

    public static String getRenamedFilePath(String filePath, int index) {

        // If there is no dot, the path is returned unchanged, with no index added. Example:
        // "/x/b.pdf" with index 3 gives "/x/b(3).pdf".
        String name = filePath;
        int lastIndex = filePath.lastIndexOf(".");

        if (lastIndex != -1 && lastIndex < filePath.length()) {
            String ext = filePath.substring(lastIndex);
            name = filePath.substring(0, lastIndex);

            // Adding index to the string
            name += "(" + index + ")";

            // appending back extension
            name += ext;
        }

        return name;
    }

    public enum COPY_FILE {
        COPY_FILE_SUCCESS,
        COPY_FILE_FAILURE,
        COPY_FILE_NO_SPACE_EXCEPTION
    }

    /**
     * Copies file with destination file path.
     *
     * @param sourceFile      Source file
     * @param destinationFile Destination File
     * @return COPY_FILE status of the copy
     **/

    public static COPY_FILE copyFileContentsAndErrorCheck(File sourceFile, File destinationFile) {
        COPY_FILE copyFileStatus = COPY_FILE.COPY_FILE_FAILURE;

        if (sourceFile.exists()) {
            if (sourceFile.equals(destinationFile)) {
                return COPY_FILE.COPY_FILE_FAILURE;
            }

            if (!destinationFile.exists()) {
                File parentFile = destinationFile.getParentFile();
                parentFile.mkdirs();
            }

            // check to see if destination file can be written to
            if ((fileExists(destinationFile) && !isFileWritable(destinationFile.getAbsolutePath())) ||
                    !isFileWritable(destinationFile.getParent())) {
                return COPY_FILE.COPY_FILE_FAILURE;
            }
        }
        else {
            return COPY_FILE.COPY_FILE_FAILURE;
        }

        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(sourceFile);
            // Opening without append truncates an existing destination before any byte is copied.
            out = new FileOutputStream(destinationFile);

            byte[] buffer = new byte[1024];
            int len;

            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }

            copyFileStatus = COPY_FILE.COPY_FILE_SUCCESS;
        }
        catch (Exception e) {
            BBLogUtils.logException("Exception while copying stream", e);
            // A partly written destination is removed, so a failed copy never leaves a truncated
            // file behind.
            if (destinationFile.exists()) {
                deleteFile(destinationFile);
            }

            // Out-of-space is recognised only by the "ENOSPC" text in the exception's string form.
            // Any other exception reports a plain failure.
            if (e.toString().contains(NO_SPACE_EXCEPTION_STR)) {
                copyFileStatus = COPY_FILE.COPY_FILE_NO_SPACE_EXCEPTION;
            }
        }
        finally {
            try {
                if (in != null) {
                    in.close();
                }

                if (out != null) {
                    out.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        return copyFileStatus;
    }

    /**
     * Copies file with destination file path.
     *
     * @param sourceFile      Source file
     * @param destinationFile Destination File
     * @return boolean
     **/

    public static boolean copyFileContents(File sourceFile, File destinationFile) {
        return copyFileContentsAndErrorCheck(sourceFile, destinationFile) == COPY_FILE.COPY_FILE_SUCCESS;
    }

    public static boolean moveFileInternal(File sourceFile, File destinationFile, boolean deleteSource) {
        // A plain rename is tried first. When it succeeds, the source is gone whatever
        // deleteSource says.
        if (sourceFile.renameTo(destinationFile)) {
            return true;
        }

        // The copy fallback covers cases where rename fails, such as a destination on another
        // filesystem.
        if (!BBFileUtils.copyFileContents(sourceFile, destinationFile)) {
            return false;
        }

        // With deleteSource false, the source is kept and the move counts as done once the copy
        // succeeds.
        if (!deleteSource || BBFileUtils.deleteFile(sourceFile)) {
            return true;
        }

        // source could not be removed, so undo the copy
        BBFileUtils.deleteFile(destinationFile);
        return false;
    }

    public static String getFileExtensionForFileName(String fileName) {
        String extension = null;

        int lastDotPos = fileName.lastIndexOf('.');
        // Returns null when there is no dot. A trailing dot, as in "file.", gives "".
        if (lastDotPos >= 0) {
            extension = fileName.substring(lastDotPos + 1).toLowerCase();
        }

        return extension;
    }

    /**
     * To get Mime Type for an asset file.
     *
     * @param filePath String
     * @return String
     **/
    public static String getMimeTypeForFile(String filePath) {
        String mimetype = "";
        String extension = null;

        if (filePath != null) {
            int lastDotPos = filePath.lastIndexOf('.');
            if (lastDotPos >= 0) {
                extension = filePath.substring(lastDotPos + 1).toLowerCase();
                mimetype = sMimeTypeMap.getMimeTypeFromExtension(extension);
            }

            // The mapping lookup runs only when a dot was found. A null result therefore always
            // comes with a non-null extension, and a path without a dot keeps "".
            if (mimetype == null) // can be null for some file types
            {
                // Extensions outside this list leave the result null.
                if (extension.equals("ai")) // illustrator file
                {
                    mimetype = "application/illustrator";
                }
                else
                    if (extension.equals("indd")) // InDesign file
                {
                    mimetype = "application/x-indesign";
                }
                else
                    if (extension.equals("ps")) // PostScript file
                {
                    mimetype = "application/postscript";
                }
                else
                    if (extension.equals("pub")) // Publisher file
                {
                    mimetype = "application/vnd.ms-publisher";
                }
            }
        }

        return mimetype;
    }

    public static String getFileExtensionFromMimeType(String mimeType) {
        return sMimeTypeMap.getExtensionFromMimeType(mimeType);
    }

    /**
     * Copies raw files from the package resources to local storage
     *
     * @param context  Android context
     * @param path     destination folder where file is to be copied
     * @param resId    id of the raw resource
     * @param fileName name of new file to be created after copying
     * @return String : path of new file created
     **/

    public static String copyFileFromRawResourcesToStorage(Context context, String path, int resId, String fileName) {
        File destFile = null;
        InputStream inStream = null;
        OutputStream outStream = null;

        try {
            // get the image as raw data inside the package.
            inStream = context.getResources().openRawResource(resId);
            destFile = new File(path, fileName);

            // create a stream to be written in asset file path
            outStream = new FileOutputStream(destFile);

            // Now write to the file
            copyFile(inStream, outStream);
        }
        catch (IOException e) {
            BBLogUtils.logException("Failed to copy asset file", e);
            destFile = null;
        }
        finally {
            // close all streams
            if (inStream != null) {
                try {
                    inStream.close();
                }
                catch (IOException e) {
                    // NOP
                }
            }
            if (outStream != null) {
                try {
                    outStream.close();
                }
                catch (IOException e) {
                    // NOP
                }
            }
        }

        if (destFile != null) {
            return destFile.getAbsolutePath();
        }

        return null;
    }

    /**
     * Copies until end of stream. Neither stream is closed here, since the caller owns both.
     */
    private static void copyFile(InputStream in, OutputStream out) throws IOException {
        // read from in-stream and write to out stream
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    public static String readRawResourceInMemory(Context context, int resId) throws IOException {
        InputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        try {
            String resourceText = null;
            inputStream = context.getResources().openRawResource(resId);
            outputStream = new ByteArrayOutputStream();

            byte[] buffer = new byte[1024];
            int len = -1;
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            // ByteArrayOutputStream.toString decodes with the platform default charset.
            resourceText = outputStream.toString();

            return resourceText;
        }
        catch (Exception ex) {
            // Every failure, including unchecked ones, is rethrown as an IOException that carries
            // only the original message.
            throw new IOException(ex.getMessage());
        }
        finally {
            if (inputStream != null) {
                inputStream.close();
            }

            if (outputStream != null) {
                outputStream.close();
            }
        }
    }

    /*
     * API to get the equivalent file in the given range for the filepath given.
     */

    public static String equivalentFileInGivenRangeForFile(String filePath, String currentPath, String remotePath) {
        String equivalentFilePath = null;
        long remoteFileSize = 0;
        boolean exists = false;
        int lastIndex = filePath.lastIndexOf('.');

        if (lastIndex != -1) {

            remoteFileSize = new File(remotePath).length();

            if (remoteFileSize > 0) {

                String remoteMD5 = getMD5ForFile(remotePath);

                String filePathWithNoReference = filePath.substring(0, lastIndex);
                String extension = filePath.substring(lastIndex);
                String filePathWithReference;
                int version = 0;

                do {
                    // Candidates are tried as the bare name, then with a numbered suffix, e.g.
                    // "/docs/report.pdf", then "/docs/report-1.pdf", then "/docs/report-2.pdf".
                    // The search ends at the first match or once currentPath itself has been
                    // checked, so currentPath bounds the range and should be one of these
                    // generated names.
                    filePathWithReference = filePathWithNoReference +
                                            (version == 0 ? "" : BBFileUtils.getFileRenameSuffixForIndex(version)) +
                                            extension;
                    File file = new File(filePathWithReference);
                    // The size check runs first so that the MD5 is only computed for candidates
                    // whose length already matches the remote file.
                    if (file.length() == remoteFileSize) {
                        exists = remoteMD5.equals(getMD5ForFile(filePathWithReference));
                    }

                    version++;
                }
                while (!exists && !filePathWithReference.equals(currentPath));

                if (exists) {
                    equivalentFilePath = filePathWithReference;
                }
            }
        }

        return equivalentFilePath;
    }

    /**
     * If shouldRename is true, then renames the external storage name for a
     * filename if there is already an asset at external storage with that path
     * otherwise returns the path
     *
     * @param extStoragePath : External storage path
     * @param assetname      : Name of the asset file
     * @param shouldRename   : Flag for renaming the file
     * @return Path with the asset name
     **/

    public static String getFilePathForDirectory(String extStoragePath, String assetname, boolean shouldRename) {
        String assetPath = null;

        if (extStoragePath != null) {
            BBLogUtils.logFlow("availablePathInExtStorageForFileNamed: External Storage path:" + extStoragePath);

            if (shouldRename) {
                // find a .extension (if any)
                int lastDotIndex = assetname.lastIndexOf('.');

                // When renaming is requested, a name without a dot yields null rather than a path.
                if (lastDotIndex == -1) {
                    return null;
                }

                String withNoExtension = assetname.substring(0, lastDotIndex);
                String extension = assetname.substring(lastDotIndex);

                // Rename assets with the same name in external storage
                String revisedAssetName = assetname;
                int version = 0;

                // Only an existing regular file forces the next suffix, e.g. "doc.pdf", then
                // "doc-1.pdf", then "doc-2.pdf". A directory with the same name does not.
                do {
                    assetPath = extStoragePath + File.separator + revisedAssetName;

                    File file = new File(assetPath);
                    if (file.exists() && file.isFile()) {
                        version++;
                        revisedAssetName = withNoExtension + getFileRenameSuffixForIndex(version) + extension;
                    }
                    else {
                        break;
                    }
                }
                while (true);

                if (version > 0) {
                    BBLogUtils.logFlow("availablePathInExtStorageForFileNamed: renamed file " + assetname + " to " +
                            revisedAssetName);
                }
            }
            else {
                assetPath = extStoragePath + File.separator + assetname;
            }
        }

        return assetPath;
    }

    /**
     * Example: index 3 gives "-3".
     */
    private static String getFileRenameSuffixForIndex(int index) {
        return String.format("-%d", index);
    }

    public static boolean equals(String filePath1, String filePath2) {

        boolean isEqual = false;

        if ((filePath1 != null) && (filePath2 != null)) {
            // TextUtils.equals is null-safe, but the outer check already makes two null paths
            // unequal.
            isEqual = TextUtils.equals(filePath1, filePath2);
            if (!isEqual) {
                // differing path strings may still point to the same file, so compare canonical paths
                File file1 = new File(filePath1);
                File file2 = new File(filePath2);
                try {
                    isEqual = TextUtils.equals(file1.getCanonicalPath(), file2.getCanonicalPath());
                }
                catch (IOException e) {
                    BBLogUtils.logException("BBUtils compareFilePaths method exception occured due to getCanonicalPath",
                            e);
                }
            }
        }

        return isEqual;
    }

    public static boolean isFilePresentInsideDirectory(File file, String directory) {
        return (directory != null) ? isFilePresentInsideDirectory(file, new File(directory)) : false;
    }

    public static boolean isFilePresentInsideDirectory(String filePath, String directory) {
        return (filePath != null && directory != null) ?
               isFilePresentInsideDirectory(new File(filePath), new File(directory)) : false;
    }

    public static boolean isFilePresentInsideDirectory(String filePath, File directory) {
        return (filePath != null) ? isFilePresentInsideDirectory(new File(filePath), directory) : false;
    }

    public static boolean isFilePresentInsideDirectory(File file, File directory) {
        if (file != null && directory != null) {
            // check the absolute path
            String filePathAbsolute = file.getAbsolutePath();
            boolean toReturn = !filePathAbsolute.contains("..") &&
                    isPathWithin(filePathAbsolute, directory.getAbsolutePath());
            if (!toReturn) {
                try {
                    // check the canonical path
                    String filePathCanonical = file.getCanonicalPath();
                    String dirPathCanonical = directory.getCanonicalPath();
                    if ((dirPathCanonical != null && filePathCanonical != null) &&
                            isPathWithin(filePathCanonical, dirPathCanonical)) {
                        return true;
                    }
                }
                catch (IOException e) {
                    BBLogUtils.logException("BBUtils exception occured due to getCanonicalPath", e);
                }
            }

            return toReturn;
        }

        return false;
    }

    private static boolean isPathWithin(String path, String dirPath) {
        String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
        return path.equals(dirPath) || path.startsWith(prefix);
    }
}
