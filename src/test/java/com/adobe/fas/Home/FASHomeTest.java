/*
 * Robolectric tests that build the home activity as Android would run it and drive it through its
 * screens, checking the intents it starts, the dialogs and toasts it shows, and what ends up in
 * the document store and shared preferences. The helpers startHome, restart,
 * openFileDialogChoices, longPressFirst and clickActionModeItem bring the activity to the state a
 * test needs, and each test then reads the outcome through Robolectric shadows. State persists
 * within a test: restart runs the application's start-up again over the same files and
 * preferences, so a later startHome sees what an earlier one stored. The first start of a test
 * launches the sign-in promo for result, so several tests take it off the queue before looking for
 * the intent they check.
 */
package com.adobe.fas.Home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.adobe.fas.DataStorage.FASDocStore;
import com.adobe.fas.Document.FASDocumentViewer;
import com.adobe.fas.DocumentBrowser.FASDocumentBrowser;
import com.adobe.fas.R;
import com.adobe.fas.Settings.FASSettings;
import com.adobe.fas.Util.FileUtils;
import com.adobe.fas.appcenter.ESCrashManager;
import com.adobe.fas.extensions.SharedPreferenceExtKt;
import com.adobe.fas.view.auth.LaunchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;

/** The home screen's jobs, from the start as Android runs it. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.experimental.LazyApplication(org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON)
public class FASHomeTest {

    /**
     * The application Robolectric created for the test. restart calls onCreate on this same
     * instance rather than making a new one, so files and preferences written through it survive.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        // This is the same reset that restart performs, so a test's first startHome comes after
        // the same step as every later restarted start.
        com.adobe.fas.NewProcess.reset();
        app = org.robolectric.RuntimeEnvironment.getApplication();
    }

    private FASHome startHome() {
        // setup() takes the activity through create, start, resume and becoming visible. Idling
        // the main looper then runs what those steps posted before the test inspects the activity.
        FASHome home = Robolectric.buildActivity(FASHome.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** The application's start again on the same data, as in a new process. */
    private void restart() throws Exception {
        com.adobe.fas.NewProcess.reset();
        // Runs the application's start-up again on the same instance. Data on disk and in
        // preferences is not cleared, and the persistence tests rely on that.
        app.onCreate();
    }

    private static String title(View cell) {
        // Reads the title that a grid cell shows in its text view. It is used on cells the adapter
        // builds without attaching them to the grid.
        return ((TextView) cell.findViewById(R.id.text)).getText().toString();
    }

    @Test
    public void startShowsHomeAndOffersTheSignInPromoFirstThenAtMostThreeTimesIn90Days() {
        // Checks that Robolectric started the application class named in the manifest, so its
        // start-up code runs in these tests.
        assertEquals("com.adobe.fas.FillAndSignApplication", app.getClass().getName());
        FASHome home = startHome();
        // The first start launches the sign-in screen for result. The asserted request code is the
        // one the activity uses for that launch.
        ShadowActivity.IntentForResult promo = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(LaunchActivity.class.getName(), promo.intent.getComponent().getClassName());
        assertEquals(5001, promo.requestCode);

        // shown again only after MIN_DAY_BETWEEN_EACH_SHOWN
        assertNull(shadowOf(startHome()).getNextStartedActivityForResult());
        // One day in milliseconds: 24 × 3600 × 1000 = 86,400,000. Moving the last-shown timestamp
        // six days back is enough for the next start to show the promo again.
        long day = 24L * 3600 * 1000;
        SharedPreferenceExtKt.setLastLaunchScreenShownTimestamp(app, System.currentTimeMillis() - 6 * day);
        assertNotNull(shadowOf(startHome()).getNextStartedActivityForResult());
        SharedPreferenceExtKt.setLastLaunchScreenShownTimestamp(app, System.currentTimeMillis() - 6 * day);
        assertNotNull(shadowOf(startHome()).getNextStartedActivityForResult());
        // three shows within 90 days: no more
        SharedPreferenceExtKt.setLastLaunchScreenShownTimestamp(app, System.currentTimeMillis() - 6 * day);
        assertNull(shadowOf(startHome()).getNextStartedActivityForResult());
        // 90 days after the first show the counter starts again
        SharedPreferenceExtKt.setFirstLaunchScreenShownTimestamp(app, System.currentTimeMillis() - 91 * day);
        assertNotNull(shadowOf(startHome()).getNextStartedActivityForResult());
        // Trace: three shows are counted, and the fourth attempt is refused. Once the first-shown
        // timestamp is 91 days back, past the 90-day window, the promo shows again and the counter
        // reads zero afterwards.
        assertEquals(0, SharedPreferenceExtKt.getLaunchScreenCount(app));
    }

    @Test
    public void aKeyStoreThatNoLongerOpensWithTheSavedPasswordIsMadeAnewAtTheNextStart() throws Exception {
        // Clears the preferences file named AndroidKeyStore, so the next start no longer finds the
        // saved password. restart must then build a new key store for the round trip below to
        // succeed.
        app.getSharedPreferences("AndroidKeyStore", 0).edit().clear().commit();
        restart();
        com.adobe.fas.Util.FASDataSecurity security = new com.adobe.fas.Util.FASDataSecurity(app);
        // A fresh security object returns the same text from encrypt and then decrypt only if the
        // rebuilt key store is usable.
        assertEquals("a note", security.decryptString(security.encryptString("a note")));
    }

    @Test
    public void firstLaunchAddsTheSampleFormToTheRecentGridOnce() throws Exception {
        FASHome home = startHome();
        GridView grid = home.findViewById(R.id.gridView);
        // The grid has three cells for one stored document. The sample form fills the first cell;
        // the second is a placeholder whose title text is hidden.
        assertEquals(3, grid.getCount());
        View first = grid.getAdapter().getView(0, null, grid);
        assertEquals("Sample Form", title(first));
        assertNotNull(((android.widget.ImageView) first.findViewById(R.id.image)).getDrawable());
        assertEquals(View.GONE, grid.getAdapter().getView(1, null, grid).findViewById(R.id.text).getVisibility());

        FileUtils.putBooleanPref("chk_suggest_word", false, app); // Suggestions turned off in Settings
        restart(); // the device key store keeps the stored password, so the preferences are kept
        startHome();
        // After a restart and a new start, the store still holds exactly one document, so the
        // sample is not added twice. The suggestion preference written before the restart still
        // reads false.
        assertEquals(1, FASDocStore.getInstance(app).getSortedMetaData().length);
        assertFalse(FileUtils.getBooleanPref("chk_suggest_word", app, true));
    }

    @Test
    public void viewAllOpensTheBrowserListingEveryStoredDocument() throws Exception {
        FASHome home = startHome();
        FASDocStore store = FASDocStore.getInstance(app);
        try (InputStream in = app.getAssets().open("Sample Form.pdf")) {
            // Adds a second document from the bundled sample PDF under its own uuid and title.
            // storeMetaData is called before the browser is built, and the browser then counts two
            // documents.
            store.createOfflineDocument("second-uuid", "Second", in);
        }
        store.storeMetaData();
        home.findViewById(R.id.viewAll).performClick();
        Intent browse = shadowOf(home).getNextStartedActivity();
        assertEquals(FASDocumentBrowser.class.getName(), browse.getComponent().getClassName());

        // The browser is built from the exact intent the home screen started, so every extra it
        // carries reaches the browser.
        FASDocumentBrowser browser = Robolectric.buildActivity(FASDocumentBrowser.class, browse).setup().get();
        GridView grid = browser.findViewById(R.id.gridView);
        assertEquals(2, grid.getCount());
        // A tap on position 1 must start the viewer with the uuid of a document the store actually
        // holds.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 0);
        Intent open = shadowOf(browser).getNextStartedActivity();
        assertEquals(FASDocumentViewer.class.getName(), open.getComponent().getClassName());
        assertNotNull(store.getMetadata((String) open.getSerializableExtra(FASDocumentViewer.DOCUMENT_UUID)));
    }

    private ListView openFileDialogChoices(FASHome home) {
        // The plus button shows an alert dialog. Idling lets it appear before the latest dialog is
        // read.
        home.findViewById(R.id.selectForm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return dialog.getListView();
    }

    @Test
    public void plusOpensTheFileDialogAndAPickedFileIsHandedToTheViewer() throws Exception {
        // With storage permission granted up front, the first entry starts the file picker
        // directly. In the test without the grant, a permission request comes first.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FASHome home = startHome();
        shadowOf(home).getNextStartedActivityForResult(); // the sign-in promo
        ListView choices = openFileDialogChoices(home);
        // The dialog offers two choices; position 0 is the one that leads to picking a file.
        assertEquals(2, choices.getCount());
        shadowOf(choices).performItemClick(0);
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(1002, picker.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("application/pdf", picker.intent.getType());

        // Copies the sample PDF into a cache file so the picker result points at a real, readable
        // file.
        File picked = new File(app.getCacheDir(), "Lease.pdf");
        try (InputStream in = app.getAssets().open("Sample Form.pdf")) {
            FileUtils.copy(in, picked);
        }
        shadowOf(home).receiveResult(picker.intent, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent viewer = shadowOf(home).getNextStartedActivity();
        assertEquals(FASDocumentViewer.class.getName(), viewer.getComponent().getClassName());
        // The viewer receives the title as the file name without its extension (Lease.pdf gives
        // Lease), together with the absolute path and the original file URI.
        assertEquals("Lease", viewer.getSerializableExtra(FASDocumentViewer.DOCUMENT_TITLE));
        assertEquals(picked.getAbsolutePath(), viewer.getSerializableExtra(FASDocumentViewer.DOCUMENT_PATH));
        assertEquals(Uri.fromFile(picked), viewer.getParcelableExtra(FASDocumentViewer.DOCUMENT_URI));
    }

    @Test
    public void refusingStorageAccessShowsWhyAndOpensNoPicker() {
        FASHome home = startHome();
        shadowOf(home).getNextStartedActivityForResult();
        shadowOf(openFileDialogChoices(home)).performItemClick(0);
        // Without the grant, Robolectric records the permission request as an activity started for
        // result under code 1111. The test passes that same code to onRequestPermissionsResult.
        assertEquals(1111, shadowOf(home).getNextStartedActivityForResult().requestCode);
        home.onRequestPermissionsResult(1111, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        // A denial is answered with a toast, and no picker is started afterwards.
        assertEquals(app.getString(R.string.IDS_STORAGE_RESET_PERMISSIONS), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivityForResult());
    }

    private View longPressFirst(FASHome home) {
        GridView grid = home.findViewById(R.id.gridView);
        // A GridView that has not been laid out has no child views. It is therefore measured and
        // laid out at 1080 × 1920 before getChildAt(0) can return the first cell.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        View cell = grid.getChildAt(0);
        // Calls the long-click listener directly with position 0 and id 0; that call is what
        // starts the selection action mode.
        grid.getOnItemLongClickListener().onItemLongClick(grid, cell, 0, 0);
        return cell;
    }

    /** A tap on an item of the action bar's selection menu. */
    private static void clickActionModeItem(FASHome home, int id) throws Exception {
        // The action mode is held in a private field, so reflection reads it and runs its menu
        // action as a tap would. Idling afterwards runs whatever the action posted, such as
        // dialogs.
        java.lang.reflect.Field mode = FASHome.class.getDeclaredField("mActionMode");
        mode.setAccessible(true);
        ((android.view.ActionMode) mode.get(home)).getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void renameFromTheActionModeRefusesAnEmptyOrTakenNameThenRenames() throws Exception {
        FASHome home = startHome();
        FASDocStore store = FASDocStore.getInstance(app);
        try (InputStream in = app.getAssets().open("Sample Form.pdf")) {
            store.createOfflineDocument("other-uuid", "Taken", in);
        }
        longPressFirst(home);
        clickActionModeItem(home, R.id.action_rename);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = (EditText) shadowOf(dialog).getView();
        // A name made only of whitespace counts as empty. Two spaces are rejected with the
        // empty-name error, and the dialog stays open.
        name.setText("  ");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(app.getString(R.string.rename_empty_name), name.getError().toString());
        name.setText("Taken");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A title already used by another stored document is refused. The error message is
        // formatted with that title.
        assertEquals(app.getString(R.string.rename_duplicate_name, "Taken"), name.getError().toString());
        name.setText("My form");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // An acceptable name closes the dialog, and the store can then find the document under its
        // new title.
        assertFalse(dialog.isShowing());
        assertNotNull(store.getMetadataFromTitle("My form"));
    }

    @Test
    public void deleteFromTheActionModeRemovesTheDocumentAfterConfirmation() throws Exception {
        FASHome home = startHome();
        String uuid = FASDocStore.getInstance(app).getSortedMetaData()[0].getUuid();
        longPressFirst(home);
        clickActionModeItem(home, R.id.action_delete);
        // Deletion asks first, and only the positive button goes on to remove the document.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.delete_document), shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Both the metadata entry and the private file named uuid plus .pdf must be gone.
        assertNull(FASDocStore.getInstance(app).getMetadata(uuid));
        assertFalse(app.getFileStreamPath(uuid + ".pdf").exists());
    }

    @Test
    public void shareRendersTheDocumentAndHandsItToAChooserThroughPDFContentProvider() throws Exception {
        FASHome home = startHome();
        shadowOf(home).getNextStartedActivity(); // the sign-in promo
        longPressFirst(home);
        clickActionModeItem(home, R.id.action_share);
        Intent chooser = null;
        // The chooser does not appear at once. The loop polls up to 100 times at 50 ms each (five
        // seconds in all), idling the main looper each round so posted results run. If nothing
        // arrives, chooser stays null and the next line fails.
        for (int i = 0; i < 100 && chooser == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            chooser = shadowOf(home).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream is a content URI served by the app's own provider, not a file path.
        // The subject is the document title with .pdf added.
        assertEquals("com.adobe.fas.Util.PDFContentProvider", stream.getAuthority());
        assertEquals("Sample Form.pdf", send.getStringExtra(Intent.EXTRA_SUBJECT));
        try (InputStream shared = app.getContentResolver().openInputStream(stream)) {
            // Reading the URI through the content resolver returns the rendered file, whose first
            // byte is '%' because every PDF begins with %PDF.
            assertEquals('%', shared.read());
        }
    }

    @Test
    public void aPickedFileThatCannotBeReadShowsAnError() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FASHome home = startHome();
        shadowOf(home).getNextStartedActivityForResult(); // the sign-in promo
        shadowOf(openFileDialogChoices(home)).performItemClick(0);
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        // An OK result carrying an empty intent has no data URI, and the activity answers it with
        // the open-error toast.
        shadowOf(home).receiveResult(picker.intent, android.app.Activity.RESULT_OK, new Intent());
        assertEquals(app.getString(R.string.file_open_error), ShadowToast.getTextOfLatestToast());
        // Drains every started intent. Intents without a component are allowed, but none may open
        // the viewer.
        for (Intent started; (started = shadowOf(home).getNextStartedActivity()) != null; ) {
            assertTrue(started.getComponent() == null || !started.getComponent().getClassName().equals(FASDocumentViewer.class.getName()));
        }
    }

    @Test
    public void settingsSaveTheSuggestionSwitchAndTheCrashReportChoice() {
        FASHome home = startHome();
        home.showSettings();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(FASSettings.class.getName(), intent.getComponent().getClassName());
        FASSettings settings = Robolectric.buildActivity(FASSettings.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = settings.findViewById(android.R.id.list);
        // The suggestion switch reads true when unset, and a tap on row 0 flips it to false.
        assertTrue(FileUtils.getBooleanPref("chk_suggest_word", app, true));
        shadowOf(rows).performItemClick(0);
        assertFalse(FileUtils.getBooleanPref("chk_suggest_word", app, true));

        // The adapter builds row 1, and its Never option is tapped. The crash manager holds that
        // choice and saves it as 0 under its key; the -1 default means a missing value would fail
        // the check.
        View crashRow = rows.getAdapter().getView(1, null, rows);
        crashRow.findViewById(R.id.tvCrashOptionNever).performClick();
        assertEquals(ESCrashManager.CrashReportOption.NEVER, ESCrashManager.Companion.getInstance().getCrashReportOption());
        assertEquals(0, SharedPreferenceExtKt.getUsageInt(app, ESCrashManager.KEY_CRASH_PREF, -1));
    }

    @Test
    public void overflowOpensHelpVideosAndFeedbackOpensAMailChooser() throws Exception {
        FASHome home = startHome();
        // The overflow item opens a popup window. Its help button makes both the guide and the
        // video pager visible.
        shadowOf(home).clickMenuItem(R.id.action_overflow);
        android.widget.PopupWindow overflow = shadowOf(app).getLatestPopupWindow();
        overflow.getContentView().findViewById(R.id.btn_help_guide).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.guide_container).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.pager_container).getVisibility());
        // each page's player holds the clip of res/raw that the list names for it
        shadowOf(Looper.getMainLooper()).idle();
        // Sorted sets make the comparison independent of page order and collapse repeated clips.
        java.util.Set<String> clips = new java.util.TreeSet<>();
        collectClips(((com.adobe.fas.Document.FASVideoPagerContainer) home.findViewById(R.id.pager_container)).getViewPager(), clips);
        java.util.Set<String> listed = new java.util.TreeSet<>();
        for (String name : app.getResources().getStringArray(R.array.video_list)) {
            // Each listed name becomes an android.resource URI under this package's raw folder,
            // the same form the players' URIs are compared against.
            listed.add("android.resource://" + app.getPackageName() + "/raw/" + name);
        }
        assertEquals(listed, clips);
        for (String clip : clips) {
            try (InputStream in = app.getContentResolver().openInputStream(Uri.parse(clip))) {
                // Opening each URI must yield at least one byte, so a listed name with no matching
                // raw file fails here.
                assertTrue(clip, in.readAllBytes().length > 0);
            }
        }

        // Feedback starts a chooser that wraps a mailto intent whose URI contains the mail subject
        // string.
        home.findViewById(R.id.btn_send_feedback).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", mail.getData().getScheme());
        assertTrue(mail.getData().toString().contains(app.getString(R.string.mail_subject)));
    }

    /**
     * Depth-first walk: a VideoView adds the URI its shadow recorded, a view group recurses into
     * each child, and other views are ignored.
     */
    private static void collectClips(View view, java.util.Set<String> clips) {
        if (view instanceof android.widget.VideoView) {
            clips.add(shadowOf((android.widget.VideoView) view).getVideoURIString());
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collectClips(((android.view.ViewGroup) view).getChildAt(i), clips);
            }
        }
    }

    private DialogFragment migrationDialogAfterDecliningSignIn(FASHome home) {
        ShadowActivity.IntentForResult promo = shadowOf(home).getNextStartedActivityForResult();
        // Cancelling the sign-in result leads to the migration dialog. The fragment is looked up
        // by its tag, which yields null when no dialog was shown.
        shadowOf(home).receiveResult(promo.intent, android.app.Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("user_migration_dialog");
    }

    @Test
    public void migrationDialogButtonsOpenTheNewAppLaterOrLearnMore() {
        FASHome home = startHome();
        DialogFragment dialog = migrationDialogAfterDecliningSignIn(home);
        View view = dialog.getView();
        view.findViewById(R.id.migration_dialog_learn_more_link).performClick();
        Intent learn = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, learn.getAction());
        // The learn-more link opens a view intent for the URL string from resources. The positive
        // button then opens the release URI of the migration link.
        assertEquals(app.getString(R.string.IDS_OPT_IN_LEARN_MORE_GO_URL_STR), learn.getDataString());

        view.findViewById(R.id.migration_dialog_positive_button).performClick();
        Intent release = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, release.getAction());
        assertEquals(com.adobe.fas.UserMigration.AppMigrationURI.BRANCH_LINK.getReleaseURI(), release.getDataString());

    }

    @Test
    public void maybeLaterPutsTheMigrationDialogOffForTwoLaunches() throws Exception {
        FASHome home = startHome();
        migrationDialogAfterDecliningSignIn(home).getView().findViewById(R.id.migration_dialog_negative_button).performClick();
        // Maybe later stores a cool-off counter of two and hides the dialog straight away.
        assertEquals(2, SharedPreferenceExtKt.getUserMigrationDialogCoolOffCounter(app));
        assertFalse(com.adobe.fas.UserMigration.FASUserMigrationDialog.Companion.shouldShow(app));
        // Across three restarts the dialog stays hidden on launches one and two and appears on the
        // third, so the counter of two covers exactly two launches.
        for (int launch = 1; launch <= 3; launch++) {
            restart();
            boolean shown = startHome().getSupportFragmentManager().findFragmentByTag("user_migration_dialog") != null;
            assertEquals("launch " + launch, launch == 3, shown);
        }
    }
}
