/*
 * Serializes a document's in-progress state into a hand-built JSON string, and reads such a
 * session file back as a document object plus a list of page objects. saveDocumentMetadata pulls
 * the resumable flag, title and each page's own JSON from the attached Document into a
 * StringBuilder exposed by getMetadataStringBuilder; nothing here writes that text to disk. Reader
 * parses the session file once in its constructor and is what Document uses to rebuild its pages.
 */
package com.adobe.dcmscan.document;

import com.adobe.dcmscan.ScanContext;
import com.adobe.dcmscan.util.JSONUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DocumentMetadata {
    /**
     * Each *_QUOTE constant is the key or value already wrapped in double quotes, ready to append
     * as a JSON string literal.
     */
    public final static String JSON_FILE_VERSION = "json_file_version";  // a JSON Key
    public final static String JSON_FILE_VERSION_V2 = "v2";
    public final static String JSON_FILE_VERSION_V2_QUOTE = "\"" + JSON_FILE_VERSION_V2 + "\"";
    public final static String JSON_FILE_VERSION_QUOTE = "\"" + JSON_FILE_VERSION + "\"";
    public final static String EXISTING_DATABASE_ID = "existing_database_id";  // a JSON Key
    public final static String EXISTING_DATABASE_ID_QUOTE = "\"" + EXISTING_DATABASE_ID + "\"";
    public final static String DOCUMENT_RESUMABLE = "document_resumable";
    public final static String DOCUMENT_RESUMABLE_QUOTE = "\"" + DOCUMENT_RESUMABLE + "\"";
    public final static String YES = "yes";
    public final static String YES_QUOTE = "\"" + YES + "\"";
    public final static String NO = "no";
    public final static String NO_QUOTE = "\"" + NO + "\"";
    public final static String IN_PROGRESS_FILE_NAME = "in_progress_file_name";  // a JSON Key
    public final static String IN_PROGRESS_FILE_NAME_QUOTE = "\"" + IN_PROGRESS_FILE_NAME + "\"";
    public final static String PAGES = "pages";  // a JSON Key
    public final static String PAGES_QUOTE = "\"" + PAGES + "\"";
    public final static String DOCUMENT_METADATA_FOLDER = "documentMetadata";  // a Folder Name
    public final static String ORIGINAL_IMAGES_FOLDER = "originalImages";      // a Folder Name

    public final static String CURRENT_SESSION_METADATA_FILENAME = "inProgress.json";  // a File Name

    private File mCurrentSessionMetadataFile;
    private StringBuilder mMetadataStringBuilder;
    /**
     * Decimal text of mDatabaseID, appended without quotes so it lands as a JSON number, e.g. -1
     * gives "existing_database_id":-1.
     */
    private final String mExistingDatabaseID;
    private final long mDatabaseID;
    private Document mDocument;
    /**
     * An empty JSON string literal until setTitle supplies a title.
     */
    private String mQuotedTitle = "\"\"";

    public DocumentMetadata(File currentSessionMetadataFile) {
        this(currentSessionMetadataFile, null);
    }

    public DocumentMetadata(File currentSessionMetadataFile, Document document) {
        mCurrentSessionMetadataFile = currentSessionMetadataFile;
        mDocument = document;
        // -1 when there is no document, the same value Document uses when it has no old database
        // id.
        mDatabaseID = (document != null) ? document.getOldDatabaseId() : -1;
        mExistingDatabaseID = Long.toString(mDatabaseID);
    }

    /**
     * Directory under the app's files dir, created together with any missing parents on first use.
     */
    static public File getFilesDir(String dirName) {
        File result = new File(ScanContext.get().getFilesDir(), dirName);
        if (!result.exists()) {
            result.mkdirs();
        }
        return result;
    }

    public Reader getReader() {
        return new Reader(mCurrentSessionMetadataFile);
    }

    public long getExistingDatabaseID() {
        return mDatabaseID;
    }

    public File getCurrentSessionMetadataFile() {
        return mCurrentSessionMetadataFile;
    }

    public void setTitle(String title) {
        // JSONObject.quote escapes the title and adds the surrounding quotes; a null or empty
        // title becomes an empty JSON string.
        mQuotedTitle = JSONObject.quote(title);
    }

    /**
     * Builds a fresh string on each call, e.g.
     * {"json_file_version":"v2","existing_database_id":-1,"document_resumable":"no","in_progress_file_name":"Scan","pages":[...]},
     * with each page appending its own JSON and commas placed between pages. Without a document it
     * returns early and the previous builder, or null, is kept.
     */
    public void saveDocumentMetadata() {
        if (mDocument == null) {
            // we don't have a document object to pull data from
            return;
        }
        mMetadataStringBuilder = new StringBuilder();
        mMetadataStringBuilder.append('{');
        mMetadataStringBuilder.append(JSON_FILE_VERSION_QUOTE).append(':').append(JSON_FILE_VERSION_V2_QUOTE);
        mMetadataStringBuilder.append(',').append(EXISTING_DATABASE_ID_QUOTE).append(':').append(mExistingDatabaseID);
        mMetadataStringBuilder.append(',').append(DOCUMENT_RESUMABLE_QUOTE).append(':').append(mDocument.isResumable() ? YES_QUOTE : NO_QUOTE);
        mMetadataStringBuilder.append(',').append(IN_PROGRESS_FILE_NAME_QUOTE).append(':').append(mQuotedTitle);
        mMetadataStringBuilder.append(',').append(PAGES_QUOTE).append(":[");
        int numPages = mDocument.getNumPages();
        for (int i = 0; i < numPages; i++) {
            if (i > 0) {
                mMetadataStringBuilder.append(',');
            }
            mDocument.getPage(i).getPageMetadataStrings(mMetadataStringBuilder);
        }
        mMetadataStringBuilder.append("]}");
    }

    public StringBuilder getMetadataStringBuilder() {
        return mMetadataStringBuilder;
    }

    public static class Reader {
        private File mMetadataFile;
        private JSONObject mDocumentJSONObject;
        private ArrayList<JSONObject> mPageJSONObjects = new ArrayList<JSONObject>();

        /**
         * Private, so readers come only from getReader; the file is parsed here once and page
         * objects are collected right away.
         */
        private Reader(File currentSessionMetadataFile) {
            mMetadataFile = currentSessionMetadataFile;
            mDocumentJSONObject = JSONUtils.readJSONObject(currentSessionMetadataFile);
            extractPageJSONObjects();
        }

        public JSONObject getDocumentJSONObject() {
            return mDocumentJSONObject;
        }

        public ArrayList<JSONObject> getPageJSONObjects() {
            return mPageJSONObjects;
        }


        /**
         * A null parse result or a missing "pages" key leaves the list empty, because getJSONArray
         * throws for a missing key and the catch swallows it.
         */
        private void extractPageJSONObjects() {
            if (mDocumentJSONObject != null) {
                try {
                    JSONArray pageArray = mDocumentJSONObject.getJSONArray(PAGES);
                    int count = pageArray.length();
                    for (int idx = 0; idx < count; idx++) {
                        JSONObject pageJSONObject = pageArray.getJSONObject(idx);
                        mPageJSONObjects.add(pageJSONObject);
                    }
                } catch (Exception e) {
                    // a missing or malformed page list leaves the pages read so far
                }
            }
        }
    }
}
