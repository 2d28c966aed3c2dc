// Stand-in for androidx.databinding:databinding-runtime (not served on Maven Central; databinding-common is):
// only the members the first commit's generated binding classes call, doing the real work.
package androidx.databinding.adapters;

import android.text.TextUtils;
import android.widget.TextView;

/** Sets a bound text, leaving the view alone when the text is unchanged (so a cursor or selection stays). */
public class TextViewBindingAdapter {
    public static void setText(TextView view, CharSequence text) {
        CharSequence old = view.getText();
        // Unlike the library, equal characters skip even Spanned text whose spans differ.
        if (text == old || (text == null && old.length() == 0) || TextUtils.equals(text, old)) return;
        view.setText(text);
    }
}
