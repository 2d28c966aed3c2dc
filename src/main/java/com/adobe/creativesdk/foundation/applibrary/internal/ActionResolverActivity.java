/*
 * Shows a bottom sheet that lets the user pick an app for a workflow action and reports the choice
 * to the activity that started it. onCreate reads an optional filter from the intent, then lists
 * the actions held by Adobe360WorkflowActionsManager. If none are loaded yet, it fetches them
 * first while showing a progress indicator. Actions are grouped into one row per type, and each
 * row holds an inner list of apps. A pick ends the activity with RESULT_OK and an ActionID extra,
 * set through AppInstallUtil, going via the app store when the app is missing. Back ends it with
 * RESULT_CANCELED.
 */
package com.adobe.creativesdk.foundation.applibrary.internal;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ch.tutti.android.bottomsheet.BottomSheetActivity;

import com.adobe.creativesdk.foundation.IAdobeGenericCompletionCallback;
import com.adobe.creativesdk.foundation.IAdobeGenericErrorCallback;
import com.adobe.creativesdk.foundation.adobeinternal.adobe360.Adobe360WorkflowAction;
import com.adobe.creativesdk.foundation.adobeinternal.adobe360.Adobe360WorkflowActionFilter;
import com.adobe.creativesdk.foundation.adobeinternal.adobe360.Adobe360WorkflowActionType;
import com.adobe.creativesdk.foundation.adobeinternal.adobe360.Adobe360WorkflowActionsManager;
import com.adobe.creativesdk.foundation.applibrary.R;
import com.adobe.creativesdk.foundation.internal.utils.AdobeCSDKException;
import com.adobe.creativesdk.foundation.internal.utils.logging.AdobeLogger;
import com.adobe.creativesdk.foundation.internal.utils.logging.Level;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class ActionResolverActivity
        extends BottomSheetActivity {
    //region Constants
    private static final String TAG = "ActionResolverActivity";
    /**
     * Extras key under which the caller passes a Parcelable Adobe360WorkflowActionFilter.
     */
    public static final String FILTER_CRITERIA = "filter-criteria";
    public static final String KEY_OUTPUTS = "outputs";
    public static final String KEY_INPUTS = "inputs";
    public static final String KEY_TYPES = "types";
    public static final String KEY_SUBTYPES = "subtypes";
    //endregion

    private static boolean sCalligraphyInitialized = false;
    /**
     * Stays null when the intent carries no extras or no filter, and is passed to getActions as it
     * is.
     */
    private Adobe360WorkflowActionFilter mFilterCriteria;

    private RecyclerView mRecyclerView;

    //region Lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The filter must be read before initRecyclerView, which uses it to choose the actions to
        // show. initRecyclerView also calls setContentView, so the findViewById calls below depend
        // on running after it.
        initFilterCriteria();
        initRecyclerView();

        setBottomSheetTitleVisible( false );
        if (! sCalligraphyInitialized) {
            // Installs the app-wide ViewPump configuration that applies the default font path to
            // inflated views. attachBaseContext wraps this activity's context so that the
            // configuration reaches its views.
            ViewPump.init(ViewPump.builder()
                    .addInterceptor(new CalligraphyInterceptor(
                            new CalligraphyConfig.Builder()
                                    .setDefaultFontPath("fonts/AdobeClean-Light.otf")
                                    .setFontAttrId(R.attr.fontPath)
                                    .build()))
                    .build());
        }
        mMessageView = (TextView) findViewById(R.id.message);
        // Tracks that the picker UI was opened.
        ActionRegistryUIStartEvent event = new ActionRegistryUIStartEvent();
        event.endAndTrackEvent();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }


    /**
     * Shows the progress view if the layout has one; a missing view is ignored.
     * dismissProgressDialog mirrors this by setting the view to GONE.
     */
    private void showProgressDialog()
    {
        View progressDialog = findViewById(R.id.adobe_csdk_progress);
        if(progressDialog != null)
        {
            progressDialog.setVisibility(View.VISIBLE);
        }
    }

    private void dismissProgressDialog()
    {
        View progressDialog = findViewById(R.id.adobe_csdk_progress);
        if(progressDialog != null)
        {
            progressDialog.setVisibility(View.GONE);
        }
    }

    private void initFilterCriteria() {
        // With no extras, or no parcelable under FILTER_CRITERIA, mFilterCriteria keeps its
        // earlier value, which is null on a fresh start.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return;
        }

        Adobe360WorkflowActionFilter filterCriteria = null;
        if (bundle.containsKey(FILTER_CRITERIA)) {
            filterCriteria = bundle.getParcelable(FILTER_CRITERIA);
        }

        if (filterCriteria == null) {
            return;
        }

        mFilterCriteria = filterCriteria;
    }

    private void initRecyclerView() {
        setContentView(R.layout.activity_bottom_sheet_recyclverview);
        mRecyclerView = (RecyclerView) findViewById(R.id.adobe_csdk_list);
        mRecyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);

        // This unfiltered list only tells whether any actions are already loaded. The filtered
        // list is requested separately, either below or after the fetch.
        List<Adobe360WorkflowAction> actions = Adobe360WorkflowActionsManager.getSharedInstance().getActions();

        if(actions == null || actions.isEmpty())
        {
            // Nothing is loaded, so the activity shows progress and fetches asynchronously. The
            // rest of the work runs in the callbacks, delivered through a Handler created on the
            // thread running onCreate.
            showProgressDialog();
            Adobe360WorkflowActionsManager
                    .getSharedInstance()
                    .fetchActions(new IAdobeGenericCompletionCallback<Void>() {
                                      @Override
                                      public void onCompletion(Void v) {
                                          // The filter is applied only once the fetch has
                                          // finished. An empty result shows the no-actions
                                          // message, which also hides the progress view.
                                          List<Adobe360WorkflowAction> actions = Adobe360WorkflowActionsManager.getSharedInstance().getActions(mFilterCriteria);
                                          if (actions == null || actions.isEmpty()) {
                                              showMessage(R.string.no_actions_found);
                                              return;
                                          }

                                          setAdapter(actions);
                                          dismissProgressDialog();
                                      }
                                  },
                            new IAdobeGenericErrorCallback<AdobeCSDKException>() {
                                @Override
                                public void onError(AdobeCSDKException e) {
                                    // A fetch failure is shown to the user as the no-internet
                                    // message.
                                    AdobeLogger.log(Level.ERROR, TAG, "error in fetching actions.");
                                    dismissProgressDialog();
                                    showMessage(R.string.no_internet_error);
                                }
                            }, new Handler());

            // Returns while the fetch is still running; the list stays empty until one of the
            // callbacks fires.
            AdobeLogger.log(Level.ERROR, TAG, "workflow actions NULL.");
            return;
        }

        // Actions were already loaded, so the filtered list is shown at once. If the filter
        // matches nothing, setAdapter logs and returns, leaving the list empty without a message.
        setAdapter(Adobe360WorkflowActionsManager.getSharedInstance().getActions(mFilterCriteria));
    }

    private TextView mMessageView;
    /**
     * Shows the given string resource in the message view and hides the progress view, so the
     * empty-result path and the error path end in the same state.
     */
    private void showMessage(int id)
    {
        mMessageView.setText(id);
        mMessageView.setVisibility(View.VISIBLE);
        dismissProgressDialog();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        AppInstallUtil.checkPendingInstallation(this);
    }

    /**
     * Turns an action type into the label shown on its category row; types without a case get an
     * empty label.
     */
    String getLocaleString(Adobe360WorkflowActionType type) {
        switch (type) {
            case Adobe360WorkflowActionEdit:
                return getResources().getString(R.string.adobe_csdk_360_edit);
            case Adobe360WorkflowActionCapture:
                return getResources().getString(R.string.adobe_csdk_360_capture);
            case Adobe360WorkflowActionEmbed:
                return getResources().getString(R.string.adobe_csdk_360_embed);
            case Adobe360WorkflowActionCaptureN:
                return getResources().getString(R.string.adobe_csdk_360_captureN);
            case Adobe360WorkflowActionEmbedN:
                return getResources().getString(R.string.adobe_csdk_360_embedN);
            default:
                return "";
        }
    }

    private void setAdapter(List<Adobe360WorkflowAction> actions) {
        // Null or empty input leaves the current adapter in place.
        if (actions == null || actions.isEmpty()) {
            AdobeLogger.log(Level.ERROR, "", "360 actions empty");
            return;
        }

        AdobeLogger.log(Level.DEBUG, TAG, "Found actions : " + actions.size());
        // LinkedHashSet drops repeated categories while keeping first-seen order: actions typed
        // Edit, Capture, Edit give two rows, Edit then Capture. The localized and non-localized
        // sets are filled in the same pass, and ActionFilterAdapter reads them by position.
        LinkedHashSet<String> category = new LinkedHashSet<>();
        LinkedHashSet<String> nonLocalizedCat = new LinkedHashSet<>();
        ArrayList<String> filtered = new ArrayList<>();
        ArrayList<String> filteredNonLoc = new ArrayList<>();

        AdobeLogger.log(Level.DEBUG, TAG, "Filtered actions : " + actions.size());
        for (Adobe360WorkflowAction action : actions) {
            category.add(getLocaleString(action.getType()));
            nonLocalizedCat.add(action.getType().toString());
        }

        for (String s : category) {
            filtered.add(s);
        }

        for (String s : nonLocalizedCat) {
            filteredNonLoc.add(s);
        }

        // Each category row receives the whole action list and filters it itself.
        mRecyclerView.setAdapter(new ActionFilterAdapter(this, filtered, actions, filteredNonLoc));
    }

    @Override
    public void onBackPressed() {
        AdobeLogger.log(Level.DEBUG, TAG, "Back pressed.");
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }
}
