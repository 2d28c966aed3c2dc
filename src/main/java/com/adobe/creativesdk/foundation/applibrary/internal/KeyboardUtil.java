/*
 * Shows and hides the soft keyboard through InputMethodManager; the show and hide helpers log
 * failures instead of throwing them. attachSoftKeyboard asks for the keyboard once the view gains
 * focus, while hideSoftKeyboard closes it using the best window token it can find.
 */
package com.adobe.creativesdk.foundation.applibrary.internal;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.adobe.creativesdk.foundation.internal.utils.logging.AdobeLogger;
import com.adobe.creativesdk.foundation.internal.utils.logging.Level;

public class KeyboardUtil {
  private static final String TAG = KeyboardUtil.class.getName();

  public static void attachSoftKeyboard(final Activity activity, final View view) {
   try {
    // Replaces any focus listener already set on the view.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
     public void onFocusChange(final View v, final boolean hasFocus) {
      // Posting defers the request until the focus change has been handled; on a loss of focus the
      // posted runnable does nothing.
      v.post(new Runnable() {
       public void run() {
        if (hasFocus) {
          ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(
               v, InputMethodManager.SHOW_IMPLICIT);
        }
       }
      });      
     }
    });
    // Requesting focus fires the listener just installed, so the keyboard opens as soon as focus
    // is granted.
    view.requestFocus();
   } catch (Exception e) {
     AdobeLogger.log(Level.ERROR, TAG, "Exception while showing keyboard: " + e.getMessage());
   }
  }

  public static void hideSoftKeyboard(Activity activity, EditText editText) {
    try {
      InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
      IBinder windowToken = null;
      if (editText != null) {
        windowToken = editText.getWindowToken();
      }
      // Falls back to the focused view's token when editText is null or not attached to a window.
      if (windowToken == null && activity.getCurrentFocus() != null) {
        windowToken = activity.getCurrentFocus().getWindowToken();
      }
      // HIDE_NOT_ALWAYS leaves a keyboard that was shown with SHOW_FORCED in place.
      inputMethodManager.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
    } catch (Exception e) {
      AdobeLogger.log(Level.ERROR, TAG, "Exception while closing keyboard: " + e.getMessage());
    }

  }

  /**
   * For the keyboard to appear on the first click and disappear on the second
   */
  public static void toggleSoftKeyboard(Activity activity) {
    ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
        .toggleSoftInput(0, 0);
  }
}
