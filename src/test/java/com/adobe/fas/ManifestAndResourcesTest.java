package com.adobe.fas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** The build's own checks: the manifest starts what the app is, and the first commit's fixed resource ids hold. */
@RunWith(RobolectricTestRunner.class)

public class ManifestAndResourcesTest {

    @Test
    @Config(application = Application.class) // until FillAndSignApplication is in the build
    public void manifestNamesTheApplicationAndTheLauncherAndroidStarts() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String manifest = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("src/main/AndroidManifest.xml")));
        assertTrue(manifest.contains("android:name=\"com.adobe.fas.FillAndSignApplication\""));
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.adobe.fas");
        List<ResolveInfo> launchers = context.getPackageManager().queryIntentActivities(main, 0);
        assertEquals(1, launchers.size());
        assertEquals("com.adobe.fas.Home.FASHome", launchers.get(0).activityInfo.name);
    }

    @Test
    @Config(application = Application.class)
    public void pinnedIdsOfTheFirstCommitResolveToTheirResources() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("string", context.getResources().getResourceTypeName(com.adobe.analytics.R.string.ALLOW_STR));
        assertEquals("ALLOW_STR", context.getResources().getResourceEntryName(com.adobe.analytics.R.string.ALLOW_STR));
        assertEquals("coachmark_layout", context.getResources().getResourceEntryName(com.adobe.libs.dcmanalytics.R.layout.coachmark_layout));
        assertEquals("cardview_dark_background", context.getResources().getResourceEntryName(androidx.cardview.R.color.cardview_dark_background));
    }
}
