package com.adobe.dcmscan.util;

import android.graphics.PointF;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Useful helpers to handle JSON.
 *
 */

public class JSONUtils {

    private static final int MAX_BUFFER_SIZE = 4096;
    private static final String LOG_TAG = JSONUtils.class.getName();

    /**
     * returns a new JSON Object representing the point
     *
     * @param point the point to translate
     * @return a JSONObject for the given point
     */
    public static JSONObject jsonPoint(PointF point) {
        final JSONObject jsonPoint = new JSONObject();
        try {
            // JSONObject.put throws for NaN or infinite values. The object is then returned
            // without that key.
            jsonPoint.put("x", point.x);
            jsonPoint.put("y", point.y);
        } catch (JSONException ex) {
            ScanLog.e(LOG_TAG, Log.getStackTraceString(ex));
        }
        return jsonPoint;
    }

    public static PointF[] pointArray(JSONObject structure, String key) {
        PointF[] points = null;
        try {
            // A missing key or a malformed entry is caught below. If the failure comes after the
            // array is allocated, the returned array holds null from the failing index on.
            final JSONArray jsonPoints = structure.getJSONArray(key);
            if(jsonPoints != null) {
                final int pointCnt = jsonPoints.length();
                points = new PointF[pointCnt];
                for(int pointIdx = 0; pointIdx < pointCnt; ++pointIdx) {
                    final JSONObject point = jsonPoints.getJSONObject(pointIdx);
                    points[pointIdx] = new PointF((float)point.getDouble("x"), (float)point.getDouble("y"));
                }
            }
        } catch (JSONException e) {
            ScanLog.e(LOG_TAG, Log.getStackTraceString(e));
        }
        return points;
    }

    /**
     * returns a new JSON Array representing the points
     *
     * @param points the points to translate (the length of the JSONArray will match
     *               points.length)
     * @return a JSONArray for the given points
     */
    public static JSONArray jsonPointArray(PointF[] points) {
        final JSONArray jsonPoints = new JSONArray();
        // The output keeps the order of the input points.
        for (PointF point : points) {
            jsonPoints.put(jsonPoint(point));
        }
        return jsonPoints;
    }


    /**
     * Loads JSON from a file.
     *
     * @param file file to load JSON from
     * @return parsed form of the JSON file, or null in case of error
     */
    public static JSONObject readJSONObject(File file) {
        JSONObject jsonResult = null;
        if (file != null && file.exists()) {
            try (FileInputStream fis = new FileInputStream(file)) {
                byte[] buffer = new byte[MAX_BUFFER_SIZE];
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                int len = 0;
                // Reads in 4096-byte chunks. An empty file leaves the string empty, so parsing
                // fails and null is returned.
                while ((len = fis.read(buffer, 0, MAX_BUFFER_SIZE)) > 0) {
                    bytes.write(buffer, 0, len);
                }
                String jsonString = bytes.toString();
                // The top level must be a JSON object; an array fails and yields null.
                jsonResult = new JSONObject(jsonString);
            } catch (Exception ex) {
                ScanLog.e(LOG_TAG, Log.getStackTraceString(ex));
            }
        }
        return jsonResult;
    }

    /**
     * Save the passed JSONObject to the passed file
     * @param outputFile the file to be used
     * @param json the JSONOBject to be saved
     * @return a flag indicating if the saving was successful
     */
    public static boolean writeJSONObject(File outputFile, JSONObject json) {
        // A null file or object counts as success, and nothing is written.
        if(outputFile == null || json == null) {
            return true;
        }
        try (FileOutputStream fos = new FileOutputStream(outputFile)){
            // Pretty-printed with an indent of four spaces.
            final String jsonString = json.toString(4);
            fos.write(jsonString.getBytes());
            return true;
        }catch(Exception e1){
            ScanLog.e(LOG_TAG, Log.getStackTraceString(e1));
        }
        return false;
    }

    /**
     * Helper: loads plain text from a file
     * @param path - path to file
     * @return String with content of file
     * */
    public static String loadJSONFile(String path) {
        String result = "";
        try {
            FileInputStream fin = new FileInputStream(path);
            // available() is used as the full file length, and the whole content is read in one
            // call.
            int size = fin.available();
            byte[] buffer = new byte[size];
            fin.read(buffer);
            fin.close();
            result = new String(buffer, "UTF-8");
        }
        catch (IOException ex) {
            ex.printStackTrace();
            // Returns null on an I/O error and "" only for an empty file. The content is not
            // parsed.
            result = null;
        }
        return result;
    }
    /**
     * Helper: reads crop points from a json object
     * @param jsonParsed - json object
     * @param detectionLevel - number of points to read from "crop_points"
     * @return array of four crop points
     * */
    public static PointF[] fromJSONtoPoints(JSONObject jsonParsed, int detectionLevel) {
        // There are always four slots; any slot not read stays at (0, 0).
        PointF[] crop_points = new PointF[4];
        crop_points[0] = new PointF();
        crop_points[1] = new PointF();
        crop_points[2] = new PointF();
        crop_points[3] = new PointF();

        try {
            JSONArray jsonArrayPoints = jsonParsed.getJSONArray("crop_points");
            // A detectionLevel above 4, or fewer entries than detectionLevel, throws at the first
            // missing index. The points read before it are kept.
            for(int i=0; i<detectionLevel; i++) {
                crop_points[i].x = Float.parseFloat(((JSONObject)jsonArrayPoints.get(i)).get("x").toString());
                crop_points[i].y = Float.parseFloat(((JSONObject)jsonArrayPoints.get(i)).get("y").toString());
            }
        }
        catch (Exception e) {
            ScanLog.e(LOG_TAG, Log.getStackTraceString(e));
        }
        return crop_points;
    }


}
