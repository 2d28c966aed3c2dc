/*
 * Holder with final fields for a source, its type, an include string and a list of page
 * operations, each with a command, angle and page string.
 */
package com.adobe.libs.services;

import java.util.ArrayList;

public class SVAssetSpec {
    public final String mSource;
    public final String mSourceType;
    public final String mInclude;
    public final ArrayList<Operations> mOps;

    /**
     * The ops list is stored by reference, so later changes by the caller show through mOps.
     */
    public SVAssetSpec(String source, String type, String include, ArrayList<Operations> ops) {
        mSource = source;
        mSourceType = type;
        mInclude = include;
        mOps = ops;
    }

    public static class Operations {
        public final String mCmd;
        public final int mAngle;
        public final String mPages;

        /**
         * Package-private, so only code in this package can create operations.
         */
        Operations(String cmd, int ang, String pages) {
            mCmd = cmd;
            mAngle = ang;
            mPages = pages;
        }
    }
}
