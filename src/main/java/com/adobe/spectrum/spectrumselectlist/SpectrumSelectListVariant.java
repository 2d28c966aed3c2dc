/*
 * The two row layouts a select list can use: with or without a small thumbnail.
 */
package com.adobe.spectrum.spectrumselectlist;

/** The row layouts of a select list: text only, or text beside a small thumbnail. */
public enum SpectrumSelectListVariant {
    SELECTLIST,
    THUMBNAIL_SMALL
}
