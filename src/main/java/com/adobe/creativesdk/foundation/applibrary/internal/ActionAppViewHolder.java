/*
 * Holds one selectable app row, showing a description and an icon for an Adobe360WorkflowAction in
 * the inner list built by ActionAppAdapter. Binding fills in the text and loads the icon
 * asynchronously, either from the action itself or through AppIconDownloadManager. Each icon
 * callback checks that the row is still bound to that action. A tap on the row or its description
 * hands the action to AppInstallUtil. AppInstallUtil either returns the action to the calling
 * activity as its result and finishes it, or first sends the user to the app's store page.
 */
package com.adobe.creativesdk.foundation.applibrary.internal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.adobe.creativesdk.foundation.IAdobeGenericCompletionCallback;
import com.adobe.creativesdk.foundation.IAdobeGenericErrorCallback;
import com.adobe.creativesdk.foundation.adobeinternal.adobe360.Adobe360WorkflowAction;
import com.adobe.creativesdk.foundation.applibrary.R;
import com.adobe.creativesdk.foundation.internal.utils.AdobeCSDKException;
import com.adobe.creativesdk.foundation.internal.utils.logging.AdobeLogger;
import com.adobe.creativesdk.foundation.internal.utils.logging.Level;

import java.io.File;
import java.net.URL;

public class ActionAppViewHolder extends RecyclerView.ViewHolder {
    private TextView mAppDescription;
    private ImageView mAppIcon;
    private Adobe360WorkflowAction mAction;
    private final Activity mActivity;


    public
    ActionAppViewHolder(View view, Activity activity) {
        super(view);
        mActivity = activity;

        mAppDescription = (TextView) view.findViewById(R.id.adobe_csdk_app_description);
        mAppIcon = (ImageView) view.findViewById(R.id.adobe_csdk_app_icon);

        //On button click
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reads whichever action was bound last, so a recycled row acts on its current
                // entry. Before the first onBind the field is null, and the tap is only logged.
                Adobe360WorkflowAction action = mAction;
                if(action == null)
                {
                    AdobeLogger.log(Level.ERROR, "ActionResolver", "Action is NULL");
                    return;
                }
                Intent launchIntent = mActivity.getPackageManager()
                                               .getLaunchIntentForPackage(action.getApplicationPackageName());

                // A launch intent exists only for an installed package, so the action can be
                // returned at once. setSelectedAction sets RESULT_OK with the action ID and
                // finishes the activity.
                if (launchIntent != null) {
                    AdobeLogger.log(Level.DEBUG, "", "action selected " + action.getActionId());

                    AppInstallUtil.setSelectedAction(action, mActivity);
                }
                else
                {
                    // When the app is not installed, AppInstallUtil keeps the action and opens the
                    // store page. ActionResolverActivity.onPostResume later checks whether the
                    // install happened.
                    AppInstallUtil.monitorAction(action, mActivity);
                }

                // The selection event is tracked in both branches, after the result or the store
                // trip has been started.
                ActionRegistryAppSelectEvent event = new ActionRegistryAppSelectEvent();
                event.endAndTrackEvent();
            }
        };

        mAppDescription.setOnClickListener(listener);
        view.setOnClickListener(listener);
    }

    public void onBind(Adobe360WorkflowAction entry) {
        // A null entry leaves the row showing whatever was bound before.
        if (entry == null) return;
        mAction = entry;

        mAppDescription.setText(entry.getDescription());

        // Icons of installed apps come from the package manager; others are fetched by URL and
        // cached by action ID. The previous icon goes first, so a failure leaves the row without
        // one, and an icon that arrives after the row was bound to another action is dropped.
        mAppIcon.setImageDrawable(null);
        if (entry.readFromPackageManager()) {
            IAdobeGenericCompletionCallback<Bitmap> onCompletion = new IAdobeGenericCompletionCallback<Bitmap>() {
                @Override
                public void onCompletion(Bitmap b) {
                    if (mAction == entry)
                        mAppIcon.setImageBitmap(b);
                }
            };

            entry.retriveAppIcon(onCompletion, new IAdobeGenericErrorCallback<AdobeCSDKException>() {
                @Override
                public void onError(AdobeCSDKException error) {

                }
            }, new Handler());
        } else {
            URL imageURL = entry.getImageURL();
            // checkIfInstalled is false, so the manager skips the package manager and goes
            // straight to its file cache and download. mAction was just set to entry, so its
            // action ID is the entry's and names the cache file. The handler can be called twice:
            // first with a cached file, then with a freshly downloaded one.
            AppIconDownloadManager
                    .getInstance()
                    .getImageForAppID(imageURL,
                                      mActivity,
                                      mAction.getActionId(),
                                      entry.getApplicationPackageName(),
                                      false,
                                      new AppIconDownloadManager.ImageAvailableHandler() {
                                          @Override
                                          public void onImageAvailable(String appId, File iconFile) {
                                              if (mAction == entry)
                                                  mAppIcon.setImageURI(Uri.fromFile(iconFile));
                                          }

                                          // Drawables arrive only from the manager's installed-app
                                          // path, which this call turns off. Files come from the
                                          // cache or from a finished download.
                                          @Override public void onImageAvailable(String appID, Drawable iconDrawable)
                                          {
                                              if (mAction == entry)
                                                  mAppIcon.setImageDrawable(iconDrawable);
                                          }

                                          @Override
                                          public void onError(String error) {
                                          }
                                      });
        }
    }
}
