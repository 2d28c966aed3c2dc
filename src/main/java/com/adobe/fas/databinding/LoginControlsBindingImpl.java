/*
 * Keeps a layout's four login controls in step with a view model and sends their clicks to a
 * presenter. Setters and LiveData observers set bits in one shared mDirtyFlags mask and request a
 * rebind. executeBindings later takes that mask, reads only the values whose bits are set, and
 * pushes enabled states, button texts and, on a full invalidation only, click listeners into the
 * views. Each click arrives through a numbered callback and is forwarded, with the current view
 * model and state view model, to the presenter if one is set.
 */
package com.adobe.fas.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adobe.fas.R;

public class LoginControlsBindingImpl extends LoginControlsBinding implements com.adobe.fas.generated.callback.OnClickListener.Listener {

    /**
     * Stays null because the layout includes no other binding layouts; it goes to mapBindings as
     * is.
     */
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;

    /**
     * Maps a view id to its slot in the bindings array so mapBindings can find a view that has an
     * id but no binding tag; here it puts the hint text view in slot 5.
     */
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.adobe_id_hint_text, 5);
    }
    // views
    private final android.widget.LinearLayout mboundView0;
    /**
     * Views 1 to 3 are the buttons whose text, enabled state and click listener are bound below.
     */
    private final android.widget.Button mboundView1;
    private final android.widget.Button mboundView2;
    private final android.widget.Button mboundView3;
    // listeners
    private final android.view.View.OnClickListener mCallback8;
    /**
     * Each listener carries a source id that _internalCallbackOnClick switches on: 1 for
     * mboundView1, 2 for mboundView2, 3 for mboundView3, 4 for the view in bindings[4].
     */
    private final android.view.View.OnClickListener mCallback6;
    private final android.view.View.OnClickListener mCallback7;
    private final android.view.View.OnClickListener mCallback5;
    // dirty flags, see the flag mapping below
    private long mDirtyFlags = 0xffffffffffffffffL;

    public LoginControlsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots: the root in 0, the three buttons in 1 to 3, and the two TextViews in 4 and 5.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private LoginControlsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 4 is the number of local observable slots, matching the four LiveData fields
        // registered in slots 0 to 3 in executeBindings.
        super(bindingComponent, root, 4
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[4]
            );
        // Clearing the tags that marked these views for binding stops them from being matched
        // again as bound views.
        this.adobeIdSignInOrSignUp.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.Button) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.Button) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.Button) bindings[3];
        this.mboundView3.setTag(null);
        // Tags the root with this binding, so the library can find the binding again from the root
        // view.
        setRootTag(root);
        // listeners
        mCallback8 = new com.adobe.fas.generated.callback.OnClickListener(this, 4);
        mCallback6 = new com.adobe.fas.generated.callback.OnClickListener(this, 2);
        mCallback7 = new com.adobe.fas.generated.callback.OnClickListener(this, 3);
        mCallback5 = new com.adobe.fas.generated.callback.OnClickListener(this, 1);
        // Replaces the all-ones starting mask with the single full-refresh bit 0x80, so the first
        // pass binds everything, listeners included.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any bits set before this point are dropped, but 0x80 is inside every mask that
                // executeBindings tests, so nothing is missed.
                mDirtyFlags = 0x80L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including the presenter or state bits that change no view, counts as
            // pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Unknown ids return false, so the caller knows this binding has no such variable; the
        // known ids are the same ones each setter passes to notifyPropertyChanged.
        if (10 == variableId) {
            setPresenter((com.adobe.fas.presenter.LoginControlPresenter) variable);
        }
        else if (13 == variableId) {
            setStateViewModel((com.adobe.fas.viewmodel.LoginControlStateViewModel) variable);
        }
        else if (16 == variableId) {
            setViewmodel((com.adobe.fas.viewmodel.LoginControlViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setPresenter(@Nullable com.adobe.fas.presenter.LoginControlPresenter Presenter) {
        this.mPresenter = Presenter;
        synchronized(this) {
            // Bit 0x10 is in none of the masks tested by executeBindings, so a new presenter
            // changes no view; clicks read mPresenter when they happen.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }
    @Override
    public void setStateViewModel(@Nullable com.adobe.fas.viewmodel.LoginControlStateViewModel StateViewModel) {
        this.mStateViewModel = StateViewModel;
        synchronized(this) {
            // Bit 0x20 is likewise unused by executeBindings; the state view model is only passed
            // along on clicks.
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }
    @Override
    public void setViewmodel(@Nullable com.adobe.fas.viewmodel.LoginControlViewModel Viewmodel) {
        this.mViewmodel = Viewmodel;
        synchronized(this) {
            // Bit 0x40 is in every mask in executeBindings, so a new view model causes all four
            // LiveData values and all three texts to be read again.
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateLiveDataRegistration; returning true tells the
        // library the change needs a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeViewmodelIsLoginSignUpEnabled((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeViewmodelIsFacebookEnabled((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 2 :
                return onChangeViewmodelIsGoogleEnabled((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 3 :
                return onChangeViewmodelIsAppleEnabled((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewmodelIsLoginSignUpEnabled(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewmodelIsLoginSignUpEnabled, int fieldId) {
        // A fieldId of 0 means the LiveData value itself changed; each handler sets just its own
        // bit, 0x1 for slot 0 up to 0x8 for slot 3.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelIsFacebookEnabled(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewmodelIsFacebookEnabled, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelIsGoogleEnabled(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewmodelIsGoogleEnabled, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelIsAppleEnabled(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewmodelIsAppleEnabled, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The mask is taken and cleared under the lock, so a change that arrives during this
            // pass sets fresh bits and causes another pass rather than being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.adobe.fas.presenter.LoginControlPresenter presenter = mPresenter;
        com.adobe.fas.viewmodel.LoginControlStateViewModel stateViewModel = mStateViewModel;
        com.adobe.fas.viewmodel.LoginControlViewModel viewmodel = mViewmodel;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewmodelIsLoginSignUpEnabled = null;
        java.lang.String viewmodelSignInWithFacebookString = null;
        java.lang.String viewmodelSignInWithAppleString = null;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewmodelIsFacebookEnabled = null;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewmodelIsGoogleEnabled = null;
        java.lang.String viewmodelSignInWithGoogleString = null;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewmodelIsAppleEnabled = null;
        boolean viewmodelIsLoginSignUpEnabledGetValue = false;
        boolean viewmodelIsFacebookEnabledGetValue = false;
        boolean viewmodelIsGoogleEnabledGetValue = false;
        boolean viewmodelIsAppleEnabledGetValue = false;

        // 0xcf leaves out the presenter and state bits, so a pass caused only by those skips every
        // read.
        if ((dirtyFlags & 0xcfL) != 0) {


            // Each mask is one LiveData bit plus the view model and full-refresh bits. For
            // example, a mask of 0x4 passes only the 0xc4 test, so only slot 2 is read and only
            // mboundView1's enabled state changes.
            if ((dirtyFlags & 0xc1L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.isLoginSignUpEnabled
                        viewmodelIsLoginSignUpEnabled = viewmodel.isLoginSignUpEnabled();
                    }
                    // Registering here swaps the observer to the current LiveData, or drops it
                    // when the view model or its LiveData is null.
                    updateLiveDataRegistration(0, viewmodelIsLoginSignUpEnabled);


                    // read viewmodel.isLoginSignUpEnabled.getValue()
                    viewmodelIsLoginSignUpEnabledGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewmodelIsLoginSignUpEnabled != null ? viewmodelIsLoginSignUpEnabled.getValue() : null);
            }
            // Texts have no LiveData of their own, so they are only read again when the whole view
            // model changes or everything is invalidated.
            if ((dirtyFlags & 0xc0L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.signInWithFacebookString
                        viewmodelSignInWithFacebookString = viewmodel.getSignInWithFacebookString();
                        // read viewmodel.signInWithAppleString
                        viewmodelSignInWithAppleString = viewmodel.getSignInWithAppleString();
                        // read viewmodel.signInWithGoogleString
                        viewmodelSignInWithGoogleString = viewmodel.getSignInWithGoogleString();
                    }
            }
            if ((dirtyFlags & 0xc2L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.isFacebookEnabled
                        viewmodelIsFacebookEnabled = viewmodel.isFacebookEnabled();
                    }
                    // Slot 1 drives mboundView2's enabled state further down.
                    updateLiveDataRegistration(1, viewmodelIsFacebookEnabled);


                    // read viewmodel.isFacebookEnabled.getValue()
                    viewmodelIsFacebookEnabledGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewmodelIsFacebookEnabled != null ? viewmodelIsFacebookEnabled.getValue() : null);
            }
            if ((dirtyFlags & 0xc4L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.isGoogleEnabled
                        viewmodelIsGoogleEnabled = viewmodel.isGoogleEnabled();
                    }
                    // Slot 2 drives mboundView1's enabled state, not mboundView2's.
                    updateLiveDataRegistration(2, viewmodelIsGoogleEnabled);


                    // read viewmodel.isGoogleEnabled.getValue()
                    viewmodelIsGoogleEnabledGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewmodelIsGoogleEnabled != null ? viewmodelIsGoogleEnabled.getValue() : null);
            }
            if ((dirtyFlags & 0xc8L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.isAppleEnabled
                        viewmodelIsAppleEnabled = viewmodel.isAppleEnabled();
                    }
                    // Slot 3 drives mboundView3's enabled state.
                    updateLiveDataRegistration(3, viewmodelIsAppleEnabled);


                    // read viewmodel.isAppleEnabled.getValue()
                    viewmodelIsAppleEnabledGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewmodelIsAppleEnabled != null ? viewmodelIsAppleEnabled.getValue() : null);
            }
        }
        // A null view model or a null LiveData value unboxes to false, so with no view model the
        // view is disabled.
        if ((dirtyFlags & 0xc1L) != 0) {

            this.adobeIdSignInOrSignUp.setEnabled(viewmodelIsLoginSignUpEnabledGetValue);
        }
        // Listeners never change after creation, so they are attached only on a full refresh.
        if ((dirtyFlags & 0x80L) != 0) {

            this.adobeIdSignInOrSignUp.setOnClickListener(mCallback8);
            this.mboundView1.setOnClickListener(mCallback5);
            this.mboundView2.setOnClickListener(mCallback6);
            this.mboundView3.setOnClickListener(mCallback7);
        }
        if ((dirtyFlags & 0xc4L) != 0) {

            this.mboundView1.setEnabled(viewmodelIsGoogleEnabledGetValue);
        }
        // With a null view model the strings stay null and setText receives null for all three
        // buttons.
        if ((dirtyFlags & 0xc0L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, viewmodelSignInWithGoogleString);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, viewmodelSignInWithFacebookString);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, viewmodelSignInWithAppleString);
        }
        if ((dirtyFlags & 0xc2L) != 0) {

            this.mboundView2.setEnabled(viewmodelIsFacebookEnabledGetValue);
        }
        if ((dirtyFlags & 0xc8L) != 0) {

            this.mboundView3.setEnabled(viewmodelIsAppleEnabledGetValue);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // sourceId is the number given to each listener in the constructor; any other value does
        // nothing.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                // stateViewModel
                com.adobe.fas.viewmodel.LoginControlStateViewModel stateViewModel = mStateViewModel;
                // presenter
                com.adobe.fas.presenter.LoginControlPresenter presenter = mPresenter;
                // viewmodel
                com.adobe.fas.viewmodel.LoginControlViewModel viewmodel = mViewmodel;
                // presenter != null
                boolean presenterJavaLangObjectNull = false;

                // Fields are copied to locals first so a setter running on another thread cannot
                // swap them mid-call; with no presenter the click is ignored.
                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {
                    // presenter.onGoogleLoginClicked(callbackArg_0, viewmodel, stateViewModel)
                    presenter.onGoogleLoginClicked(callbackArg_0, viewmodel, stateViewModel);
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // stateViewModel
                com.adobe.fas.viewmodel.LoginControlStateViewModel stateViewModel = mStateViewModel;
                // presenter
                com.adobe.fas.presenter.LoginControlPresenter presenter = mPresenter;
                // viewmodel
                com.adobe.fas.viewmodel.LoginControlViewModel viewmodel = mViewmodel;
                // presenter != null
                boolean presenterJavaLangObjectNull = false;

                // The view model and state view model are passed on even when null; only the
                // presenter is null-checked.
                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {
                    // presenter.onFacebookLoginClicked(callbackArg_0, viewmodel, stateViewModel)
                    presenter.onFacebookLoginClicked(callbackArg_0, viewmodel, stateViewModel);
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                // stateViewModel
                com.adobe.fas.viewmodel.LoginControlStateViewModel stateViewModel = mStateViewModel;
                // presenter
                com.adobe.fas.presenter.LoginControlPresenter presenter = mPresenter;
                // viewmodel
                com.adobe.fas.viewmodel.LoginControlViewModel viewmodel = mViewmodel;
                // presenter != null
                boolean presenterJavaLangObjectNull = false;

                // Same pattern for source id 3, mboundView3's click.
                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {
                    // presenter.onAppleLoginClicked(callbackArg_0, viewmodel, stateViewModel)
                    presenter.onAppleLoginClicked(callbackArg_0, viewmodel, stateViewModel);
                }
                break;
            }
            case 4: {
                // localize variables for thread safety
                // stateViewModel
                com.adobe.fas.viewmodel.LoginControlStateViewModel stateViewModel = mStateViewModel;
                // presenter
                com.adobe.fas.presenter.LoginControlPresenter presenter = mPresenter;
                // viewmodel
                com.adobe.fas.viewmodel.LoginControlViewModel viewmodel = mViewmodel;
                // presenter != null
                boolean presenterJavaLangObjectNull = false;

                // Source id 4 is the click on the view from bindings[4], whose enabled state
                // follows LiveData slot 0.
                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {
                    // presenter.onLoginSignUpClicked(callbackArg_0, viewmodel, stateViewModel)
                    presenter.onLoginSignUpClicked(callbackArg_0, viewmodel, stateViewModel);
                }
                break;
            }
        }
    }
}
// flag mapping
//   flag 0 (0x1L): viewmodel.isLoginSignUpEnabled
//   flag 1 (0x2L): viewmodel.isFacebookEnabled
//   flag 2 (0x4L): viewmodel.isGoogleEnabled
//   flag 3 (0x8L): viewmodel.isAppleEnabled
//   flag 4 (0x10L): presenter
//   flag 5 (0x20L): stateViewModel
//   flag 6 (0x40L): viewmodel
//   flag 7 (0x80L): null
// flag mapping end
