package com.adobe.magic_clean;

import android.text.TextUtils;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Helper class to send document classification results to analytics.
 */
public final class DocClassificationAnalytics {

    private static final String EVENT_NAME = "Classifier:Collect Doc Classifications";

    /**
     * Five segments of 100 characters match the 500-character cap used in buildContextData.
     */
    private static final int CHARACTER_DATA_PER_SEGMENT = 100;
    private static final int MAX_DATA_SEGMENTS = 5;
    /**
     * Must equal the number of scores. A page whose array has any other length is dropped.
     */
    private static final int CLASSIFICATION_TYPES = 5;

    private static final String ATTRIBUTE_CLASSIFIER_VERSION = "adb.event.context.classifier.classifier_version";
    private static final String ATTRIBUTE_CLASSIFICATIONS_DATA_PREFIX = "adb.event.context.classifier.classifications_data_";

    private static final String CLASSIFIER_VERSION = "1.2.0.s8";

    // mPageClassificationMap maps page indices to DocClassificationOutput objects. The keys are sorted.
    private TreeMap<Integer, DocClassificationUtils.DocClassificationOutput> mPageClassificationMap = new TreeMap<>();

    private String mVersion = CLASSIFIER_VERSION;

    /**
     * Page data form:
     * <pageIndex>:0=<p0>;1=<p1>;2=<p2>;3=<p3>;4=<p4>, pages separated by commas.
     */

    public DocClassificationAnalytics(String classifierVersion) {
    }

    /**
     * Scales to thousandths and truncates toward zero. Example: 0.8567 gives 856.
     */
    private static int probabilityValue(float prob) {
        return (int) (prob * 1000.0f);
    }

    private static String buildDataString(int pageIndex, DocClassificationUtils.DocClassificationOutput classificationOutput) {
        if ((pageIndex < 0) || (classificationOutput == null) || (classificationOutput.mPredictionsArray == null) || classificationOutput.mPredictionsArray.length != CLASSIFICATION_TYPES) {
            return null;
        }

        // Locale.US keeps the digits ASCII whatever the device locale. Example: page 2 with scores
        // 0.5, 0.25, 0.125, 0, 0.125 gives "2:0=500;1=250;2=125;3=0;4=125".
        return String.format(Locale.US,
                "%1$d:0=%2$d;1=%3$d;2=%4$d;3=%5$d;4=%6$d",
                pageIndex,
                probabilityValue(classificationOutput.mPredictionsArray[0]),
                probabilityValue(classificationOutput.mPredictionsArray[1]),
                probabilityValue(classificationOutput.mPredictionsArray[2]),
                probabilityValue(classificationOutput.mPredictionsArray[3]),
                probabilityValue(classificationOutput.mPredictionsArray[4]));
    }

    /**
     * Adds a DocClassificationOutput to this instance, associated with a page index.
     */
    public void addPage(int pageReference, DocClassificationUtils.DocClassificationOutput output) {
        // A repeated index replaces the earlier output. A null output is stored and then skipped
        // when building.
        mPageClassificationMap.put(pageReference, output);
    }

    public String getEventName() {
        return EVENT_NAME;
    }

    /**
     * Returns a Map, representing the state of current context data.
     * It has multiple attributes, which differ depending on how many classifications data were introduced with addPage:
     * - adb.event.context.classifier.classifier_version: The model version
     * - adb.event.context.classifier.classifications_data_N: (1 <= N <= 5)
     * The combined classifications data is limited to 500 characters; pages that would exceed it are left out.
     */
    public TreeMap<String, Object> buildContextData() {
        TreeMap<String, Object> contextData = new TreeMap<>();
        // The version is put even when no page yields data, so the map is never empty.
        contextData.put(ATTRIBUTE_CLASSIFIER_VERSION, mVersion);

        StringBuilder classificationsData = new StringBuilder();
        // TreeMap iterates in ascending page index, so lower pages take the space first.
        for (Map.Entry<Integer, DocClassificationUtils.DocClassificationOutput> entry : mPageClassificationMap.entrySet()) {
            String pageData = buildDataString(entry.getKey(), entry.getValue());
            if (TextUtils.isEmpty(pageData)) {
                // skip this page
                continue;
            }

            // Build full String
            if (classificationsData.length() > 0) {
                // comma separator
                if (classificationsData.length() + 1 + pageData.length() > 500) {
                    // Not enough space: stop here
                    break;
                }
                // Only later pages are length-checked, and the first that does not fit ends the
                // loop even if shorter pages follow.
                classificationsData.append(',');
            }
            classificationsData.append(pageData);
        }

        // Now segment the String.
        String fullData = classificationsData.toString();
        // Example: 230 characters give data_1 and data_2 of 100 each and data_3 of 30. Keys are
        // numbered from 1, with at most five.
        for (int segment = 0; segment < MAX_DATA_SEGMENTS; segment++) {
            int charIndex = segment * CHARACTER_DATA_PER_SEGMENT;

            // Means the string is over if the start index is larger than the string length
            if (fullData.length() <= charIndex) {
                // String is over: stop segmenting
                break;
            }

            int endIndex = Math.min(charIndex + CHARACTER_DATA_PER_SEGMENT, fullData.length());

            // Get full segment, or until end of the string
            String dataSegment = fullData.substring(charIndex, endIndex);

            contextData.put(ATTRIBUTE_CLASSIFICATIONS_DATA_PREFIX + Integer.toString(segment + 1), dataSegment);
        }

        return contextData;
    }
}
