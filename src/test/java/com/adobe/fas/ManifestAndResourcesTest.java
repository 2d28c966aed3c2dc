/*
 * Boots the app as declared and checks two things. The manifest must name FillAndSignApplication
 * and exactly one launcher activity, FASHome. Resource ids compiled into library R classes must
 * resolve in the merged resources to the entries they name. Lazy application loading lets the
 * per-process reset run before the first getApplication() creates the app.
 */
package com.adobe.fas;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The build's own checks: the manifest starts what the app is, and the first commit's fixed resource ids hold. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.experimental.LazyApplication(org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON)

public class ManifestAndResourcesTest {

    @org.junit.Before
    public void newProcess() throws Exception {
        // Must run before the first getApplication() call, because that call creates the
        // application from the static state left by earlier tests.
        NewProcess.reset();
    }

    @Test
    public void manifestNamesTheApplicationAndTheLauncherAndroidStarts() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("com.adobe.fas.FillAndSignApplication",
                context.getPackageManager().getApplicationInfo("com.adobe.fas", 0).className);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.adobe.fas");
        List<ResolveInfo> launchers = context.getPackageManager().queryIntentActivities(main, 0);
        // Exactly one activity in the package may answer MAIN with LAUNCHER; a second one fails
        // here even if FASHome is also listed.
        assertEquals(1, launchers.size());
        assertEquals("com.adobe.fas.Home.FASHome", launchers.get(0).activityInfo.name);
    }

    @Test
    public void pinnedIdsOfTheFirstCommitResolveToTheirResources() {
        Context context = RuntimeEnvironment.getApplication();
        // If an id had shifted, the lookup would name another entry or throw, so both the type and
        // the entry name are compared.
        assertEquals("string", context.getResources().getResourceTypeName(com.adobe.analytics.R.string.ALLOW_STR));
        assertEquals("ALLOW_STR", context.getResources().getResourceEntryName(com.adobe.analytics.R.string.ALLOW_STR));
        assertEquals("coachmark_layout", context.getResources().getResourceEntryName(com.adobe.libs.dcmanalytics.R.layout.coachmark_layout));
        assertEquals("cardview_dark_background", context.getResources().getResourceEntryName(androidx.cardview.R.color.cardview_dark_background));
    }
}
