/*
 * Mutable record for one asset: its id, local file path, two modification timestamps, last viewed
 * page, a bookmark list held as one String, a rooted flag, a type and a favourite flag. Each field
 * has its own getter and setter, with no checks or derived values, and unset fields keep Java
 * defaults (null, 0 or false).
 */
package com.adobe.libs.services.database.entity;

public class SVBlueHeronEntity {

    private String assetId;
    private String filePath;
    private long modifiedDateAtDownload;
    private long updatedModifiedDate;
    private int lastViewedPageNumber;
    /**
     * The whole bookmark list is one String, and nothing in this class parses or splits it.
     */
    private String bookMarkList;
    /**
     * Written through setRooted and read through getIsRooted, so the setter and getter names do
     * not match.
     */
    private boolean isRooted;
    private String type;

    private boolean isFavourite;

    public String getAssetId() {
        return assetId;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getModifiedDateAtDownload() {
        return modifiedDateAtDownload;
    }

    public long getUpdatedModifiedDate() {
        return updatedModifiedDate;
    }

    /**
     * The int field is boxed on return, so this never returns null; an unset page reads as 0.
     */
    public Integer getLastViewedPageNumber() {
        return lastViewedPageNumber;
    }

    public String getBookMarkList() {
        return bookMarkList;
    }

    public boolean getIsRooted() {
        return isRooted;
    }

    public String getType() {
        return type;
    }

    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setModifiedDateAtDownload(long modifiedDateAtDownload) {
        this.modifiedDateAtDownload = modifiedDateAtDownload;
    }

    public void setUpdatedModifiedDate(long updatedModifiedDate) {
        this.updatedModifiedDate = updatedModifiedDate;
    }

    /**
     * The Integer is unboxed into an int field, so passing null throws a NullPointerException
     * here.
     */
    public void setLastViewedPageNumber(Integer lastViewedPageNumber) {
        this.lastViewedPageNumber = lastViewedPageNumber;
    }

    public void setBookMarkList(String bookMarkList) {
        this.bookMarkList = bookMarkList;
    }

    public void setRooted(boolean rooted) {
        isRooted = rooted;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isFavourite() {
        return isFavourite;
    }

    public void setFavourite(boolean favourite) {
        isFavourite = favourite;
    }
}
