/*
 * Keeps one process-wide store of form documents in the app's private files directory: a metadata
 * map keyed by uuid, saved as one JSON file, and a cache of open document objects keyed by the
 * same uuid. Each document can have up to three files named from its uuid: a .pdf, a .json of its
 * placed elements, and a .jpg thumbnail. Writes go to a file with a backup suffix first, which is
 * then renamed over the real file. Saving a document starts a background thumbnail render, after
 * which observers get a THUMBNAIL_UPDATED notification carrying the uuid. The store also matches
 * server form lists against the metadata and passes suggestion calls on to a FASSuggestions
 * instance, with optional sync against a remote repository.
 */
package com.adobe.fas.DataStorage;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.Pair;

import com.adobe.fas.PDF.FASDocumentFactory;
import com.adobe.fas.R;
import com.adobe.fas.Util.FASUtils;
import com.adobe.fas.Util.FileUtils;
import com.adobe.fas.auth.FasAccountManager;
import com.adobe.fas.extensions.SharedPreferenceExtKt;
import com.adobe.fas.model.FasAutoCompleteAddBody;
import com.adobe.fas.model.FasAutoCompleteEntry;
import com.adobe.fas.model.Form;
import com.adobe.fas.model.GetFormdataResponse;
import com.adobe.fas.network.repository.RepoManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

import kotlin.Unit;

public class FASDocStore extends Observable implements Observer {

    /**
     * One file holds the whole mMetaData map as JSON. There is no file per document for metadata.
     */
    private static final String META_DATA_FILE = "meta_data.json";
    /**
     * Suffix for the temporary name of each write. If writing throws, the rename is skipped, so
     * the previous file stays as it was.
     */
    private static final String BACKUP = "_backup";
    private Context mCtx = null;
    /**
     * In-memory cache of document objects for this process. It is never saved directly;
     * getOrCreateDocument fills it lazily from each uuid's .json file.
     */
    private HashMap<String, FASDocument> mDocuments = null;
    /**
     * The saved state. Keys are document uuids, and each entry marks whether the document is
     * synced online.
     */
    private HashMap<String, FASDocMetaData> mMetaData = null;
    private FASSuggestions mSuggestions = null;
    private Gson mGson = null;
    /**
     * The last form-data response passed to storeResponse. It lives in memory only and is not
     * written to disk.
     */
    private GetFormdataResponse response;
    private static FASDocStore sDocStore = null;

    /**
     * Payload handed to notifyObservers. For THUMBNAIL_UPDATED, data is the uuid String of the
     * document.
     */
    public class NotificationData {
        public NotificationType type;
        public Object data;
        public NotificationData(NotificationType type, Object data) {
            this.type = type;
            this.data = data;
        }
    }

    public enum NotificationType {
        THUMBNAIL_UPDATED
    }

    private FASDocStore(Context ctx) {
        mCtx = ctx;
        // setVersion(2.0) makes Gson include fields marked @Since(1.0) or @Since(2.0) and skip any
        // marked with a higher version.
        mGson = new GsonBuilder().setVersion(2.0).create();
        init();
    }

    /**
     * Creates the instance on first use from the application context, so the store never keeps an
     * Activity alive. Returns null if no instance exists yet and ctx is null.
     */
    public static FASDocStore getInstance(Context ctx) {
        if (sDocStore == null && ctx != null) {
            sDocStore = new FASDocStore(ctx.getApplicationContext());
        }
        return sDocStore;
    }

    private void init() {
        loadMetaData();
        mDocuments = new HashMap<String, FASDocument>();
        mSuggestions = new FASSuggestions(mCtx);
    }

    /**
     * A missing file on first run, a read error or malformed JSON all end in an empty map. Gson
     * returns null for empty text, and that case also becomes an empty map, so mMetaData is never
     * left null.
     */
    private void loadMetaData() {
        String strData = null;
        try {
            FileInputStream fis = mCtx.openFileInput(META_DATA_FILE); // throws FileNotFoundException - IOException;
            strData = FileUtils.getStringFromStream(fis, mCtx.getApplicationContext());
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (null != strData) {
            try {
                // The TypeToken keeps the generic type, so Gson builds FASDocMetaData values
                // rather than plain maps.
                Type type = new TypeToken<HashMap<String, FASDocMetaData>>() {}.getType();
                mMetaData = mGson.fromJson(strData, type);
            } catch (Exception e) {
                e.printStackTrace();
                mMetaData = null;
            }
        }

        if (null == mMetaData) {
            mMetaData = new HashMap<String, FASDocMetaData>();
        }
    }

    /**
     * Maps each online entry's (assetId, title) pair to its uuid, then removes every pair found in
     * the server list; whatever is left is dropped from both in-memory maps. Example: the cache
     * holds (A1,"Tax") and (A2,"Lease") and data has only A1/"Tax", so the "Lease" uuid is
     * dropped. Files and meta_data.json are not touched here. If two online entries share both
     * assetId and title, only the later-iterated uuid is kept in the pair map.
     */
    public void deleteAllOnlineDocInCacheFromFormData(List<Form> data){
        if(null == mMetaData){
            loadMetaData();
        }
        Map<Pair<String,String>,String> allDocInCache = new HashMap<>();
        for (Map.Entry<String, FASDocMetaData> entry : mMetaData.entrySet()) {
            if(entry.getValue() != null && entry.getValue().isSyncOnline() ) {
                FASDocMetaData meta = entry.getValue();
                allDocInCache.put(Pair.create(meta.getAssetId(),meta.getTitle()),entry.getKey());
            }
        }
        // Pair equality compares both parts, so a cached entry whose title differs from the form's
        // title counts as absent and gets dropped.
        for(Form form : data){
            allDocInCache.remove(Pair.create(form.getAssetID(),form.getTitle()));
        }
        // Remaining docs in cache are not present in the form data
        for (Map.Entry<Pair<String,String>, String> entry : allDocInCache.entrySet()){
            mMetaData.remove(entry.getValue());
            mDocuments.remove(entry.getValue());
        }

    }

    /**
     * Drops every online entry from both maps and returns their uuids so the caller can act on the
     * files. Removal goes through the iterator so the loop doesn't hit
     * ConcurrentModificationException. Offline entries stay.
     */
    public List<String> deleteAllOnlineDocumentsInCache(){
        List<String> deletedPdfFileNameList = new ArrayList<>();
        if(null == mMetaData){
            loadMetaData();
        }
        Iterator<Map.Entry<String, FASDocMetaData>> iterator = mMetaData.entrySet().iterator();
        while(iterator.hasNext()){
            Map.Entry<String, FASDocMetaData> entry = iterator.next();
            if(entry.getValue() != null &&entry.getValue().isSyncOnline()){
                // The key is the uuid. The list holds bare uuids, without a .pdf or other
                // extension.
                deletedPdfFileNameList.add(entry.getKey());
                mDocuments.remove(entry.getKey());
                iterator.remove();
            }
        }
        return deletedPdfFileNameList;
    }

    /**
     * True only when metadata has loaded and holds no entries.
     */
    public boolean isEmpty() {
        return (null != mMetaData) && mMetaData.isEmpty();
    }

    public FASDocMetaData getMetadata(String uuid) {
        return mMetaData.get(uuid);
    }

    /**
     * Linear scan that returns the first match. With duplicate titles, which entry is returned
     * depends on HashMap iteration order.
     */
    public FASDocMetaData getMetadataFromTitle(String title) {
        if (null == title) {
            return null;
        }

        for(FASDocMetaData meta : mMetaData.values()) {
            if (title.equals(meta.getTitle())) {
                return meta;
            }
        }
        return null;
    }

    // Ordered from most recently viewed to least recently viewed.
    public FASDocMetaData[] getSortedMetaData() {
        // Later lastViewedDate sorts first. For d1 before d2, compare(d1, d2) returns 1, which
        // puts d1 after d2.
        FASDocMetaData[] docMetaDatas = mMetaData.values().toArray(new FASDocMetaData[0]);
        Arrays.sort(docMetaDatas, new Comparator<FASDocMetaData>() {
            @Override
            public int compare(FASDocMetaData fasDocMetaData, FASDocMetaData t1) {
                if(fasDocMetaData.getLastViewedDate().before(t1.getLastViewedDate())){
                    return 1;
                } else if(fasDocMetaData.getLastViewedDate().after(t1.getLastViewedDate())){
                    return -1;
                } else {
                    return 0;
                }
            }
        });

        return docMetaDatas;
    }

    /**
     * Entries are put newest first into a HashMap, so when two documents share an asset id, the
     * later put wins. That later put is the least recently viewed entry, so its uuid is kept.
     */
    public Map<String, String> getAssetIdAndUuidPairs() {
        Map<String,String> pairs = new HashMap<String,String>();
        for (FASDocMetaData metaData : getSortedMetaData()) {
            pairs.put(metaData.getAssetId(),metaData.getUuid());
        }
        return pairs;
    }

    /**
     * Synchronized so two saves can't interleave on the shared backup file. Failures are only
     * logged, and the in-memory map stays as it is.
     */
    public synchronized void storeMetaData() {
        try {
            FileOutputStream fos = mCtx.openFileOutput(META_DATA_FILE + BACKUP, Context.MODE_PRIVATE);
            FileUtils.writeToStream(fos, mGson.toJson(mMetaData), mCtx.getApplicationContext());
            fos.close();
            File file = mCtx.getFileStreamPath(META_DATA_FILE + BACKUP);
            file.renameTo(mCtx.getFileStreamPath(META_DATA_FILE));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks in the cache first; otherwise it loads from the uuid's .json file (or creates a fresh
     * document) and caches it. A document that reports isClosed is reopened on its uuid.pdf and
     * this store is registered as its observer. Any IOException from open goes to the caller.
     */
    public FASDocument getOrCreateDocument(String uuid) throws IOException {
        FASDocument doc = mDocuments.get(uuid);
        if (null == doc) {
            doc = loadDocument(uuid);
            if (null != doc) {
                mDocuments.put(uuid, doc);
            }
        }
        if (null != doc && doc.isClosed()) {
            doc.open(mCtx.getFileStreamPath(doc.getUuid() + ".pdf").getAbsolutePath());
            doc.getObservable().addObserver(this);
        }
        return doc;
    }

    /**
     * Returns only cached documents; it never loads from disk, so it returns null for a uuid that
     * hasn't been opened in this process.
     */
    public FASDocument getDocument(String uuid) {
        return mDocuments.get(uuid);
    }

    /**
     * When the .json file doesn't exist yet, the factory makes a fresh document for the uuid.
     * Empty text fields are stripped in both cases.
     */
    private FASDocument loadDocument(String uuid) throws IOException {

        FASDocument doc = null;
        String strData = null;
        try {
            FileInputStream fis = mCtx.openFileInput(uuid + ".json");
            strData = FileUtils.getStringFromStream(fis, mCtx.getApplicationContext());
            fis.close();
        } catch (IOException ie) {
            // file not yet created
        }

        if (null != strData) {
            doc = FASDocumentFactory.createDocumentFromJson(strData);
        } else {
            doc = FASDocumentFactory.createDocument(uuid);
        }
        removeEmptyTextElement(doc);
        return doc;
    }


    /**
     * Strips empty text fields, serializes the document, writes the backup file and renames it
     * over uuid.json. The thumbnail refresh is scheduled only if no IOException occurred first.
     */
    public synchronized void storeDocument(FASDocument doc) {
        try {
            removeEmptyTextElement(doc);
            String strData = doc.toJson();
            FileOutputStream fos = mCtx.openFileOutput(doc.getUuid() + ".json" + BACKUP, Context.MODE_PRIVATE);
            FileUtils.writeToStream(fos, strData, mCtx.getApplicationContext());
            fos.close();
            File file = mCtx.getFileStreamPath(doc.getUuid() + ".json" + BACKUP);
            file.renameTo(mCtx.getFileStreamPath(doc.getUuid() + ".json"));
            updateThumbnailAsync(doc.getUuid());
        } catch (IOException ie) {
            ie.printStackTrace();
        }
    }

    public synchronized void storeResponse(GetFormdataResponse response){
        this.response = response;
    }

    public GetFormdataResponse getCachedResponse(){
        return this.response;
    }

    /**
     * Reuses the uuid mapped to the form's asset id, or else a random one. An existing online
     * entry with the same title then takes over: its uuid is used, and its title and date are
     * overwritten. Otherwise a new online entry is added. The chosen uuid is written back to the
     * form. If the date fails to parse, neither the metadata nor the form is changed.
     */
    public void createOrUpdateFromForm(Form form,Map<String, String> assetIdAndUuidPairs) {
        String uuid = UUID.randomUUID().toString();
        if (assetIdAndUuidPairs.containsKey(form.getAssetID())) {
            uuid = assetIdAndUuidPairs.get(form.getAssetID());
        }
        FASDocMetaData meta = getMetaDataByTitleAndOnlineTag(form.getTitle(),true);
        String sDate = form.getLastAccessed();
        try {
            Date date = FASUtils.getDefaultUtcTimeFormatter().parse(sDate);
            if (meta == null) {
                String title = form.getTitle();

                // Cuts the title at the later of ".pdf" or ".form". "Lease.form" gives
                // max(-1,5)=5, so "Lease"; "a.pdf.form" gives max(1,5)=5, so "a.pdf".
                int lastIndex = Math.max(title.lastIndexOf(".pdf"),title.lastIndexOf(".form"));
                if (lastIndex >= 0) {
                    title = title.substring(0, lastIndex);
                }

                meta = new FASDocMetaData(uuid,title,date,form.getAssetID(),true);

                mMetaData.put(uuid,meta);
            } else {
                uuid = meta.getUuid();
                // The existing entry gets the form's title exactly as given, with no extension
                // removed.
                meta.setTitle(form.getTitle());
                meta.setLastViewedDate(date);
            }
            form.setUuid(uuid);

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes a thumbnail only for a form whose uuid was set and is still in the metadata.
     */
    public void createThumbnailFromForm(Bitmap bitmap,Form form) {
        String uuid = form.getUuid();
        if (uuid != null && mMetaData.containsKey(uuid)) {
            createThumbnailFromBitmap(uuid,bitmap);
        }
    }

    /**
     * title must not be null, since it is dereferenced here; unlike getMetadataFromTitle there is
     * no null guard.
     */
    public FASDocMetaData getMetaDataByTitleAndOnlineTag(String title,boolean isOnline) {
        for (FASDocMetaData meta : mMetaData.values()) {
            if (title.equals(meta.getTitle()) && (isOnline == meta.isSyncOnline())) {
                return meta;
            }
        }
        return null;
    }

    /**
     * Copies the stream to uuid.pdf, then creates and opens the document and observes it. It is
     * added to both maps only after open succeeds; the metadata is added in memory only, and
     * storeMetaData saves it. If creation succeeded but a later step throws, the document is
     * closed and the copied PDF deleted. Returns null on failure.
     */
    public FASDocument createDocumentFromMetaData(FASDocMetaData meta, InputStream pdfStream) {
        String uuid = meta.getUuid();

        FASDocument doc = null;
        try {
            FileUtils.copy(pdfStream, mCtx.getFileStreamPath(uuid + ".pdf"));
            doc = FASDocumentFactory.createDocument(uuid);
            doc.open(mCtx.getFileStreamPath(uuid + ".pdf").getAbsolutePath());
            doc.getObservable().addObserver(this);
            mMetaData.put(uuid,meta);
            mDocuments.put(uuid,doc);
        } catch (IOException e) {
            e.printStackTrace();
            if (doc != null ) {
                doc.close();
                doc = null;
                File f = mCtx.getFileStreamPath(uuid + ".pdf");
                if (f.exists()) {
                    f.delete();
                }
            }
        }

        return doc;
    }

    /**
     * New offline entry (sync flag false) whose last-viewed date is now.
     */
    public FASDocument createOfflineDocument(String uuid, String title, InputStream pdfStream) {
        FASDocMetaData meta = new FASDocMetaData(uuid,title,new Date(),false);
        FASDocument doc = createDocumentFromMetaData(meta,pdfStream);

        return doc;
    }

    /**
     * Returns null if the URI can't be opened or the import fails; IOExceptions are swallowed
     * here. The stream is closed after a successful import.
     */
    public FASDocument createOfflineDocument(String uuid, String title, Uri pdfUri) {

        FASDocument doc = null;
        try {
            InputStream pdfStream = mCtx.getContentResolver().openInputStream(pdfUri);
            doc = createOfflineDocument(uuid, title, pdfStream);
            pdfStream.close();
        } catch (IOException e) {
        }

        return doc;
    }

    /**
     * Removes the entry from both maps, deletes the three uuid-named files (File.delete on a
     * missing file just returns false), then saves the metadata.
     */
    public void deleteDocument(String uuid) {
        FASDocMetaData meta = getMetadata(uuid);

        mMetaData.remove(uuid);
        mDocuments.remove(uuid);

        mCtx.getFileStreamPath(uuid + ".pdf").delete();
        mCtx.getFileStreamPath(uuid + ".json").delete();
        mCtx.getFileStreamPath(uuid + ".jpg").delete();
        storeMetaData();
    }

    /**
     * Throws when the uuid is unknown or any document already has that title, including this
     * document already being named that. Otherwise it renames and saves.
     */
    synchronized public void renameDocument(String uuid, String name) throws IllegalArgumentException {
        if (null == getMetadata(uuid) || null != getMetadataFromTitle(name)) {
            throw new IllegalArgumentException("bad input to renameDocument");
        }

        getMetadata(uuid).setTitle(name);
        storeMetaData();
    }

    /**
     * Called by documents this store observes; the body is empty, so their change notifications
     * have no effect here.
     */
    @Override
    public void update(Observable observable, Object o) {
    }

    /**
     * Renders page 0 into a bitmap that fits the thumbnail box while keeping the page's aspect
     * ratio, then saves it as the uuid's JPEG. Every exception, and OutOfMemoryError, is
     * swallowed, so on failure no thumbnail is written.
     */
    public void updateThumbnail(String uuid) {

        try {
            // Gives the calling thread a Looper if it has none, which is the case on the AsyncTask
            // worker thread.
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }

            FASDocument doc = getOrCreateDocument(uuid);
            if (null != doc) {
                // The pixel size from getDimensionPixelSize is passed through dpToPx, so it is
                // multiplied by the display density once more.
                float w = dpToPx(mCtx, mCtx.getResources().getDimensionPixelSize(R.dimen.thumbnail_width));
                float h = dpToPx(mCtx, mCtx.getResources().getDimensionPixelSize(R.dimen.thumbnail_height));
                float aspect = doc.getPage(0).getPageSize().getWidth() / doc.getPage(0).getPageSize().getHeight();
                // Shrinks one side to match the page. Example: a 200x300 box (0.667) and a 612x792
                // page (0.773 > 0.667) give h = 200/0.773 ≈ 258.8, so the bitmap is 200x258.
                if (aspect > w / h) {
                    h = w / aspect;
                } else {
                    w = h * aspect;
                }

                Bitmap bitmap = Bitmap.createBitmap((int) w, (int) h, Bitmap.Config.ARGB_8888);
                // The bitmap is cleared to opaque white first, so areas the page render leaves
                // transparent come out white in the JPEG.
                bitmap.setHasAlpha(false);
                bitmap.eraseColor(0xFFFFFFFF);
                doc.getPage(0).renderPage(mCtx, bitmap, true, false);
                createThumbnailFromBitmap(uuid, bitmap);
                // Frees the pixel memory right away once the JPEG is written.
                bitmap.recycle();
            }
        } catch (OutOfMemoryError oe) {
        } catch (Exception ex) {
        }
    }

    /**
     * Rounds to the nearest pixel. With density 1.5, dp 15 gives 22.5+0.5=23; with density 2, dp
     * 100 gives 200.5, which truncates to 200.
     */
    public int dpToPx(Context context, int dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * JPEG quality is 90. A write failure is swallowed and leaves any older thumbnail in place.
     */
    public void createThumbnailFromBitmap(String uuid,Bitmap bitmap) {
        try {
            FileUtils.saveAsJPG(bitmap,mCtx.getFileStreamPath(uuid + ".jpg").getAbsolutePath(),90);
        } catch (IOException e) {
        }
    }

    public boolean thumbnailExists(String uuid) {
        if (mCtx.getFileStreamPath(uuid + ".jpg").exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The render runs on a background thread; onPostExecute runs on the main thread and notifies
     * observers there. Because updateThumbnail swallows errors, observers are notified even when
     * no thumbnail was written.
     */
    public void updateThumbnailAsync(final String uuid) {

        new AsyncTask<Void, Void, Void>(){

            @Override
            protected Void doInBackground(Void... params) {
                updateThumbnail(uuid);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Observable only sends to observers after setChanged, so this call must come
                // before notifyObservers.
                FASDocStore.this.setChanged();
                FASDocStore.this.notifyObservers(new NotificationData(NotificationType.THUMBNAIL_UPDATED, uuid));
                FASDocStore.this.clearChanged();
            }

        }.execute();
    }

    /**
     * Runs only when the user is signed in and online sync is on. On a successful, non-null
     * response, the local suggestions are replaced by the server's: cleared, re-added one by one,
     * then saved once. A failed call leaves local suggestions unchanged. The lambda returns
     * Unit.INSTANCE to satisfy a Kotlin function type.
     */
    public void syncSuggestionsFromServerIfEnabled() {
        if(FasAccountManager.isAuthenticated() && SharedPreferenceExtKt.isOnlineSyncEnabled(mCtx)){
            RepoManager.suggestionRepo.getSuggestionsWithCallback(response ->{
                if (response.isSuccessful() && response.body() != null) {
                    List<FasAutoCompleteEntry> list = response.body().getValues();
                    clearSuggestions();
                    for (FasAutoCompleteEntry e : list) {
                        // A fresh random UUID is passed where an asset ID goes, once per
                        // suggestion.
                        startAddSuggestion(e.getV(), UUID.randomUUID().toString(), e.getDate());
                    }
                    FASDocStore.getInstance(mCtx).commitAddedSuggestions();
                }
                return Unit.INSTANCE;
            });
        }
    }


    /**
     * Under the same sign-in and sync checks, sends the values of all local suggestions in one
     * request tagged with a random id. The callback is null, so the outcome is not checked.
     */
    public void addLocalSuggestionsToServerIfEnabled() {
        if(FasAccountManager.isAuthenticated() && SharedPreferenceExtKt.isOnlineSyncEnabled(mCtx)) {
            LinkedHashMap<String, FASSuggestions.Suggestion> suggestionsMap = FASDocStore.getInstance(mCtx).getSuggestions();
            List<String> suggestions = new ArrayList<>();
            for (Map.Entry<String, FASSuggestions.Suggestion> entry : suggestionsMap.entrySet()) {
                suggestions.add(entry.getValue().getValue());
            }
            FasAutoCompleteAddBody addBody = new FasAutoCompleteAddBody(suggestions, UUID.randomUUID().toString());
            RepoManager.suggestionRepo.addSuggestionsWithCallback(addBody, null);
        }

    }

    /**
     * Adds the suggestions and saves them at once.
     */
    public void updateSuggestions(ArrayList<String> suggestions, String assetID, Date date){
        mSuggestions.addSuggestions(suggestions, assetID, date);
        mSuggestions.storeRecordAsync();
    }

    /**
     * Changes memory only; after a batch, call commitAddedSuggestions to save everything in one
     * write.
     */
    public void startAddSuggestion(String suggestion, String assetID, Date date){
        mSuggestions.addSuggestion(suggestion, assetID, date);
    }

    public void commitAddedSuggestions(){
        mSuggestions.storeRecordAsync();
    }

    /**
     * Nothing is saved here.
     */
    public void deleteSuggestion(String value){
        mSuggestions.deleteSuggestion(value);
    }

    public void clearSuggestions(){
        mSuggestions.clearSuggestions();
    }

    public LinkedHashMap<String, FASSuggestions.Suggestion> getSuggestions(){
        return mSuggestions.getSuggestions();
    }

    /**
     * File.length returns 0 when uuid.pdf doesn't exist.
     */
    public long getDocSize(String uuid){

        File file = mCtx.getFileStreamPath(uuid + ".pdf");
        return file.length();
    }

    public File getDoc(String uuid){

        File file = mCtx.getFileStreamPath(uuid + ".pdf");
        return file;
    }

    /**
     * On every page, drops text and comb-field elements whose content is blank after trimming.
     * Other element types are kept even with no content. A null document is ignored.
     */
    private void removeEmptyTextElement(FASDocument document) {
        if (null != document) {
            for (int iPage = 0; document.getNumPages() > iPage; ++iPage) {
                Iterator<FASElement> iterator = document.getPage(iPage).getElements().iterator();
                while (iterator.hasNext()) {
                    FASElement element = iterator.next();
                    if ((element.getType() == FASElement.FASElementType.FASElementTypeText || element.getType() == FASElement.FASElementType.FASElementTypeCombField)
                     && element.getContent().getData().toString().trim().isEmpty()) {
                        iterator.remove();
                    }
                }
            }
        }
    }
}
