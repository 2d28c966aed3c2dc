/*
 * Shows a browsable list of apps loaded by the shared AppLibraryJSONManager, with a toolbar
 * category spinner, a search box and sub-category tabs. onCreate shows a progress view and starts
 * the manager's init. On success the InitComplete handler fills the RecyclerView with every app,
 * builds the spinner and hides the progress view. On failure it shows an error dialog that
 * finishes the activity. Spinner picks, searches and tab picks each build a new AppListAdapter and
 * pass it to updateAppListUI. Search mode has no flag of its own: it is read from the spinner's
 * visibility. onPause and onResume detach and reattach the init handler around a load that is
 * still running.
 */
package com.adobe.creativesdk.foundation.applibrary.internal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.adobe.creativesdk.foundation.adobeinternal.analytics.AdobeAnalyticsEventParams;
import com.adobe.creativesdk.foundation.applibrary.R;
import com.adobe.creativesdk.foundation.internal.analytics.AdobeAnalyticsAppLibraryEvent;
import com.adobe.creativesdk.foundation.internal.storage.controllers.AdobeAssetViewUtils;
import com.adobe.creativesdk.foundation.internal.utils.UiUtils;
import com.adobe.creativesdk.foundation.internal.utils.logging.AdobeLogger;
import com.adobe.creativesdk.foundation.internal.utils.logging.Level;
import com.google.android.material.tabs.TabLayout;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

public class AppLibraryActivity extends AppCompatActivity {

    /**
     * While false, the condition in initSubCategoryTabs fails for every input, so the sub-category
     * tabs stay hidden.
     */
    private static final boolean SHOW_SUB_CATEGORY = false;
    /**
     * Package-private so SubCategoryTabListener logs under the same tag.
     */
    static final String            logTag             = AppLibraryActivity.class.getSimpleName();
    /**
     * Saved-state key for the spinner position; IS_IN_SEARCH_MODE stores the query text, and the
     * key's mere presence marks that the activity was in search mode.
     */
    private static final String    CATEGORY_SPINNER_SELECTION = "CatSpinnerSelection";
    private static final String    IS_IN_SEARCH_MODE  = "InSearchMode";
    /**
     * Set by initSpinnerView; until then displayCategory ignores non-zero positions because
     * mSpinnerAdapter is still null.
     */
    private              boolean   isSpinnerViewInitiated = false;
    /**
     * Recorded in onPause when the progress view is still showing, so onResume knows the load may
     * have finished with no handler attached.
     */
    private              boolean   isPausedWhileLoading = false;
    private Toolbar      mToolbar;
    private RecyclerView mRecyclerView;
    TabLayout            mSubCategoryTabs;
    private Menu         mMenu;
    private TextView mNoAppMessage;
    private View mAppBar;
    private RelativeLayout mParentLayout;
    private View           mStatusBarView;
    /**
     * Width in dp at or above which a two-column grid replaces the list; for example 1080 px at
     * density 2.625 is about 411 dp, so such a phone gets a list.
     */
    private static int GRID_VIEW_THRESHOLD = 820;

    /**
     * Package-private so SubCategoryTabListener can read the app list.
     */
    AppLibraryJSONManager mJSONManager;
    Spinner mCategorySpinner;
    private EditText mSearchEditText;
    private CategorySpinnerAdapter mSpinnerAdapter;

    /**
     * Registered with the manager in onCreate and onResume and cleared in onPause, so its
     * callbacks only reach a resumed activity.
     */
    private AppLibraryJSONManager.InitComplete mInitCompleteHandler = new AppLibraryJSONManager.InitComplete() {

        @Override
        public void onInitComplete() {
            AdobeLogger.log(Level.DEBUG, logTag, "onInitComplete");
            // Passes no sub-category filter, the same adapter that spinner position 0 builds.
            updateAppListUI(new AppListAdapter(AppLibraryActivity.this, mJSONManager.getApps(), null));
            // The spinner adapter reads categories from mJSONManager, so it is built only once
            // loading has succeeded.
            initSpinnerView();
            dismissProgressDialog();
            AdobeAnalyticsAppLibraryEvent trackEvent = new AdobeAnalyticsAppLibraryEvent(AdobeAnalyticsEventParams.Type.AdobeEventTypeAppView.getValue());
            trackEvent.endAndTrackEvent();
        }

        @Override
        public void onInitFail() {
            AdobeLogger.log(Level.DEBUG, logTag, "onInitFail");
            dismissProgressDialog();
            // Pressing OK in this dialog finishes the activity.
            showNoInternetDialogAndClose();
        }
    };
    @Override
    protected void onStop() {
        super.onStop();
        AppIconDownloadManager.getInstance().clearCache();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        try {
            // Wrapping with ViewPumpContextWrapper lets ViewPump intercept view inflation for this
            // activity.
            super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_library);
        mToolbar = (Toolbar) findViewById(R.id.adobe_csdk_toolbar);
        setSupportActionBar(mToolbar);

        mParentLayout = (RelativeLayout) findViewById(R.id.parent_layout);
        mStatusBarView = findViewById(R.id.status_bar_spacer);

        //Enable translucency only when running on KitKat and above
        if ( !(AdobeAssetViewUtils.shouldEnableLokiSpecificFeatures(this)) && (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)){
            UiUtils.handleTranslucency(this, this.getResources().getConfiguration().orientation, mStatusBarView, mParentLayout, false);
        }
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        mToolbar.setNavigationContentDescription(R.string.back_button);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes the toolbar arrow through onBackPressed, so it also leaves search mode or
                // resets the category before closing.
                onBackPressed();
            }
        });
        mSubCategoryTabs = (TabLayout) findViewById(R.id.adobe_csdk_sub_category_tabs);

        mCategorySpinner = (Spinner) mToolbar.findViewById(R.id.adobe_csdk_category_spinner);
        mAppBar          = findViewById(R.id.adobe_csdk_appbar);
        // Must run after mAppBar is assigned and before showProgressDialog, which hides both
        // mRecyclerView and mAppBar.
        initRecyclerView();
        mNoAppMessage = (TextView) findViewById(R.id.adobe_csdk_no_apps_message_text);
        // Assigns mSearchEditText, which the search-mode methods and state restore depend on.
        initSearch();

        // Before Lollipop there is no view elevation, so a separate shadow view is shown instead.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            View shadowView = findViewById(R.id.adobe_csdk_shadow);
            if (shadowView != null)
                shadowView.setVisibility(View.VISIBLE);
        }

        showProgressDialog();
        mJSONManager = AppLibraryJSONManager.getInstance();

        // savedInstanceState is null only on a first launch, not after a recreation such as
        // rotation.
        boolean isFreshStart = (savedInstanceState == null);

        mJSONManager.init(this, mInitCompleteHandler, isFreshStart);
    }

    private boolean isInSearchMode() {
        // True whenever the spinner is GONE, which enterSearchMode sets and exitSearchMode undoes.
        return mCategorySpinner.getVisibility() == View.GONE;
    }

    private void enterSearchMode() {
        mCategorySpinner.setVisibility(View.GONE);
        mSearchEditText.setVisibility(View.VISIBLE);
        KeyboardUtil.attachSoftKeyboard(this,mSearchEditText);
        // The menu may not exist yet, for example during state restore; onCreateOptionsMenu then
        // sets the close icon itself.
        if(mMenu != null)
        {
            MenuItem item = mMenu.findItem(R.id.adobe_csdk_action_search);
            item.setIcon(R.drawable.ic_close_black_24dp);
            item.setTitle(R.string.adobe_csdk_clear_search);
            // Returning true consumes the click so onOptionsItemSelected is not called; returning
            // false lets onOptionsItemSelected handle it.
            item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (mSearchEditText != null && mSearchEditText.getVisibility() == View.VISIBLE) {
                        exitSearchMode();
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }
        mSearchEditText.requestFocus();
        // Search results span all categories, so the sub-category tabs are hidden.
        mSubCategoryTabs.setVisibility(View.GONE);
    }

    private void exitSearchMode() {
        mCategorySpinner.setVisibility(View.VISIBLE);
        mSearchEditText.setVisibility(View.GONE);
        KeyboardUtil.hideSoftKeyboard(this,mSearchEditText);
        MenuItem item = mMenu.findItem(R.id.adobe_csdk_action_search);
        item.setIcon(R.drawable.ic_search_black_24dp);
        item.setTitle(R.string.adobe_csdk_search_title);
        // Rebuilds the list for the current spinner position, replacing the search results.
        displayCategory(mCategorySpinner.getSelectedItemPosition());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mJSONManager != null) {
            // Stops a pending load so the manager does not report to this destroyed activity.
            mJSONManager.cancelInit();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves search mode, then resets a chosen category to position 0, and only
        // then closes the activity.
        if (isInSearchMode()) {
            exitSearchMode();
        } else if (mCategorySpinner.getSelectedItemPosition() > 0) {
            mCategorySpinner.setSelection(0);
        } else {
            super.onBackPressed();
        }
    }

    private void search() {
        AdobeLogger.log(Level.DEBUG, logTag, "Search " + mSearchEditText.getText());
        String filter = mSearchEditText.getText().toString();
        ArrayList<Integer> results    = mJSONManager.search(filter);
        AppListAdapter     adapter = new AppListAdapter(results, this, mJSONManager.getApps());
        updateAppListUI(adapter);
        // Each search is recorded as an AppSearch event carrying the query text.
        AdobeAnalyticsAppLibraryEvent trackEvent = new AdobeAnalyticsAppLibraryEvent(AdobeAnalyticsEventParams.Type.AdobeEventTypeAppSearch.getValue());
        trackEvent.trackSearch(filter);
        trackEvent.endAndTrackEvent();
    }

    private void initSearch() {
        mSearchEditText = (EditText) findViewById(R.id.adobe_csdk_search_app_list);
        mSearchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Matching only ACTION_DOWN keeps one Enter press from searching twice on key down
                // and key up; returning true consumes the key.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    search();
                    String filter = mSearchEditText.getText().toString();
                    AdobeAnalyticsAppLibraryEvent trackEvent = new AdobeAnalyticsAppLibraryEvent(AdobeAnalyticsEventParams.Type.AdobeEventTypeAppSearch.getValue());
                    trackEvent.trackSearch(filter);
                    trackEvent.endAndTrackEvent();
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_ESCAPE) {
                    // Escape leaves search mode but returns false, so the event continues to other
                    // handlers.
                    exitSearchMode();
                }
                return false;
            }
        });
    }

    private void initRecyclerView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.adobe_csdk_apps_list);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);

        // use a list on narrow screens and a two-column grid on wide ones
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float widthDp = displayMetrics.widthPixels / displayMetrics.density;
        AdobeLogger.log(Level.DEBUG, logTag, "width dp "+widthDp);

        // The width in dp is pixels divided by density: 1600 px at density 1.5 is about 1067 dp,
        // so that screen gets the grid.
        if( widthDp < GRID_VIEW_THRESHOLD ){
            mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        }
        else{
            mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        }
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Keeps up to 20 off-screen item views cached before they are recycled.
        mRecyclerView.setItemViewCacheSize(20);

        // With clipping off, the bottom padding equal to the navigation bar height lets the last
        // rows scroll clear of the bar while the list still draws beneath it.
        mRecyclerView.setClipToPadding(false);
        int navBarHeight = UiUtils.getNavBarHeightInternal(this);
        mRecyclerView.setPadding(mRecyclerView.getPaddingLeft(), mRecyclerView.getPaddingTop(), mRecyclerView.getPaddingRight(), navBarHeight);

        AdobeAnalyticsAppLibraryEvent trackEvent = new AdobeAnalyticsAppLibraryEvent(AdobeAnalyticsEventParams.Type.AdobeEventTypeAppOpen.getValue());
        // Records which layout the width check chose, as "grid" or "list".
        trackEvent.trackUIType(mRecyclerView.getLayoutManager() instanceof GridLayoutManager ? "grid" : "list");
        trackEvent.endAndTrackEvent();
    }

    private void initSubCategoryTabs(final ArrayList<String> subcategories) {

        // subcategories may be null or empty; either case hides the tabs.
        if (subcategories != null && subcategories.size() > 0 && SHOW_SUB_CATEGORY) {
            mSubCategoryTabs.removeAllTabs();

            for (int i = 0 ; i < subcategories.size(); i++) {
                String subCategory = subcategories.get(i);
                mSubCategoryTabs.addTab(mSubCategoryTabs.newTab().setText(subCategory).setTag(subCategory));
            }
            // A fresh listener is attached each time the tabs are rebuilt.
            mSubCategoryTabs.setOnTabSelectedListener(new SubCategoryTabListener(this));
            mSubCategoryTabs.setVisibility(View.VISIBLE);
        } else {
            mSubCategoryTabs.setVisibility(View.GONE);
        }
    }

    private void displayCategory(int position) {
        // Position 0 shows the unfiltered list and hides the tabs; other positions filter by that
        // category's sub-categories.
        if (position == 0) {
            updateAppListUI(new AppListAdapter(this, mJSONManager.getApps(), null));
            mSubCategoryTabs.setVisibility(View.GONE);
        } else {
            // mSpinnerAdapter is null before initSpinnerView runs, so non-zero positions are
            // skipped until then.
            if(isSpinnerViewInitiated) {
                String             mainCategory  = mSpinnerAdapter.getItem(position);
                ArrayList<String> subcategories = mJSONManager.getSubcategoryList(mainCategory);
                AdobeLogger.log(Level.DEBUG, logTag, "main cat selected : " + mainCategory + " subcats : " + subcategories.size());
                updateAppListUI(new AppListAdapter(this, mJSONManager.getApps(), subcategories));
                initSubCategoryTabs(subcategories);
                AdobeAnalyticsAppLibraryEvent trackEvent = new AdobeAnalyticsAppLibraryEvent(AdobeAnalyticsEventParams.Type.AdobeEventTypeAppSearch.getValue());
                trackEvent.trackFilter(mainCategory);
                trackEvent.endAndTrackEvent();
            }
        }
    }

    private void initSpinnerView() {
        // Set before the adapter is attached, so any selection callback can reach the filtering
        // branch of displayCategory.
        isSpinnerViewInitiated = true;
        mSpinnerAdapter = new CategorySpinnerAdapter(this, mJSONManager);
        mCategorySpinner.setAdapter(mSpinnerAdapter);


        mCategorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                displayCategory(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void showProgressDialog() {
        // Swaps the list and app bar for the progress view; onPause reads this same visibility to
        // detect an unfinished load.
        findViewById(R.id.adobe_csdk_progress).setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
        mAppBar.setVisibility(View.GONE);
    }

    private void dismissProgressDialog() {
        findViewById(R.id.adobe_csdk_progress).setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
        mAppBar.setVisibility(View.VISIBLE);
    }

    private void showNoInternetDialogAndClose() {
        // Has an empty title; OK finishes the activity, so a failed load never leaves an empty
        // screen behind.
        new AlertDialog.Builder(this)
                .setTitle("")
                .setMessage(getString(R.string.IDS_APPLIBRARY_ERROR))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(CATEGORY_SPINNER_SELECTION, mCategorySpinner.getSelectedItemPosition());
        if (isInSearchMode()) {
            // The query is saved only in search mode; onRestoreInstanceState re-enters search mode
            // when this key is present.
            outState.putString(IS_IN_SEARCH_MODE, mSearchEditText.getText().toString());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        int selectedPosition = savedInstanceState.getInt(CATEGORY_SPINNER_SELECTION);
        // getCount stays 0 until initSpinnerView sets the adapter, so the saved position is
        // applied only if loading finished before restore.
        if (mCategorySpinner.getCount() > 0)    mCategorySpinner.setSelection(selectedPosition);

        if (savedInstanceState.containsKey(IS_IN_SEARCH_MODE)) {
            mSearchEditText.setText(savedInstanceState.getString(IS_IN_SEARCH_MODE));
            // Entering search mode and rerunning the query rebuilds the results that were showing.
            enterSearchMode();
            search();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reattaches the handler that onPause cleared.
        mJSONManager.setOnInitCompleteHandler(mInitCompleteHandler);
        // A load that ended while paused reached no handler, so init reports it now or loads again.
        if (isPausedWhileLoading) {
            // The flag is cleared before init so a later pause records the state afresh.
            isPausedWhileLoading = false;
            mJSONManager.init(this, mInitCompleteHandler, false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A visible progress view means init has not reported yet.
        isPausedWhileLoading = findViewById(R.id.adobe_csdk_progress).getVisibility() == View.VISIBLE;
        // Clearing the handler keeps load callbacks from updating the UI of a paused activity.
        mJSONManager.setOnInitCompleteHandler(null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_app_library, menu);
        // Kept so enterSearchMode and exitSearchMode can change the search item's icon and title.
        mMenu = menu;

        // After recreation in search mode the menu is built fresh, so the close icon and title are
        // restored here.
        if (isInSearchMode()) {
            MenuItem item = mMenu.findItem(R.id.adobe_csdk_action_search);
            item.setIcon(R.drawable.ic_close_black_24dp);
            item.setTitle(R.string.adobe_csdk_clear_search);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        if (id == R.id.adobe_csdk_action_search) {
            // The search item opens search mode, or, when search is already open, clears the query
            // text.
            if (!isInSearchMode())
                enterSearchMode();
            else
                mSearchEditText.setText("");
        }
        return super.onOptionsItemSelected(item);
    }


    final void updateAppListUI(AppListAdapter adapter)
    {
        // Tells the adapter whether the grid was chosen, so it can lay items out to match.
        adapter.setIsGridLayout(mRecyclerView.getLayoutManager() instanceof GridLayoutManager);
        mRecyclerView.setAdapter(adapter);
        int numItems = adapter.getItemCount();
        // An empty result, such as a search with no matches, swaps the RecyclerView for
        // mNoAppMessage.
        if (numItems > 0) {
            mNoAppMessage.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.GONE);
            mNoAppMessage.setVisibility(View.VISIBLE);
        }
    }

}
