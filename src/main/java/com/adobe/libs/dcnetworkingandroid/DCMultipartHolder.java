/*
 * Two plain holders each describe one part of a multipart request. A mixed part carries data and a
 * header map. A form part carries a part name, data, a file name and a content type. Each holder
 * also stores a flag that says whether the data string is held in file path form. The mixed holder
 * cannot be changed once built, while the form holder can be changed through its setters. Neither
 * holder checks or copies what it is given, so the header map stays shared with the caller.
 */
package com.adobe.libs.dcnetworkingandroid;

import java.util.Map;

public class DCMultipartHolder {
    public static class MultipartMixedDataHolder {
        private String mData;
        private Map<String, String> mHeader;
        private boolean mDataInFilePathForm;

        /**
         * Stores the arguments as given, with no null checks, so a null data string or header map
         * reaches whatever code later reads this holder.
         */
        public MultipartMixedDataHolder(String data, Map<String, String> header, boolean isDataInFilePathForm) {
            this.mData = data;
            this.mHeader = header;
            this.mDataInFilePathForm = isDataInFilePathForm;
        }

        public String getData() {
            return mData;
        }

        public Map<String, String> getHeader() {
            return mHeader;
        }

        public boolean isDataInFilePathForm() {
            return mDataInFilePathForm;
        }
    }

    public static class MultipartFormDataHolder {
        // Either it is file name in case of file upload
        // or it might be send as BodyRequest in case of upload data
        // This flag will help identifying the type of data
        private String mPartName;
        private String mData;
        private String mFileName;
        private String mContentType;
        private boolean mDataInFilePathForm;

        /**
         * Unlike the mixed holder, every field here can be replaced later through the setters
         * below.
         */
        public MultipartFormDataHolder(String partName, String data, String fileName, String contentType,
                                       boolean isDataInFilePathForm)
        {
            this.mPartName = partName;
            this.mData = data;
            this.mFileName = fileName;
            this.mContentType = contentType;
            this.mDataInFilePathForm = isDataInFilePathForm;
        }

        public String getPartName() {
            return mPartName;
        }

        public String getData() {
            return mData;
        }

        public String getFileName() {
            return mFileName;
        }

        public String getContentType() {
            return mContentType;
        }

        public boolean isDataInFilePathForm() {
            return mDataInFilePathForm;
        }

        /**
         * When swapping mData between content and a path, update the flag through
         * setDataInFilePathForm as well, so the two still agree.
         */
        public void setPartName(String mPartName) {
            this.mPartName = mPartName;
        }

        public void setData(String mData) {
            this.mData = mData;
        }

        public void setFileName(String mFileName) {
            this.mFileName = mFileName;
        }

        public void setContentType(String mContentType) {
            this.mContentType = mContentType;
        }

        public void setDataInFilePathForm(boolean mDataInFilePathForm) {
            this.mDataInFilePathForm = mDataInFilePathForm;
        }
    }
}
