/*
 * Base class for the app's screens. It locks each screen to portrait in onCreate and, in onStart,
 * starts App Center crash reporting and initialises the crash manager. Subclasses keep this
 * behaviour only if they call super in their own onCreate and onStart.
 */
package com.adobe.fas.Util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.adobe.fas.appcenter.ESCrashManager;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.crashes.Crashes;

public class BaseActivity extends FragmentActivity {
    public static final String ENTER_ANIM = "enterAnim";
    public static final String EXIT_ANIM = "exitAnim";

    private static final String APPCENTER_DEV_SECRET = "<APPCENTER_DEV_SECRET>";
    private static final String APPCENTER_STORE_SECRET = "<APPCENTER_STORE_SECRET>";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        forcePortraitOrientation(this);
    }

    @Override
    protected void onStart() {
        // onStart runs every time the activity becomes visible, not just once, so both calls below
        // repeat on each start.
        super.onStart();

        // Microsoft AppCenter initialization
        AppCenter.start(getApplication(), APPCENTER_STORE_SECRET, Crashes.class);
        // The crash-report choice of the settings screen (first call only; no dialog listener).
        ESCrashManager.Companion.init(getApplicationContext(), null);
    }

    /**
     * Static so that activities not derived from this class can apply the same lock. From API 18,
     * USER_PORTRAIT allows normal or reverse portrait according to the sensor and the user's
     * rotation setting; older versions fall back to SENSOR_PORTRAIT.
     */
    public static void forcePortraitOrientation(Activity activity) {
        activity.setRequestedOrientation(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ?
                ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }
}
