/*
 * Keeps the user's personal data as one JSON object in a private app file and reads it back as an
 * insertion-ordered map from label to value. Saving goes through updatePersonalDataSet, which
 * moves the current file aside as a backup, writes a new one with createPersonalDataSet, and puts
 * the backup back if no new file appeared. getPersonalDataSet parses the file with Gson, and
 * getLocalisedPersonalDataSet then swaps each known English label for the translated string
 * resource. loadJSONFromAsset separately reads a bundled asset into a string.
 */
package com.adobe.fas.PersonalData;

import android.content.Context;

import com.adobe.fas.R;
import com.adobe.fas.Util.FileUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class FASPersonalDataUtils {
    /**
     * File name in the app's private storage. Adding ".bak" gives the name of the backup kept
     * during updatePersonalDataSet.
     */
    public static final String PERSONAL_DATA = "com.adobe.fas.personal_data";
    public static final String PERSONAL_DATA_MAP = "hashMapJson";

    // Name
    public static final String FIRST_NAME = "First Name";
    public static final String LAST_NAME = "Last Name";

    // Contact Info
    public static final String EMAIL = "Email";
    public static final String PHONE_NUMBER = "Tel";
    public static final String COUNTRY_CODE = "Country";

    /**
     * Sizes the buffer from available(), fills it with a single read, and decodes it as UTF-8.
     * Returns null if opening or reading throws.
     */
    public static String loadJSONFromAsset(String file, Context context) {
        String json = null;
        try {
            InputStream inputStream = context.getAssets().open(file);

            int size = inputStream.available();

            byte[] buffer = new byte[size];

            inputStream.read(buffer);

            inputStream.close();

            json = new String(buffer, "UTF-8");

        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Gives back an empty map when no file exists, but null when the file exists and reading or
     * parsing throws, so callers must handle both cases.
     */
    public static LinkedHashMap getPersonalDataSet(Context context) {
        LinkedHashMap<String, Object> stringObjectLinkedHashMap = null;
        if (context.getFileStreamPath(PERSONAL_DATA).exists()) {
            try {
                FileInputStream inputStream = context.openFileInput(PERSONAL_DATA);
                String content = FileUtils.getStringFromStream(inputStream, context);
                Gson gson = new Gson();
                // The TypeToken keeps LinkedHashMap, so the key order of the JSON is kept. Values
                // come back as Gson's generic types, for example numbers as Double.
                stringObjectLinkedHashMap = gson.fromJson(content, new TypeToken<LinkedHashMap<String, Object>>() {
                }.getType());
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else
            stringObjectLinkedHashMap = new LinkedHashMap<>();
        return stringObjectLinkedHashMap;
    }

    /**
     * Only keys are translated; values pass through as they are. If two stored keys translate to
     * the same string, the later value overwrites the earlier one, and the entry stays at the
     * first key's position.
     */
    public static LinkedHashMap getLocalisedPersonalDataSet(Context context) {
        LinkedHashMap<String, Object> originalMap = getPersonalDataSet(context);
        LinkedHashMap<String, Object> returnMap = new LinkedHashMap<>();
        if (originalMap == null || originalMap.size() <= 0)
            return returnMap;

        Set<Map.Entry<String, Object>> entrySet = originalMap.entrySet();
        for (Map.Entry<String, Object> mapEntry : entrySet) {
            returnMap.put(FASPersonalDataUtils.getLocalizedString(mapEntry.getKey(), context), mapEntry.getValue());
        }

        return returnMap;
    }

    /**
     * Matches the fixed English labels exactly and case-sensitively, including the ones held in
     * the constants above. Any other key comes back unchanged, so custom labels show as stored.
     * key must not be null.
     */
    public static String getLocalizedString(String key, Context context) {
        if (key.equals("Names"))
            return context.getString(R.string.Names);

        if (key.equals("Full Name"))
            return context.getString(R.string.Full_Name);

        if (key.equals("First Name"))
            return context.getString(R.string.First_Name);

        if (key.equals("Middle Name"))
            return context.getString(R.string.Middle_Name);

        if (key.equals("Last Name"))
            return context.getString(R.string.Last_Name);

        if (key.equals("Street1"))
            return context.getString(R.string.Street1);

        if (key.equals("Street2"))
            return context.getString(R.string.Street2);

        if (key.equals("City"))
            return context.getString(R.string.City);

        if (key.equals("State"))
            return context.getString(R.string.State);

        if (key.equals("Zip"))
            return context.getString(R.string.Zip);

        if (key.equals("Country"))
            return context.getString(R.string.Country);

        if (key.equals("Address"))
            return context.getString(R.string.Address);

        if (key.equals("Email"))
            return context.getString(R.string.Email);

        if (key.equals("Tel"))
            return context.getString(R.string.Tel);

        if (key.equals("Fax"))
            return context.getString(R.string.Fax);

        if (key.equals("Contact Information"))
            return context.getString(R.string.Contact_Information);

        if (key.equals("Date"))
            return context.getString(R.string.Date);

        if (key.equals("Birth Date"))
            return context.getString(R.string.Birth_Date);

        if (key.equals("Dates"))
            return context.getString(R.string.Dates);

        if (key.equals("Custom"))
            return context.getString(R.string.Custom);

        return key;
    }

    /**
     * Checks only that the file exists, not that it parses.
     */
    public static boolean containsPersonalData(Context context) {
        if (context.getFileStreamPath(PERSONAL_DATA).exists())
            return true;
        else
            return false;
    }

    /**
     * The order matters. createPersonalDataSet writes nothing when the file already exists, so the
     * current file must first be renamed to the backup.
     */
    public static void updatePersonalDataSet(LinkedHashMap<String, Object> personalDataHashMap, Context context) {
        File file = context.getFileStreamPath(PERSONAL_DATA);
        File backup = context.getFileStreamPath(PERSONAL_DATA + ".bak");
        if (file.exists())
            file.renameTo(backup);
        try {
            createPersonalDataSet(personalDataHashMap, context);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // Whether the file exists is the success signal, because createPersonalDataSet deletes the
        // file on any write error. A missing file means the backup is restored; otherwise the
        // backup is discarded.
        if (!file.exists())
            backup.renameTo(file);
        else
            backup.delete();
    }

    /**
     * Never overwrites an existing file. On any failure it deletes the partly written file so no
     * broken JSON is left. The declared FileNotFoundException is in fact caught inside.
     */
    public static void createPersonalDataSet(LinkedHashMap<String, Object> personalDataHashMap, Context context) throws FileNotFoundException {
        if (!context.getFileStreamPath(PERSONAL_DATA).exists()) {
            try {
                FileOutputStream outputStream = context.openFileOutput(PERSONAL_DATA, Context.MODE_PRIVATE);
                Gson gson = new Gson();
                String content = gson.toJson(personalDataHashMap);
                FileUtils.writeToStream(outputStream, content, context);

                outputStream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                context.deleteFile(PERSONAL_DATA);
            } catch (IOException e) {
                e.printStackTrace();
                context.deleteFile(PERSONAL_DATA);
            } catch (Exception e) {
                e.printStackTrace();
                context.deleteFile(PERSONAL_DATA);
            }
        }
    }

    /**
     * True only when a file existed and was deleted; false when there was nothing to delete or
     * deletion failed.
     */
    public static boolean clear(Context context) {
        File file = context.getFileStreamPath(PERSONAL_DATA);
        if (file.exists()) {
            return file.delete();
        }
        return false;
    }
}
