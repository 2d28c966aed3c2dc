/*
 * Opens the action resolver activity under Robolectric with a filter naming one action type and,
 * optionally, one input type. It waits for the apps service on the server that
 * StandInServer.start() runs to fill the list, then checks what the activity shows and returns.
 * The list is nested: each category row holds its own RecyclerView of actions, and each list must
 * be measured and laid out by hand before it has child views.
 */
package com.adobe.creativesdk.foundation.applibrary.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.adobe.creativesdk.foundation.adobeinternal.adobe360.Adobe360WorkflowActionFilter;
import com.adobe.creativesdk.foundation.adobeinternal.adobe360.Adobe360WorkflowActionType;
import com.adobe.creativesdk.foundation.applibrary.R;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthIMSEnvironment;
import com.adobe.creativesdk.foundation.internal.common.AdobeCSDKFoundationInternal;
import com.adobe.creativesdk.foundation.paywall.PayWallController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Collections;

import standin.StandInServer;

/** The action resolver, opened with a filter: it lists the actions the apps service offers and returns the chosen one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActionResolverActivityTest {

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        AdobeCSDKFoundationInternal.initializeCSDKFoundation(RuntimeEnvironment.getApplication(), null,
                PayWallController.AppStoreName.ANDROID, null, AdobeAuthIMSEnvironment.AdobeAuthIMSEnvironmentProductionUS);
        // the photo editor is installed: choosing its action hands the action back at once
        ComponentName launcher = new ComponentName("com.example.photoeditor", "com.example.photoeditor.Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(launcher);
        // The MAIN/LAUNCHER filter makes the activity appear in package-manager queries for
        // launchable apps, not only as a known component.
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(launcher, main);
    }

    /**
     * Measures at exactly 1080 wide and up to 1920 high, then lays out at the measured height.
     * RecyclerView creates its child views only during layout, so getChildAt returns null before
     * this.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list;
    }

    /** The resolver opened with a filter of one type, once it lists the actions the service offers. */
    private static ActionResolverActivity open(Adobe360WorkflowActionType type, String input) throws Exception {
        Bundle extras = new Bundle();
        // A null input leaves the filter's input list null rather than empty.
        extras.putParcelable(ActionResolverActivity.FILTER_CRITERIA, new Adobe360WorkflowActionFilter(
                Collections.singletonList(type), input == null ? null : Collections.singletonList(input)));
        // setup() takes the activity through create, start and resume.
        ActivityController<ActionResolverActivity> controller =
                Robolectric.buildActivity(ActionResolverActivity.class, new Intent().putExtras(extras)).setup();
        RecyclerView categories = controller.get().findViewById(R.id.adobe_csdk_list);
        // The adapter arrives only after the service answers, so this polls up to 200 times at 25
        // ms, about 5 seconds, running main-looper tasks between sleeps. The loop never fails by
        // itself; a missing adapter shows up later in the caller.
        for (int i = 0; i < 200 && categories.getAdapter() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        laidOut(categories);
        return controller.get();
    }

    @Test
    public void listsTheFilteredActionsAndReturnsTheChosenActionsId() throws Exception {
        ActionResolverActivity activity = open(Adobe360WorkflowActionType.Adobe360WorkflowActionEdit, "image/png");
        RecyclerView categories = activity.findViewById(R.id.adobe_csdk_list);
        // Only the Edit category matches the single-type filter.
        assertEquals(1, categories.getAdapter().getItemCount());
        View category = categories.getChildAt(0);
        assertEquals("Edit", ((TextView) category.findViewById(R.id.adobe_csdk_category)).getText().toString());
        // The category's inner list has the same id as the outer list, so it is looked up from the
        // category view, not from the activity.
        RecyclerView actions = laidOut(category.findViewById(R.id.adobe_csdk_list));
        View action = actions.getChildAt(0);
        assertEquals("Retouch", ((TextView) action.findViewById(R.id.adobe_csdk_app_description)).getText().toString());

        // performClick runs the click handler directly, so the result can be checked without
        // idling.
        action.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("edit-photo", shadowOf(activity).getResultIntent().getStringExtra("ActionID"));
    }

    @Test
    public void anActionOfAnAppThatIsNotInstalledShowsTheIconTheServiceNames() throws Exception {
        // A capture action with no input type; only the photo editor was registered as installed
        // in setUp.
        ActionResolverActivity activity = open(Adobe360WorkflowActionType.Adobe360WorkflowActionCapture, null);
        View category = ((RecyclerView) activity.findViewById(R.id.adobe_csdk_list)).getChildAt(0);
        View action = laidOut(category.findViewById(R.id.adobe_csdk_list)).getChildAt(0);
        assertEquals("Scan a page", ((TextView) action.findViewById(R.id.adobe_csdk_app_description)).getText().toString());
        ImageView icon = action.findViewById(R.id.adobe_csdk_app_icon);
        // The icon is set later, once loaded, so this waits up to about 5 seconds for a drawable
        // to appear.
        for (int i = 0; i < 200 && icon.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertNotNull(icon.getDrawable());
    }
}
