/*
 * Lets the user reorder a document's pages. A data-provider fragment with no view holds the page
 * list for the document's id, and a list fragment shows it and supplies the touch helper. When
 * done is chosen after at least one move, the document's pages are cleared and re-added in the
 * provider's order, the metadata is saved and RESULT_OK is returned. Any other menu action, or
 * done with no move, falls back to back navigation.
 */
package com.adobe.dcmscan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.ItemTouchHelper;

import com.adobe.dcmscan.analytics.DCMScanAnalytics;
import com.adobe.dcmscan.document.Document;
import com.adobe.dcmscan.util.Helper;

import java.util.List;

/**
 * Activity for reordering pages within the document.
 */
public class ReorderActivity extends BaseSingleDocumentActivity {

    /**
     * Tag of the list fragment, used to find it again after the activity is recreated.
     */
    private static final String FRAGMENT_LIST_VIEW = "list view";
    /**
     * Tag of the data-provider fragment; getDataProvider looks it up by this tag.
     */
    private static final String FRAGMENT_TAG_DATA_PROVIDER = "data provider";

    private ReorderFragment reorderFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Return early if the base class is already finishing, so no fragments or action bar are
        // set up.
        if (isFinishing()) {
            return;
        }

        setTitle(R.string.reorder_screen_accessibility_label);
        setContentView(R.layout.reorder_layout);

        // Fragments are added only on a fresh start. After recreation the fragment manager
        // restores them, so the list fragment is only looked up by tag, which avoids adding
        // duplicates.
        if (savedInstanceState == null) {
            reorderFragment = new ReorderFragment();
            final ReorderDataProviderFragment dataProvider = new ReorderDataProviderFragment();
            // The provider gets the document id before its transaction is committed.
            dataProvider.setDocumentId(getDocumentId());
            getSupportFragmentManager().beginTransaction().add(dataProvider, FRAGMENT_TAG_DATA_PROVIDER).commit();
            getSupportFragmentManager().beginTransaction().add(R.id.container, reorderFragment, FRAGMENT_LIST_VIEW).commit();
        } else {
            reorderFragment = (ReorderFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_LIST_VIEW);
        }
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setElevation(0);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.reorder_title);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_s_back_android_22);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.reorder_menu, menu);
        MenuItem item = menu.findItem(R.id.done_button);
        // The icon is wrapped before tinting, and the wrapped copy is set back on the item so the
        // blue tint shows.
        if (item != null) {
            Drawable icon = item.getIcon();
            Drawable wrapped = DrawableCompat.wrap(icon);
            int color = getResources().getColor(R.color.scanBlue);
            DrawableCompat.setTint(wrapped, color);
            item.setIcon(wrapped);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Done with no move skips the rewrite and acts like back, as does every other item,
        // including home.
        if (id == R.id.done_button && reorderFragment.getItemAdapter().isItemMoved()) {

            final Document doc = getDocument();
            if(getDataProvider() != null && doc != null) {
                // The pages are cleared, then re-added one by one in list order, so the document
                // ends up matching the list; the false flags are passed as they stand to both
                // calls.
                doc.removeAllPages(false, false);

                // Get the current list of page objects
                List pages = getDataProvider().getData();
                for(int i = 0; i < pages.size(); i++)
                {
                    doc.addPage(((ReorderDataProvider.ConcreteData) pages.get(i)).getPage(), false, false);
                }
                // Saves the metadata so the new order is stored with the document.
                Helper.saveDocumentMetadata(doc);
            }

            setResult(Activity.RESULT_OK, new Intent());
            // Track an Adobe analytic.
            DCMScanAnalytics.getInstance().trackOperationReorder();
            finish();
        } else {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Get the data provider from the data provider fragment.
     */
    public ReorderDataProvider getDataProvider() {
        return ((ReorderDataProviderFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_DATA_PROVIDER)).getDataProvider();
    }

    /**
     * Exposes the list fragment's ItemTouchHelper, which handles drag gestures on the list.
     */
    public ItemTouchHelper getItemTouchHelper() {
        return reorderFragment.getItemTouchHelper();
    }
}
