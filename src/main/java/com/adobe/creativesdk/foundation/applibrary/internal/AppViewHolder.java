/*
 * Binds one app entry, given as a JSONObject, into a recycled card view of the app library list.
 * onBind fills the name and description, then sets the developer line, starts the icon load, wires
 * the launch button and, only in grid mode, aligns the card to one side of its cell. The holder is
 * reused for different entries, so each step clears or overwrites what an earlier binding left.
 * The icon view's tag marks which app the current binding is for. setIsInGridLayout must be called
 * before onBind for the grid alignment to apply.
 */
package com.adobe.creativesdk.foundation.applibrary.internal;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.adobe.creativesdk.foundation.adobeinternal.analytics.AdobeAnalyticsEventParams;
import com.adobe.creativesdk.foundation.applibrary.R;
import com.adobe.creativesdk.foundation.internal.analytics.AdobeAnalyticsAppLibraryEvent;
import com.adobe.creativesdk.foundation.internal.utils.logging.AdobeLogger;
import com.adobe.creativesdk.foundation.internal.utils.logging.Level;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class represents an adapter item representing an app on App Library UI.
 *
 */
public class AppViewHolder extends RecyclerView.ViewHolder {
    /**
     * Read by adjustMargin; while false, the card's alignment rules are left untouched.
     */
    private boolean mIsGridLayout = false;
    /**
     * Used for resources and package lookups, and to start the launch or store activity.
     */
    private Context mContext;
    private TextView appName;
    private TextView appDeveloper;
    private TextView appDescription;
    private ImageView appIcon;
    private Button launchAppButton;

    private static String logTag = AppViewHolder.class.getSimpleName();

    public AppViewHolder(View itemView, Context context) {
        super(itemView);

        this.appName = (TextView) itemView.findViewById(R.id.adobe_csdk_app_name);
        this.appDeveloper = (TextView) itemView.findViewById(R.id.adobe_csdk_app_author);
        this.appDescription = (TextView) itemView.findViewById(R.id.adobe_csdk_app_description);
        this.appIcon = (ImageView) itemView.findViewById(R.id.adobe_csdk_app_logo);
        this.launchAppButton = (Button) itemView.findViewById(R.id.adobe_csdk_launch_app_button);
        mContext = context;
    }

    public void setIsInGridLayout(boolean isGridLayout) {
        mIsGridLayout = isGridLayout;
    }

    /**
     * getString("name") throws when the key is missing, and the catch then skips every remaining
     * step, so the other views keep what the previous binding set.
     */
    public void onBind(final JSONObject apps, int position) {
        try {
            appName.setText(apps.getString("name"));

            if (apps.has("description")) {
                appDescription.setText(apps.getString("description"));
            } else {
                // Cleared explicitly so a recycled row does not show the previous app's
                // description.
                appDescription.setText("");
            }

            setDeveloper(apps);
            setAppIcon(apps);
            setAppLaunchButton(apps);
            adjustMargin(position);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void adjustMargin(int position) {
        if (!mIsGridLayout) {
            return;
        }
        final View vCard = itemView.findViewById(R.id.adobe_csdk_card_view);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) vCard.getLayoutParams();
        // In grid mode even positions align to the right edge and odd ones to the left; for
        // example, position 4 goes right and position 5 goes left.
        if (position % 2 == 0) {
            // The opposite rule is removed first because a recycled card still carries the rule
            // from its earlier position, and keeping both would leave conflicting alignments.
            lp.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            lp.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }
        // Setting the params again makes the view lay itself out with the changed rules.
        vCard.setLayoutParams(lp);
    }

    private void setAppLaunchButton(final JSONObject apps) {
        final String packageID = AppLibraryJSONManager.getAppPackageName(apps);
        // Without a package name the button gets no click listener and no label.
        if (packageID == null) {
            launchAppButton.setOnClickListener(null);
            launchAppButton.setText("");
            return;
        }
        launchAppButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The install check is repeated at click time, so the action follows the current
                // install state even if the label chosen at bind time is out of date.
                Intent launchIntent = mContext.getPackageManager().getLaunchIntentForPackage(packageID);
                AdobeAnalyticsAppLibraryEvent analyticsAppLibraryEvent;
                if (launchIntent == null) {
                    // When nothing can launch the package, the store listing for it opens instead,
                    // and the event is recorded as a store visit rather than an app open.
                    launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageID));
                    // NEW_TASK lets startActivity work from a context that is not an Activity, and
                    // NO_HISTORY keeps the store screen off the back stack once the user leaves
                    // it.
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    analyticsAppLibraryEvent = new AdobeAnalyticsAppLibraryEvent(AdobeAnalyticsEventParams.Type.AdobeEventTypeAppStore.getValue());
                } else {
                    analyticsAppLibraryEvent = new AdobeAnalyticsAppLibraryEvent(AdobeAnalyticsEventParams.Type.AdobeEventTypeAppOpen.getValue());
                }
                try {
                    mContext.startActivity(launchIntent);
                } catch (Exception e) {
                    AdobeLogger.log(Level.ERROR, logTag, "Error in launching intent " + e.getMessage());
                } finally {
                    // Placed in finally so the analytics event is recorded whether or not the
                    // activity could be started.
                    analyticsAppLibraryEvent.trackConsumer(packageID);
                    analyticsAppLibraryEvent.endAndTrackEvent();
                }
            }
        });

        // The label is picked once per binding: the get text when the package has no launch
        // intent, the open text when it has one.
        if (mContext.getPackageManager().getLaunchIntentForPackage(packageID) == null) {
            launchAppButton.setText(mContext.getText(R.string.Adobe_CSDK_IDS_APP_GET));
        } else {
            launchAppButton.setText(mContext.getText(R.string.Adobe_CSDK_IDS_APP_OPEN));
        }
    }

    /**
     * A missing "app_id" or a malformed image URL is logged and leaves the row without an icon.
     */
    private void setAppIcon(final JSONObject apps) {
        URL imageURL;
        String appID;
        // The previous app's icon goes, and the tag names the app now bound, so an icon that
        // arrives for an earlier binding of this recycled row is dropped.
        appIcon.setImageDrawable(null);
        // optString yields an empty string when "app_id" is absent, so the tag is still replaced
        // before the getString below throws and ends the method.
        appIcon.setTag(apps.optString("app_id"));
        try {

            appID = apps.getString("app_id");
            imageURL = new URL(AppLibraryJSONManager.getImageURL(appID));
        } catch (JSONException e) {
            AdobeLogger.log(Level.ERROR, logTag, "error in constructing URL. "+e.getMessage());
            return;
        } catch (MalformedURLException e) {
            AdobeLogger.log(Level.ERROR, logTag, "error in constructing URL. "+e.getMessage());
            return;
        }
        AppIconDownloadManager downloadManager = AppIconDownloadManager.getInstance();

        // The manager may answer with either a cached file or a drawable. On error the row stays
        // without an icon.
        downloadManager.getImageForAppID(imageURL, mContext, appID, AppLibraryJSONManager.getAppPackageName(apps), false,new AppIconDownloadManager.ImageAvailableHandler() {
            @Override
            public void onImageAvailable(String val, File file) {
                AdobeLogger.log(Level.DEBUG, logTag, "image downloaded at " + file.getPath());
                // The file is applied only if the value reported back still equals this view's
                // tag, that is, no newer binding has taken over the row.
                if (val.equals(appIcon.getTag()))
                    appIcon.setImageURI(Uri.fromFile(file));
            }

            @Override
            public void onImageAvailable(String val, Drawable drawable) {
                AdobeLogger.log(Level.DEBUG, logTag, "image drawable available " + val);
                if (val.equals(appIcon.getTag()))
                    appIcon.setImageDrawable(drawable);
            }

            @Override
            public void onError(String val) {
                // Nothing is set on error, so the view stays as it was cleared at the start of
                // this method.
                AdobeLogger.log(Level.DEBUG, logTag, "error in image downloaded " + val);
            }
        });
    }

    /**
     * Shows the localized "by" prefix plus the developer name, each in its own color. Without
     * "developer_name" the view is left empty.
     */
    private void setDeveloper(final JSONObject apps) {

        if (apps.has("developer_name")) {
            String byDev = mContext.getResources().getString(R.string.Adobe_CSDK_IDS_BY) + " ";
            String devName;
            try {
                devName = apps.getString("developer_name");

            } catch (JSONException e) {
                e.printStackTrace();
                AdobeLogger.log(Level.ERROR, logTag, "app developer details missing, hiding developer");
                appDeveloper.setVisibility(View.INVISIBLE);
                return;
            }
            SpannableString spannableString = new SpannableString(byDev + devName);
            // This is the prefix length, used as the boundary between the two color spans. With
            // the prefix "by " and the name "Studio" the string has 9 characters, so 9 - 6 = 3.
            // Characters 0 to 3 take the prefix color and 3 to 9 take the name color.
            int length = spannableString.length() - devName.length();
            spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.Adobe_CSDK_app_dev_by_color)), 0, length, 0);
            spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.Adobe_CSDK_app_dev_color)), length, spannableString.length(), 0);
            appDeveloper.setText(spannableString);
        } else {
            // Cleared so a recycled row does not keep the previous app's developer.
            appDeveloper.setText("");
        }
    }
}
