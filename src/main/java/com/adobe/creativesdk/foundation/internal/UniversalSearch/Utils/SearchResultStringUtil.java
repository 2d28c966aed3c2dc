/*
 * Percent-encodes a string for use in a URI through Uri.encode and returns null for null input.
 */
package com.adobe.creativesdk.foundation.internal.UniversalSearch.Utils;

import android.net.Uri;
import android.text.TextUtils;

public class SearchResultStringUtil
{
    private static final String TAG = SearchResultStringUtil.class.getSimpleName();

    private static final String ESCAPE_CHARS = "%/:;=";

    public static String encodeString(String dcDataModified, String exceptionCharacters)
    {
        if (dcDataModified == null)
        {
            return null;
        }
        // The second argument of Uri.encode lists the characters to leave unencoded. With the
        // default "%/:;=", the input "a b/c" becomes "a%20b/c".
        dcDataModified = Uri.encode(dcDataModified, TextUtils.isEmpty(exceptionCharacters) ? ESCAPE_CHARS : exceptionCharacters);
        return dcDataModified;
    }
}
