/*
 * Mutable bean that is filled in while a block upload runs and read afterwards; until set, the
 * fields are false and null.
 */
package com.adobe.libs.services.blockUpload;

/** The outcome of putting all blocks of a block upload: whether every block was taken, the file's MD5 and the failing status. */
public class SVBlockUploadPutResponseModel {
    private boolean mSucessful;
    private String mMd5Digest;
    /**
     * A boxed Integer, so it stays null when no failing status was recorded, unlike the primitive
     * success flag.
     */
    private Integer mErrorCode;

    public boolean getSucessful() {
        return mSucessful;
    }

    public void setSucessful(boolean sucessful) {
        mSucessful = sucessful;
    }

    public String getMd5Digest() {
        return mMd5Digest;
    }

    public void setMd5Digest(String md5Digest) {
        mMd5Digest = md5Digest;
    }

    public Integer getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(Integer errorCode) {
        mErrorCode = errorCode;
    }
}
