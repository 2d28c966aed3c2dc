/*
 * Opens one form document and shows its pages in a swipeable pager. A stored document is found by
 * UUID (from saved state or the intent). It is downloaded with its form data first when its
 * metadata is marked for online sync. Otherwise a new offline document is built from an intent
 * URI. handleDocument binds mDocument to the UI and sets mUUID and mDocMetaData, which the pause,
 * save, share and suggestion paths rely on. A change reported by the document's observable sets a
 * dirty flag. Each pause stores the document locally and, for synced documents, chains signature,
 * form-data and commit uploads.
 */
package com.adobe.fas.Document;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ShareActionProvider;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.adobe.analytics.Analytics.AnalyticsWrapper;
import com.adobe.fas.DataStorage.FASDocMetaData;
import com.adobe.fas.DataStorage.FASDocStore;
import com.adobe.fas.DataStorage.FASDocument;
import com.adobe.fas.DataStorage.FASElement;
import com.adobe.fas.DataStorage.FASElementContent;
import com.adobe.fas.DocumentBrowser.FASOpenPDFPermissionsActivity;
import com.adobe.fas.Home.FASHome;
import com.adobe.fas.PersonalData.FASPersonalDataModelManager;
import com.adobe.fas.PersonalData.FASPersonalDataUtils;
import com.adobe.fas.PersonalData.FASUserProfileFragment;
import com.adobe.fas.R;
import com.adobe.fas.Util.FASSignatureUtils;
import com.adobe.fas.Util.FASUtils;
import com.adobe.fas.Util.FileUtils;
import com.adobe.fas.Util.ViewUtils;
import com.adobe.fas.auth.FasAccountManager;
import com.adobe.fas.extensions.SharedPreferenceExtKt;
import com.adobe.fas.model.FasAutoCompleteAddBody;
import com.adobe.fas.model.FormDto;
import com.adobe.fas.model.FormRequest;
import com.adobe.fas.model.GetFormdataResponse;
import com.adobe.fas.model.Signature;
import com.adobe.fas.model.SignatureBuilder;
import com.adobe.fas.network.DcRequestManager;
import com.adobe.fas.network.repository.RepoManager;
import com.adobe.signature.FreeHandActivity;
import com.adobe.signature.SignatureUtils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

import kotlin.Unit;

/**
 * Activity representing a particular PDF document to be viewed.
 * This activity is the owner of the document and manages the models associated with the
 * document including the FASPageViewer
 */
public class FASDocumentViewer extends FASOpenPDFPermissionsActivity implements Observer {

    /**
     * Intent extra keys. DOCUMENT_UUID selects a document already known to the store. Without it,
     * DOCUMENT_TITLE and DOCUMENT_URI describe a new file to import, and DOCUMENT_PATH decides
     * whether storage permission is needed first.
     */
    public static String DOCUMENT_TITLE = "document_title";
    public static String DOCUMENT_PATH = "document_path";
    public static String DOCUMENT_URI = "document_uri";
    public static String DOCUMENT_UUID = "document_uuid";

    /**
     * The document on screen. It is set by onNewIntent, by the download callback or by
     * handleNewDocIntent, and reopened in onResume if it was closed. While it is null,
     * onCreateOptionsMenu shows no menu.
     */
    private FASDocument mDocument = null;

    /**
     * Metadata for mUUID, looked up in handleDocument. onPause skips saving entirely while this is
     * null, so nothing is written before a document has loaded.
     */
    private FASDocMetaData mDocMetaData = null;

    private FASViewPager mViewPager = null;

    private ShareActionProvider mShareActionProvider = null;

    private boolean mIsLastActionTick = false;

    private Context mContext = null;

    /**
     * Resolution passed to FASSaveAsPDFAsyncTask when the document is exported as a PDF for
     * sharing.
     */
    private static final int PDF_SAVE_QUALITY_RES = 2048;
    private static final String SHARE_FILE_NAME = "FAS_OUT.pdf";
    /**
     * Bundle key under which onSaveInstanceState keeps mUUID, so a recreated activity reopens the
     * same document.
     */
    private static final String currentDocUUID = "OLD_DOC";
    /**
     * Progress dialog for the share export, rebuilt on each share by showProgressDialog; its
     * cancel path cancels mSaveAsPDFTask.
     */
    private ProgressDialog mProgress = null;
    private ProgressBar pbLoading;
    private FASSaveAsPDFAsyncTask mSaveAsPDFTask = null;

    /**
     * Set by update() whenever the document's observable reports a change; onPause shows the
     * "saved" toast only when it is set and then clears it.
     */
    private boolean mIsDirty = false;
    private boolean mFirstTap = true; // first Tap in the document content area

    /**
     * Keeps the unsupported-element alert to at most one showing per activity instance, even when
     * handleDocument runs more than once.
     */
    private boolean isUnsupportedElementDialogShown;

    /**
     * Cache for getVisibleWindowHeight; 0 means not measured yet, so a layout that still reports
     * height 0 is measured again on the next call.
     */
    private int mVisibleWindowHt = 0; // Can only be computed lazily

    /**
     * UUID of the open document. Before onNewIntent first runs it is non-null only when restored
     * from saved state, and then it takes precedence over the intent's UUID.
     */
    private String mUUID = null;
    private String mDcAssetId = null;

    private FASDocStore store;
    /**
     * Element viewers reported through recordTextUpdate; updateSuggestions turns the text of those
     * still on their page into autocomplete suggestions.
     */
    private ArrayList<FASElementViewer> mUpdatedViews = new ArrayList<>();

    /**
     * Profile fragment while it is shown; while non-null, menu taps and the back key close it
     * instead of doing anything else.
     */
    private FASUserProfileFragment mUserProfileView = null;

    private LinearLayout guide;
    /**
     * Used both as the SharedPreferences file name and as the int key inside it that records
     * whether the help video was shown.
     */
    private String FILL_AND_SIGN_HELP_VIDEO_SHOWN = "FILL_AND_SIGN_HELP_VIDEO_SHOWN";

    /**
     * Message code that makes UIElementsHandler fade out the page-number overlay.
     */
    private static final int HIDE_PAGE_NUMBER_OVERLAY = 1;
    private final UIElementsHandler mUIElemsHandler = new UIElementsHandler(this);

    /**
     * Created on first use and then reused, so later showErrorDialog calls show the same dialog
     * whatever isAuthError they pass.
     */
    private Dialog mErrorDialog = null;
    private AlertDialog mFileShareErrorDialog = null;

    /**
     * Sizes for newly created elements, seeded in onCreate from element_default_size truncated to
     * whole pixels; addElement passes the text size into createElement for every element type.
     */
    private float mElementTextSize;
    private float mElementImageSize;

    /* This enum tracks the various document types that the Viewer is capable of dealing with */
    public enum DocumentType {
        DOCUMENT_TYPE_PDF,
        DOCUMENT_TYPE_IMAGE
    }

    /**
     * Lifecycle order matters here. store and guide are found before they are used, and mUUID is
     * restored from the bundle before onNewIntent. A recreated activity therefore reopens its own
     * document rather than the one named in the original intent.
     */
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.document_viewer);

        pbLoading = findViewById(R.id.pbLoading);

        store = FASDocStore.getInstance(getApplicationContext());
        guide = findViewById(R.id.guide_container);

        // check if we are re-creating an instance
        // we need to recreate the instance if some other activity, like the camera
        // kills the current instance so that we keep track of the document we were viewing
        if (bundle != null) {
            mUUID = bundle.getString(currentDocUUID);
        }

        mContext = getApplicationContext();
        // Attaches the guide's click listener, so guide must already be found above.
        initializeVideoPager();

        // Set default text and image element size from dimen file
        mElementTextSize = (int) getResources().getDimension(R.dimen.element_default_size);
        mElementImageSize = (int) getResources().getDimension(R.dimen.element_default_size);
        onNewIntent(getIntent()); // process new Intent features
        // Runs after onNewIntent so a document opened synchronously from the store already has its
        // title; the download and import paths set the title again once their document is ready.
        initializeActionBarTitle();

        // log event for viewing the document
        AnalyticsWrapper.logView("FormEditor", "FormEditor:Main", "FormEditor:Main", null);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onNewIntent(final Intent newIntent) {
        super.onNewIntent(newIntent);
        // A restored mUUID wins over the extra. For example, after recreation with mUUID "x",
        // intentDocUUID is "x", the equality test below fails the download branch, and the
        // document is reopened from the store.
        final String intentDocUUID = mUUID == null ? (String) newIntent.getSerializableExtra(DOCUMENT_UUID) : mUUID;
        if (intentDocUUID != null) {
            // Metadata may be null for an unknown UUID; the branch below handles that before
            // anything reads from it.
            final FASDocMetaData metadata = store.getMetadata(intentDocUUID);

            // The document is downloaded only when it is not the one already shown and its
            // metadata is marked for online sync; otherwise the local store copy is used. Missing
            // metadata names no asset to download, so it ends in the error dialog.
            if (!intentDocUUID.equals(mUUID) && (metadata == null || metadata.isSyncOnline())) {
                if (metadata == null) {
                    showErrorDialog(false);
                    return;
                }
                final String assetId = metadata == null ? null : metadata.getAssetId();
                pbLoading.setVisibility(View.VISIBLE);
                // Keeps the mapped asset id for this document alongside the store's id.
                mDcAssetId = DcRequestManager.INSTANCE.getDcAssetIdByFasAssetId(assetId);
                // The callback gets the document bytes and the form-data response. On success the
                // document is built from the byte stream, its page sizes are computed and it is
                // stored locally, all before handleDocument uses it.
                RepoManager.formRepo.getCompleteDocument(assetId, null, null,
                        (document, response) -> {
                            if (response.isSuccessful() && response.body() != null) {
                                mDocument = store.createDocumentFromMetaData(metadata, document.byteStream());
                                mDocument.initPageSizes();
                                store.storeDocument(mDocument);
                            }

                            // The callback can arrive after the user has left; touching dialogs or
                            // views of a finishing or destroyed activity is skipped.
                            if (!isFinishing() && !isDestroyed()) {
                                // A 401 shows the authentication variant of the error dialog.
                                // Every other result goes to handleDocument, which shows the
                                // generic error if mDocument is still null.
                                if (response != null && response.code() == 401 ) {
                                    showErrorDialog(true);
                                } else {
                                    handleDocument(metadata.getUuid(), response.body());
                                }
                                invalidateOptionsMenu();
                                initializeActionBarTitle();
                                pbLoading.setVisibility(View.GONE);
                            }

                            return Unit.INSTANCE;
                        }, error -> {
            // A transport failure hides the spinner and shows the generic error dialog.
            error.printStackTrace();
            if (!isFinishing() && !isDestroyed()) {
                pbLoading.setVisibility(View.GONE);
                showErrorDialog(false);
            }

            return Unit.INSTANCE;
        });
            } else if (store.getDoc(intentDocUUID).exists()) {
                // Use a pre-existing document in the store
                try {
                    // Opens the local copy, either an offline document or one that is already
                    // being shown; a document with no pages is treated as unreadable.
                    mDocument = FASDocStore.getInstance(getApplicationContext()).getOrCreateDocument(intentDocUUID);
                    if (mDocument != null && mDocument.getNumPages() > 0) {
                        handleDocument(intentDocUUID);
                    } else {
                        showErrorDialog(false);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // No UUID from saved state or the intent means the intent names a new file to import.
            handleNewDocStoreFile();
        }
    }

    private void handleDocument(final String documentUUID) {
        handleDocument(documentUUID, null);
    }

    /**
     * Binds mDocument to the screen. It records the UUID and metadata, stamps the view date, warns
     * once about unsupported form elements and fills missing element UUIDs. It then stores the
     * response, builds the pager adapter from the document and form data, shows "1/N", subscribes
     * to changes and may show the help video.
     */
    private void handleDocument(final String documentUUID, final GetFormdataResponse formdataResponse) {
        if (mDocument != null) {
            mUUID = documentUUID;
            mDocMetaData = FASDocStore.getInstance(getApplicationContext()).getMetadata(mUUID);
            // Dereferenced without a check, so the store must hold metadata for documentUUID by
            // the time this runs.
            mDocMetaData.setLastViewedDate(new Date());

            if (!isUnsupportedElementDialogShown && formdataResponse != null
                    && formdataResponse.getForm().hasUnsupportedElement()) {
                isUnsupportedElementDialogShown = true;
                new AlertDialog.Builder(this)
                        .setTitle(R.string.unsupported_element_title)
                        .setMessage(R.string.unsupported_element_msg)
                        .setPositiveButton(R.string.ok_str, null)
                        .setCancelable(false)
                        .create()
                        .show();
            }

            if (formdataResponse != null) {
                FormDto form = formdataResponse.getForm().getForm();
                if (form != null) {
                    // UUIDs are filled before the response is stored and handed to FASPageAdapter,
                    // so both see the same element ids.
                    form.assignElementUuidIfNotSet();
                }
            }
            // Also reached with a null response for local documents.
            store.storeResponse(formdataResponse);

            mViewPager = findViewById(R.id.viewpager);
            final FASPageAdapter adaptor = new FASPageAdapter(this.getSupportFragmentManager(), mDocument, formdataResponse);
            mViewPager.setAdapter(adaptor);
            if (mDocument.getNumPages() >= 0) {
                updatePageNumber(1);
            }

            // From here on, every change on the document calls update(), which marks it dirty.
            mDocument.getObservable().addObserver(this);
            showTrainingVideoOnFirstLaunch();
            // Replaces the 1-second hide timer that updatePageNumber just queued, so the first
            // "1/N" stays up for 3 seconds.
            resetTimerHandlerForPageNumber(3000);
        } else {
            showErrorDialog(false);
        }
    }

    private void handleNewDocStoreFile() {
        final String newDocPath = (String) getIntent().getSerializableExtra(DOCUMENT_PATH);
        // Imports at once when the path needs no storage permission or it is already granted;
        // continueActivity repeats these three steps once a permission result arrives.
        if (!FileUtils.isStoragePermissionRequired(getApplicationContext(), newDocPath) || checkActivityPermissions()) {
            handleNewDocIntent();
            // Must check if menu invalidity and title of the action bar
            invalidateOptionsMenu();
            initializeActionBarTitle();
        }
    }

    /**
     * Imports the file at DOCUMENT_URI as a new offline document under a title not yet used in the
     * store and a UUID not yet used in the store.
     */
    private void handleNewDocIntent() {
        final Intent intent = getIntent();
        String docName = (String) intent.getSerializableExtra(DOCUMENT_TITLE);
        Uri docUri = intent.getParcelableExtra(DOCUMENT_URI);

        // Suffixes are always added to this original title, so they do not stack. If "Form" and
        // "Form (1)" exist, the loop tries "Form (1)" and then settles on "Form (2)", not "Form
        // (1) (2)".
        final String tempDocName = new String(docName);

        int prefix = 1;
        while (FASDocStore.getInstance(getApplicationContext()).getMetadataFromTitle(docName) != null) {
            docName = tempDocName + " (" + prefix + ")";
            ++prefix;
        }
        String docUUID = UUID.randomUUID().toString();
        // Regenerates until no stored metadata already uses the UUID.
        while (FASDocStore.getInstance(getApplicationContext()).getMetadata(docUUID) != null) {
            docUUID = UUID.randomUUID().toString();
        }
        mDocument = FASDocStore.getInstance(getApplicationContext()).createOfflineDocument(docUUID, docName, docUri);
        // Offline documents have no form-data response, so handleDocument gets null.
        handleDocument(docUUID);
    }

    private void showErrorDialog(final boolean isAuthError) {
        if (mErrorDialog == null) {
            mErrorDialog = ViewUtils.createErrorDialog(this, true, isAuthError);
        }
        mErrorDialog.show();
    }

    /**
     * Called from onDestroy so neither error dialog stays attached to a destroyed window.
     */
    private void dismissErrorDialog() {
        if (mErrorDialog != null && mErrorDialog.isShowing()) {
            mErrorDialog.dismiss();
        }
        if (mFileShareErrorDialog != null && mFileShareErrorDialog.isShowing()) {
            mFileShareErrorDialog.dismiss();
        }
    }

    /**
     * Defines the observer function and receives FAS document updates from the FASDocument observer.
     */
    @Override
    public void update(final Observable observable, final Object data) {
        // Only notifications from a document observable count as edits; other observables are
        // ignored.
        if (observable instanceof FASDocument.FASObservable) {
            // Something on the document changed, subsequently, updating the underlying
            // .fas file with the same information will be needed. For now just set the dirty bit
            mIsDirty = true;
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState) {
        // Kept so onCreate can restore mUUID and skip re-reading the intent's UUID.
        savedInstanceState.putString(currentDocUUID, mUUID);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Call to get the currently viewed FASDocument.
     */
    public FASDocument getDocument() {
        return mDocument;
    }

    /* Function to update the action bar title */
    private void initializeActionBarTitle() {
        // Stays empty until handleDocument has loaded the metadata.
        String title = "";
        if (mDocMetaData != null) {
            title = mDocMetaData.getTitle();
        }
        FASUtils.initializeActionBarTitle(getActionBar(), title, null, true, this);
    }

    /**
     * Saves first locally, then online for synced documents. The focused element is settled first:
     * an empty focused text box is deleted, typed text is committed, and a focused element of
     * another type is left as is. The three online calls run as a chain. Signatures are created
     * first, and the form data is built from the returned mappings and posted. The form changes
     * are committed only from that post's callback.
     */
    private void saveDocument() {
        // The pager's focused child is a page container whose first child is the FASPageViewer;
        // only that page's focused element is handled.
        final View pageOne = mViewPager.getFocusedChild();
        if (pageOne != null) {
            FASPageViewer pageView = (FASPageViewer) ((ViewGroup) pageOne).getChildAt(0);
            if (pageView != null) {
                FASElementViewer elementViewer = pageView.getLastFocusedElementViewer();
                if (elementViewer != null) {
                    if (elementViewer.getElementView() instanceof FASAutoCompleteTextView) {
                        final FASAutoCompleteTextView autoCompleteTextView = (FASAutoCompleteTextView) elementViewer.getElementView();
                        // An empty text box that still has focus is removed so no blank element
                        // gets saved; typed text is committed by removing the focus, as share does.
                        if (autoCompleteTextView.getText().length() == 0) {
                            elementViewer.removeElement();
                        } else {
                            pageView.removeFocus();
                        }
                    }
                } else {
                    pageView.removeFocus();
                }
            }
        }

        // store meta data
        FASDocStore docStore = FASDocStore.getInstance(getApplicationContext());

        // Metadata is written before the document, and even when mDocument is null.
        docStore.storeMetaData();

        if (mDocument != null) {
            docStore.storeDocument(mDocument);
        }

        // saving to online
        if (mDocMetaData.isSyncOnline()) {
            // CreateSignature API
            List<FASElement> mAddedSignatures = mDocument.getSignatureAndInitialElements();
            RepoManager.signatureRepo.createMultipleSignaturesAsync(
                    this, mDocMetaData, mAddedSignatures, mappings -> {
                        // Mappings come from the signature step, so the form request can refer to
                        // the signatures just created.
                        FormRequest formRequest = FormRequest.fromFasDoc(this, mappings, mDocMetaData, mDocument);

                        // PostFormData API
                        RepoManager.formRepo.postFormDataAsync(mDocMetaData.getAssetId(),
                                formRequest, () -> {
                                    // CommitFormChanges API
                                    RepoManager.formRepo.commitFormChangesAsync(mDocMetaData.getAssetId(), null);
                                    return Unit.INSTANCE;
                                });
                        return Unit.INSTANCE;
                    });
        }
    }

    @Override
    public void onResume() {
        // Reload the document as it may have modified pages in edit mode or elsewhere
        try {
            // A document closed while the activity was in the background is reopened from the
            // store by its UUID; on IOException the existing instance is kept.
            if (mDocMetaData != null) {
                if (mDocument.isClosed()) {
                    mDocument = FASDocStore.getInstance(mContext).getOrCreateDocument(mDocMetaData.getUuid());
                }
            }
        } catch (final IOException e) {
        }

        // Focus back on the pages when you come back to the app
        final FASViewPager viewPager = mViewPager;
        if (viewPager != null) {
            viewPager.requestFocus();
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Dismisses any open progress or error dialog before the window goes away.
        if (mProgress != null) {
            if (mProgress.isShowing()) {
                mProgress.dismiss();
            }
        }
        dismissErrorDialog();
        super.onDestroy();
        System.gc();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Order matters. The view date is stamped before saving, and updateSuggestions reads that
        // same date. The toast appears only if an edit was observed since the last pause, and the
        // flag is cleared so the next pause starts clean.
        if (mDocMetaData != null) {
            mDocMetaData.setLastViewedDate(new Date());
            hideTrainingViewIfVisible();
            saveDocument();
            updateSuggestions();

            if (mIsDirty) {
                Toast.makeText(mContext, getResources().getString(R.string.form_saved),
                        Toast.LENGTH_SHORT).show();
            }
            mIsDirty = false;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // No menu until a document exists; the load and import paths call invalidateOptionsMenu
        // afterwards so this runs again.
        if (mDocument == null) {
            return false;
        }

        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_fas_viewer, menu);
        return true;
    }

    /**
     * A menu tap is first used to close whatever is open: the profile panel, the help guide, the
     * signature menu (unless the tap is on the sign button) or the overflow menu. It returns
     * without running the action. Taps are also swallowed while the focused page is still
     * rendering.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        ViewGroup pageOne = null;
        FASPageViewer pageView = null;

        try {
            // An exception here (for example before the pager exists) is only logged, and the
            // checks below go on with whatever was found.
            pageOne = (ViewGroup) mViewPager.getFocusedChild();
            if (pageOne != null) {
                pageView = (FASPageViewer) pageOne.getChildAt(0);

                if (pageView != null) {
                    boolean renderingDone = pageView.isPageRenderingComplete();
                    if (renderingDone == false) {
                        return true; // do not open any menu if rendering not done
                    }
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }

        if (mUserProfileView != null) {
            removeFragment();
            return true;
        }

        if (guide.getVisibility() == View.VISIBLE) {
            hideTrainingViewIfVisible();
            return true;
        }

        int id = item.getItemId();
        // The sign button skips this so that it reaches its own case.
        if (id != R.id.action_sign) {
            if (FASSignatureUtils.isSignatureMenuOpen()) {
                FASSignatureUtils.dismissSignatureMenu();
                return true;
            }
        }

        if (FASUtils.isOverflowMenuOpen()) {
            FASUtils.dismissOverflowMenu((RelativeLayout) findViewById(R.id.docviewer));
            return true;
        }

        if (pageOne != null && pageView != null) {
            FASElementViewer elementViewer = pageView.getLastFocusedElementViewer();
            if (elementViewer != null) {
                // Same rule as saveDocument: focus is cleared unless the focused element is an
                // empty text box.
                if (!(elementViewer.getElementView() instanceof FASAutoCompleteTextView)
                        || ((FASAutoCompleteTextView) elementViewer.getElementView()).getText().length() != 0) {
                    pageView.removeFocus();
                }
            }
        }

        switch (id) {
            case R.id.action_sign:
                AnalyticsWrapper.logEvent("Signature:0-SignToolClicked", "Signature:0-SignToolClicked", "Signature:0-SignToolClicked", null);
                View overflowButton = findViewById(R.id.action_sign);
                int pos[] = new int[2];
                // The button's on-screen x position anchors the signature popup.
                overflowButton.getLocationOnScreen(pos);
                int menuPopUpDisplayX = pos[0];

                RelativeLayout container = findViewById(R.id.docviewer);
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

                FASSignatureUtils.showSignatureMenu(this, container, menuPopUpDisplayX);
                break;
            case R.id.share:
                // log clicking share
                AnalyticsWrapper.logView("FormEditor", "FormEditor:Share", "FormEditor:Share", null);
                showProgressDialog();
                // Saving first stores the current state, since the export task is given only the
                // document UUID and an output path.
                saveDocument();
                final File outFile = new File(getExternalCacheDir(), SHARE_FILE_NAME
                        + ".pdf");
                mSaveAsPDFTask = new FASSaveAsPDFAsyncTask(mContext,
                        mDocMetaData.getUuid(), outFile.getAbsolutePath(),
                        PDF_SAVE_QUALITY_RES, new FASSaveAsPDFAsyncTask.OnPostExecuteListener() {
                    @Override
                    public void onPostExecute(final FASSaveAsPDFAsyncTask func, final Boolean result) {
                        // On success the PDF is shared under the document title plus ".pdf". If no
                        // app can receive it, an alert is kept in mFileShareErrorDialog so
                        // onDestroy can dismiss it. On failure any partial output file is deleted.
                        dismissProgressDialog();

                        if (result) {
                            // Start share intent
                            final String title = mDocMetaData.getTitle() + ".pdf";
                            final boolean hasShareApp = FileUtils.startShare(FASDocumentViewer.this, title, outFile);

                            if (!hasShareApp) {
                                mFileShareErrorDialog = FASUtils.createFileShareAlertDialog(FASDocumentViewer.this);
                                mFileShareErrorDialog.show();
                            }
                        } else {
                            if (outFile.exists()) {
                                outFile.delete();
                            }
                        }
                    }
                }
                );
                mSaveAsPDFTask.execute();
                break;
            case android.R.id.home: {
                final Intent intent = new Intent(FASDocumentViewer.this, FASHome.class);
                // CLEAR_TOP brings an existing home activity forward instead of stacking a new
                // one, and this viewer finishes.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(intent);
                finish();
                return true;
            }
            case R.id.action_login: {
                try {
                    AnalyticsWrapper.logEvent("Profile", "Profile:clicked", "Profile:clicked", null);
                    // The item stays disabled for the profile animation time, so repeated taps
                    // cannot start overlapping fragment transactions; the delayed runnable enables
                    // it again.
                    item.setEnabled(false);
                    addFragment();
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            item.setEnabled(true);
                        }
                    }, getResources().getInteger(R.integer.user_profile_animation_time));
                } catch (Exception e) {
                }
                return true;
            }
            case R.id.action_overflow:
                // Opens the custom overflow popup anchored at the button's x position.
                showOverFlowMenu(findViewById(R.id.action_overflow));
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Both the Cancel button and the back key (the dialog is cancelable) end in onCancel, which
     * cancels the export task; touches outside the dialog do not cancel it.
     */
    private void showProgressDialog() {
        // Set up the progress dialog
        mProgress = new ProgressDialog(this);
        mProgress.setTitle(getResources().getString(R.string.share_intent_title));
        mProgress.setMessage(getResources().getString(R.string.create_file));
        mProgress.setCancelable(true);
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel_str),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        if (mProgress != null) {
                            mProgress.cancel();
                        }
                    }
                });
        mProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                // Reads the field when cancel happens, so it cancels whichever task is current.
                // cancel(false) lets background work that is already running finish.
                mSaveAsPDFTask.cancel(false);
            }
        });

        mProgress.show();
    }

    /**
     * Uploads the signature drawn in FreeHandActivity, built from its base64 image and stroke
     * points. It stores the returned global asset id under the signature key for request 1003 and
     * under the initials key otherwise. It then rebuilds the profile from local personal data and
     * sends it, so the profile refers to the new asset. Nothing happens if either extra is missing
     * or the builder returns null.
     */
    private void uploadSignatureToCloud(final int requestCode, final Intent data) {
        final String base64ImgData = data.getStringExtra(FreeHandActivity.BASE64_IMG_DATA);
        final Serializable signaturePointsData = data.getSerializableExtra(FreeHandActivity.SIGNATURE_POINTS);
        // The instanceof test rejects both a missing extra and a non-list payload before the raw
        // cast.
        if (base64ImgData != null && signaturePointsData instanceof ArrayList<?>) {
            ArrayList signaturePoints = (ArrayList) signaturePointsData;

            final Signature signature = SignatureBuilder.INSTANCE.build(base64ImgData, signaturePoints);

            if (signature != null) {
                RepoManager.signatureRepo.createLiveData(signature)
                        .observe(this, response -> {
                            if (response.isSuccessful() && response.body() != null) {
                                String assetId = response.body().getGlobalAssetID();
                                // 1003: signature request, otherwise initials
                                if (requestCode == 1003) {
                                    if (assetId != null) {
                                        SharedPreferenceExtKt.setSignatureAssetId(this, assetId);
                                    }
                                } else {
                                    if (assetId != null) {
                                        SharedPreferenceExtKt.setInitialAssetId(this, assetId);
                                    }
                                }

                                // Update profile
                                FASPersonalDataModelManager manager = new FASPersonalDataModelManager(getApplicationContext());
                                manager.initializeModel(FASPersonalDataUtils.getPersonalDataSet(getApplicationContext()));
                                RepoManager.profileRepo.updateAsync(manager.getProfileBody(this));
                            }
                        });
            }
        }
    }

    private void dismissProgressDialog() {
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
        }
    }

    /**
     * This function adds a new text element to the currently focused page. Nothing is added if no page has focus.
     */
    public void addTextElement(final String textData) {
        // Get initial size
        int width = (int) getResources().getDimension(R.dimen.element_default_size);
        // Width and height use the same dimension, so a new text element starts square.
        int height = (int) getResources().getDimension(R.dimen.element_default_size);

        // Set text data
        FASElementContent<String> content = new FASElementContent<String>(textData);

        // Add element
        addElement(FASElement.FASElementType.FASElementTypeText, width, height, content);
    }

    /**
     * New elements are centred in the page's visible rect. For example, with visible left 100 and
     * width 600 and an element width of 200, x = 100 + 300 - 100 = 300. If the last focused
     * element is an empty text box, text goes into that box and no element is created. Any other
     * type replaces the box at the box's position. A non-empty focused box is left alone and the
     * new element goes to the centre. Nothing is added when no page has focus.
     */
    @SuppressWarnings("unchecked")
    public void addElement(final FASElement.FASElementType elementType,
                           final float width, final float height,
                           final FASElementContent content) {
        // get current page being shown
        final View pageOne = mViewPager.getFocusedChild();
        if (pageOne != null) {
            FASPageViewer pageView = (FASPageViewer) ((ViewGroup) pageOne).getChildAt(0);
            if (pageView != null) {
                // get visible rect's center
                final RectF visibleRect = pageView.getVisibleRect();

                float newElemX = visibleRect.left + visibleRect.width() / 2 - width / 2;
                float newElemY = visibleRect.top + visibleRect.height() / 2 - height / 2;

                // If existing element is waiting to take some text, update the text else add a new element
                final FASElementViewer existingElementView = pageView.getLastFocusedElementViewer();
                if (existingElementView != null && existingElementView.getElementView() instanceof FASAutoCompleteTextView) {
                    // Check to see if this Text-box is currently empty, if it is
                    // put the text into it, otherwise take its place with the new element.
                    final FASAutoCompleteTextView textView = ((FASAutoCompleteTextView) existingElementView.getElementView());
                    if (textView.getText().length() == 0) {
                        if (elementType == FASElement.FASElementType.FASElementTypeText) {
                            textView.setText(content.getData().toString());
                            return;
                        } else {
                            newElemX = existingElementView.getElementView().getX();
                            newElemY = existingElementView.getElementView().getY();
                            existingElementView.removeElement(); // Remove the existing field if the signature/image is being added
                        }
                    }
                }

                pageView.createElement(elementType, newElemX, newElemY,
                        width,
                        height,
                        getElementTextSize(),
                        content,
                        true);

            }
        }
    }

    /**
     * On success, tablets add the signature element directly, with true for a signature and false
     * for initials. Upload happens only when the user is signed in and online sync is on. A
     * cancelled drawing closes the signature menu.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1003: signature request, 1004: initials request
        if (requestCode == 1003 || requestCode == 1004) {
            if (resultCode == RESULT_OK) {
                if (SignatureUtils.isTablet(this)) {
                    FASSignatureUtils.addSignElement(requestCode == 1003);
                }

                if (FasAccountManager.isAuthenticated() && SharedPreferenceExtKt.isOnlineSyncEnabled(this)) {
                    uploadSignatureToCloud(requestCode, data);
                }
            } else {
                FASSignatureUtils.dismissSignatureMenu();
            }
        }
    }

    /**
     * The guide's visibility is also the state that onBackPressed and onOptionsItemSelected check
     * to decide whether to close it.
     */
    public void showTrainingVideos() {
        guide.setVisibility(View.VISIBLE);
        FASUtils.showTrainingVideos(this);
    }

    public boolean isGuideShown() {
        // isShown also requires every ancestor to be visible, unlike the getVisibility checks used
        // elsewhere.
        return guide.isShown();
    }

    private void initializeVideoPager() {
        // Tapping anywhere on the guide closes it.
        guide.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                hideTrainingViewIfVisible();
            }
        });

        FASUtils.initializeVideoPager(this);
    }

    public void hideTrainingViewIfVisible() {
        guide.setVisibility(View.GONE);
        FASUtils.hideTrainingViewIfVisible(this);
    }

    public void showTrainingVideoOnFirstLaunch() {
        // The flag is committed synchronously before the video shows, so it appears at most once
        // per app install unless preferences are cleared. Every document opened through
        // handleDocument runs this check.
        final SharedPreferences prefs = getApplicationContext().getSharedPreferences(FILL_AND_SIGN_HELP_VIDEO_SHOWN, Context.MODE_PRIVATE);
        // showing training video
        int showTrainingVideo = prefs.getInt(FILL_AND_SIGN_HELP_VIDEO_SHOWN, 0);
        if (showTrainingVideo == 0) {
            SharedPreferences.Editor appPrefs = prefs.edit();
            appPrefs.putInt(FILL_AND_SIGN_HELP_VIDEO_SHOWN, 1);
            appPrefs.commit();

            showTrainingVideos();
        }
    }

    // Computes the visible window height when the File viewer is the only activity
    private int computeVisibleWindowHtForNonFullScreenMode() {
        // Reports 0 if layout has not happened yet, and getVisibleWindowHeight then measures again
        // on its next call.
        return findViewById(android.R.id.content).getHeight();

    }

    public int getVisibleWindowHeight() {
        // Once a non-zero height is cached it is kept for the activity's lifetime.
        if (mVisibleWindowHt == 0)
            mVisibleWindowHt = computeVisibleWindowHtForNonFullScreenMode();
        return mVisibleWindowHt;
    }

    public boolean isLastActionTick() {
        // Stored in app preferences under "mLastActionTick" with default false, so the value
        // outlives this activity and document.
        return FileUtils.getBooleanPref("mLastActionTick", getApplicationContext(), false);
    }

    public void setLastActionTick(final boolean isLastActionTick) {
        FileUtils.putBooleanPref("mLastActionTick", isLastActionTick, getApplicationContext());
    }

    public float getElementTextSize() {
        return mElementTextSize;
    }

    public void setElementTextSize(final float textSize) {
        mElementTextSize = textSize;
    }

    public float getElementImageSize() {
        return mElementImageSize;
    }

    public void setElementImageSize(final float imageSize) {
        mElementImageSize = imageSize;
    }

    public void recordTextUpdate(final FASElementViewer updatedView) {
        // No duplicate check; a viewer recorded twice yields its text twice. Entries stay for the
        // activity's life, so each pause reads all of them again.
        mUpdatedViews.add(updatedView);
    }

    private void updateSuggestions() {
        ArrayList<String> suggestions = new ArrayList<>();
        for (FASElementViewer e : mUpdatedViews) {
            if (e.getElementView() instanceof FASAutoCompleteTextView) {
                // Viewers whose element is no longer on its page are skipped; text is read now, so
                // the latest edit is used.
                if (e.getPageViewer().getPage().hasElement(e.getElement())) {
                    suggestions.add(((FASAutoCompleteTextView) e.getElementView()).getText().toString());
                }
            }
        }
        // Saved locally against this document's UUID and the view date stamped in onPause.
        FASDocStore.getInstance(getApplicationContext()).updateSuggestions(suggestions, mDocMetaData.getUuid(),
                mDocMetaData.getLastViewedDate());
        //Send Update Suggestions on online documents
        if (FasAccountManager.isAuthenticated() && SharedPreferenceExtKt.isOnlineSyncEnabled(this)) {
            // Each online request gets a fresh random UUID as its id.
            FasAutoCompleteAddBody addRequest = new FasAutoCompleteAddBody(suggestions, UUID.randomUUID().toString());

            RepoManager.suggestionRepo.addSuggestionsWithCallback(addRequest, null);
        }
    }

    /**
     * Toggles the profile panel. Opening shows a grey overlay that closes the panel when tapped.
     * It slides the fragment in and adds a back-stack entry, so removeFragment's popBackStack
     * reverses it with the slide-out animation.
     */
    private void addFragment() {
        if (mUserProfileView == null) {
            // log clicking profile
            AnalyticsWrapper.logView("FormEditor", "FormEditor:Profile", "FormEditor:Profile", null);
            View grey_overlay = findViewById(R.id.grey_overlay);
            grey_overlay.setVisibility(View.VISIBLE);
            grey_overlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    removeFragment();
                }
            });
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right,
                    R.anim.slide_in_left, R.anim.slide_out_right);
            mUserProfileView = new FASUserProfileFragment();
            fragmentTransaction.add(R.id.userProfileFragment, mUserProfileView);
            fragmentTransaction.addToBackStack(mUserProfileView.getClass().getSimpleName());
            fragmentTransaction.commit();
        } else {
            removeFragment();
        }
    }

    public void removeFragment() {
        // Needs a back-stack entry; with none, the call does nothing.
        if (mUserProfileView != null && getSupportFragmentManager().getBackStackEntryCount() > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                mViewPager.requestFocus();
            }
            getSupportFragmentManager().popBackStack();

            // Hides the soft keyboard that a field in the panel may have opened.
            if (getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }

            Handler handler = new Handler();
            // After the animation time the overlay is hidden, the fragment is removed explicitly
            // and mUserProfileView is cleared. Until then it stays set, so menu taps and back keep
            // routing here.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    View grey_overlay = findViewById(R.id.grey_overlay);
                    grey_overlay.setOnClickListener(null);
                    grey_overlay.setVisibility(View.GONE);
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.remove(mUserProfileView);
                    fragmentTransaction.commit();
                    mUserProfileView = null;
                }
            }, getResources().getInteger(R.integer.user_profile_animation_time));
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the profile panel first, then the guide, and only then leaves the activity.
        if (mUserProfileView != null) {
            removeFragment();
        } else if (guide.getVisibility() == View.VISIBLE) {
            hideTrainingViewIfVisible();
        } else {
            super.onBackPressed();
        }
    }

    private void showOverFlowMenu(final View overflowButton) {
        RelativeLayout container = findViewById(R.id.docviewer);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int pos[] = new int[2];
        overflowButton.getLocationOnScreen(pos);
        int menuPopUpDisplayX = pos[0];
        FASUtils.showOverflowMenu(this, container, menuPopUpDisplayX);
    }

    /**
     * Shows "page/total", for example "2/5" on page 2 of 5, and restarts a 1-second hide timer, so
     * quick page changes keep the overlay visible.
     */
    public void updatePageNumber(final int pageNo) {
        View pageNumberOverlay = findViewById(R.id.pageNumberOverlay);
        TextView pageNumberTxt = findViewById(R.id.pageNumberTxt);

        pageNumberOverlay.setVisibility(View.VISIBLE);
        String currentPageNumberTxt = String.valueOf(pageNo) + "/" + String.valueOf(mDocument.getNumPages());
        pageNumberTxt.setText(currentPageNumberTxt);
        resetTimerHandlerForPageNumber(1000);
    }

    private void fadePageNumberOverlay() {
        Animation fadeOut = AnimationUtils.loadAnimation(FASDocumentViewer.this, R.anim.fade_out);
        View pageNumberOverlay = findViewById(R.id.pageNumberOverlay);

        // Only animates when the overlay is visible, so a hide message arriving late is harmless.
        if (pageNumberOverlay.getVisibility() == View.VISIBLE) {
            pageNumberOverlay.startAnimation(fadeOut);
            pageNumberOverlay.setVisibility(View.GONE);
        }
    }

    private void resetTimerHandlerForPageNumber(final int delay) {
        // Clearing pending hides first leaves exactly one queued, and the most recent delay wins.
        mUIElemsHandler.removeMessages(HIDE_PAGE_NUMBER_OVERLAY);
        Message msg = new Message();
        msg.what = HIDE_PAGE_NUMBER_OVERLAY;
        mUIElemsHandler.sendMessageDelayed(msg, delay);
    }

    /**
     * Holds the activity weakly so queued messages do not keep a finished activity alive; a
     * message arriving after it is collected is ignored.
     */
    private static class UIElementsHandler extends Handler {
        private final WeakReference<FASDocumentViewer> mActivity;

        public UIElementsHandler(final FASDocumentViewer activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            FASDocumentViewer fasDocumentViewer = mActivity.get();
            if (fasDocumentViewer != null) {
                switch (msg.what) {
                    case HIDE_PAGE_NUMBER_OVERLAY:
                        fasDocumentViewer.fadePageNumberOverlay();
                        break;
                }
            }

            super.handleMessage(msg);
        }
    }

    @Override
    protected void continueActivity(boolean permissionsGranted) {
        // Permission granted runs the same import steps as handleNewDocStoreFile; denial shows the
        // generic error dialog.
        if (permissionsGranted) {
            handleNewDocIntent();
            // Must check if menu invalidity and title of the action bar
            invalidateOptionsMenu();
            initializeActionBarTitle();
        } else {
            showErrorDialog(false);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Hands the result to the base activity's permission handling, which decides when to call
        // continueActivity.
        gotPermissions(requestCode, permissions, grantResults);
    }

    public boolean isFirstTap() {
        return mFirstTap;
    }

    public void setFirstTap(final boolean mFirstTap) {
        this.mFirstTap = mFirstTap;
    }
}
