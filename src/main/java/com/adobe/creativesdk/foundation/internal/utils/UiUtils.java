/*
 * Looks up the platform's own dimen and bool resources by name and applies them to an activity's
 * window and views. A size lookup gives 0 when the platform lacks the resource, so views end up
 * sized 0 rather than the call failing.
 */
package com.adobe.creativesdk.foundation.internal.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/** Screen helpers of the SDK's screens: the system bars' sizes and the see-through status bar. */
public class UiUtils {

    private static int systemDimension(Context context, String name) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier(name, "dimen", "android");
        // getIdentifier returns 0 for an unknown name, so a missing dimen gives 0 instead of a
        // resources exception.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /** The height of the navigation bar, or 0 when the device shows none. */
    public static int getNavBarHeightInternal(Context context) {
        int showId = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        // When the platform flag is missing, the bar is treated as shown and its height is looked
        // up.
        if (showId > 0 && !context.getResources().getBoolean(showId)) {
            return 0;
        }
        return systemDimension(context, "navigation_bar_height");
    }

    /**
     * Lets the screen draw under a translucent status bar: the spacer takes the bar's height, and in portrait the
     * content keeps clear of the navigation bar.
     */
    public static void handleTranslucency(Activity activity, int orientation, View statusBarSpacer, ViewGroup parent,
                                          boolean translucentNavigation) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (translucentNavigation) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        if (statusBarSpacer != null) {
            // The spacer must already have layout params, as it does after being inflated inside a
            // parent. Its height is overwritten, not added to.
            ViewGroup.LayoutParams params = statusBarSpacer.getLayoutParams();
            params.height = systemDimension(activity, "status_bar_height");
            statusBarSpacer.setLayoutParams(params);
        }
        if (parent != null && translucentNavigation && orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Only the bottom padding changes, and it is set rather than added, so a repeat call
            // does not grow it. In landscape the padding stays as it was.
            parent.setPadding(parent.getPaddingLeft(), parent.getPaddingTop(), parent.getPaddingRight(),
                    getNavBarHeightInternal(activity));
        }
    }
}
