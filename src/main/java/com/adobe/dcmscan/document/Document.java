/*
 * Keeps an in-memory scanned document as an ordered page list plus a page-to-position map, and
 * registers every constructed instance in a static map keyed by UUID so other code can look it up
 * by id, by page, or as the last one accessed. Document creation and removal and page additions
 * and removals are announced through LocalBroadcastManager intents that carry the document id,
 * page id and page source. A lock counter blocks page changes and removal while it is positive,
 * and a dirty flag tracks unsaved edits. On construction, pages are rebuilt from a session JSON
 * file read through DocumentMetadata, and later edits ask Helper to save that metadata again.
 */
package com.adobe.dcmscan.document;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.adobe.dcmscan.ScanConfiguration;
import com.adobe.dcmscan.ScanContext;
import com.adobe.dcmscan.ScanWorkflow;
import com.adobe.dcmscan.util.Helper;
import com.adobe.dcmscan.util.ImageFileHelper;
import com.adobe.dcmscan.util.OriginalImageFileManager;
import com.adobe.dcmscan.util.PhotoLibraryHelper;
import com.adobe.dcmscan.util.ScanLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class Document {

    private static final String LOG_TAG = Document.class.getName();

    /**
     * Intent action and extra keys used by the broadcasts below; PAGE_SOURCE carries either
     * PAGE_SOURCE_CAMERA or PAGE_SOURCE_LIBRARY.
     */
    public static final String DOCUMENT_ID = "com.adobe.dcmscan.document.documentId";
    public static final String PAGE_ID = "com.adobe.dcmscan.document.pageId";
    public static final String PAGE_SOURCE = "com.adobe.dcmscan.document.pageSource";
    public static final String PAGE_SOURCE_CAMERA = "camera";
    public static final String PAGE_SOURCE_LIBRARY = "library";
    public static final String PAGE_ADDED = "com.adobe.dcmscan.document.pageAdded";
    public static final String PAGE_REMOVED = "com.adobe.dcmscan.document.pageRemoved";
    public static final String DOCUMENT_ADDED = "com.adobe.dcmscan.document.documentAdded";
    public static final String DOCUMENT_REMOVED = "com.adobe.dcmscan.document.documentRemoved";

    /**
     * Static registry of live documents shared by all instances; the constructor adds each one and
     * remove() takes it out, and lookups by id, by page and by last access all read it.
     */
    private static HashMap<UUID, Document> sDocumentMap = new HashMap<>();
    /**
     * Set by the constructor and by getDocument on a hit; getLastAccessedDocument resolves it
     * through the map, so it yields null once that document has been removed.
     */
    private static UUID sLastAccessedDocumentId = null;
    /**
     * Creation date the constructor stores until setCreationDate supplies a real one.
     */
    public static final long NO_CREATION_DATE = 0;

    private UUID mDocumentId;
    private boolean mResumable;
    private boolean mRenamedByUser;
    private boolean mIsDirty;
    private String mTitle;
    private long mCreationDate;
    private ScanWorkflow mScanWorkflow;
    /**
     * Nesting count driven by lock/unlock; the document counts as locked only while this is above
     * zero.
     */
    private int mLockedCount;
    private final DocumentMetadata mDocumentMetadata;
    private SavedDocumentInfo mSavedDocumentInfo;
    /**
     * -1 when the document is built by the no-arg or id-string constructors; DocumentMetadata
     * reads it as the existing database id.
     */
    private final long mOldDatabaseId;

    /**
     * List order is page order; mPagesToIndex must stay in step with it, which addPage,
     * removePage, removeAllPages and reset maintain.
     */
    private final ArrayList<Page> mPages = new ArrayList<Page>();

    // map a Page to its index in mPages for all images in the document
    private final HashMap<Page, Integer> mPagesToIndex = new HashMap<>();

    /**
     * Registers the document and broadcasts DOCUMENT_ADDED before any page is loaded. Pages are
     * restored through addPage, which marks the document dirty, so the later makeDirty(false)
     * makes a freshly restored document start clean. Any exception from page loading propagates to
     * the caller.
     */
    private Document(UUID documentId, ScanWorkflow scanWorkflow, long oldDatabaseId, File currentSessionFile)
            throws Exception {
        mDocumentId = documentId;
        mScanWorkflow = scanWorkflow;
        mOldDatabaseId = oldDatabaseId;
        mCreationDate = NO_CREATION_DATE;
        sDocumentMap.put(documentId, this);
        sendBroadcastDocumentChanged(true);
        mResumable = currentSessionFile != null ? !currentSessionFile.exists() : false; // resumable only when a session file is given that doesn't exist yet
        mRenamedByUser = false;
        mDocumentMetadata = new DocumentMetadata(currentSessionFile, this);
        addPagesFromMetadata();
        makeDirty(false);
        sLastAccessedDocumentId = mDocumentId;
    }

    /**
     * Returns null for an unknown id, and only a hit updates the last-accessed id.
     */
    public static Document getDocument(UUID documentId) {
        Document document = sDocumentMap.get(documentId);
        if (document != null) {
            sLastAccessedDocumentId = documentId;
        }
        return document;
    }

    public DocumentMetadata getDocumentMetadata() {
        return mDocumentMetadata;
    }

    public long getOldDatabaseId() {
        return mOldDatabaseId;
    }

    public static Document getLastAccessedDocument() {
        return sDocumentMap.get(sLastAccessedDocumentId);
    }

    /**
     * Linear search over a snapshot of all documents, using each document's page index map;
     * returns null when no document holds the page.
     */
    public static Document getDocumentFromPage(Page page) {
        for (Document document : getDocumentList()) {
            if (document.getPageNum(page) >= 0) {
                return document;
            }
        }
        return null;
    }

    /**
     * Copies the map values so callers iterate a list that later map changes do not affect.
     */
    private static List<Document> getDocumentList() {
        return new ArrayList<Document>(sDocumentMap.values());
    }

    /**
     * Skipped once reset() has cleared the id, which is why remove() broadcasts before resetting.
     */
    private void sendBroadcastDocumentChanged(boolean added) {
        UUID documentUuid = getDocumentId();
        if (documentUuid != null) {
            Intent intent;
            if (added) {
                intent = new Intent(DOCUMENT_ADDED);
            } else {
                intent = new Intent(DOCUMENT_REMOVED);
            }
            intent.putExtra(DOCUMENT_ID, documentUuid.toString());
            LocalBroadcastManager.getInstance(ScanContext.get()).sendBroadcast(intent);
        }
    }

    /**
     * pageId is the page's identifier, not its position; fromCamera picks which source string goes
     * into PAGE_SOURCE.
     */
    private void sendBroadcastPageChanged(boolean added, int pageId, boolean fromCamera) {
        UUID documentUuid = getDocumentId();
        if (documentUuid != null) {
            Intent intent;
            if (added) {
                intent = new Intent(PAGE_ADDED);
            } else {
                intent = new Intent(PAGE_REMOVED);
            }
            intent.putExtra(DOCUMENT_ID, documentUuid.toString());
            intent.putExtra(PAGE_ID, pageId);
            intent.putExtra(PAGE_SOURCE, fromCamera ? PAGE_SOURCE_CAMERA : PAGE_SOURCE_LIBRARY);
            LocalBroadcastManager.getInstance(ScanContext.get()).sendBroadcast(intent);
        }
    }

    /**
     * Gets a fresh random id, no workflow, database id -1 and no session file; with a null
     * workflow addPagesFromMetadata restores no pages.
     */
    public Document() throws Exception {
        this(null, -1, null);
    }

    public Document(ScanWorkflow scanWorkflow, long oldDatabaseId, File currentSessionFile) throws Exception {
        this(issueDocumentId(), scanWorkflow, oldDatabaseId, currentSessionFile);
    }

    // construct document object with existing documentId
    public Document(String documentId, ScanWorkflow scanWorkflow) throws Exception {
        // UUID.fromString throws IllegalArgumentException for a malformed id string.
        this(UUID.fromString(documentId), scanWorkflow, -1, null);
    }

    /**
     * Rebuilds pages only when the session JSON parsed and a workflow is set. For each stored page
     * the original file is used if it still exists; otherwise, only for a CONTENT_URI page, the
     * stored photo-library URI is tried and then the file path parsed as a URI. Any page that
     * cannot be recreated, including one with an empty path, throws and ends the load with the
     * pages added so far still in the document.
     */
    private void addPagesFromMetadata() throws Exception {
        DocumentMetadata.Reader metadataFileReader = getDocumentMetadata().getReader();
        if (metadataFileReader.getDocumentJSONObject() != null && mScanWorkflow != null) {
            ScanConfiguration scanConfiguration = mScanWorkflow.getScanConfiguration();
            ArrayList<JSONObject> pageJSONObjects = metadataFileReader.getPageJSONObjects();
            int count = pageJSONObjects.size();
            for (int idx = 0; idx < count; idx++) {
                JSONObject pageJSONObject = pageJSONObjects.get(idx);
                Page page = null;
                Page.OriginalImageFilePathType originalImageFilePathType = Page.PageMetadataExtractor.INSTANCE.getOriginalImageFilePathType(pageJSONObject);
                String originalImageFilePath = Page.PageMetadataExtractor.INSTANCE.getOriginalImageFilePath(pageJSONObject);
                String originalImagePhotoLibraryUri = Page.PageMetadataExtractor.INSTANCE.getOriginalImageUri(pageJSONObject);
                int rotation = Page.PageMetadataExtractor.INSTANCE.getRotation(pageJSONObject);
                if (!TextUtils.isEmpty(originalImageFilePath)) {
                    File file = new File(originalImageFilePath);
                    if (file.exists()) {
                        page = new Page(file, rotation, false);
                    } else if (originalImageFilePathType == Page.OriginalImageFilePathType.CONTENT_URI) {
                        // try the stored uri first, then fall back to the file path
                        if (!TextUtils.isEmpty(originalImagePhotoLibraryUri)) {
                            page = PhotoLibraryHelper.addFromPhotoLibraryUri(
                                    Uri.parse(originalImagePhotoLibraryUri), scanConfiguration, 0, 0);
                        }
                        if (page == null) {
                            page = PhotoLibraryHelper.addFromPhotoLibraryUri(
                                    Uri.parse(originalImageFilePath), scanConfiguration, 0, 0);
                        }
                        if (page != null) {
                            // Rotation is applied after import because addFromPhotoLibraryUri is
                            // not given it.
                            page.setRotation(rotation);
                        }
                    }
                }
                if (page != null) {
                    // Restores the stored crop and clean level asynchronously; capture mode is set
                    // before addPage because addPage starts doc classification only for pages
                    // whose capture mode is null.
                    page.startInitialCropAndCleanAsync(
                            Page.PageMetadataExtractor.INSTANCE.getCrop(pageJSONObject),
                            Page.PageMetadataExtractor.INSTANCE.getCleanLevel(pageJSONObject),
                            scanConfiguration);
                    page.setCaptureMode(Page.PageMetadataExtractor.INSTANCE.getCaptureMode(pageJSONObject));
                    // saveMetadata is false, so restoring triggers no metadata save per page, and
                    // the broadcast reports the library source.
                    addPage(page, false, false);
                } else {
                    throw new IllegalArgumentException("couldn't create page from metadata");
                }
            }
        }
    }

    // issue a new documentId
    private static UUID issueDocumentId() {
        return UUID.randomUUID();
    }

    /**
     * Locks nest: each lock needs a matching unlock before addPage, removePage, removeAllPages and
     * remove act again.
     */
    public void lock() {
        mLockedCount++;
    }

    public void unlock() {
        // Going below zero is only logged; the count is left negative.
        mLockedCount--;
        if (mLockedCount < 0) {
            ScanLog.d(LOG_TAG, "lock count underflow");
        }
    }

    public boolean isLocked() {
        return mLockedCount > 0;
    }

    public boolean isDirty() {
        return mIsDirty;
    }

    public void makeDirty(boolean isDirty) {
        mIsDirty = isDirty;
    }

    public boolean isResumable() {
        return mResumable;
    }

    public void makeResumable() {
         mResumable = true;
    }

    /**
     * Clears the dirty flag and snapshots title, creation date and page count into a new
     * SavedDocumentInfo.
     */
    public void markAsSaved() {
        makeDirty(false);
        saveDocumentInfo();
    }

    /**
     * Does nothing for a document already removed (id null) and only logs when locked. The
     * DOCUMENT_REMOVED broadcast must go out before reset() nulls the id, or
     * sendBroadcastDocumentChanged would skip it.
     */
    public void remove() {
        if (mDocumentId != null) {
            if (isLocked()) {
                ScanLog.d(LOG_TAG, "tried to remove locked document");
            } else {
                sendBroadcastDocumentChanged(false);
                sDocumentMap.remove(mDocumentId);
                reset();
                OriginalImageFileManager.trimOriginalImageFiles();  // make sure we get rid of any images that were only needed for this document
            }
        }
    }

    // reset the document to a clean slate
    private void reset() {
        for (Page page : mPages) {
            page.deleteRenditions();
            page.cancelDocClassificationTasks();
        }
        // Resets doc classification state held at Page class level, not per page, so it is not
        // limited to this document's pages.
        Page.Companion.resetDocClassification();
        // A null id makes later remove() calls no-ops and silences every broadcast from this
        // object.
        mDocumentId = null;
        mPages.clear();
        mPagesToIndex.clear();
    }

    public UUID getDocumentId() {
        return mDocumentId;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * The metadata title is updated first, so the save below writes the new title while mTitle
     * still holds the old one. Change handling runs only when a non-empty title differs: title
     * "Scan" then setTitle("Receipt", true) latches mRenamedByUser, marks dirty and saves
     * metadata, while the first setTitle on an empty title just stores it.
     */
    public void setTitle(String title, boolean renamedByUser) {
        mDocumentMetadata.setTitle(title);
        if (!TextUtils.isEmpty(mTitle) && !TextUtils.equals(mTitle, title)) {
            if (renamedByUser && !mRenamedByUser) {
                mRenamedByUser = true;
                if (!isDirty()) {
                    makeDirty(true);
                }
            }
            Helper.saveDocumentMetadata(this);
        }
        mTitle = title;
    }

    public boolean isRenamedByUser() {
        return mRenamedByUser;
    }

    public long getCreationDate() {
        return mCreationDate;
    }

    public void setCreationDate(long creationDate) {
        mCreationDate = creationDate;
    }

    public ScanWorkflow getScanWorkflow() {
        return mScanWorkflow;
    }

    public void setScanWorkflow(ScanWorkflow scanWorkflow) {
        mScanWorkflow = scanWorkflow;
    }

    public int getNumPages() {
        return mPages.size();
    }

    /**
     * Returns the live list; adding or removing through it bypasses the lock, dirty flag,
     * broadcasts and mPagesToIndex, so changes should go through addPage/removePage.
     */
    public final ArrayList<Page> getPages() {
        return mPages;
    }

    /**
     * Constant-time lookup through mPagesToIndex; -1 when the page is not in this document.
     */
    public int getPageNum(Page page) {
        Integer pageNum = mPagesToIndex.get(page);
        return (pageNum != null) ? pageNum.intValue() : -1;
    }

    /**
     * Linear scan by page identifier: pages with ids 7, 9, 4 and pageId 9 give 1, and an id not
     * found gives -1.
     */
    public int getPageNumForId(int pageId) {
        int pageNum = 0;
        boolean foundPageId = false;
        for (Page nextPage: mPages) {
            if (pageId == nextPage.getIdentifier()) {
                foundPageId = true;
                break;
            }
            pageNum ++;
        }
        if (!foundPageId) {
            pageNum = -1;
        }
        ScanLog.d("Document", "Page ID " + pageId + " corresponds to Page Num " + pageNum);
        return pageNum;
    }

    /**
     * Returns null for any position outside 0..size-1 instead of throwing.
     */
    public Page getPage(int pageNum) {
        Page result = null;
        if (pageNum >= 0 && pageNum < mPages.size()) {
            result = mPages.get(pageNum);
        }
        return result;
    }

    /**
     * Appends at the end, so the new page's index is the old size, e.g. 3 for a document that had
     * 3 pages. Returns false only when locked, since ArrayList.add always returns true. Metadata
     * is saved before the PAGE_ADDED broadcast goes out.
     */
    public boolean addPage(Page page, boolean fromCamera, boolean saveMetadata) {
        boolean pageAdded = false;
        if (isLocked()) {
            ScanLog.d(LOG_TAG, "tried to add page on locked document");
        } else {
            int index = mPages.size();
            pageAdded = mPages.add(page);
            if (pageAdded) {
                mPagesToIndex.put(page, index);
                if (!isDirty()) {
                    makeDirty(true);
                }
                if (saveMetadata) {
                    Helper.saveDocumentMetadata(this);
                }
                sendBroadcastPageChanged(true, page.getIdentifier(), fromCamera);
                // If the page doesn't have a capture mode then run doc classification on it.
                // This covers cases like page added from photo library.
                if (page.getCaptureMode() == null) {
                    page.runDocClassificationAsync();
                }
            }
        }
        return pageAdded;
    }

    /**
     * Entries from startIndex on are rewritten because a removal shifts later pages left by one:
     * removing B from [A,B,C,D] drops index 1, then C is set to 1 and D to 2.
     */
    private void rebuildPageIndex(int startIndex) {
        for (int i = startIndex, l = mPages.size(); i < l; i++) {
            mPagesToIndex.put(mPages.get(i), i);
        }
    }

    /**
     * When locked, nothing is removed and false is returned. After a removal the index is repaired
     * from the removed page's old position (from 0 if it had none), metadata is saved and
     * PAGE_REMOVED is sent with the library source. A document left with no pages ends up not
     * dirty.
     */
    public boolean removePage(Context context, Page page) {
        boolean pageRemoved = false;
        if (isLocked()) {
            ScanLog.d(LOG_TAG, "tried to remove page on locked document");
        } else {
            page.cancelDocClassificationTasks();
            pageRemoved = mPages.remove(page);
            page.deleteRenditions();
        }
        if (pageRemoved) {
            Integer index = mPagesToIndex.remove(page);
            rebuildPageIndex((index != null) ? index.intValue() : 0);
            if (!isDirty()) {
                makeDirty(true);
            }
            Helper.saveDocumentMetadata(this);
            sendBroadcastPageChanged(false, page.getIdentifier(), false);
        }
        if (mPages.size() == 0) {
            makeDirty(false);
        }
        return pageRemoved;
    }

    /**
     * Returns false only when locked; the dirty flag is cleared in either case. deleteFiles
     * controls rendition deletion and unused-image cleanup, and deleteSessionMetadata removes the
     * in-progress JSON file. No PAGE_REMOVED broadcasts are sent and no metadata is saved.
     */
    public boolean removeAllPages(boolean deleteFiles, boolean deleteSessionMetadata) {
        boolean allPagesRemoved = true;
        if (isLocked()) {
            ScanLog.d(LOG_TAG, "tried to remove all pages on locked document");
            allPagesRemoved = false;
        } else {
            // Remove all of the pages
            if (mPages.size() > 0) {
                for (Page page : mPages) {
                    page.cancelDocClassificationTasks();
                    if (deleteFiles) {
                        page.deleteRenditions();
                    }
                }
                mPages.clear();
            }
            mPagesToIndex.clear();
            if (deleteFiles) {
                // Runs after the page list is emptied, so the document it inspects has no pages.
                ImageFileHelper.deleteUnusedImageFiles(this);
            }
            if (deleteSessionMetadata) {
                File metadataFile = getDocumentMetadata().getCurrentSessionMetadataFile();
                if (metadataFile.exists()) {
                    try {
                        // File.delete reports failure by returning false, so the catch only sees
                        // exceptions such as SecurityException.
                        metadataFile.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        makeDirty(false);
        return allPagesRemoved;
    }

    /**
     * Imports asynchronously and does nothing if the URI or configuration is null. In the callback
     * the requested rotation is added to the imported one modulo 360, e.g. 270 + 180 gives 90, and
     * a null page is dropped. The page starts with no stored crop and a clean level of -1; addPage
     * then saves metadata and broadcasts it as a library page, or adds nothing if the document is
     * locked by then.
     */
    public void addPageForPhotoLibraryUri(final Context context, Uri photoLibraryUri, int rotation, final ScanConfiguration scanConfiguration, final int squareOffImageSize, final int maxDisplayImageSize) {
        if (photoLibraryUri != null && scanConfiguration != null) {
            final int pageRotation = rotation;
            PhotoLibraryHelper.addFromPhotoLibraryUriAsync(photoLibraryUri, scanConfiguration, squareOffImageSize, maxDisplayImageSize, new PhotoLibraryHelper.IImportingCompleted() {
                @Override
                public void onImportingCompleted(Page page) {
                    if (page != null) {
                        page.setRotation((page.getRotation() + pageRotation) % 360);
                        page.startInitialCropAndCleanAsync(null, -1, scanConfiguration);
                        addPage(page, false, true);
                    }
                }
            });
        }
    }

    /**
     * Snapshot of the document's id, title, creation date and page count taken at construction;
     * later edits to the document do not change it.
     */
    public class SavedDocumentInfo {
        private UUID mDocumentId;
        private String mTitle;
        private long mCreationDate;
        private int mNumPages;

        public SavedDocumentInfo() {
            mDocumentId = Document.this.getDocumentId();
            mTitle = Document.this.getTitle();
            mCreationDate = Document.this.getCreationDate();
            mNumPages = Document.this.getNumPages();
        }

        public UUID getDocumentId() {
            return mDocumentId;
        }

        public String getTitle() {
            return mTitle;
        }

        public long getCreationDate() {
            return mCreationDate;
        }

        public int getNumPages() {
            return mNumPages;
        }


    }

    /**
     * Replaces any earlier snapshot; getSavedDocumentInfo returns null until this or markAsSaved
     * has run.
     */
    public void saveDocumentInfo() {
        mSavedDocumentInfo = new SavedDocumentInfo();
    }

    public SavedDocumentInfo getSavedDocumentInfo() {
        return mSavedDocumentInfo;
    }

    /**
     * Both end accessors return null for an empty document.
     */
    public Page getLastPage() {
        Page result = null;
        if (mPages.size() > 0) {
            result = mPages.get(mPages.size() - 1);
        }
        return result;
    }

    public Page getFirstPage() {
        Page result = null;
        if (mPages.size() > 0) {
            result = mPages.get(0);
        }
        return result;
    }

}
