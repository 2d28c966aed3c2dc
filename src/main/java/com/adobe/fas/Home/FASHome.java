/*
 * Landing activity that shows the three most recently sorted documents in a grid and routes the
 * user to opening, scanning, signing, profile and settings screens. Tapping a cell opens the
 * document; a long press starts a contextual action bar whose delete, share, rename and upload
 * actions work on the holders collected in the static selection list. The activity observes the
 * document store for thumbnail changes and, when signed in, pulls the server form list into the
 * store and refreshes the grid. Login results (request 5001) validate the token, initialise the
 * user, may show a consent notice, then offer online sync. The auth session helper receives
 * lifecycle calls only while the user is authenticated.
 */
package com.adobe.fas.Home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.MutableLiveData;

import com.adobe.analytics.Analytics.AnalyticsWrapper;
import com.adobe.creativesdk.foundation.auth.AdobeAuthErrorCode;
import com.adobe.creativesdk.foundation.auth.AdobeAuthSessionHelper;
import com.adobe.creativesdk.foundation.auth.AdobeAuthSessionLauncher;
import com.adobe.creativesdk.foundation.paywall.PayWallData;
import com.adobe.dcmscan.ScanWorkflow;
import com.adobe.fas.DataStorage.FASDocMetaData;
import com.adobe.fas.DataStorage.FASDocStore;
import com.adobe.fas.DataStorage.FASDocument;
import com.adobe.fas.Document.FASDocumentViewer;
import com.adobe.fas.Document.FASSaveAsPDFAsyncTask;
import com.adobe.fas.DocumentBrowser.FASDocumentBrowser;
import com.adobe.fas.DocumentBrowser.FASOpenFileDialog;
import com.adobe.fas.DocumentBrowser.FASOpenPDFPermissionsActivity;
import com.adobe.fas.PersonalData.FASPersonalDataModelManager;
import com.adobe.fas.PersonalData.FASPersonalDataUtils;
import com.adobe.fas.PersonalData.FASUserProfileFragment;
import com.adobe.fas.R;
import com.adobe.fas.Settings.FASSettings;
import com.adobe.fas.UserMigration.FASUserMigrationDialog;
import com.adobe.fas.Util.FASSignatureUtils;
import com.adobe.fas.Util.FASUtils;
import com.adobe.fas.Util.FileUtils;
import com.adobe.fas.Util.ScanUtils;
import com.adobe.fas.Util.ViewUtils;
import com.adobe.fas.analytics.UserDataConsent;
import com.adobe.fas.auth.FasAccountManager;
import com.adobe.fas.extensions.ContextExtKt;
import com.adobe.fas.extensions.SharedPreferenceExtKt;
import com.adobe.fas.model.Form;
import com.adobe.fas.model.Signature;
import com.adobe.fas.model.SignatureBuilder;
import com.adobe.fas.network.DcRequestManager;
import com.adobe.fas.network.repository.RepoManager;
import com.adobe.fas.view.auth.LaunchActivity;
import com.adobe.fas.view.auth.LoginActivity;
import com.adobe.mobile.Config;
import com.adobe.signature.FreeHandActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

import kotlin.Unit;

/**
 * Acts as an Observer so the document store can push thumbnail notifications to update(), and as
 * ScanWorkFlowCreation so the open-file dialog can hand over a scan workflow before the scan
 * result arrives in onActivityResult.
 */
public class FASHome extends FASOpenPDFPermissionsActivity implements Observer, FASOpenFileDialog.ScanWorkFlowCreation {

    public static final String PDF_FILE_PATH = "PDF_FILE_PATH";

    /**
     * Quality resolution passed to FASSaveAsPDFAsyncTask when a selected document is rendered to a
     * PDF for sharing.
     */
    private static final int PDF_SAVE_QUALITY_RES = 2048;
    private static final String SHARE_FILE_NAME = "FAS_OUT.pdf";
    /**
     * Asset file copied into the store as an offline document on first launch only, shown under
     * SAMPLE_PDF_TITLE.
     */
    private final String SAMPLE_PDF = "Sample Form.pdf";
    private final String SAMPLE_PDF_TITLE = "Sample Form";
    /**
     * The four mail pieces are joined in sendEmail as MAIL_TO + MAIL_SUBJECT + subject text +
     * MAIL_BODY + SUPPORT_MAIL_ID to form a single mailto URI.
     */
    private final String MAIL_SUBJECT = "?subject=";
    private final String MAIL_BODY = "&body=&to=";
    private final String SUPPORT_MAIL_ID = "support@helpdesk.example";
    private final String MAIL_TO = "mailto:";
    /**
     * Preference key whose missing value defaults to true, so a fresh install counts as a first
     * launch.
     */
    private final String FIRST_LAUNCH_KEY = "first_launch";

    /**
     * Set once in onCreate and read by addSample, so it must be assigned before addSample runs.
     */
    private boolean mIsFirstLaunch = false;
    /**
     * Workflow and output file stored by onNewScan; the workflow is checked in onActivityResult to
     * turn a scan result into an open-PDF request.
     */
    private ScanWorkflow mWorkFlow;
    private File mOutputFile;

    /**
     * Non-null while the profile panel is attached or still animating out; back, menu and overlay
     * taps all close it first when it is set.
     */
    private FASUserProfileFragment mUserProfileView = null;
    /**
     * Non-null while the contextual action bar is active; its presence turns cell taps into
     * selection toggles and makes other buttons just end the selection.
     */
    private ActionMode mActionMode = null;
    /**
     * Menu of the active action bar, set in onCreateActionMode and cleared in onDestroyActionMode;
     * the menu-state helpers need it to be non-null.
     */
    private Menu mCABMenu = null;
    private MenuItem itemUploadDc;
    private GridView mGridView = null;
    private GridAdapter mCustomGridAdapter = null;
    /**
     * Static list of selected cell holders shared by the click handlers, the adapter and the
     * action-mode callback; onDestroyActionMode sets it to null and the long-press handler
     * recreates it.
     */
    private static ArrayList<GridViewHolder> mRemoveFromRecentList;
    /**
     * Currently shown progress dialog; replaced on every showProgressDialog call and set to null
     * after share or upload completes.
     */
    private ProgressDialog mProgress = null;
    /**
     * Overlay made visible during share and upload; the progress dialog's cancel button checks its
     * visibility to decide whether to run docUploadComplete.
     */
    private FrameLayout transOverlay;
    /**
     * Kept so the progress dialog's cancel listener can cancel the running PDF render.
     */
    private FASSaveAsPDFAsyncTask mGeneratePdfTask = null;
    /**
     * Delete confirmation is not cancelable, so onPause dismisses it explicitly; the rename dialog
     * is dismissed in onDestroy.
     */
    private AlertDialog mDeleteDialog = null;
    private AlertDialog mRenameDialog = null;
    /**
     * Grey overlay serves both as the dimmed backdrop behind the profile panel and, with
     * pbLoading, as the login spinner.
     */
    private FrameLayout overlayView;
    private ProgressBar pbLoading;

    /**
     * Used both as the shared-preferences file name and as the integer key inside it.
     */
    private String FILL_AND_SIGN_HELP_VIDEO_SHOWN = "FILL_AND_SIGN_HELP_VIDEO_SHOWN";
    private com.adobe.creativesdk.foundation.auth.AdobeAuthSessionHelper mAuthSessionHelper;
    /**
     * Auth status callback: on logout it clears the local account, refreshes the grid, shows the
     * login screen and pauses the helper; on a continuable event it reopens the auth flow for
     * three specific error codes.
     */
    private AdobeAuthSessionHelper.IAdobeAuthStatusCallback mStatusCallback = new AdobeAuthSessionHelper.IAdobeAuthStatusCallback() {
        @Override
        public void call(AdobeAuthSessionHelper.AdobeAuthStatus status, com.adobe.creativesdk.foundation.auth.AdobeAuthException e) {
            if (AdobeAuthSessionHelper.AdobeAuthStatus.AdobeAuthLoggedOut == status) {
                FasAccountManager.logout(FASHome.this, true);
                // The adapter refresh is posted to the UI thread so it runs there whatever thread
                // delivers the status callback.
                runOnUiThread(new Runnable() {
                    public void run() {
                        mCustomGridAdapter.notifyDataSetChanged();
                    }
                });

                showLogin();
                if (mAuthSessionHelper != null) {
                    mAuthSessionHelper.onPause();
                }
            } else if (AdobeAuthSessionHelper.AdobeAuthStatus.AdobeAuthContinuableEvent == status) {
                // Only age verification, updated terms of use and email verification reopen the
                // auth flow; a null exception or any other code is ignored.
                if (null != e) {
                    final AdobeAuthErrorCode errorCode = e.getErrorCode();
                    if ((errorCode == AdobeAuthErrorCode.ADOBE_AUTH_ERROR_CODE_AGE_VERIFICATION
                            || errorCode == AdobeAuthErrorCode.ADOBE_AUTH_ERROR_CODE_UPDATED_TOU
                            || errorCode == AdobeAuthErrorCode.ADOBE_AUTH_ERROR_CODE_EMAIL_VERIFICATION)) {
                        AdobeAuthSessionLauncher.Builder launchbuilder = new AdobeAuthSessionLauncher.Builder();
                        AdobeAuthSessionLauncher launcher = launchbuilder.withActivity(FASHome.this)
                                .withContinuableErrorCode(errorCode)
                                .build();
                        com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager.getSharedAuthManager().openContinuableAuthenticationEvent(launcher);
                    }
                }

            }
        }

        // Paywall notifications are accepted and ignored.
        @Override
        public void call(PayWallData payWallData) {

        }
    };

    //    FAS-UserMigration member variables
    private FASUserMigrationDialog mUserMigrationDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The first-launch flag must be read before addSample, which only copies the sample when
        // the flag is true.
        super.onCreate(savedInstanceState);
        mIsFirstLaunch = checkAndResetIfFirstLaunch();
        setContentView(R.layout.activity_fas_home);
        overlayView = findViewById(R.id.grey_overlay);
        pbLoading = findViewById(R.id.pbLoading);

        // Registered before any store activity so update() can react to thumbnail notifications;
        // it is removed again in onDestroy.
        FASDocStore.getInstance(getApplicationContext()).addObserver(this);

        addSample();
        Config.setContext(getApplicationContext());

        // Created before initializeView because the grid click handlers and adapter read the list.
        mRemoveFromRecentList = new ArrayList<GridViewHolder>();
        initializeView();
        AnalyticsWrapper.logEvent("LandingPage:Main", "LandingPage", "LandingPage", null);
        // The helper is created for every launch but only started when authenticated; otherwise it
        // is held paused until setmAuthSessionHelper or onResume resumes it.
        mAuthSessionHelper = new com.adobe.creativesdk.foundation.auth.AdobeAuthSessionHelper(mStatusCallback);
        if (FasAccountManager.isAuthenticated()) {
            mAuthSessionHelper.onCreate(savedInstanceState);
        } else {
            mAuthSessionHelper.onPause();
        }
        // Either starts the launch screen for result 5001 or goes straight to the migration
        // dialog.
        showLaunchScreenIfNecessary();

        // Profile sync from the server runs only when signed in and the user has enabled online
        // sync.
        if (FasAccountManager.isAuthenticated() && SharedPreferenceExtKt.isOnlineSyncEnabled(this)) {
            syncProfile();
        }

        FASSignatureUtils.getSignatureAndInitial(
                this,
                this,
                null
        );

        // Runs last so a signed-in session with an empty access token triggers a refresh followed
        // by document and suggestion sync.
        refreshAccessTokenIfExpired();
    }

    @Override
    protected void onStart() {
        // Session helper lifecycle is forwarded only for an authenticated user, matching the
        // choice made in onCreate.
        super.onStart();
        if (FasAccountManager.isAuthenticated()) {
            mAuthSessionHelper.onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (FasAccountManager.isAuthenticated()) {
            mAuthSessionHelper.onStop();
        }
    }

    /**
     * Observes the profile repository; on a successful response with a body it loads the local
     * personal data set into a model manager, merges the server profile into it, and reloads the
     * signature and initial. Failed or empty responses are ignored.
     */
    private void syncProfile() {
        RepoManager.profileRepo.getLiveData().observe(this, response -> {
            if (response.isSuccessful() &&
                    response.body() != null) {
                FASPersonalDataModelManager mPersonalDataModelManager = new FASPersonalDataModelManager(getApplicationContext());
                mPersonalDataModelManager.initializeModel(FASPersonalDataUtils.getPersonalDataSet(getApplicationContext()));
                mPersonalDataModelManager.mergeServerProfileToLocal(getApplicationContext(), response.body());
                FASSignatureUtils.getSignatureAndInitial(
                        this,
                        this,
                        null
                );
            }
        });
    }

    /**
     * A signed-in account with an empty access token is treated as expired; once refreshed,
     * documents and suggestions are synced and the request manager is initialised.
     */
    private void refreshAccessTokenIfExpired() {
        if (FasAccountManager.getInstance().isSignedIn() && TextUtils.isEmpty(FasAccountManager.getInstance().getAccessToken())) {
            FasAccountManager.INSTANCE.refreshAccessToken(unused -> {
                syncDocs();
                FASDocStore.getInstance(this).syncSuggestionsFromServerIfEnabled();
                DcRequestManager.INSTANCE.initIfNecessary(null);
                return Unit.INSTANCE;
            });
        }
    }

    /**
     * Decides whether to show the launch screen to a signed-out user, using a stored last-shown
     * time, first-shown time and show count.
     */
    private void showLaunchScreenIfNecessary() {
        // show app launch page if user is not yet logged in.
        if (!FasAccountManager.isAuthenticated() && !FreeHandActivity.active) {
            final long lastShown = SharedPreferenceExtKt.getLastLaunchScreenShownTimestamp(this);
            long diff = System.currentTimeMillis() - lastShown;
            int launchScreenCount = SharedPreferenceExtKt.getLaunchScreenCount(this);
            // Parsed as lastShown < 0 || (diff >= MIN_DAY_BETWEEN_EACH_SHOWN && count < 3); a
            // negative timestamp means the screen has never been shown. Example: count 2 and
            // enough time since the last showing gives a showing, and the count becomes 3.
            if (lastShown < 0 || diff >= LaunchActivity.MIN_DAY_BETWEEN_EACH_SHOWN && launchScreenCount < 3) {
                // Only the very first showing records the first-shown time that the else branch
                // later measures from.
                if (lastShown < 0) {
                    SharedPreferenceExtKt.setFirstLaunchScreenShownTimestamp(this, System.currentTimeMillis());
                }

                SharedPreferenceExtKt.updateLastLaunchScreenShownTimestamp(this);
                SharedPreferenceExtKt.increaseLaunchScreenCount(this);
            } else {
                // Reached when the count has hit 3 or the last showing was too recent; if not
                // enough time has passed since the first showing, only the migration dialog is
                // shown, otherwise the counter is reset and the screen is shown again.
                final long firstShown = SharedPreferenceExtKt.getFirstLaunchScreenShownTimestamp(this);
                final long diff2 = System.currentTimeMillis() - firstShown;
                if (diff2 < LaunchActivity.MIN_DAY_AFTER_MAX_SHOWN) {
                    initializeMigrationDialog();
                    return;
                } else {
                    SharedPreferenceExtKt.resetLaunchScreenCounter(this);
                }
            }

            final Intent loginIntent = new Intent(this, LaunchActivity.class);
            // Uses the same request code as showLogin so onActivityResult handles both the same
            // way.
            startActivityForResult(loginIntent, 5001);
        } else {
            initializeMigrationDialog();
        }
    }

    /**
     * On first launch, copies the bundled sample into the store under a random UUID and persists
     * metadata and the document; an IOException is swallowed and leaves no sample.
     */
    private void addSample() {
        if (mIsFirstLaunch) {
            FASDocStore fasDocStore = FASDocStore.getInstance(getApplicationContext());
            try {
                InputStream docStream = getAssets().open(SAMPLE_PDF);
                FASDocument fasDocument = fasDocStore.createOfflineDocument(UUID.randomUUID().toString(), SAMPLE_PDF_TITLE, docStream);
                fasDocStore.storeMetaData();
                fasDocStore.storeDocument(fasDocument);
                docStream.close();
            } catch (IOException exception) {
            }
        }
    }

    /**
     * Returns true only when the stored flag is absent or true, and writes false straight away.
     * Example: a fresh install returns true and stores false, so the next onCreate returns false.
     */
    private boolean checkAndResetIfFirstLaunch() {
        boolean firstLaunch = FileUtils.getBooleanPref(FIRST_LAUNCH_KEY, getApplicationContext(), true);
        if (firstLaunch) {
            FileUtils.putBooleanPref(FIRST_LAUNCH_KEY, false, getApplicationContext());
        }
        return firstLaunch;
    }

    /* User Migration related Code */

    private void initializeMigrationDialog() {
        // The dialog is created and shown only when FASUserMigrationDialog reports it should be;
        // the banner-shown event is logged each time it is shown.
        if (FASUserMigrationDialog.Companion.shouldShow(this)) {
            mUserMigrationDialog = FASUserMigrationDialog.Companion.getInstance();
            mUserMigrationDialog.show(getSupportFragmentManager(), "user_migration_dialog");
            AnalyticsWrapper.logEvent("EOL Banner:Banner Shown Soft Migration", "EOL Banner:Banner Shown Soft Migration", "EOL Banner", null);
        }
    }

    /**
     * Wires every landing-screen control, creates the grid adapter over the document store, and
     * subscribes to logout progress.
     */
    private void initializeView() {

        FASUtils.initializeActionBarTitle(getActionBar(), getResources().getString(R.string.app_name), getDrawable(R.drawable.title), false, this);


        ((Button) findViewById(R.id.viewAll)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // While a selection is active, this button only ends the selection instead of
                // navigating.
                if (mActionMode != null) {
                    mActionMode.finish();
                } else {
                    AnalyticsWrapper.logView("LandingPage:ViewAll", "LandingPage", "LandingPage:ViewAll", null);
                    Intent documentBrowserIntent = new Intent(FASHome.this, FASDocumentBrowser.class);
                    startActivity(documentBrowserIntent);
                }
            }
        });


        mGridView = (GridView) findViewById(R.id.gridView);
        mCustomGridAdapter = new GridAdapter(this, R.layout.filebrowser_rowgrid, FASDocStore.getInstance(getApplicationContext()));

        mGridView.setAdapter(mCustomGridAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // Placeholder cells carry an empty-string tag from getView, so taps on them do
                // nothing; a GridViewHolder tag has a non-empty default toString.
                if (v.getTag().toString().length() > 0) {

                    if (mActionMode != null) {
                        // In selection mode a tap toggles membership of this cell's UUID and
                        // restyles the cell directly without rebinding.
                        if (containsUuid(((GridViewHolder) v.getTag()).uuid)) {
                            removeUuid(((GridViewHolder) v.getTag()).uuid);
                            selectGridItem(v, false);

                        } else {
                            mRemoveFromRecentList.add((GridViewHolder) v.getTag());
                            selectGridItem(v, true);
                        }
                    } else {
                        String viewUUID = ((GridViewHolder) v.getTag()).uuid;
                        // Outside selection mode the UUID is passed to the document viewer; a null
                        // or empty UUID opens nothing.
                        if (viewUUID != null && !viewUUID.equals("")) {
                            final Intent viewIntent = new Intent(FASHome.this, FASDocumentViewer.class);
                            viewIntent.putExtra(FASDocumentViewer.DOCUMENT_UUID, viewUUID);
                            startActivity(viewIntent);
                        }
                    }

                    // After a toggle the bar title shows the selection count and menu items follow
                    // it; an empty selection ends the mode. Example: two selected, one tapped off
                    // leaves title 1 with rename and share enabled.
                    if (null != mActionMode) {
                        if (mRemoveFromRecentList.size() > 0) {
                            mActionMode.setTitle(String.valueOf(mRemoveFromRecentList.size()));
                            setCABMenuItemState();
                        } else {
                            mActionMode.finish();
                        }
                    }
                }
            }
        });

        mGridView.setOnItemLongClickListener(new GridView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                // onDestroyActionMode sets the list to null, so it is recreated before a new long
                // press can add to it.
                if (mRemoveFromRecentList == null) {
                    mRemoveFromRecentList = new ArrayList<GridViewHolder>();
                }
                return onLongPress(v);
            }
        });

        ((ImageButton) findViewById(R.id.selectForm)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mActionMode != null) {
                    mActionMode.finish();
                } else {
                    // The open-file dialog reports a new scan back through onNewScan.
                    FragmentManager activityMgr = getSupportFragmentManager();
                    final FASOpenFileDialog dialog = FASOpenFileDialog.newInstance();
                    dialog.show(activityMgr, "");
                }
            }
        });

        // Tapping empty space ends an active selection.
        findViewById(R.id.parent_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActionMode != null) {
                    mActionMode.finish();
                }
            }
        });

        // Hide the video view.
        findViewById(R.id.guide_container).setVisibility(View.GONE);
        // The video pager is prepared while its container is hidden; showTrainingVideo makes it
        // visible later.
        FASUtils.initializeVideoPager(this);

        // Add click listener to hide the videos.
        findViewById(R.id.guide_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FASUtils.hideTrainingViewIfVisible(FASHome.this);
                findViewById(R.id.guide_container).setVisibility(View.GONE);
            }
        });

        // Hook up click listener with send feedback button.
        findViewById(R.id.btn_send_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsWrapper.logView("Feedback", "Feedback", "Feedback:Editor", null);
                sendEmail();
            }
        });

        transOverlay = (FrameLayout) findViewById(R.id.transparent_overlay);

        // A new LiveData is installed on the account manager each time the view is built so this
        // activity observes the current logout; SUCCESS and ERROR both refresh the grid, other
        // states are ignored.
        FasAccountManager.logoutProgress = new MutableLiveData<>();

        FasAccountManager.logoutProgress.observe(this, pair -> {
            switch (pair.getFirst()) {
                case SUCCESS:
                case ERROR:
                    invalidateGrid();
                    break;
            }
        });
    }

    // Debug menu for switching the server and configuring the optional sign-in.
    private boolean showDebugOptions(View view) {
        ContextExtKt.showDebugDialog(this, option -> {
            switch (option) {
                case SWITCH_SERVER:
                    ContextExtKt.showSwitchServerDialog(this, true, server -> {
                        FasAccountManager.logout(this, false);
                        FasAccountManager.initEnvironment();
                        return Unit.INSTANCE;
                    });
                    break;
                case OPTIONAL_SIGN_IN_CONFIG:
                    ContextExtKt.showOptionalSigninConfig(this, frequency -> {
                        SharedPreferenceExtKt.setOptionalSigninConfig(this, frequency.ordinal());
                        return Unit.INSTANCE;
                    }, () -> {
                        SharedPreferenceExtKt.resetLaunchScreenCounter(this);
                        return Unit.INSTANCE;
                    });
                    break;
                default:
                    break;
            }
            return Unit.INSTANCE;
        });
        return true;
    }

    @Override
    protected void continueActivity(boolean permission) {
        if (permission && checkActivityPermissions()) {
            try {
                AnalyticsWrapper.logEvent("SelectFile:1-OptionSelected", "SelectFile:1-OptionSelected:FromFile", "SelectFile:1-OptionSelected:FromFile", null);
                // For the manufacturer matched here the picker is asked for any file type,
                // elsewhere for PDF only.
                if (Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase().equals("samsung")) {
                    mParentIntent.setType("*/*");
                } else {
                    mParentIntent.setType("application/pdf");
                }

                mParentActivity.startActivityForResult(mParentIntent, 1002);

            } catch (ActivityNotFoundException e) {
                mParentIntent.setType("*/*");
                mParentActivity.startActivityForResult(mParentIntent, 1002);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(final int code, final String[] permissions, final int[] grantResults) {
        // Hands the permission result to the inherited gotPermissions handler.
        gotPermissions(code, permissions, grantResults);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.fas_home, menu);
        return true;
    }

    /**
     * Checks are ordered: an open profile panel, then an open overflow menu, then an open
     * signature menu each consume the tap by closing themselves; the sign button is exempt from
     * the last check.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        if (mUserProfileView != null) {
            removeFragment();
            return true;
        }
        int id = menuItem.getItemId();

        if (FASUtils.isOverflowMenuOpen()) {
            FASUtils.dismissOverflowMenu((RelativeLayout) findViewById(R.id.main_content));
            return true;
        }
        if (id != R.id.action_home_sign && FASSignatureUtils.isSignatureMenuOpen()) {
            FASSignatureUtils.dismissSignatureMenu();
            return true;
        }

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_user_profile) {

            AnalyticsWrapper.logEvent("Profile", "Profile:clicked", "Profile:clicked", null);
            // The item is disabled for the panel animation time so a quick second tap cannot
            // toggle the panel mid-animation.
            menuItem.setEnabled(false);
            showProfileFragment(false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    menuItem.setEnabled(true);
                }

            }, getResources().getInteger(R.integer.user_profile_animation_time));
            return true;
        } else if (id == R.id.action_home_sign) {
            //Sign View
            AnalyticsWrapper.logEvent("Signature:0-SignToolClicked", "Signature:0-SignToolClicked", "Signature:0-SignToolClicked", null);
            RelativeLayout mainLayout = ((RelativeLayout) findViewById(R.id.main_content));
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            View signButtonView = findViewById(R.id.action_home_sign);
            int[] location = new int[2];
            // The sign button's on-screen x coordinate is passed so the signature menu is placed
            // relative to it.
            signButtonView.getLocationOnScreen(location);
            int xCoord = location[0];
            FASSignatureUtils.showSignatureMenu(this, mainLayout, xCoord);

            return true;
        } else if (id == R.id.action_overflow) {
            showOverFlowPopUpWindow();
            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    private void showOverFlowPopUpWindow() {
        // The overflow button's on-screen x coordinate is used to position the overflow menu
        // inside the main layout.
        final View actionOverflowView = findViewById(R.id.action_overflow);
        int[] location = new int[2];
        actionOverflowView.getLocationOnScreen(location);
        int xCoord = location[0];
        final RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.main_content);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        FASUtils.showOverflowMenu(this, mainLayout, xCoord);
        return;
    }

    @Override
    public void onBackPressed() {
        // Back is ignored unless the activity is resumed; otherwise it closes the profile panel,
        // then the training videos, before the default behaviour.
        if (this.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            if (mUserProfileView != null) {
                removeFragment();
            } else if (findViewById(R.id.guide_container).getVisibility() == View.VISIBLE) {
                FASUtils.hideTrainingViewIfVisible(this);
                findViewById(R.id.guide_container).setVisibility(View.GONE);
            } else {
                super.onBackPressed();
            }
        }

    }

    /**
     * Toggles the profile panel: if absent, dims the screen, adds the fragment with slide
     * animations and puts it on the back stack; if present, closes it. With updateThenClose the
     * fragment gets an argument flag of that name. Any exception is swallowed.
     */
    private void showProfileFragment(boolean updateThenClose) {

        try {
            getResources().getDimension(R.dimen.user_profile_width);
            if (mUserProfileView == null) {
                AnalyticsWrapper.logView("LandingPage", "LandingPage:Profile", "LandingPage:Profile", null);
                overlayView.setVisibility(View.VISIBLE);
                overlayView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeFragment();
                    }
                });

                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_left, R.anim.slide_out_right);
                mUserProfileView = new FASUserProfileFragment();
                if (updateThenClose) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("updateThenClose", true);
                    mUserProfileView.setArguments(bundle);
                }
                // The back-stack entry is what removeFragment later pops.
                fragmentTransaction.add(R.id.userProfileFragment, mUserProfileView);

                fragmentTransaction.addToBackStack(mUserProfileView.getClass().
                        getSimpleName());

                fragmentTransaction.commit();
            } else {
                removeFragment();
            }

        } catch (Exception e) {

        }
    }

    /**
     * Closes the panel only if it exists and a back-stack entry is present: pops the stack, hides
     * the keyboard, then after the animation time clears the overlay, removes the fragment and
     * resets the field.
     */
    private void removeFragment() {
        if (mUserProfileView != null && getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            try {
                InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Wrapped in a try because getCurrentFocus can be null, which would make the token
                // lookup throw.
                inputMgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            } catch (Exception e) {

            }


            // mUserProfileView stays set until this delayed runnable runs, so the panel still
            // counts as open during the slide-out.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    overlayView.setOnClickListener(null);
                    overlayView.setVisibility(View.GONE);
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.remove(mUserProfileView);
                    fragmentTransaction.commit();
                    mUserProfileView = null;
                }
            }, getResources().getInteger(R.integer.user_profile_animation_time));

        }
    }

    /**
     * Opens a mail chooser with a prefilled subject and recipient; if no activity can handle it, a
     * toast asks the user to set up mail.
     */
    private void sendEmail() {
        try {
            Intent sendEmailIntent = new Intent(Intent.ACTION_VIEW);
            String mailURI = MAIL_TO + MAIL_SUBJECT + getResources().getString(R.string.mail_subject) + MAIL_BODY + SUPPORT_MAIL_ID;
            final Uri uriToSend = Uri.parse(mailURI);
            sendEmailIntent.setData(uriToSend);
            startActivity(Intent.createChooser(sendEmailIntent, getResources().getString(R.string.mail_client_chooser)));

        } catch (android.content.ActivityNotFoundException anfe) {
            Toast.makeText(this, getResources().getString(R.string.mail_setup), Toast.LENGTH_SHORT).show();
        }


    }

    @Override
    public void onNewScan(ScanWorkflow scanWorkflow, File outputFile) {
        //open the PDF with scanned output on onActivityResult
        mWorkFlow = scanWorkflow;
        mOutputFile = outputFile;
    }

    /**
     * Linear search of the selection by UUID; returns false for an empty list.
     */
    private boolean containsUuid(String uuid) {
        boolean isFound = false;
        for (int index = 0; index < mRemoveFromRecentList.size(); index++) {
            GridViewHolder holder = mRemoveFromRecentList.get(index);
            if (holder.uuid.equals(uuid)) {
                isFound = true;
                break;
            }
        }
        return isFound;
    }

    /**
     * Removes only the first holder with a matching UUID; the handlers add a UUID only when it is
     * not already present, so there is at most one.
     */
    private void removeUuid(String uuid) {
        for (int index = 0; index < mRemoveFromRecentList.size(); index++) {
            if (mRemoveFromRecentList.get(index).uuid.equals(uuid)) {
                mRemoveFromRecentList.remove(index);
                break;
            }
        }
    }

    /**
     * Request codes: 1002 picked file, 1001 scanned PDF, 5001 login or launch screen, 1003
     * signature and 1004 initial drawing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1002:
                if (resultCode == RESULT_OK) {
                    FASDocumentBrowser.openPDF(data, this);
                }
                break;
            case 1001:
                if (resultCode == RESULT_OK) {
                    FASDocumentBrowser.openPDF(data, this);
                }
                break;
            case 5001:
                // After login the token is validated, then the user is initialised; the spinner is
                // hidden once the user call answers or when validation fails.
                if (resultCode == Activity.RESULT_OK) {
                    progressSpinner(true);
                    // Send Access token to enterprise server for validation
                    final String accessToken = com.adobe.creativesdk.foundation.internal.auth.AdobeAuthIdentityManagementService.getSharedInstance().getAccessToken();
                    RepoManager.imsRepo.validateTokenLiveData(accessToken).observe(this, response -> {
                        if (response != null && response.isSuccessful() && response.body() != null && response.body().getValid()) {
                            RepoManager.userRepo.initLiveData().observe(this, res -> {
                                if (res.isSuccessful() && res.body() != null && res.body().getNew_user() != null) {
                                    // If the consent notice is shown, analytics are deferred and
                                    // login completion runs when it is dismissed; otherwise login
                                    // completes immediately. getNew_user is checked non-null
                                    // before it is unboxed in handleLoginSuccess.
                                    if (UserDataConsent.INSTANCE.launchNoticeDialogIfNeeded(this, () -> {
                                        AnalyticsWrapper.setDeferAnalytics(false);
                                        handleLoginSuccess(res.body().getNew_user(), true);
                                        AnalyticsWrapper.logEvent("Login", "Login:User consent dialogue", "Login:User Consent Dialogue:Dismiss", null);
                                        return Unit.INSTANCE;
                                    })) {
                                        AnalyticsWrapper.setDeferAnalytics(true);
                                    } else {
                                        handleLoginSuccess(res.body().getNew_user(), true);
                                    }
                                }
                                progressSpinner(false);
                            });
                        } else {
                            progressSpinner(false);
                        }
                    });
                } else {
                    // Show user Migration Dialog
                    initializeMigrationDialog();
                }
                break;
            case 1003:
            case 1004: {
                // The signature menu is closed for every signature or initial result; the drawing
                // is uploaded only when it succeeded and online sync is on for a signed-in user.
                FASSignatureUtils.dismissSignatureMenu();

                if (resultCode == Activity.RESULT_OK
                        && FasAccountManager.isAuthenticated()
                        && SharedPreferenceExtKt.isOnlineSyncEnabled(this)) {
                    uploadSignatureToCloud(requestCode, data);
                }
            }
        }

        // A successful scan result is turned into an open-PDF intent for the stored workflow and
        // fed back through this method as request 1001, reusing the same open path.
        if (ScanWorkflow.isScanWorkflowResult(requestCode) && Activity.RESULT_OK == resultCode && mWorkFlow != null) {
            onActivityResult(1001, resultCode, ScanUtils.Companion.createOpenPdfIntent(mWorkFlow, this));
        }

    }

    /**
     * Shows or hides the grey overlay and spinner together, doing nothing once the activity is
     * finishing or destroyed.
     */
    private void progressSpinner(boolean show) {
        if (!isFinishing() && !isDestroyed()) {
            if (show) {
                overlayView.setVisibility(View.VISIBLE);
                pbLoading.setVisibility(View.VISIBLE);
            } else {
                overlayView.setVisibility(View.GONE);
                pbLoading.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds a signature from the drawing's base64 image and point list, creates it on the server,
     * and stores the returned asset id under the signature key for 1003 or the initial key
     * otherwise; it then reloads local personal data and sends the profile update asynchronously.
     */
    private void uploadSignatureToCloud(int requestCode, Intent data) {
        String base64Img = data.getStringExtra(FreeHandActivity.BASE64_IMG_DATA);
        Serializable sigObj = data.getSerializableExtra(FreeHandActivity.SIGNATURE_POINTS);
        // Both extras are required; a missing image or a non-list points extra skips the upload.
        if (base64Img != null && sigObj instanceof ArrayList) {
            ArrayList pointsList = (ArrayList) sigObj;
            Signature signature = SignatureBuilder.INSTANCE.build(base64Img, pointsList);
            if (signature != null) {
                RepoManager.signatureRepo.createLiveData(signature).observe(this, response -> {
                    if (response.isSuccessful() && response.body() != null) {
                        String signatureAssetID = response.body().getGlobalAssetID();
                        if (requestCode == 1003) {
                            if (signatureAssetID != null) {
                                SharedPreferenceExtKt.setSignatureAssetId(this, signatureAssetID);
                            }
                        } else {
                            if (signatureAssetID != null) {
                                SharedPreferenceExtKt.setInitialAssetId(this, signatureAssetID);
                            }
                        }
                        FASPersonalDataModelManager mPersonalDataModelManager = new FASPersonalDataModelManager(getApplicationContext());
                        mPersonalDataModelManager.initializeModel(FASPersonalDataUtils.getPersonalDataSet(getApplicationContext()));
                        RepoManager.profileRepo.updateAsync(mPersonalDataModelManager.getProfileBody(this));
                    }
                });
            }
        }
    }

    /**
     * Logs the login, syncs documents, and optionally asks whether to store the profile online;
     * existing users get an extra message line. Either button ends by offering the migration
     * dialog.
     */
    private void handleLoginSuccess(Boolean newUser, boolean showMoveDataDialog) {
        AnalyticsWrapper.logEvent("Login", "Login:Manual", "Login:Manual:Completed", null);
        syncDocs();
        if (showMoveDataDialog) {
            AnalyticsWrapper.logEvent("Profile:MoveDataOnlineDialog:Shown", "Profile:MoveDataOnlineDialog:Shown", "Profile:MoveDataOnlineDialog:Shown", null);

            StringBuilder sb = new StringBuilder();
            sb.append(getString(R.string.post_login_dialog_msg));

            if (!newUser) {
                sb.append("\n");
                sb.append(getString(R.string.post_login_dialog_msg_existing_user));
            }

            ContextExtKt.alert(this, builder -> {
                builder.setShow(true);
                builder.setTitleRes(R.string.store_profile_online);
                builder.setMessage(sb.toString());
                builder.button(buttonBuilder -> {
                    buttonBuilder.positive(R.string.turn_on, () -> {
                        AnalyticsWrapper.logEvent("Profile:MoveDataOnlineDialog:Action:Yes", "Profile:MoveDataOnlineDialog:Action:Yes", "Profile:MoveDataOnlineDialog:Action:Yes", null);
                        SharedPreferenceExtKt.setOnlineSyncEnabled(this, true);
                        // Local suggestions are pushed before server ones are pulled, then the
                        // profile panel opens in update-then-close mode.
                        FASDocStore.getInstance(this).addLocalSuggestionsToServerIfEnabled();
                        FASDocStore.getInstance(this).syncSuggestionsFromServerIfEnabled();
                        showProfileFragment(true);
                        initializeMigrationDialog();
                        return Unit.INSTANCE;
                    });
                    buttonBuilder.negative(R.string.no_thanks, () -> {
                        AnalyticsWrapper.logEvent("Profile:MoveDataOnlineDialog:Action:No", "Profile:MoveDataOnlineDialog:Action:No", "Profile:MoveDataOnlineDialog:Action:No", null);
                        initializeMigrationDialog();
                        return Unit.INSTANCE;
                    });
                    return Unit.INSTANCE;
                });
                return Unit.INSTANCE;
            });
        }
    }

    /**
     * For an authenticated user, fetches the server form list, replaces cached online documents
     * with it, saves metadata and refreshes the grid, then downloads thumbnails and saves and
     * refreshes again once all are done.
     */
    private void syncDocs() {
        if (FasAccountManager.isAuthenticated()) {
            DcRequestManager.INSTANCE.performUsSearch();

            final FASDocStore fasDocStore = FASDocStore.getInstance(this);
            RepoManager.formRepo.getListOfMetaDataLiveData().observe(this, response -> {
                if (response.isSuccessful() && response.body() != null) {
                    List<Form> formData = response.body().getForms();
                    // The asset-id to UUID map is read before the cache is cleared and passed to
                    // each createOrUpdateFromForm call.
                    Map<String, String> assetIdAndUuidPairs = fasDocStore.getAssetIdAndUuidPairs();
                    // clear cached online documents against the received form data
                    fasDocStore.deleteAllOnlineDocInCacheFromFormData(formData);
                    for (Form formDatum : formData) {
                        fasDocStore.createOrUpdateFromForm(formDatum, assetIdAndUuidPairs);
                    }
                    fasDocStore.storeMetaData();
                    invalidateGrid();

                    RepoManager.fileRepo.getThumbnails(
                            formData,
                            (form, bitmap) -> {
                                fasDocStore.createThumbnailFromForm(bitmap, form);
                                return Unit.INSTANCE;
                            },
                            error -> {
                                // A failed thumbnail is only printed; the completion callback
                                // still saves metadata and refreshes the grid.
                                error.printStackTrace();
                                return Unit.INSTANCE;
                            },
                            () -> {
                                fasDocStore.storeMetaData();
                                invalidateGrid();
                                return Unit.INSTANCE;
                            }
                    );
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Documents and suggestions are synced on every resume.
        syncDocs();
        FASDocStore.getInstance(this).syncSuggestionsFromServerIfEnabled();
        // If CAB is open, close it!
        if (mActionMode != null) {
            mActionMode.finish();
            mActionMode = null;
        }
        mGridView.invalidateViews();

        // The helper resumes only for an authenticated user, otherwise it stays paused.
        if (FasAccountManager.isAuthenticated()) {
            mAuthSessionHelper.onResume();
        } else {
            mAuthSessionHelper.onPause();
        }
    }

    @Override
    protected void onPause() {
        // Training videos and the delete confirmation are closed when leaving, since the
        // confirmation cannot be cancelled by the user.
        if (findViewById(R.id.guide_container).getVisibility() == View.VISIBLE) {
            findViewById(R.id.guide_container).setVisibility(View.GONE);
            FASUtils.hideTrainingViewIfVisible(this);
        }

        if (mDeleteDialog != null) {
            mDeleteDialog.dismiss();
            mDeleteDialog = null;
        }

        super.onPause();
        Config.pauseCollectingLifecycleData();

        // Finish the existing CAB so that the long press selection is reset.
        if (mActionMode != null) {
            mActionMode.finish();
            mActionMode = null;
        }
        mAuthSessionHelper.onPause();
    }

    @Override
    protected void onDestroy() {
        // Popup menus and dialogs attached to this window are closed before the activity goes
        // away.
        if (FASUtils.isOverflowMenuOpen()) {
            FASUtils.dismissOverflowMenu((RelativeLayout) findViewById(R.id.main_content));
        }
        if (FASSignatureUtils.isSignatureMenuOpen()) {
            FASSignatureUtils.dismissSignatureMenu();
        }
        dismissProgressDialog();
        if (mRenameDialog != null) {
            if (mRenameDialog.isShowing()) {
                mRenameDialog.dismiss();
            }
        }

        mAuthSessionHelper.onDestroy();
        // Unregistering stops the store from notifying a destroyed activity.
        FASDocStore.getInstance(getApplicationContext()).deleteObserver(this);

        super.onDestroy();
    }

    /**
     * Drops the adapter's cached metadata and reattaches it so the next getCount reloads the
     * sorted list; skipped when the activity is finishing or destroyed.
     */
    private void invalidateGrid() {
        if (!isFinishing() && !isDestroyed()) {
            mCustomGridAdapter.invalidate(FASDocStore.getInstance(getApplicationContext()));
            mGridView.setAdapter(mCustomGridAdapter);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only thumbnail updates trigger a refresh; the data object is cast to the store's
        // notification type.
        if (observable instanceof FASDocStore) {
            if (((FASDocStore.NotificationData) data).type == FASDocStore.NotificationType.THUMBNAIL_UPDATED) {
                invalidateGrid();
            }
        }
    }

    /**
     * Attached as a cell tag; the UUID identifies the selection and the title names shared and
     * renamed files.
     */
    public class GridViewHolder {
        public String uuid;
        public String title;
    }

    /**
     * Adapter that always presents MAX_COUNT cells, filling them from the store's sorted metadata
     * and showing disabled placeholders for slots beyond the document count.
     */
    public class GridAdapter extends BaseAdapter {
        private Context context = null;
        private int layoutResourceId = 0;
        /**
         * Lazily loaded from the store by getCount or getView and set back to null by invalidate.
         */
        private FASDocMetaData[] docMetaData = null;
        private FASDocStore mDocStore = null;
        private int MAX_COUNT = 3;
        /**
         * Document count recorded by getCount and used by getView to tell real cells from
         * placeholders.
         */
        private int mMetaDataLength = 0;

        public GridAdapter(Context _context, int _layoutResourceId, FASDocStore data) {
            super();
            this.layoutResourceId = _layoutResourceId;
            this.context = _context;
            mDocStore = data;
        }

        public void invalidate(FASDocStore data) {
            mDocStore = data;
            docMetaData = null;
        }

        @Override
        public int getCount() {

            // A null result from the store leaves mMetaDataLength at its previous value.
            if (docMetaData == null) {
                docMetaData = mDocStore.getSortedMetaData();
            }

            if (docMetaData != null) {
                mMetaDataLength = docMetaData.length;
            }

            // Always three, whatever the document count. Example: one document gives one real cell
            // and two placeholders.
            return MAX_COUNT;
        }

        @Override
        public Object getItem(int position) {
            // Items and ids are unused; click handlers read the cell's tag instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Binds a real document cell or a placeholder, reusing the recycled row when given; any
         * Throwable is printed and the view is returned as far as it was bound.
         */
        @Override
        public View getView(int position, View row, ViewGroup parent) {
            View view = null;

            try {

                if (docMetaData == null) {
                    docMetaData = mDocStore.getSortedMetaData();
                }

                view = row;
                // Inflate an empty view.
                if (view == null) {
                    LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                    view = inflater.inflate(layoutResourceId, parent, false);
                }
                ImageView cloudIcon = (ImageView) view.findViewById(R.id.ivCloud);
                FrameLayout container = (FrameLayout) view.findViewById(R.id.flThumbBorder);
                ImageView imageView = (ImageView) view.findViewById(R.id.image);
                // Example: with two documents, position 1 gives 2 >= 2 and binds document 1, while
                // position 2 gives 2 >= 3 false and becomes a placeholder.
                if (mMetaDataLength >= position + 1) {

                    GridViewHolder holder = new GridViewHolder();
                    holder.uuid = docMetaData[position].getUuid();
                    holder.title = docMetaData[position].getTitle();
                    view.setTag(holder);

                    TextView filename = (TextView) view.findViewById(R.id.text);
                    filename.setVisibility(View.VISIBLE);
                    filename.setText(docMetaData[position].getTitle());

                    // Thumbnails are JPEG files named after the UUID in the app's private files
                    // directory; when none exists the default PDF image is shown at the thumbnail
                    // dimensions.
                    String imageFileName = docMetaData[position].getUuid() + ".jpg";
                    File imageFile = context.getFileStreamPath(imageFileName);

                    // The cloud icon appears only for documents synced online.
                    cloudIcon.setVisibility(docMetaData[position].isSyncOnline() ? View.VISIBLE : View.GONE);

                    if (imageFile.exists()) {
                        container.setBackground(getDrawable(R.drawable.image_border));
                        imageView.setImageURI(Uri.fromFile(imageFile));
                    } else {
                        imageView.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.thumbnail_height));
                        imageView.setMinimumWidth(getResources().getDimensionPixelSize(R.dimen.thumbnail_width));
                        imageView.setMaxHeight(getResources().getDimensionPixelSize(R.dimen.thumbnail_height));
                        imageView.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.thumbnail_width));
                        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                        container.setBackground(getDrawable(R.drawable.image_border));
                        //default thumbnail for pdf that has not been opened yet
                        imageView.setImageResource(R.drawable.pdf_thumbnal);
                    }

                    // Reset the select elements.
                    ImageView selectIcon = (ImageView) view.findViewById(R.id.grid_item_select);
                    // The check icon is shown on every real cell during selection and reset to
                    // empty so a recycled view does not carry an old check.
                    if (mActionMode != null) {
                        selectIcon.setVisibility(View.VISIBLE);
                    } else {
                        selectIcon.setVisibility(View.GONE);
                    }
                    selectIcon.setImageResource(R.drawable.selected_empty_check);


                    // Cells whose UUID is already selected are redrawn highlighted, keeping the
                    // selection visible across rebinding.
                    if (mRemoveFromRecentList != null &&
                            containsUuid(((GridViewHolder) view.getTag()).uuid)) {
                        container.setBackground(getDrawable(R.drawable.image_border_selected));
                        filename.setTextColor(getResources().getColor(R.color.blue));
                        selectIcon.setImageResource(R.drawable.selected_check);
                    }

                    TextView mDateSizeText = (TextView) view.findViewById(R.id.grid_text_file_date_size);
                    mDateSizeText.setText(ViewUtils.getFormattedDateAndSize(context, docMetaData[position].getLastViewedDate(),
                            FASDocStore.getInstance(context).getDocSize(docMetaData[position].getUuid())));
                } else {
                    // The empty-string tag marks a placeholder for the click and long-press
                    // handlers.
                    view.setTag("");
                    ((TextView) view.findViewById(R.id.text)).setVisibility(View.GONE);

                    //placeholder items to fill the remaining grid slots.
                    imageView.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.thumbnail_height));
                    imageView.setMinimumWidth(getResources().getDimensionPixelSize(R.dimen.thumbnail_width));

                    container.setBackground(getResources().getDrawable(R.drawable.image_border_disabled));
                    imageView.setImageURI(null);
                    cloudIcon.setVisibility(View.GONE);
                }
            } catch (final Exception ex) {
                ex.printStackTrace();
            } catch (OutOfMemoryError oomError) {
                oomError.printStackTrace();
            } catch (Throwable tErr) {
                tErr.printStackTrace();
            }

            return view;
        }

    }

    /**
     * Starts selection mode on the first long press with this cell selected and rebinds the grid
     * so every cell shows a check icon; later long presses toggle the cell. Returns true in all
     * cases so the press is consumed.
     */
    private boolean onLongPress(View v) {
        if (v.getTag().toString().length() > 0) {
            final GridViewHolder holder = (GridViewHolder) v.getTag();
            if (mActionMode == null) {
                mActionMode = startActionMode(mActionModeCallback);
                mRemoveFromRecentList.add(holder);
                invalidateGrid();
                mGridView.invalidateViews();
                selectGridItem(v, true);

            } else {
                if (containsUuid(holder.uuid)) {
                    removeUuid(holder.uuid);
                    selectGridItem(v, false);
                } else {
                    mRemoveFromRecentList.add(holder);
                    selectGridItem(v, true);
                }
            }

            // Same count title and menu update as the tap handler; an empty selection ends the
            // mode.
            if (null != mActionMode) {
                if (mRemoveFromRecentList.size() > 0) {
                    mActionMode.setTitle(String.valueOf(mRemoveFromRecentList.size()));
                    setCABMenuItemState();
                } else {
                    mActionMode.finish();
                }
            }


        }
        return true;
    }

    /**
     * Rename and share need exactly one selection; upload additionally needs that document to be
     * local-only and a signed-in account. Any other count disables all three, with icon alpha
     * taken from integer resources.
     */
    private void setCABMenuItemState() {
        if (mRemoveFromRecentList.size() == 1) {
            MenuItem viewItem = mCABMenu.findItem(R.id.action_rename);
            viewItem.setEnabled(true);
            viewItem.getIcon().setAlpha(getResources().getInteger(R.integer.enable_alpha));

            MenuItem editItem = mCABMenu.findItem(R.id.action_share);
            editItem.setEnabled(true);
            editItem.getIcon().setAlpha(getResources().getInteger(R.integer.enable_alpha));

            FASDocMetaData metaData = FASDocStore.getInstance(this).getMetadata(mRemoveFromRecentList.get(0).uuid);
            if (metaData != null && !metaData.isSyncOnline() && FasAccountManager.getInstance().isSignedIn()) { // Document is local only, show dc upload option
                itemUploadDc.setEnabled(true);
                itemUploadDc.getIcon().setAlpha(getResources().getInteger(R.integer.enable_alpha));
            } else {
                itemUploadDc.setEnabled(false);
                itemUploadDc.getIcon().setAlpha(getResources().getInteger(R.integer.disable_alpha));
            }

        } else {
            MenuItem viewItem = mCABMenu.findItem(R.id.action_rename);
            viewItem.setEnabled(false);
            viewItem.getIcon().setAlpha(getResources().getInteger(R.integer.disable_alpha));

            MenuItem editItem = mCABMenu.findItem(R.id.action_share);
            editItem.setEnabled(false);
            editItem.getIcon().setAlpha(getResources().getInteger(R.integer.disable_alpha));

            itemUploadDc.setEnabled(false);
            itemUploadDc.getIcon().setAlpha(getResources().getInteger(R.integer.disable_alpha));
        }
    }

    /**
     * Re-enables all three items as the action mode ends.
     */
    private void resetCABMenuItemState() {
        MenuItem viewItem = mCABMenu.findItem(R.id.action_rename);
        viewItem.setEnabled(true);
        viewItem.getIcon().setAlpha(getResources().getInteger(R.integer.enable_alpha));

        MenuItem editItem = mCABMenu.findItem(R.id.action_share);
        editItem.setEnabled(true);
        editItem.getIcon().setAlpha(getResources().getInteger(R.integer.enable_alpha));

        itemUploadDc.setEnabled(true);
        itemUploadDc.getIcon().setAlpha(getResources().getInteger(R.integer.enable_alpha));
    }

    /**
     * Restyles a single cell in place; deselecting swaps the icon to the empty check but leaves it
     * visible.
     */
    private void selectGridItem(View v, boolean isSelected) {
        FrameLayout container = (FrameLayout) v.findViewById(R.id.flThumbBorder);
        TextView filename = (TextView) v.findViewById(R.id.text);
        if (isSelected) {
            container.setBackground(getDrawable(R.drawable.image_border_selected));
            filename.setTextColor(getResources().getColor(R.color.blue));
            ImageView selectIcon = (ImageView) v.findViewById(R.id.grid_item_select);
            selectIcon.setImageResource(R.drawable.selected_check);
            selectIcon.setVisibility(View.VISIBLE);
        } else {
            container.setBackground(getDrawable(R.drawable.image_border));
            filename.setTextColor(getResources().getColor(R.color.gridview_filename_color));
            ((ImageView) v.findViewById(R.id.grid_item_select)).setImageResource(R.drawable.selected_empty_check);
        }
    }

    // Context Menu
    // Called when the user long-clicks on someView
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // The menu is kept so selection changes can enable or disable items; upload is shown
            // only to signed-in users.
            mCABMenu = menu;
            // Inflate a menu resource providing context menu items
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.menu_user_profile_contextual, menu);
            itemUploadDc = menu.findItem(R.id.action_upload_dc);
            itemUploadDc.setVisible(FasAccountManager.getInstance().isSignedIn());
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false reports no menu changes on prepare.
            return false; // Return false if nothing is done
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_delete:
                    //action mode is in setting mode now
                    mCABMenu.findItem(R.id.action_share).setEnabled(false);
                    mCABMenu.findItem(R.id.action_rename).setEnabled(false);

                    final AlertDialog.Builder builder = new AlertDialog.Builder(FASHome.this);
                    builder.setMessage(getResources().getString(R.string.delete_document))
                            .setPositiveButton(getResources().getString(R.string.ok_str), new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    for (int index = 0; index < mRemoveFromRecentList.size(); index++) {
                                        GridViewHolder holder = mRemoveFromRecentList.get(index);
                                        // Metadata is read before the local delete because its
                                        // asset id and sync flag decide whether the server copy is
                                        // deleted too.
                                        FASDocMetaData meta = FASDocStore.getInstance(getApplicationContext()).getMetadata(holder.uuid);
                                        String assetId = meta.getAssetId();
                                        FASDocStore.getInstance(getApplicationContext()).deleteDocument(holder.uuid);
                                        // Also delete the server copy of documents synced online
                                        if (assetId != null && meta.isSyncOnline()) {
                                            RepoManager.formRepo.deleteDocumentAsync(assetId);
                                        }
                                    }
                                    mRemoveFromRecentList.clear();
                                    invalidateGrid();
                                    mGridView.invalidateViews();
                                    mActionMode.finish();
                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.cancel_str), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int id) {
                                    // Cancel also clears the selection and ends the mode.
                                    mRemoveFromRecentList.clear();
                                    invalidateGrid();
                                    mGridView.invalidateViews();
                                    mActionMode.finish();
                                }
                            });
                    mDeleteDialog = builder.create();
                    // Not cancelable, so the user must pick OK or Cancel.
                    mDeleteDialog.setCancelable(false);
                    mDeleteDialog.show();
                    return true;
                case R.id.action_share:
                    showProgressDialog();
                    AnalyticsWrapper.logView("LandingPage:Main:Share", "LandingPage", "LandingPage:Main:Share", null);
                    mCABMenu.findItem(R.id.action_share).setEnabled(false);
                    mCABMenu.findItem(R.id.action_delete).setEnabled(false);
                    mCABMenu.findItem(R.id.action_rename).setEnabled(false);
                    // The overlay blocks the screen while the selected document is rendered to a
                    // PDF in the external cache directory.
                    transOverlay.setVisibility(View.VISIBLE);
                    // mRemoveFromRecentList.size() is expected to be equal to 1 due to share icon
                    // not being enabled when more than 1 item is selected.
                    final File outFile = new File(getExternalCacheDir(), SHARE_FILE_NAME + ".pdf");
                    mGeneratePdfTask = null;
                    final GridViewHolder sharedItem = mRemoveFromRecentList.get(0);
                    mGeneratePdfTask = new FASSaveAsPDFAsyncTask(getApplicationContext(),
                            sharedItem.uuid, outFile.getAbsolutePath(), PDF_SAVE_QUALITY_RES, new FASSaveAsPDFAsyncTask.OnPostExecuteListener() {
                        @Override
                        public void onPostExecute(FASSaveAsPDFAsyncTask task, Boolean result) {
                            dismissProgressDialog();
                            // On success the file is shared under the document title; on failure
                            // any partial output is deleted. The action mode ends either way.
                            if (result) {
                                FileUtils.startShare(FASHome.this, sharedItem.title +
                                                ".pdf",
                                        outFile);
                                AnalyticsWrapper.logEvent("Share:ItemChooserShown", null, null, null);
                            } else {
                                if (outFile.exists()) {
                                    outFile.delete();
                                }
                            }
                            mProgress = null;
                            AnalyticsWrapper.logView("Share:0-Shown", "Share:0-Shown", "Share:0-Shown", null);
                            transOverlay.setVisibility(View.GONE);
                            if (mActionMode != null) {
                                mActionMode.finish();
                            }
                        }
                    });
                    // The task can be cancelled from the progress dialog through mGeneratePdfTask.
                    mGeneratePdfTask.execute();
                    return true;
                case R.id.action_rename:
                    //action mode is in setting mode now
                    mCABMenu.findItem(R.id.action_delete).setEnabled(false);
                    mCABMenu.findItem(R.id.action_rename).setEnabled(false);

                    // The rename dialog receives the action mode along with the selected UUID and
                    // title.
                    mRenameDialog = FileUtils.showRenameFileDialog(FASHome.this, mRemoveFromRecentList.get(0).uuid, mRemoveFromRecentList.get(0).title, mActionMode);
                    return true;
                case R.id.action_upload_dc:
                    AnalyticsWrapper.logView("LandingPage:Main:Upload", "LandingPage", "LandingPage:Main:Upload", null);
                    // Without a network an info message is shown and docUploadComplete ends the
                    // selection.
                    if (!FASUtils.isNetworkAvailable(FASHome.this)) {
                        FASUtils.showInfo(FASHome.this, R.string.IDS_FEATURE_REQUIRES_INTERNET_CONNECTION, false, null);
                        docUploadComplete();
                        return true;
                    }
                    showProgressDialog(R.string.uploading_dc_title,R.string.uploading_dc_msg);
                    transOverlay.setVisibility(View.VISIBLE);
                    final GridViewHolder holder = mRemoveFromRecentList.get(0);
                    final FASDocStore fasDocStore = FASDocStore.getInstance(getApplicationContext());
                    try {
                        File pdfFile = fasDocStore.getDoc(holder.uuid);
                        FileInputStream fis = new FileInputStream(pdfFile);
                        // The document is copied to a cache file named after its title before
                        // uploading.
                        File tmpFile = new File(getExternalCacheDir(), holder.title + ".pdf");
                        FileUtils.copy(fis, tmpFile);
                        RepoManager.fileRepo.uploadDocAndElementsLiveDataNoTransient(tmpFile, getApplication(), fasDocStore.getMetadata(holder.uuid), fasDocStore.getOrCreateDocument(holder.uuid)).observe(FASHome.this, assetId -> {
                            // A returned asset id marks the metadata as online and saves it; a
                            // null id shows the cannot-upload alert. Both paths end with
                            // docUploadComplete.
                            if (assetId != null) {
                                FASDocMetaData meta = fasDocStore.getMetadata(holder.uuid);
                                meta.setSyncOnline(true);
                                meta.setAssetId(assetId);
                                fasDocStore.storeMetaData();
                            } else {
                                ContextExtKt.showFormCantBeUploadedAlert(FASHome.this,holder.title);
                            }
                            docUploadComplete();
                        });
                    } catch (IOException ex) {
                        // some unhandled exception
                        ex.printStackTrace();
                    }
                    return true;
                default:
                    return false;
            }
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {

            // Reset the CAB Menu item state.
            resetCABMenuItemState();

            // Ending the mode restores the menu, rebinds the grid without check icons and discards
            // the selection list.
            invalidateGrid();
            mGridView.invalidateViews();
            mRemoveFromRecentList.clear();
            mRemoveFromRecentList = null;
            mActionMode = null;
            mCABMenu = null;
        }
    };


    /**
     * Closes the progress dialog and overlay, schedules syncDocs after 1000 ms, and ends the
     * selection; skipped when the activity is finishing or destroyed.
     */
    private void docUploadComplete() {
        if (!isFinishing() && !isDestroyed()) {
            dismissProgressDialog();
            transOverlay.setVisibility(View.GONE);
            mProgress = null;
            FASHome home = this;
            new Handler().postDelayed(() -> home.syncDocs(), 1000);
            if (mActionMode != null) {
                mActionMode.finish();
            }
        }
    }

    public void showSettings() {
        final Intent settingsIntent = new Intent(this, FASSettings.class);
        startActivity(settingsIntent);
    }

    /**
     * Uses request 5001, so the login result goes through the same validation path as the launch
     * screen.
     */
    public void showLogin() {
        final Intent loginIntent = new Intent(this, LoginActivity.class);
        startActivityForResult(loginIntent, 5001);
    }

    public void showTrainingVideo() {
        // Mark video as viewed.
        final SharedPreferences trainingViewShownPref
                = getApplicationContext().getSharedPreferences(FILL_AND_SIGN_HELP_VIDEO_SHOWN, 0);
        // The shown flag goes from 0 to 1 only once, written with commit, before the videos are
        // displayed.
        final int videoShownFlag = trainingViewShownPref.getInt(FILL_AND_SIGN_HELP_VIDEO_SHOWN, 0);
        if (0 == videoShownFlag) {
            SharedPreferences.Editor editor = trainingViewShownPref.edit();
            editor.putInt(FILL_AND_SIGN_HELP_VIDEO_SHOWN, 1);
            editor.commit();
        }
        // Show the videos.
        findViewById(R.id.guide_container).setVisibility(View.VISIBLE);
        FASUtils.showTrainingVideos(this);
    }

    private void showProgressDialog() {
        showProgressDialog(R.string.share_intent_title,R.string.create_file);
    }

    /**
     * Each call replaces mProgress with a new dialog; the back key cancels it but an outside touch
     * does not.
     */
    private void showProgressDialog(int title, int subTitle) {
        mProgress = new ProgressDialog(this);
        mProgress.setTitle(getResources().getString(title));
        mProgress.setMessage(getResources().getString(subTitle));
        mProgress.setCancelable(true);
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel_str),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The cancel button also runs docUploadComplete when the overlay is
                        // showing, so the screen is unblocked.
                        if (null != mProgress) {
                            mProgress.cancel();
                            if (transOverlay.getVisibility() == View.VISIBLE) {
                                docUploadComplete();
                            }
                        }
                    }
                }
        );
        mProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (null != mGeneratePdfTask) {
                    // Cancelling passes false so a render already in progress is not interrupted.
                    mGeneratePdfTask.cancel(false);
                }
            }
        });
        mProgress.show();
    }

    private void dismissProgressDialog() {
        if (null != mProgress && mProgress.isShowing()) {
            mProgress.dismiss();
        }
    }

    /**
     * Lets other components resume or pause the auth session helper for this activity.
     */
    public void setmAuthSessionHelper(boolean onResume) {
        if (onResume) {
            mAuthSessionHelper.onResume();
        } else {
            mAuthSessionHelper.onPause();
        }
    }

}
