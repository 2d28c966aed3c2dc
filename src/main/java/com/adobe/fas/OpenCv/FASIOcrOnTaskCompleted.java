package com.adobe.fas.OpenCv;

/**
 * This is a interface, which to work as a callback when the OCR asynctask is
 * completed.
 */
public interface FASIOcrOnTaskCompleted {
    /**
     * Called on the UI thread from onPostExecute. The result is the text String.
     */
    void onOcrTaskCompleted(Object result);
}
