/*
 * Mutable holder for a shared file's identity and saved viewing state: asset id, name and path,
 * page, zoom, scroll offsets, reflow font size, view mode, thumbnail data, a progress flag and a
 * favourite flag. Each field has a plain getter and setter with no range checks, and numeric
 * fields left unset read as 0.
 */
package com.adobe.libs.services.database.entity;

public class SVSharedFileMetaInfoEntity {
    private String assetID;
    private String fileName;
    private String filePath;
    /**
     * Stored as given, with no lower or upper bound enforced, so negative or past-the-end pages
     * are kept as they are.
     */
    private int pageNum;
    private double zoomLevel;
    /**
     * The X offset uses the capitalization offSetX (getOffSetX and setOffSetX), while the Y offset
     * uses offsetY (getOffsetY and setOffsetY).
     */
    private int offSetX;
    private int offsetY;
    private float reflowFontSize;
    private int viewMode;
    /**
     * Held as a bare int key beside the thumbnail String, and this class gives the numbers no
     * meaning.
     */
    private int thumbnailStatusKey;
    private String thumbnail;
    /**
     * The boolean getter is isProgressState, not getProgressState, which matters for any tool that
     * looks up accessors by name.
     */
    private boolean progressState;
    private boolean favourite;

    public String getAssetID() {
        return assetID;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getPageNum() {
        return pageNum;
    }

    public double getZoomLevel() {
        return zoomLevel;
    }

    public int getOffSetX() {
        return offSetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public float getReflowFontSize() {
        return reflowFontSize;
    }

    public int getViewMode() {
        return viewMode;
    }

    public int getThumbnailStatusKey() {
        return thumbnailStatusKey;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public boolean isProgressState() {
        return progressState;
    }

    public void setAssetID(String assetID) {
        this.assetID = assetID;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public void setZoomLevel(double zoomLevel) {
        this.zoomLevel = zoomLevel;
    }

    public void setOffSetX(int offSetX) {
        this.offSetX = offSetX;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public void setReflowFontSize(float reflowFontSize) {
        this.reflowFontSize = reflowFontSize;
    }

    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }

    public void setThumbnailStatusKey(int thumbnailStatusKey) {
        this.thumbnailStatusKey = thumbnailStatusKey;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setProgressState(boolean progressState) {
        this.progressState = progressState;
    }

    public boolean isFavourite() {
        return favourite;
    }

    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }
}
