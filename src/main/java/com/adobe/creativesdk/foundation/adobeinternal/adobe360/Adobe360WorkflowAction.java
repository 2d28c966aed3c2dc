/*
 * Holds one parsed entry of the actions list and finds its icon. getImageURL gives the address for
 * a network load, while readFromPackageManager and retriveAppIcon check for the installed app and
 * draw its icon instead. Instances come from the package-private constructor, which
 * Adobe360WorkflowActionsManager.parse calls for each list entry; filters read the inputs through
 * the package-private getInputs.
 */
package com.adobe.creativesdk.foundation.adobeinternal.adobe360;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.adobe.creativesdk.foundation.IAdobeGenericCompletionCallback;
import com.adobe.creativesdk.foundation.IAdobeGenericErrorCallback;
import com.adobe.creativesdk.foundation.internal.common.AdobeCommonApplicationContextHolder;
import com.adobe.creativesdk.foundation.internal.utils.AdobeCSDKException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * One action another app offers on content (edit, capture, embed…): its id, the app that does it, what it does,
 * the inputs it takes and its icon.
 */
public class Adobe360WorkflowAction {
    private final String mActionId;
    private final Adobe360WorkflowActionType mType;
    private final String mDescription;
    private final String mPackageName;
    private final String mImageUrl;
    private final List<String> mInputs;

    Adobe360WorkflowAction(String actionId, Adobe360WorkflowActionType type, String description, String packageName,
                           String imageUrl, List<String> inputs) {
        mActionId = actionId;
        mType = type;
        // A missing description becomes "", so getDescription never returns null; the other fields
        // keep nulls as given.
        mDescription = description == null ? "" : description;
        mPackageName = packageName;
        mImageUrl = imageUrl;
        // The list is stored as passed, so changes made to it later show through getInputs.
        mInputs = inputs;
    }

    public String getActionId() {
        return mActionId;
    }

    public Adobe360WorkflowActionType getType() {
        return mType;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getApplicationPackageName() {
        return mPackageName;
    }

    List<String> getInputs() {
        return mInputs;
    }

    /** The icon's address in the actions list, or null. */
    public URL getImageURL() {
        try {
            // A malformed address is treated like a missing one, so callers see null in both
            // cases.
            return mImageUrl == null ? null : new URL(mImageUrl);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /** Whether the app is installed, so that its icon comes from the package manager rather than the network. */
    public boolean readFromPackageManager() {
        Context context = AdobeCommonApplicationContextHolder.getSharedApplicationContextHolder().getApplicationContext();
        try {
            // Returns normally only when mPackageName is installed; NameNotFoundException for an
            // unknown package means false.
            context.getPackageManager().getApplicationInfo(mPackageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The installed app's icon as a bitmap, handed to the callback on the handler's thread. */
    public void retriveAppIcon(final IAdobeGenericCompletionCallback<Bitmap> completion,
                               final IAdobeGenericErrorCallback<AdobeCSDKException> error, Handler handler) {
        Context context = AdobeCommonApplicationContextHolder.getSharedApplicationContextHolder().getApplicationContext();
        try {
            Drawable icon = context.getPackageManager().getApplicationIcon(mPackageName);
            // Some drawables report -1 as their intrinsic size; clamping to 1 keeps createBitmap
            // from rejecting a zero or negative dimension.
            int width = Math.max(1, icon.getIntrinsicWidth()), height = Math.max(1, icon.getIntrinsicHeight());
            final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // A drawable draws into its bounds, so they are set to the whole bitmap before draw.
            icon.setBounds(0, 0, width, height);
            icon.draw(canvas);
            // The drawing runs on the caller's thread; only the callback moves to the handler's
            // thread.
            handler.post(() -> completion.onCompletion(bitmap));
        } catch (PackageManager.NameNotFoundException e) {
            // An uninstalled app is reported through the same handler as an ActionsException
            // naming the package.
            handler.post(() -> error.onError(new Adobe360WorkflowActionsManager.ActionsException("app not installed: " + mPackageName)));
        }
    }
}
