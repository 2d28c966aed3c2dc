/*
 * Keeps a history of entered values for autocomplete in a JSON file in the app cache directory. It
 * loads the file once in the constructor and saves by writing a backup file that is then renamed
 * over the main one. Values are keyed by a hash in an insertion-ordered map, and each entry keeps
 * its last-used date, a use count and a per-form map of close dates whose oldest entry is dropped
 * once it exceeds ten forms. Mutations lock this object and change memory only, so callers follow
 * them with storeRecordAsync; clearSuggestions instead saves at once on the calling thread.
 */
package com.adobe.fas.DataStorage;

import android.content.Context;
import android.os.AsyncTask;

import com.adobe.fas.Util.FileUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * FASSuggestions class encapsulates suggestions that belong to AutoComplete dialog box app supports.
 */

public class FASSuggestions
{
    /**
     * Never null once the constructor returns, because loadRecord replaces any failed load with an
     * empty record.
     */
    private AutoCompleteRecord mRecord = null;
    private Gson mGson = null;
    private Context mCtx = null;
    private static final String BACKUP = "_backup";
    private final String SUGGESTION_FILE = "suggestions.json";

    public FASSuggestions(Context ctx)
    {
        mCtx = ctx;
        // setVersion(1.0) makes Gson honor @Since, so only fields marked 1.0 or lower are read and
        // written; every field here is marked 1.0.
        mGson = new GsonBuilder().setVersion(1.0).create();
        loadRecord();
    }

    private void loadRecord()
    {
        String jsonResponseString = null;
        File recordFile = new File(mCtx.getCacheDir(), SUGGESTION_FILE);
        try
        {
            // When the file does not exist yet, the FileInputStream constructor throws, the
            // exception is only printed, and jsonResponseString stays null, which leads to a fresh
            // empty record below.
            FileInputStream fis = new FileInputStream(recordFile);
            jsonResponseString = FileUtils.getStringFromStream(fis, mCtx.getApplicationContext());
            fis.close();
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }

        if (jsonResponseString != null)
        {
            try
            {
                // Gson fills the version and the values map from the "version" and "values" keys;
                // the transient static limits are never part of the JSON.
                mRecord = mGson.fromJson(jsonResponseString, AutoCompleteRecord.class);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // corrupt data
                mRecord = null;
            }
        }

        // Covers both a missing file and unparseable JSON, so every other method can dereference
        // mRecord without a check.
        if (mRecord == null)
        {
            mRecord = new AutoCompleteRecord();
        }
    }

    private synchronized void storeRecord()
    {
        // Serializes on the calling thread while holding the same lock as the mutating methods, so
        // the map cannot change through them mid-write.
        String jsonString = mGson.toJson(mRecord, AutoCompleteRecord.class);
        // Writing under a separate name first leaves the existing suggestions.json untouched if
        // the write fails; on IOException the method returns before the rename.
        File backUpFile = new File(mCtx.getCacheDir(), SUGGESTION_FILE + BACKUP);
        try
        {
            FileOutputStream fos = new FileOutputStream(backUpFile);
            FileUtils.writeToStream(fos, jsonString, mCtx.getApplicationContext());
            fos.close();
        }
        catch (IOException e)
        {
            return;
        }

        File oldFile = new File(mCtx.getCacheDir(), SUGGESTION_FILE);
        backUpFile.renameTo(oldFile);
    }

    /**
     * Holds, for one form name, the yyyyMMdd date on which that form last supplied this value.
     */
    private class FormData
    {
        // Format: yyyyMMdd
        @SerializedName("t")
        @Since(1.0)
        private String mLastFormCloseDate = null;

        FormData(String lastCloseDate)
        {
            mLastFormCloseDate = lastCloseDate;
        }
    }

    public class Suggestion
    {
        @SerializedName("v")
        @Since(1.0)
        private String mValue = null;

        // Format: yyyyMMdd
        @SerializedName("t")
        @Since(1.0)
        private String mLastFormCloseDate = null;

        /**
         * Raised by one on each addSuggestion call for this value and never lowered, so a new
         * suggestion's first add gives 1.
         */
        @SerializedName("n")
        @Since(1.0)
        private long mFrequency = 0;

        /**
         * Keyed by form name, so another add from the same form overwrites its entry instead of
         * adding one.
         */
        @SerializedName("f")
        @Since(1.0)
        private HashMap<String, FormData> mFormData = null;

        public Suggestion()
        {
        }

        public Suggestion(String value, String lastFormCloseDate, long frequency, HashMap<String, FormData> formData)
        {
            mValue = value;
            mLastFormCloseDate = lastFormCloseDate;
            mFrequency = frequency;
            mFormData = formData;
        }

        public String getValue()
        {
            return mValue;
        }

        public long getFrequency()
        {
            return mFrequency;
        }
    }

    private class AutoCompleteRecord
    {
        /**
         * Inclusive length limits for accepted values, plus a form-count limit; transient and
         * static keep all three out of the JSON.
         */
        private final transient static int mMinThreshold = 2;
        private final transient static int mMaxThreshold = 100;
        private final transient static int mMaxNumForms = 10;

        @SerializedName("version")
        @Since(1.0)
        private int mVersion = 2;

        /**
         * Insertion order is kept, so a value's position is fixed when it is first added and later
         * updates do not move it.
         */
        @SerializedName("values")
        @Since(1.0)
        private LinkedHashMap<String, Suggestion> mSuggestions = new LinkedHashMap<>();
    }

    void storeRecordAsync()
    {
        // doInBackground runs off the main thread, but the write still waits for any synchronized
        // mutation that holds the lock.
        AsyncTask<Void, Void, Void> storeTask = new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... voids)
            {
                storeRecord();
                return null;
            }
        };
        storeTask.execute();
    }

    /**
     * Adds multiple auto-complete suggestions to autocomplete db.
     * @param values list of suggestions to add.
     * @param formName name of the form for which suggestions being added.
     * @param date date when the suggestions came.
     */
    void addSuggestions(List<String> values, String formName, Date date)
    {
        // Each value takes the lock separately, so another thread's call can run between two
        // values.
        for(String s : values)
        {
            addSuggestion(s, formName, date);
        }
    }

    /**
     * Add a single suggestion.
     * @param value suggestion value to add.
     * @param formName name of the form for which suggestion is added.
     * @param date date when the suggestion be stored.
     */
    synchronized void addSuggestion(String value, String formName, Date date)
    {
        // Lengths 2 to 100 inclusive pass: a 1-character value and a 101-character value are
        // dropped silently, and so is null.
        if (value == null || value.length() < AutoCompleteRecord.mMinThreshold
                || value.length() > AutoCompleteRecord.mMaxThreshold)
        {
            return;
        }

        // suggestions are keyed by the md5 hash of their value
        String md5 = FileUtils.getMd5Hash(value);
        Suggestion suggestion = mRecord.mSuggestions.get(md5);

        if (suggestion == null)
        {
            suggestion = new Suggestion();
            mRecord.mSuggestions.put(md5, suggestion);
        }

        // Formats in the device's default time zone; the same yyyyMMdd string goes on the
        // suggestion and on its form entry.
        SimpleDateFormat sdf= new SimpleDateFormat("yyyyMMdd");
        String dateTop = sdf.format(date);
        suggestion.mValue = value;
        suggestion.mLastFormCloseDate = dateTop;
        suggestion.mFrequency++;

        if (suggestion.mFormData == null)
        {
            suggestion.mFormData = new HashMap<>();
        }
        FormData formData = new FormData(dateTop);
        suggestion.mFormData.put(formName, formData);

        // One call adds at most one form entry, so removing one entry brings a map that held ten
        // back to ten.
        constrainFormData(suggestion);
    }

    private void constrainFormData(Suggestion suggestion)
    { // Find the oldest entry and delete it
        if (suggestion.mFormData.size() > 10) {

            int holdamount = Integer.MAX_VALUE;
            int currentdate;
            String holdme = null;
            //Finding out oldest entry
            for (String key : suggestion.mFormData.keySet()) {
                // A yyyyMMdd string parses to an integer whose numeric order matches calendar
                // order, so the smallest is the oldest; on a tie, the key met first in HashMap
                // iteration wins because the test is strictly less than.
                currentdate = Integer.parseInt(suggestion.mFormData.get(key).mLastFormCloseDate);
                if (currentdate < holdamount) {
                    holdme = key;
                    holdamount = currentdate;
                }
            }

            //removing entry
            suggestion.mFormData.remove(holdme);
        }
    }

    /**
     * Delete a suggestion from autocomplete db.
     * @param value
     */
    synchronized void deleteSuggestion(String value)
    {
        // Hashes the same way as addSuggestion, so identical text finds the same key; the removal
        // stays in memory until storeRecordAsync runs.
        String md5 = FileUtils.getMd5Hash(value);
        mRecord.mSuggestions.remove(md5);
    }

    /**
     * Removes all the entries under autocomplete db.
     */
    synchronized void clearSuggestions()
    {
        mRecord.mSuggestions.clear();
        // Saves the emptied record synchronously while still holding the lock.
        storeRecord();
    }

    /**
     * Retrieves all the entries of autocomplete db.
     * @return
     */
    LinkedHashMap<String, Suggestion> getSuggestions()
    {
        // Returns the record's own map rather than a copy, so the caller's changes alter what gets
        // saved, and reads are not locked against the mutators.
        return mRecord.mSuggestions;
    }
}
