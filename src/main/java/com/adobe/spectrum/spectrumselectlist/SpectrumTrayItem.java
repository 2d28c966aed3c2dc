/*
 * Holds a row's text and an optional image resource id, both fixed at construction.
 */
package com.adobe.spectrum.spectrumselectlist;

/** One row of the deprecated GridView adapter: its text and, for thumbnails, its image resource. */
public class SpectrumTrayItem {
    private final String mText;
    private final Integer mImage;

    public SpectrumTrayItem(String text) {
        // Without an image, the id is -1.
        this(text, -1);
    }

    public SpectrumTrayItem(String text, Integer image) {
        mText = text;
        mImage = image;
    }

    public String get() {
        return mText;
    }

    public Integer getImageView() {
        return mImage;
    }
}
