/*
 * Holds the details of one cloud file or folder: name, local path, asset ID, modified time, size,
 * source and two flags. Values are set once in a constructor and only read afterwards, and each
 * constructor leaves some fields at their Java defaults.
 */
package com.adobe.libs.services.asynctask;

public class SVBlueHeronFileEntry
{
    private String mFileName;
    private String mFilePath;
    private String mAssetID;
    /**
     * Stays 0 for entries made with the folder constructor.
     */
    private long   mFileSize;
    /**
     * The download task fills this with the local file's last-modified time, or -1 when that file
     * is missing.
     */
    private long   mCloudModifiedTime;
    private String mCloudSource;
    /**
     * Set only by the folder constructor; false otherwise.
     */
    private boolean mIsDir;

    /**
     * Set only by the second constructor; false otherwise.
     */
    private boolean mIsFileRenamed;

    public SVBlueHeronFileEntry(final String fileName, final String filePath, final String assetID,
                                final long cloudModifiedTime, final long fileSize, final String cloudSource)
    {
        mFileName = fileName;
        mFilePath = filePath;
        mAssetID = assetID;
        mCloudModifiedTime = cloudModifiedTime;
        mFileSize = fileSize;
        mCloudSource = cloudSource;
    }

    public SVBlueHeronFileEntry(final String fileName, final String filePath, final String assetID,
                                final long cloudModifiedTime, final long fileSize, final String cloudSource,
                                final boolean isFileRenamed)
    {
        mFileName = fileName;
        mFilePath = filePath;
        mAssetID = assetID;
        mCloudModifiedTime = cloudModifiedTime;
        mFileSize = fileSize;
        mCloudSource = cloudSource;
        mIsFileRenamed = isFileRenamed;
    }

    public SVBlueHeronFileEntry(final String fileName, final String filePath, final String assetID,
                                final long cloudModifiedTime, final String cloudSource, final boolean isDir)
    {
        mFileName = fileName;
        mFilePath = filePath;
        mAssetID = assetID;
        mCloudModifiedTime = cloudModifiedTime;
        mCloudSource = cloudSource;
        mIsDir = isDir;
    }

    public String getFileName()
    {
        return mFileName;
    }

    public String getFilePath()
    {
        return mFilePath;
    }

    public String getAssetID()
    {
        return mAssetID;
    }

    public long getModifiedTime()
    {
        return mCloudModifiedTime;
    }

    public long getFileSize()
    {
        return mFileSize;
    }

    public String getCloudSource()
    {
        return mCloudSource;
    }

    public boolean isFileRenamed()
    {
        return mIsFileRenamed;
    }

    public boolean isDir()
    {
        return mIsDir;
    }
}
