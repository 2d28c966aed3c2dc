package com.adobe.dcmscan.util;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.IOException;

public class FileNameUtil {

    private static final String LOG_TAG = FileNameUtil.class.getName();

    /**
     * Lowercased so that comparisons against names lowercased elsewhere in this class match.
     */
    public static final String PDF_EXTENSION = ("."
            + MimeTypeMap.getSingleton().getExtensionFromMimeType("application/pdf")).toLowerCase();

    private static final String INVALID_FILE_CHARS = "|\\?*<\":>/";

    /**
     * Returning "" drops the whole inserted chunk if any character in it is invalid. Pasting "a/b"
     * inserts nothing, not "ab". Returning null accepts the input unchanged.
     */
    public static InputFilter sInputFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                   int dstart, int dend) {
            for (int i = start; i < end; i++) {
                if (INVALID_FILE_CHARS.contains(String.valueOf(source.charAt(i)))) {
                    return "";
                }
            }
            return null;
        }
    };

    /**
     * Retrieve the file name without the extension
     * @param fileName the name of the file with the extension
     * @param exclude if there is an extension to be excluded; "null" for no extension
     * @return the file name without the extension
     */
    @Nullable
    public static String getFileNameWithoutExtensionFromFileName(@Nullable String fileName,
            @Nullable String exclude) {
        if (fileName != null) {
            int start = -1;
            if (exclude != null) {
                // Only the name is lowercased, so exclude must already be lowercase to match. The
                // cut is at its last occurrence: "Scan.pdf" with ".pdf" gives "Scan", and "a.b.c"
                // with null gives "a.b". A name with no match is returned unchanged.
                start = fileName.toLowerCase().lastIndexOf(exclude);
            } else {
                start = fileName.toLowerCase().lastIndexOf(".");
            }
            if (start != -1) {
                fileName = fileName.substring(0, start);
            }
        }
        return fileName;
    }

    /**
     * Get the file name with an extension; the name and extension must be non-empty
     * @param name the name excluding the extension
     * @param extension the extension excluding "."
     * @return the full file name with the extension
     */
    @Nullable
    public static String getFileNameWithExtension(@Nullable String name,
            @Nullable String extension) {
        String result = null;
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(extension)) {
            // The leading dot is added only when missing: ("Scan", "pdf") gives "Scan.pdf".
            result = extension.startsWith(".") ? extension : "." + extension;
            // The check ignores case, so ("Scan.PDF", "pdf") stays "Scan.PDF" rather than becoming
            // "Scan.PDF.pdf".
            result = hasExtension(name, result) ? name : name + result;
        }
        return result;
    }

    /**
     * Get the file path for a file name with an extension to a directory
     * @param name the name excluding the extension
     * @param dir the destination directory for the file
     * @param extension the extension to be included in the file name
     * @return the file path of the destination file
     */
    @Nullable
    public static String getFilePath(@Nullable String name, @Nullable File dir,
            @Nullable String extension) {
        String path = null;
        if (dir != null) {
            path = dir.getPath() + "/" + name;
            if (extension != null && !name.toLowerCase().endsWith(extension)) {
                path += extension;
            }
        }
        return path;
    }

    /**
     * Check if a file can be renamed in a specific directory
     * @param originalName the name of the original file
     * @param newName the new name of the file
     * @param dir the directory where the file will be renamed
     * @param extension the extension to be included in the new file name
     * @return true if the file can be renamed in the specified directory with the specified
     *          extension; otherwise false
     */
    public static boolean canRenameFile(
            @Nullable String originalName, @Nullable String newName, @Nullable File dir,
            @Nullable String extension) {
        boolean success = false;
        if (originalName != null && newName != null && dir != null) {
            if (extension != null) {
                // The extension is appended only when absent, ignoring case, so both names are
                // compared in the same form.
                newName = hasExtension(newName, extension) ? newName : newName + extension;
                originalName = hasExtension(originalName, extension) ? originalName
                        : originalName + extension;
            }
            // check renaming file
            if (dir.exists() && dir.canRead() && dir.canWrite()) {
                File originalFile = new File(dir, originalName);
                File newFile = new File(dir, newName);
                if (newFile.exists()) {
                    success = newFile.canRead() && !originalFile.exists();
                } else {
                    success = !originalFile.exists();
                }
            }
        }
        return success;
    }

    /**
     * Rename the file in the specified directory
     * @param originalName the original name of the file
     * @param newName the new name of the file
     * @param dir the directory where the file will be located
     * @param extension the extension to be included in the new file name
     * @return the file at the path of originalName if the rename succeeded; otherwise null
     */
    public static File renameFile(
            @Nullable String originalName, @Nullable String newName, @Nullable File dir,
            @Nullable String extension) {
        String originalPath = getFilePath(originalName, dir, extension);
        String newPath = getFilePath(newName, dir, extension);
        boolean renamed = false;
        if (originalPath != null) {
            File originalFile = new File(originalPath);
            // Identical paths count as success without touching the disk. The comparison is exact,
            // so names that differ only in case are treated as different.
            if (originalPath.equals(newPath)) {
                renamed = true;
            } else {
                try {
                    if (!originalFile.exists()) {
                        File newFile = new File(newPath);
                        if (newFile.exists() || newFile.createNewFile()) {
                            renamed = newFile.renameTo(originalFile);
                        }
                    }
                } catch (IOException e) {
                    // An IOException is printed and the method returns null.
                    e.printStackTrace();
                }
            }
        }
        if (renamed) {
            return new File(originalPath);
        }
        return null;
    }

    /**
     * Check if a filename with an extension in the specified directory already exists
     * @param name the new name of the file
     * @param dir the directory where the file will be located
     * @param extension the extension to be included in the new file name
     * @return true if the file already exists; false if there is no directory or no duplicate
     *          file name in the specified directory
     */
    public static boolean isDuplicateFile(@Nullable String name, @Nullable File dir,
            @Nullable String extension) {
        String newPath = getFilePath(name, dir, extension);
        // A null dir gives a null path and so false.
        return newPath != null && new File(newPath).exists();
    }

    /**
     * Check if a file name has the specified extension
     * @param name the name of the file
     * @param extension the extension to check the file has; should be a valid ".extension"
     * @return true if the name includes ".extension"
     */
    public static boolean hasExtension(@NonNull String name, @NonNull String extension) {
        name = name.toLowerCase();
        extension = extension.toLowerCase();
        int start = name.lastIndexOf(extension);
        // The extension must appear after the first character and end the name. "x.pdfa" with
        // ".pdf" fails because the substring is ".pdfa", and ".pdf" alone fails because start is
        // 0.
        return start > 0 ? name.substring(start).equals(extension) : false;
    }

    /**
     * Get an extension of a file with a valid extension; for example, for .jpg,
     * passing in "filename.jpg" will return ".jpg", passing in "filename" will return null,
     * passing in "filename.docx" would return ".docx"
     * @param name the name of the file
     * @return the extension including "." or null if there was no valid extension
     */
    @Nullable
    public static String getExtension(@Nullable String name) {
        if (!TextUtils.isEmpty(name)) {
            int position = name.lastIndexOf('.');
            // position > 0 rejects names such as ".nomedia", and the upper bound rejects a
            // trailing dot as in "name.". "Scan.JPG" gives ".jpg".
            if (position > 0 && position < name.length()-1) {
                return name.substring(position).toLowerCase();
            }
        }
        return null;
    }

    /**
     * Remove an extension from a file name where the original may or may not have used
     * the extension
     * @param name the original name of the file
     * @return the original file name without the extension
     */
    @Nullable
    public static String removeExtension(@Nullable String name) {
        if (!TextUtils.isEmpty(name)) {
            int position = name.lastIndexOf('.');
            if (position > 0 && position < name.length()-1) {
                String suspectedExtension = name.substring(position+1);
                String mime = MimeTypeMap.getSingleton()
                        .getMimeTypeFromExtension(suspectedExtension);
                // The suffix is stripped only when MimeTypeMap knows it. "report.pdf" becomes
                // "report", while an unknown suffix after a dot is kept as part of the name.
                if (!TextUtils.isEmpty(mime)) {
                    name = name.substring(0, position);
                }
            }
        }
        return name;
    }

    @Nullable
    public static String getMimeType(final String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url).toLowerCase();
        // The result is null when MimeTypeMap has no type for the extension.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }
}
