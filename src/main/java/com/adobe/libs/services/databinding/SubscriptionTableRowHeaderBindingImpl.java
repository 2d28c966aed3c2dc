/*
 * Concrete binding for the subscription row header. It maps the layout's five views, copies the
 * row data's title, monthly price, annual price and button text into three TextViews and a Button,
 * and forwards button clicks to the presenter with the row's service variant. The setters and
 * observable field changes only set bits in mDirtyFlags and request a rebind. executeBindings
 * later takes and clears those bits under a lock and updates only the views whose bits are set.
 * Bit 0x40, which only invalidateAll sets, forces every view update and attaches the click
 * listener.
 */
package com.adobe.libs.services.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.adobe.libs.services.BR;
import com.adobe.libs.services.generated.callback.OnClickListener;
import com.adobe.libs.services.inappbilling.SVSubscriptionRowHeaderData;
import com.adobe.libs.services.ui.SVSubscriptionViewPresenterContract;

public class SubscriptionTableRowHeaderBindingImpl extends SubscriptionTableRowHeaderBinding implements OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Both are null because the layout has no included layouts and no extra id-bearing views
        // beyond the five bound by position.
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    private final TextView mboundView1;
    @NonNull
    private final TextView mboundView2;
    @NonNull
    private final TextView mboundView3;
    @NonNull
    private final Button mboundView4;
    /**
     * The single click callback for the Button, created once in the constructor and reused on
     * every full rebind.
     */
    @Nullable
    private final View.OnClickListener mCallback1;

    public SubscriptionTableRowHeaderBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings collects the layout's 5 bound views into an array indexed 0 to 4, which the
        // private constructor then casts.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private SubscriptionTableRowHeaderBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observable slots: slot 0 tracks rowHeaderData via
        // updateRegistration.
        super(bindingComponent, root, 1
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        // Clearing each tag removes the binding markers from the views now that they have been
        // captured.
        this.mboundView0.setTag(null);
        this.mboundView1 = (TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (Button) bindings[4];
        this.mboundView4.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new OnClickListener(this, 1);
        // Marks everything dirty so the first executeBindings fills all views and attaches the
        // listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigned rather than OR-ed, so it replaces any pending bits. Every mask in
                // executeBindings includes 0x40, so all five view updates run; for example 0x45 &
                // 0x40 is nonzero.
                mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Any set bit, including the presenter bit that no view block reads, counts as pending.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns false for a BR id other than presenter or rowHeaderData, so a caller can tell
        // that the variable was not handled.
        boolean variableSet = true;
        if (BR.presenter == variableId) {
            setPresenter((SVSubscriptionViewPresenterContract.SubscriptionPresenterInterface) variable);
        }
        else if (BR.rowHeaderData == variableId) {
            setRowHeaderData((SVSubscriptionRowHeaderData) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setPresenter(@Nullable SVSubscriptionViewPresenterContract.SubscriptionPresenterInterface Presenter) {
        this.mPresenter = Presenter;
        synchronized(this) {
            // No executeBindings block tests 0x2, so a new presenter changes no view; clicks read
            // mPresenter only when they happen.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.presenter);
        super.requestRebind();
    }
    public void setRowHeaderData(@Nullable SVSubscriptionRowHeaderData RowHeaderData) {
        // Registering in slot 0 unhooks the previous data object and routes the new object's
        // property changes to onFieldChange with localFieldId 0.
        updateRegistration(0, RowHeaderData);
        this.mRowHeaderData = RowHeaderData;
        synchronized(this) {
            // Bit 0x1 is in all four text masks (0x45, 0x49, 0x51, 0x61), so new row data
            // refreshes every text.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.rowHeaderData);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only slot 0 exists, so any other localFieldId is ignored and reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeRowHeaderData((SVSubscriptionRowHeaderData) object, fieldId);
        }
        return false;
    }
    private boolean onChangeRowHeaderData(SVSubscriptionRowHeaderData RowHeaderData, int fieldId) {
        // BR._all means every property may have changed, so this sets the whole-object bit 0x1,
        // which refreshes all four texts.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.title) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == BR.monthlyPrice) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == BR.annualPrice) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == BR.subscribeButtonString) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        // An unrelated property id returns false, so no rebind is requested for it.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing the bits under the lock means a change that arrives during
            // binding sets fresh bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String androidXDatabindingAdaptersTextViewBindingAdapterGetTextPresenterGetRowHeaderDataTitle = null;
        SVSubscriptionViewPresenterContract.SubscriptionPresenterInterface presenter = mPresenter;
        String rowHeaderDataMonthlyPrice = null;
        String rowHeaderDataAnnualPrice = null;
        String rowHeaderDataSubscribeButtonString = null;
        SVSubscriptionRowHeaderData rowHeaderData = mRowHeaderData;

        // The mask 0x45 combines the object bit, the title bit and the full-invalidate bit. If
        // only monthlyPrice changed (0x8), just the 0x49 blocks run and the other three views keep
        // their current text.
        if ((dirtyFlags & 0x45L) != 0) {


                // A null rowHeaderData leaves the local value null, so the view is set to null
                // text rather than skipped.
                if (rowHeaderData != null) {
                    // read rowHeaderData.title
                    androidXDatabindingAdaptersTextViewBindingAdapterGetTextPresenterGetRowHeaderDataTitle = rowHeaderData.getTitle();
                }
        }
        if ((dirtyFlags & 0x49L) != 0) {


                if (rowHeaderData != null) {
                    // read rowHeaderData.monthlyPrice
                    rowHeaderDataMonthlyPrice = rowHeaderData.getMonthlyPrice();
                }
        }
        if ((dirtyFlags & 0x51L) != 0) {


                if (rowHeaderData != null) {
                    // read rowHeaderData.annualPrice
                    rowHeaderDataAnnualPrice = rowHeaderData.getAnnualPrice();
                }
        }
        if ((dirtyFlags & 0x61L) != 0) {


                if (rowHeaderData != null) {
                    // read rowHeaderData.subscribeButtonString
                    rowHeaderDataSubscribeButtonString = rowHeaderData.getSubscribeButtonString();
                }
        }
        if ((dirtyFlags & 0x45L) != 0) {

            TextViewBindingAdapter.setText(this.mboundView1, androidXDatabindingAdaptersTextViewBindingAdapterGetTextPresenterGetRowHeaderDataTitle);
        }
        if ((dirtyFlags & 0x49L) != 0) {

            TextViewBindingAdapter.setText(this.mboundView2, rowHeaderDataMonthlyPrice);
        }
        if ((dirtyFlags & 0x51L) != 0) {

            TextViewBindingAdapter.setText(this.mboundView3, rowHeaderDataAnnualPrice);
        }
        if ((dirtyFlags & 0x61L) != 0) {

            TextViewBindingAdapter.setText(this.mboundView4, rowHeaderDataSubscribeButtonString);
        }
        // The listener is attached only on a full invalidation, never on ordinary data changes.
        if ((dirtyFlags & 0x40L) != 0) {

            this.mboundView4.setOnClickListener(mCallback1);
        }
    }
    // callback impls
    public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
        // localize variables for thread safety
        SVSubscriptionViewPresenterContract.SubscriptionPresenterInterface presenter = mPresenter;
        // Both fields are copied to locals first so that a concurrent setter cannot change them
        // between the null checks and the call; sourceId is not checked because this binding has
        // only one callback.
        SVSubscriptionRowHeaderData rowHeaderData = mRowHeaderData;
        // presenter != null
        boolean presenterJavaLangObjectNotNull = false;
        // rowHeaderData != null
        boolean rowHeaderDataJavaLangObjectNotNull = false;



        presenterJavaLangObjectNotNull = (presenter) != (null);
        if (presenterJavaLangObjectNotNull) {




            rowHeaderDataJavaLangObjectNotNull = (rowHeaderData) != (null);
            if (rowHeaderDataJavaLangObjectNotNull) {


                // The presenter is called only when both presenter and row data are non-null;
                // otherwise the click does nothing.
                presenter.onSubscribeButtonClicked(rowHeaderData.getServiceVariant());
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): rowHeaderData
        flag 1 (0x2L): presenter
        flag 2 (0x4L): rowHeaderData.title
        flag 3 (0x8L): rowHeaderData.monthlyPrice
        flag 4 (0x10L): rowHeaderData.annualPrice
        flag 5 (0x20L): rowHeaderData.subscribeButtonString
        flag 6 (0x40L): null
    flag mapping end*/
}
