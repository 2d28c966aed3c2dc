/*
 * A list cell for edit mode that hides the asset icon, shows a checkbox and keeps its own
 * selection flag. A root click handler toggles the flag and checkbox and reports the cell position
 * to the delegate, but only while the delegate's controller state is true. The delegate can also
 * set the flag directly through handleSelection, and prepareForReuse clears it for recycling. The
 * delegate must be set before any click, since the toggle dereferences it.
 */
package com.adobe.creativesdk.foundation.internal.storage.controllers.edit;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.adobe.creativesdk.foundation.assetux.R;
import com.adobe.creativesdk.foundation.internal.storage.controllers.SectionalListAssetCellView;
import com.adobe.creativesdk.foundation.internal.utils.logging.AdobeLogger;
import com.adobe.creativesdk.foundation.internal.utils.logging.Level;

public class SectionalListAssetEditCellView extends SectionalListAssetCellView {
    private static final String TAG = SectionalListAssetEditCellView.class.getSimpleName();
    private boolean isSelected = false;
    private IAdobeCCFilesEditDelegate _editDelegate;
    private View _checkbox;


    @Override
    public void prepareForReuse() {
        isSelected = false;

        super.prepareForReuse();
    }

    public void setEditDelegate(IAdobeCCFilesEditDelegate delegate) {
        _editDelegate = delegate;

    }

    @Override
    protected void performOnFinishInflate() {

        // Registered on the root view directly, because setClickListener is overridden to drop
        // callers' listeners.
        getRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "onClick");
                handleAssetSelectionToggle();
            }
        });

        super.performOnFinishInflate();
    }

    @Override
    public void setClickListener(View.OnClickListener listener) {
        // External click listeners are ignored; the cell handles clicks itself.
        AdobeLogger.log(Level.WARN, TAG, "click listener ignored");

    }


    private void handleAssetSelectionToggle() {
        Log.e(TAG, "handleAssetSelectionToggle");

        // When this is false, nothing changes and the delegate is not notified.
        if (_editDelegate.getControllerState() ) {
            isSelected = !isSelected;
            if(_checkbox!= null) {
                ((CheckBox)_checkbox).setChecked(isSelected);
            }

            // Sent after the local flip, so the delegate sees this cell already toggled.
            _editDelegate.handleAssetSelectionToggle(this.getPosition());
        }
    }

    /**
     * Needs handleOnFinishInflate to have run first, since _checkbox is cast without a null check.
     */
    public void handleSelection(boolean isSelectedFlag) {
        isSelected = isSelectedFlag;
        ((CheckBox)_checkbox).setChecked(isSelected);
    }

    @Override
    protected void handleOnFinishInflate() {
        super.handleOnFinishInflate();

        LayoutInflater inflater = (LayoutInflater) this.getRootView().getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ImageView icon = (ImageView) this.getRootView().findViewById(R.id.adobe_asset_assetview_assetlist_assetcell_icon);
        icon.setVisibility(View.GONE);

        // The checkbox starts from isSelected, which may already be set before inflation.
        _checkbox = findViewById(R.id.item_selection_file_checkbox);
        _checkbox.setVisibility(View.VISIBLE);
        ((CheckBox)_checkbox).setChecked(isSelected);
    }
}
