package com.adobe.dcmscan.document;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Enum that represents cleaning applied to a document for display/saving.
 */
// Magic Clean level scheme is different
@Retention(RetentionPolicy.SOURCE)
@IntDef({CleanLevel.ORIGINAL, CleanLevel.AUTO, CleanLevel.GRAYSCALE, CleanLevel.WHITEBOARD, CleanLevel.INVALID})
public @interface CleanLevel {
    /**
     * An invalid scheme.
     */
    int INVALID = -1;

    /**
     * Original scheme.
     */
    int ORIGINAL = 0;

    /**
     * Auto scheme.
     */
    int AUTO = 1;

    /**
     * Grayscale scheme.
     */
    int GRAYSCALE = 2;

    /**
     * Whiteboard scheme.
     */
    int WHITEBOARD = 3;
}
