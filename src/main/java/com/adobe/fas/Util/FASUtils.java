/*
 * Static helpers for Android screens: action bar setup, keyboard show and hide, a training video
 * pager, an overflow popup menu, alert dialogs, and network, locale, Play services and UTC date
 * format checks. initializeVideoPager hides the pager container and writes video thumbnails before
 * showTrainingVideos attaches a fresh adapter and shows it. hideTrainingViewIfVisible detaches the
 * adapter and hides the container again. showOverflowMenu stores the popup and its layout in
 * static fields, which dismissOverflowMenu and isOverflowMenuOpen then read, so only the most
 * recent popup is tracked.
 */
package com.adobe.fas.Util;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.adobe.analytics.Analytics.AnalyticsWrapper;
import com.adobe.fas.Document.FASDocumentViewer;
import com.adobe.fas.Document.FASVideoPagerAdapter;
import com.adobe.fas.Document.FASVideoPagerContainer;
import com.adobe.fas.Home.FASHome;
import com.adobe.fas.R;
import com.adobe.fas.auth.FasAccountManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class FASUtils {
    /**
     * Durations in milliseconds: MINUTE is 60,000, HOUR is 3,600,000 and DAY is 86,400,000.
     */
    public static final long MINUTE = 60 * 1000L;
    public static final long HOUR = 60 * MINUTE;
    public static final long DAY = 24 * HOUR;
    public static final String NEW_LINE = "\n";
    /**
     * Holds the popup most recently built by showOverflowMenu; each call replaces it without
     * dismissing the previous one.
     */
    private static PopupWindow sOverFlowPopupMenu = null;
    /**
     * Root of the overflow menu's view tree, set by showOverflowMenu and reset to null only when
     * dismissOverflowMenu closes a showing popup.
     */
    public static View mOverFlowLayout = null;

    /**
     * Initializes action bar
     *
     * @param actionBar           Action bar instance
     * @param title               Action bar title
     * @param logo                If not null, the action bar logo is shown
     * @param showHomeAsUp        If the up indicator is shown
     * @param context            Activity to access resources
     */
    public static void initializeActionBarTitle(final ActionBar actionBar, final String title,
                                                final Drawable logo, final boolean showHomeAsUp, final Context context) {
        actionBar.setTitle(title);
        // The logo argument only switches logo display on; the drawable set is always
        // R.drawable.title.
        if (logo != null) {
            actionBar.setDisplayUseLogoEnabled(true);
            actionBar.setLogo(R.drawable.title);
        }
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        if (showHomeAsUp) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.actionbarup);
        }

        // The integer resource is passed straight to setElevation, which takes pixels.
        actionBar.setElevation(context.getResources().getInteger(R.integer.actionbar_elevation));
    }

    /**
     * shows the on-screen keyboard
     *
     * @param view    View to which focus must be assigned
     * @param context Activity to access resources
     */
    public static void showKeyboard(final View view, final Context context) {
        final InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Posting defers showSoftInput until the view's message queue runs it, after the current
        // UI work is done.
        view.post(new Runnable() {
            @Override
            public void run() {
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    /**
     * hides the on-screen keyboard
     *
     * @param view    View whose window token is used
     * @param context Activity to access resources
     **/
    public static void hideKeyboard(View view, Context context) {
        // Any exception, for example from a null view or context, is swallowed, so hiding is best
        // effort.
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The no-argument isActive reports whether any view is currently served by the input
            // method.
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
        }
    }

    public static void showTrainingVideos(Activity activity) {
        FASVideoPagerContainer container = activity.findViewById(R.id.pager_container);
        // Reuses the container that initializeVideoPager prepared and builds a new adapter on
        // every call.
        container.setVisibility(View.VISIBLE);

        ViewPager pager = container.getViewPager();

        FASVideoPagerAdapter adapter = new FASVideoPagerAdapter(activity);
        pager.setAdapter(adapter);
    }

    public static void initializeVideoPager(Activity activity) {
        FASVideoPagerContainer container = activity.findViewById(R.id.pager_container);
        container.bringToFront();
        ViewPager pager = container.getViewPager();
        // The off-screen page limit equals the number of videos in the array, so every page is
        // kept alive at once.
        pager.setOffscreenPageLimit(activity.getResources().obtainTypedArray(R.array.video_list).length());
        pager.setPageMargin(activity.getResources().getDimensionPixelSize(R.dimen.video_pager_margin));
        pager.setClipChildren(false);
        container.setVisibility(View.GONE);
        // Thumbnail extraction runs synchronously on the calling thread.
        createVideoThumbnail(activity);
    }

    private static void createVideoThumbnail(Activity activity) {
        try {
            TypedArray videoList = activity.getResources().obtainTypedArray(R.array.video_list);
            // Only the first video's thumbnail is checked; if it decodes, all thumbnails are
            // assumed present, otherwise every one is regenerated.
            if (getThumbnail(videoList.getString(0)) == null) {
                for (int index = 0; index < videoList.length(); index++) {
                    Uri uri = Uri.parse("android.resource://" + activity.getPackageName() + "/raw/" + videoList.getString(index));
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(activity, uri);
                    // The time is in microseconds: 100,000 is 0.1 s, and OPTION_PREVIOUS_SYNC
                    // takes the sync frame at or before it. The thumbnail file gets the same name
                    // as the video entry.
                    saveThumbnail(retriever.getFrameAtTime(100000, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC), videoList.getString(index));
                }
            }
        } catch (Exception e) {
            // A failure here ends the loop, so later videos get no thumbnail.
            e.printStackTrace();
        }
    }

    private static void saveThumbnail(Bitmap bitmap, String fileName) {
        try {
            // Files go in the root of external storage, named exactly as the video entry with no
            // extension added.
            File root = Environment.getExternalStorageDirectory();
            File thumbnailPath = new File(root, fileName);
            FileOutputStream out = new FileOutputStream(thumbnailPath);
            // PNG is lossless, so the quality value 90 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            // Errors are only printed, so createVideoThumbnail's loop moves on to the next video.
            e.printStackTrace();
        }
    }

    public static Bitmap getThumbnail(String thumbnailName) {
        try {
            String thumbnailPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + thumbnailName;
            // decodeFile returns null when the file is missing or cannot be decoded, so a null
            // result means there is no cached thumbnail.
            return BitmapFactory.decodeFile(thumbnailPath);
        } catch (Exception ignore) {
        }
        return null;
    }

    public static void hideTrainingViewIfVisible(Activity activity) {
        FASVideoPagerContainer container = activity.findViewById(R.id.pager_container);
        ViewPager pager = container.getViewPager();
        // Clearing the adapter releases the video pages; the next showTrainingVideos call supplies
        // a new one.
        pager.setAdapter(null);
        container.setVisibility(View.GONE);
    }

    public static void dismissOverflowMenu(ViewGroup parentView) {
        // Does nothing when no popup was ever created or it is already closed.
        if (sOverFlowPopupMenu != null && sOverFlowPopupMenu.isShowing()) {
            sOverFlowPopupMenu.dismiss();
            mOverFlowLayout = null;
        }
    }

    public static boolean isOverflowMenuOpen() {
        return ((sOverFlowPopupMenu != null) && (sOverFlowPopupMenu.isShowing()));
    }

    public static void showOverflowMenu(Activity parent_activity, ViewGroup parentView, float popupOffsetForOverflowAnchorView) {
        Context appContext = parent_activity.getApplicationContext();

        LinearLayout mOverflowMenu = parent_activity.findViewById(R.id.home_overflow_menu);
        LayoutInflater mLayoutInflater = (LayoutInflater) parent_activity.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // When the root is non-null, inflate attaches the layout to it and returns that root, so
        // mOverFlowLayout is the home_overflow_menu container. When the root is null, it is the
        // newly inflated layout.
        mOverFlowLayout = mLayoutInflater.inflate(R.layout.
                fas_home_overflow_menu, mOverflowMenu);
        int yOffset = 0;
        // Only API 21 exactly gets the window y offset; every other version shows the popup at y
        // 0.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop the popup is offset by the parent view's y position in the window
            int[] anchorViewLocation = new int[2];
            parentView.getLocationInWindow(anchorViewLocation);
            yOffset = anchorViewLocation[1];
        }
        int popupWidth = appContext.getResources().getDimensionPixelSize(R.dimen.overflow_menu_width);
        // The height is one button height per visible row. Home signed in gives 4 rows, home
        // signed out gives 3, and other screens keep 1; with 48 px buttons that is 192, 144 or 48
        // px.
        int popupHeight = appContext.getResources().getDimensionPixelSize(R.dimen.sign_button_height);

        boolean isHomeScreen = parent_activity instanceof FASHome;
        if (isHomeScreen) {
            if (FasAccountManager.isAuthenticated())
                popupHeight *= 4;
            else
                popupHeight *= 3;
        }

        sOverFlowPopupMenu = new PopupWindow(mOverFlowLayout);

        sOverFlowPopupMenu.setWidth(popupWidth);
        sOverFlowPopupMenu.setHeight(popupHeight);
        // A focusable popup takes key input such as back.
        sOverFlowPopupMenu.setFocusable(true);
        sOverFlowPopupMenu.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        sOverFlowPopupMenu.setElevation(appContext.getResources().getInteger(R.integer.popupElevation));


        // The float offset is truncated toward zero for the x position.
        sOverFlowPopupMenu.showAtLocation(parentView, Gravity.TOP, (int) popupOffsetForOverflowAnchorView, yOffset);

        final Button btnLgoin = (Button) mOverFlowLayout.findViewById(R.id.btnLogin);
        final LinearLayout profileInfoLayout =  mOverFlowLayout.findViewById(R.id.llProfileInfo);

        if(isHomeScreen) {
            //Display sign in label and hide profile if user is not logged in else display profile info and label as signout
            if (FasAccountManager.isAuthenticated()) {
                TextView tvName = mOverFlowLayout.findViewById(R.id.tvDisplayName);
                TextView tvEmail = mOverFlowLayout.findViewById(R.id.tvEmail);
                tvName.setText(FasAccountManager.getDisplayName());
                tvEmail.setText(FasAccountManager.getEmail());

                btnLgoin.setText(R.string.signout);
                profileInfoLayout.setVisibility(View.VISIBLE);

            } else {
                btnLgoin.setText(R.string.signin);
                profileInfoLayout.setVisibility(View.GONE);
            }

            btnLgoin.setTag(parentView);

            // Authentication is checked again at click time, so the action follows the current
            // state rather than the state when the menu was built.
            btnLgoin.setOnClickListener(view -> {
                if (FasAccountManager.isAuthenticated()) {
                    FasAccountManager.logout(parent_activity, false);
                } else {
                    ((FASHome) parent_activity).showLogin();
                }
                // Dismisses the popup directly, so mOverFlowLayout is not reset here as it is in
                // dismissOverflowMenu.
                sOverFlowPopupMenu.dismiss();
            });
        }
        else {
            profileInfoLayout.setVisibility(View.GONE);
            btnLgoin.setVisibility(View.GONE);
        }
        Button btnSettings = mOverFlowLayout.findViewById(R.id.btn_settings);
        if(isHomeScreen) {
            // The tag carries parentView to the click handler, which passes it to
            // dismissOverflowMenu.
            btnSettings.setTag(parentView);
            btnSettings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissOverflowMenu((ViewGroup) v.getTag());
                    if (parent_activity instanceof FASHome) {
                        FASHome activity2 = (FASHome) parent_activity;
                        activity2.showSettings();
                    }
                }
            });
        }
        else{
            // Off the home screen the help guide is the only visible button; its padding comes
            // from the sign_left_offset and alert_dialog_vertical_padding dimensions.
            Button btn_help_guide = mOverFlowLayout.findViewById(R.id.btn_help_guide);
            btn_help_guide.setPadding(parent_activity.getResources()
                    .getDimensionPixelOffset(R.dimen.sign_left_offset),
                    parent_activity.getResources().getDimensionPixelOffset(R.dimen.alert_dialog_vertical_padding),
                    0,
                    parent_activity.getResources().getDimensionPixelOffset(R.dimen.alert_dialog_vertical_padding));
            btnSettings.setVisibility(View.GONE);
        }

        Button btn_help_guide = mOverFlowLayout.findViewById(R.id.btn_help_guide);
        btn_help_guide.setTag(parentView);
        // Dispatches on the activity type; an activity that is neither type only dismisses the
        // menu.
        btn_help_guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissOverflowMenu((ViewGroup) v.getTag());
                if (parent_activity instanceof FASHome) {
                    FASHome activity = (FASHome) parent_activity;
                    activity.showTrainingVideo();
                } else if (parent_activity instanceof FASDocumentViewer) {
                    FASDocumentViewer activity = (FASDocumentViewer) parent_activity;
                    activity.showTrainingVideos();
                }
            }
        });

        // Logs an analytics view event every time the menu is shown.
        AnalyticsWrapper.logView("FormEditor", "FormEditor:Signature", "FormEditor:Signature", null);
    }

    /**
     * Returns the dialog without showing it, so the caller must call show.
     */
    public static AlertDialog createFileShareAlertDialog(Activity activity) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity,
                AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

        dialogBuilder.setTitle(R.string.error);
        dialogBuilder.setMessage(R.string.share_fail);
        dialogBuilder.setPositiveButton(
                activity.getApplicationContext().getString(R.string.IDS_OK_STR),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // Get the AlertDialog from create()
        return dialogBuilder.create();
    }

    /**
     * Returns "" when the default locale's country matches the US, otherwise "_" plus the
     * lowercased country code: Locale.GERMANY gives "_de", and a locale with no country gives "_".
     */
    public static String getGeoCodeForLegalUrl() {
        if (Locale.getDefault().getCountry().equals(Locale.US.getCountry())) {
            return "";
        } else {
            return "_" + Locale.getDefault().getCountry().toLowerCase();
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when there is no active network, which leaves the
        // result false.
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        boolean isAvailable = false;

        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            // Network is present and connected.
            isAvailable = true;
            int networkType = networkInfo.getType();
            // A connected network of any other type, such as ethernet or VPN, is reported as
            // unavailable.
            switch (networkType) {
                // Check for network type Mobile and Wifi types
                case ConnectivityManager.TYPE_MOBILE:
                case ConnectivityManager.TYPE_WIFI:
                    break;
                default:
                    isAvailable = false;
                    break;
            }
        }
        return isAvailable;
    }

    public static void overrideActionBarBackBehavior(Activity activity) {
        // Passing 0 keeps the current up indicator, because setActionBarBackBehavior skips
        // setHomeAsUpIndicator for 0.
        overrideActionBarBackBehavior(activity, 0);
    }

    public static void overrideActionBarBackBehavior(Activity activity, int upDrawableId) {
        setActionBarBackBehavior(activity, true, upDrawableId);
    }

    public static void revertActionBarBackBehavior(Activity activity, int drawableId) {
        setActionBarBackBehavior(activity, false, drawableId);
    }

    private static TextView getActionBarTitleView(Activity activity) {
        // Looks up the platform's internal action_bar_title id; findViewById returns null if no
        // such view is present.
        int titleId = Resources.getSystem().getIdentifier("action_bar_title", "id",
                "android");
        return (TextView) activity.findViewById(titleId);
    }

    private static void setActionBarBackBehavior(Activity activity, boolean overrideEnabled, int upDrawableId) {
        ActionBar actionBar = activity.getActionBar();
        // Nothing happens for an activity without an action bar. Otherwise the home icon is always
        // hidden, whether the override is enabled or reverted.
        if (null != actionBar) {
            if (0 != upDrawableId) {
                actionBar.setHomeAsUpIndicator(upDrawableId);
            }
            actionBar.setDisplayHomeAsUpEnabled(overrideEnabled);
            actionBar.setHomeButtonEnabled(overrideEnabled);
            actionBar.setDisplayShowHomeEnabled(false);
        }
    }

    public static void clearCookies(Context context) {
        CookieSyncManager cookieSyncMngr = CookieSyncManager
                .createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        // removeAllCookie deletes both persistent and session cookies.
        cookieManager.removeAllCookie();
        cookieManager.removeSessionCookie();
    }

    public static void showInfo(Context context, int stringID,
                                final boolean finishActivity, DialogInterface.OnClickListener listener) {

        // Resolves the string resource and then follows the same path as the String overload.
        String toast = context.getResources().getString(stringID);
        showAlertMsg(toast, finishActivity, context, listener);
    }

    public static void showInfo(Context context, String string,
                                final boolean finishActivity, DialogInterface.OnClickListener listener) {

        String toast = string;
        showAlertMsg(toast, finishActivity, context, listener);
    }

    static void showAlertMsg(final String message,final boolean finishActivity,
                             final Context context, DialogInterface.OnClickListener listener) {

        // A null context shows nothing. The dialog cannot be cancelled, so it closes only through
        // its OK button.
        if (context != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            if (listener == null) {
                builder.setMessage(message)
                        .setPositiveButton(R.string.IDS_OK_STR,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {

                                        // Finishing casts the context to Activity, so
                                        // finishActivity needs an Activity context. When a
                                        // listener is supplied, finishActivity has no effect.
                                        if (finishActivity) {
                                            Activity activity = (Activity) context;
                                            activity.finish();
                                        }
                                    }
                                }).setCancelable(false);
            } else {
                builder.setMessage(message).setPositiveButton(R.string.IDS_OK_STR, listener);
                builder.setCancelable(false);
            }
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }
    public static boolean isGooglePlayServicesAvailable(Context ctx){
        GoogleApiAvailability mGoogleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = mGoogleApiAvailability.isGooglePlayServicesAvailable(ctx);
        // Only SUCCESS counts; any other result code, such as missing, disabled or update
        // required, returns false.
        if (resultCode == ConnectionResult.SUCCESS)
            return true;
        else
            return false;

    }
    public static SimpleDateFormat getDefaultUtcTimeFormatter() {
        // SimpleDateFormat is not thread-safe, so a new instance is made on each call. The pattern
        // prints UTC time with no milliseconds and no zone designator.
        SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
        dateFormat1.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat1;
    }

}
