/*
 * Drives AppLibraryActivity under Robolectric against the local server from StandInServer.start(),
 * whose apps list is set through CsdkRoutes. Each test opens the screen with an empty intent and
 * idles the main looper until loading ends, either with the progress view gone or with an alert
 * dialog. It then measures and lays out the RecyclerView by hand so its rows can be read. setUp
 * deletes AppLibrary/AppLibrary.json under the files directory, so each test starts without that
 * file. A test that changes the served list keeps the old value in apps, and restoreApps puts it
 * back afterwards.
 */
package com.adobe.creativesdk.foundation.applibrary.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.adobe.creativesdk.foundation.applibrary.R;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthIMSEnvironment;
import com.adobe.creativesdk.foundation.internal.common.AdobeCSDKFoundationInternal;
import com.adobe.creativesdk.foundation.paywall.PayWallController;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.function.BooleanSupplier;

import standin.CsdkRoutes;
import standin.StandInServer;

/**
 * The app library, opened with its intent: the apps list from the apps service, by category and search, with the
 * apps' icons (shown through Robolectric's native graphics, which read image files; its default mode does not).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppLibraryActivityTest {
    /**
     * The served apps JSON read from CsdkRoutes.sApps before a test replaced it; while it is null,
     * restoreApps has nothing to put back.
     */
    private String apps;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        AdobeCSDKFoundationInternal.initializeCSDKFoundation(RuntimeEnvironment.getApplication(), null,
                PayWallController.AppStoreName.ANDROID, null, AdobeAuthIMSEnvironment.AdobeAuthIMSEnvironmentProductionUS);
        // File.delete returns false without throwing when no such file exists, so a first run is
        // fine.
        new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "AppLibrary/AppLibrary.json").delete();
        apps = null;
    }

    @After
    public void restoreApps() throws Exception {
        // Restores only when a test swapped the served list, so tests that leave it alone never
        // call setApps.
        if (apps != null) CsdkRoutes.setApps(apps);
    }

    /**
     * Polls up to 200 times, idling the main looper and sleeping 25 ms between checks, which gives
     * background work about 5 s of sleep to post its results; the final assert fails the test if
     * the condition still does not hold.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * setup() runs create, start and resume, and the wait accepts either end of loading: the
     * progress view GONE on success, or an alert dialog on failure, which the error test then
     * inspects.
     */
    private static AppLibraryActivity open() throws InterruptedException {
        AppLibraryActivity activity = Robolectric.buildActivity(AppLibraryActivity.class, new Intent()).setup().get();
        waitFor(() -> activity.findViewById(R.id.adobe_csdk_progress).getVisibility() == View.GONE
                || ShadowAlertDialog.getLatestAlertDialog() != null);
        return activity;
    }

    /**
     * Measures and lays out the list on an exact 1080x1920 frame so the RecyclerView creates and
     * binds child rows; getChildAt only sees rows that exist after such a pass, so this is called
     * again after each data change.
     */
    private static RecyclerView list(AppLibraryActivity activity) {
        RecyclerView list = activity.findViewById(R.id.adobe_csdk_apps_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /**
     * Reads the i-th laid-out child, which matches adapter position i here because the list is
     * never scrolled.
     */
    private static String name(RecyclerView list, int i) {
        return ((TextView) list.getChildAt(i).findViewById(R.id.adobe_csdk_app_name)).getText().toString();
    }

    @Test
    public void showsTheAppsByCategoryTabAndSearchAndSendsTheUserToTheStore() throws Exception {
        AppLibraryActivity activity = open();
        RecyclerView list = list(activity);
        // Three apps in the served list, with Photo Editor first in adapter order.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Photo Editor", name(list, 0));
        // the apps' icons come from the apps service into the icon cache
        java.io.File icons = new java.io.File(activity.getCacheDir(), "AppLibraryIconCache");
        // The icon file is named by AppLibraryJSONManager.getAppImageFilename for the app id, and
        // a non-zero length means bytes were written to it.
        waitFor(() -> new java.io.File(icons, AppLibraryJSONManager.getAppImageFilename("photo-editor")).length() > 0);

        Spinner categories = activity.findViewById(R.id.adobe_csdk_category_spinner);
        assertEquals("All apps", ((TextView) categories.getSelectedView().findViewById(R.id.adobe_csdk_text1)).getText().toString());
        // Position 1 is the entry after All apps at position 0.
        categories.setSelection(1);
        categories.getOnItemSelectedListener().onItemSelected(categories, null, 1, 1); // what the spinner's layout pass reports
        shadowOf(Looper.getMainLooper()).idle();
        TabLayout tabs = activity.findViewById(R.id.adobe_csdk_sub_category_tabs);
        assertEquals(View.GONE, tabs.getVisibility()); // the code keeps sub-category tabs off (SHOW_SUB_CATEGORY)
        // The chosen category holds two of the three apps.
        assertEquals(2, list(activity).getAdapter().getItemCount());

        // The search field belongs to the toolbar's search action, so the menu item is clicked
        // before the field is looked up.
        shadowOf(activity).clickMenuItem(R.id.adobe_csdk_action_search);
        EditText search = activity.findViewById(R.id.adobe_csdk_search_app_list);
        search.setText("sign");
        // Enter submits the text; the list is then laid out again to read the filtered rows.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        list = list(activity);
        // One match here and three after the empty search below show that the search runs over
        // every app, not only the category chosen above.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Quick Sign", name(list, 0));

        // The launch button starts the store activity, read back as the next started intent, whose
        // data is built from the app's package name.
        list.getChildAt(0).findViewById(R.id.adobe_csdk_launch_app_button).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertNotNull(store);
        assertEquals("market://details?id=com.example.quicksign", store.getDataString());

        // an empty search text matches every app
        search.setText("");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(3, list(activity).getAdapter().getItemCount());
    }


    @Test
    public void anAppsListThatFailsToDownloadEndsInTheErrorThatClosesTheScreen() throws Exception {
        // apps is non-null from here on, so restoreApps calls CsdkRoutes.setApps after this test
        // whatever happens next.
        apps = "restore";
        // The served list is read from the private static field sApps by reflection so restoreApps
        // can put it back.
        java.lang.reflect.Field field = CsdkRoutes.class.getDeclaredField("sApps");
        field.setAccessible(true);
        apps = (String) field.get(null);
        // With the list set to null the apps download is expected to fail, which leads to the
        // error dialog.
        CsdkRoutes.setApps(null);
        AppLibraryActivity activity = open();
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(error);
        assertEquals(activity.getString(R.string.IDS_APPLIBRARY_ERROR), shadowOf(error).getMessage().toString());
        // The positive button finishes the activity; idling the looper runs the click's posted
        // work before isFinishing is checked.
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /**
     * Keeps the current list in apps and serves json in its place for this test only; restoreApps
     * undoes the swap.
     */
    private void serveApps(String json) throws Exception {
        java.lang.reflect.Field field = CsdkRoutes.class.getDeclaredField("sApps");
        field.setAccessible(true);
        apps = (String) field.get(null);
        CsdkRoutes.setApps(json);
    }

    @Test
    public void anAppsListWithoutCategoriesStillShowsItsApps() throws Exception {
        // The JSON gives one app with sub_categories but no category data, and the list must still
        // show that app.
        serveApps("{\"apps\":[{\"app_id\":\"quick-sign\",\"name\":\"Quick Sign\",\"developer_name\":\"Paperless Co\","
                + "\"description\":\"Sign documents\",\"package_name\":\"com.example.quicksign\",\"sub_categories\":[\"sign\"]}]}");
        AppLibraryActivity activity = open();
        // A GONE progress view shows that loading succeeded rather than ending in the error
        // dialog, which open() also accepts.
        assertEquals(View.GONE, activity.findViewById(R.id.adobe_csdk_progress).getVisibility());
        RecyclerView list = list(activity);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Quick Sign", name(list, 0));
    }

    @Test
    public void theListShowsWhenTheUserComesBackAfterItLoadedInTheBackground() throws Exception {
        java.util.List<Runnable> downloads = new java.util.ArrayList<>();
        // AsyncTask work is queued in downloads instead of running, so the list cannot arrive
        // before the screen is paused and stopped.
        ShadowPausedAsyncTask.overrideExecutor(downloads::add);
        ActivityController<AppLibraryActivity> controller =
                Robolectric.buildActivity(AppLibraryActivity.class, new Intent()).setup();
        controller.pause().stop();
        // The executor is reset before the queued tasks run, so any task they start goes to the
        // normal executor.
        ShadowPausedAsyncTask.overrideExecutor(null);
        downloads.forEach(Runnable::run); // the apps list arrives while the user is away
        shadowOf(Looper.getMainLooper()).idle();
        // Restarting and resuming must show the list that arrived while the screen was stopped.
        AppLibraryActivity activity = controller.restart().resume().get();
        waitFor(() -> activity.findViewById(R.id.adobe_csdk_progress).getVisibility() == View.GONE);
        assertEquals(3, list(activity).getAdapter().getItemCount());
    }

    @Test
    @Config(qualifiers = "w900dp") // wide enough for the two-column grid
    public void aRecycledRowShowsOnlyTheAppItIsBoundToNow() throws Exception {
        // The second app has only a name and sub_categories, with no app_id, developer,
        // description or package name, so its row should show empty fields.
        serveApps("{\"apps\":[{\"app_id\":\"photo-editor\",\"name\":\"Photo Editor\",\"developer_name\":\"Example Labs\","
                + "\"description\":\"Crop and retouch photos\",\"package_name\":\"com.example.photoeditor\",\"sub_categories\":[\"edit\"]},"
                + "{\"name\":\"Sketch Pad\",\"sub_categories\":[\"edit\"]}]}");
        java.util.List<Runnable> downloads = new java.util.ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(downloads::add);
        AppLibraryActivity activity = Robolectric.buildActivity(AppLibraryActivity.class, new Intent()).setup().get();
        // Runs queued tasks in order only until the progress view is gone, that is, until the apps
        // list has loaded; later tasks stay queued.
        for (int i = 0; i < downloads.size() && activity.findViewById(R.id.adobe_csdk_progress).getVisibility() != View.GONE; i++) {
            downloads.get(i).run(); // the apps list
            shadowOf(Looper.getMainLooper()).idle();
        }
        RecyclerView list = activity.findViewById(R.id.adobe_csdk_apps_list);
        AppListAdapter adapter = (AppListAdapter) list.getAdapter();
        // Creates and binds the row directly, first to the app with an icon and then to the one
        // without.
        AppViewHolder row = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(row, 0);
        adapter.bindViewHolder(row, 1); // the row is recycled for the second app before the first app's icon came
        // The last queued task is run only after the row was rebound, so its result must not show
        // on the row that now belongs to the second app.
        downloads.get(downloads.size() - 1).run();
        ShadowPausedAsyncTask.overrideExecutor(null);
        shadowOf(Looper.getMainLooper()).idle();

        // Nothing from Photo Editor is left on the rebound row: no logo, and empty description,
        // author and button text.
        assertNull(((ImageView) row.itemView.findViewById(R.id.adobe_csdk_app_logo)).getDrawable());
        assertEquals("", ((TextView) row.itemView.findViewById(R.id.adobe_csdk_app_description)).getText().toString());
        assertEquals("", ((TextView) row.itemView.findViewById(R.id.adobe_csdk_app_author)).getText().toString());
        TextView button = row.itemView.findViewById(R.id.adobe_csdk_launch_app_button);
        assertEquals("", button.getText().toString());
        // Clicking the button starts no activity, since the second app has no package name to
        // open.
        button.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        RelativeLayout.LayoutParams card = (RelativeLayout.LayoutParams) row.itemView.findViewById(R.id.adobe_csdk_card_view).getLayoutParams();
        // getRules() holds 0 for a rule that is not set, so after rebinding the card is not
        // aligned to the parent's right edge.
        assertEquals(0, card.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
    }
}
