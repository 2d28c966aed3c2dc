/*
 * Binds a login-controls layout (a linear container, three buttons and two text views) to a
 * presenter, a state view model and a view model. Setters and LiveData observers OR bits into the
 * shared mDirtyFlags mask and request a rebind. executeBindings then snapshots and clears that
 * mask under the lock, re-reads only the values whose bits are set, and pushes them to the views.
 * Clicks on the four clickable views pass through numbered callback listeners into
 * _internalCallbackOnClick, which forwards them to the presenter together with both view models.
 * The constructor ends with invalidateAll, so the first pass attaches the listeners and sets every
 * bound value.
 */
package com.adobe.fas.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adobe.fas.R;

/**
 * Implements the callback Listener so that each numbered OnClickListener created in the
 * constructor routes its click back into _internalCallbackOnClick with its source id.
 */
public class LoginControlsDarkBindingImpl extends LoginControlsDarkBinding implements com.adobe.fas.generated.callback.OnClickListener.Listener {

    /**
     * Stays null because the layout has no included sub-layouts for mapBindings to resolve.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views that carry an id but no binding expression are listed here with their slot in the
        // bindings array.
        sViewsWithIds = new android.util.SparseIntArray();
        // The hint text view is placed at bindings[5], which the private constructor hands to the
        // base class.
        sViewsWithIds.put(R.id.adobe_id_hint_text, 5);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.Button mboundView1;
    @NonNull
    private final android.widget.Button mboundView2;
    @NonNull
    private final android.widget.Button mboundView3;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback4;
    @Nullable
    private final android.view.View.OnClickListener mCallback2;
    @Nullable
    private final android.view.View.OnClickListener mCallback3;
    @Nullable
    private final android.view.View.OnClickListener mCallback1;

    public LoginControlsDarkBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the view tree under root and fills an array of 6 slots, 0 through 5,
        // which the private constructor then casts to the concrete view types.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private LoginControlsDarkBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 5 is the number of observable slots, local field ids 0 to 4, matching the five cases
        // handled in onFieldChange; the two text views from slots 5 and 4 go to the base class.
        super(bindingComponent, root, 5
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[4]
            );
        // Each bound view's tag is reset to null once the view has been located in the bindings
        // array.
        this.adobeIdSignInOrSignUp.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.Button) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.Button) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.Button) bindings[3];
        this.mboundView3.setTag(null);
        // Associates the root view with this binding object.
        setRootTag(root);
        // listeners
        mCallback4 = new com.adobe.fas.generated.callback.OnClickListener(this, 4);
        mCallback2 = new com.adobe.fas.generated.callback.OnClickListener(this, 2);
        mCallback3 = new com.adobe.fas.generated.callback.OnClickListener(this, 3);
        mCallback1 = new com.adobe.fas.generated.callback.OnClickListener(this, 1);
        // Marks everything dirty and schedules the first executeBindings, so the views get their
        // initial state even if no variable is ever set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs the mask. Bit 0x100 is part of every mask tested in
                // executeBindings (0x19f, 0x181, 0x180, 0x182, 0x184, 0x188, 0x190, 0x100), so
                // this one bit forces every read and every view update.
                mDirtyFlags = 0x100L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero bit, including one set by a LiveData change that has not been bound yet,
            // counts as pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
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
        // Sets bit 0x20. No block in executeBindings tests that bit, so a new presenter updates no
        // view; the click handler reads mPresenter directly when a click happens.
        this.mPresenter = Presenter;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }
    @Override
    public void setStateViewModel(@Nullable com.adobe.fas.viewmodel.LoginControlStateViewModel StateViewModel) {
        // Sets bit 0x40, which, like the presenter bit, drives no view update; the state view
        // model is only read by the click handler.
        this.mStateViewModel = StateViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }
    @Override
    public void setViewmodel(@Nullable com.adobe.fas.viewmodel.LoginControlViewModel Viewmodel) {
        // Bit 0x80 is part of every view-model mask. A new view model therefore re-reads all five
        // LiveData values and the three strings, and moves each observer registration to the new
        // LiveData objects.
        this.mViewmodel = Viewmodel;
        synchronized(this) {
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateLiveDataRegistration in executeBindings: slot 0
        // is login/sign-up enabled, 1 Facebook, 2 Google, 3 Apple and 4 container clickable. An
        // unknown slot returns false and marks nothing dirty.
        switch (localFieldId) {
            case 0 :
                return onChangeViewmodelIsLoginSignUpEnabled((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeViewmodelIsFacebookEnabled((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 2 :
                return onChangeViewmodelIsGoogleEnabled((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 3 :
                return onChangeViewmodelIsAppleEnabled((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 4 :
                return onChangeViewmodelIsSusiContainerClickable((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewmodelIsLoginSignUpEnabled(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewmodelIsLoginSignUpEnabled, int fieldId) {
        // Only fieldId 0 is accepted; it sets bit 0x1, and returning true reports that the binding
        // is now dirty.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelIsFacebookEnabled(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewmodelIsFacebookEnabled, int fieldId) {
        // Same pattern for slot 1, setting bit 0x2.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelIsGoogleEnabled(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewmodelIsGoogleEnabled, int fieldId) {
        // Same pattern for slot 2, setting bit 0x4.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelIsAppleEnabled(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewmodelIsAppleEnabled, int fieldId) {
        // Same pattern for slot 3, setting bit 0x8.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelIsSusiContainerClickable(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewmodelIsSusiContainerClickable, int fieldId) {
        // Same pattern for slot 4, setting bit 0x10.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The mask is copied and cleared under the lock. A change that arrives while the views are
        // being updated sets fresh bits and triggers another pass instead of being wiped out.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.adobe.fas.presenter.LoginControlPresenter presenter = mPresenter;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewmodelIsLoginSignUpEnabled = null;
        boolean viewmodelIsSusiContainerClickableGetValue = false;
        com.adobe.fas.viewmodel.LoginControlStateViewModel stateViewModel = mStateViewModel;
        java.lang.String signInWithFacebookString = null;
        java.lang.String signInWithAppleString = null;
        java.lang.String signInWithGoogleString = null;
        boolean viewmodelIsGoogleEnabledGetValue = false;
        boolean viewmodelIsAppleEnabledGetValue = false;
        com.adobe.fas.viewmodel.LoginControlViewModel viewmodel = mViewmodel;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewmodelIsSusiContainerClickable = null;
        boolean viewmodelIsLoginSignUpEnabledGetValue = false;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewmodelIsFacebookEnabled = null;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewmodelIsGoogleEnabled = null;
        boolean viewmodelIsFacebookEnabledGetValue = false;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewmodelIsAppleEnabled = null;

        // 0x19f is the union of every read mask below. It leaves out 0x20 and 0x40, so a pass
        // caused only by the presenter or the state view model skips all reads.
        if ((dirtyFlags & 0x19fL) != 0) {


            // Example: the login/sign-up LiveData fires, onFieldChange sets 0x1, so dirtyFlags &
            // 0x181 is nonzero; this block and the matching setEnabled run, while the other blocks
            // (masks 0x180, 0x182 and so on) are skipped.
            if ((dirtyFlags & 0x181L) != 0) {
                    if (viewmodel != null) {
                        // read viewmodel.isLoginSignUpEnabled
                        viewmodelIsLoginSignUpEnabled = viewmodel.isLoginSignUpEnabled();
                    }
                    // Re-registers slot 0 on the current LiveData, even when it is null because
                    // there is no view model, so an old view model's LiveData is no longer tracked
                    // in that slot.
                    updateLiveDataRegistration(0, viewmodelIsLoginSignUpEnabled);


                    // read viewmodel.isLoginSignUpEnabled.getValue()
                    viewmodelIsLoginSignUpEnabledGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewmodelIsLoginSignUpEnabled != null ? viewmodelIsLoginSignUpEnabled.getValue() : null);
            }
            // The three label strings are plain getters, not LiveData, so they are reloaded only
            // when the view model is replaced or everything is invalidated. Later changes behind
            // those getters are not observed.
            if ((dirtyFlags & 0x180L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.signInWithFacebookString
                        signInWithFacebookString = viewmodel.getSignInWithFacebookString();
                        // read viewmodel.signInWithAppleString
                        signInWithAppleString = viewmodel.getSignInWithAppleString();
                        // read viewmodel.signInWithGoogleString
                        signInWithGoogleString = viewmodel.getSignInWithGoogleString();
                    }
            }
            if ((dirtyFlags & 0x182L) != 0) {


                    if (viewmodel != null) {
                        // read viewmodel.isFacebookEnabled
                        viewmodelIsFacebookEnabled = viewmodel.isFacebookEnabled();
                    }
                    // Slot 1 tracks the Facebook flag; as with every flag read here, safeUnbox
                    // turns a null LiveData or a null value into false.
                    updateLiveDataRegistration(1, viewmodelIsFacebookEnabled);


                    // read viewmodel.isFacebookEnabled.getValue()
                    viewmodelIsFacebookEnabledGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewmodelIsFacebookEnabled != null ? viewmodelIsFacebookEnabled.getValue() : null);
            }
            if ((dirtyFlags & 0x184L) != 0) {


                    if (viewmodel != null) {
                        // read viewmodel.isGoogleEnabled
                        viewmodelIsGoogleEnabled = viewmodel.isGoogleEnabled();
                    }
                    // Slot 2 tracks the Google flag.
                    updateLiveDataRegistration(2, viewmodelIsGoogleEnabled);


                    // read viewmodel.isGoogleEnabled.getValue()
                    viewmodelIsGoogleEnabledGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewmodelIsGoogleEnabled != null ? viewmodelIsGoogleEnabled.getValue() : null);
            }
            if ((dirtyFlags & 0x188L) != 0) {


                    if (viewmodel != null) {
                        // read viewmodel.isAppleEnabled
                        viewmodelIsAppleEnabled = viewmodel.isAppleEnabled();
                    }
                    // Slot 3 tracks the Apple flag.
                    updateLiveDataRegistration(3, viewmodelIsAppleEnabled);


                    // read viewmodel.isAppleEnabled.getValue()
                    viewmodelIsAppleEnabledGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewmodelIsAppleEnabled != null ? viewmodelIsAppleEnabled.getValue() : null);
            }
            if ((dirtyFlags & 0x190L) != 0) {


                    if (viewmodel != null) {
                        // read viewmodel.isSusiContainerClickable
                        viewmodelIsSusiContainerClickable = viewmodel.isSusiContainerClickable();
                    }
                    // Slot 4 tracks whether the outer container is clickable.
                    updateLiveDataRegistration(4, viewmodelIsSusiContainerClickable);


                    // read viewmodel.isSusiContainerClickable.getValue()
                    viewmodelIsSusiContainerClickableGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewmodelIsSusiContainerClickable != null ? viewmodelIsSusiContainerClickable.getValue() : null);
            }
        }
        // batch finished
        if ((dirtyFlags & 0x181L) != 0) {
            // api target 1

            this.adobeIdSignInOrSignUp.setEnabled(viewmodelIsLoginSignUpEnabledGetValue);
        }
        // Listeners are attached only on a full invalidation, because 0x100 is set nowhere else.
        // The listener objects are fixed and read the current fields at click time, so they never
        // need to be reattached.
        if ((dirtyFlags & 0x100L) != 0) {
            // api target 1

            this.adobeIdSignInOrSignUp.setOnClickListener(mCallback4);
            // Button 1 shows the Google label and uses callback 1, button 2 Facebook with callback
            // 2, and button 3 Apple with callback 3. The sign-in-or-sign-up view uses callback 4.
            this.mboundView1.setOnClickListener(mCallback1);
            this.mboundView2.setOnClickListener(mCallback2);
            this.mboundView3.setOnClickListener(mCallback3);
        }
        // With no view model, the false default makes the container not clickable.
        if ((dirtyFlags & 0x190L) != 0) {
            // api target 1

            this.mboundView0.setClickable(viewmodelIsSusiContainerClickableGetValue);
        }
        if ((dirtyFlags & 0x184L) != 0) {
            // api target 1

            this.mboundView1.setEnabled(viewmodelIsGoogleEnabledGetValue);
        }
        // All three labels share mask 0x180. A null view model leaves each string null, which is
        // what gets passed to the adapter.
        if ((dirtyFlags & 0x180L) != 0) {
            // api target 1

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, signInWithGoogleString);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, signInWithFacebookString);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, signInWithAppleString);
        }
        if ((dirtyFlags & 0x182L) != 0) {
            // api target 1

            this.mboundView2.setEnabled(viewmodelIsFacebookEnabledGetValue);
        }
        if ((dirtyFlags & 0x188L) != 0) {
            // api target 1

            this.mboundView3.setEnabled(viewmodelIsAppleEnabledGetValue);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Each case copies the three fields into locals before the null check, so the call uses
        // one consistent set of values even if a setter runs on another thread. A null presenter
        // makes the click do nothing, while null view models are passed through unchanged.
        switch(sourceId) {
            // Source 1 is the Google button.
            case 1: {
                // localize variables for thread safety
                // presenter != null
                boolean presenterJavaLangObjectNull = false;
                // presenter
                com.adobe.fas.presenter.LoginControlPresenter presenter = mPresenter;
                // stateViewModel
                com.adobe.fas.viewmodel.LoginControlStateViewModel stateViewModel = mStateViewModel;
                // viewmodel
                com.adobe.fas.viewmodel.LoginControlViewModel viewmodel = mViewmodel;


                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {




                    presenter.onGoogleLoginClicked(callbackArg_0, viewmodel, stateViewModel);
                }
                break;
            }
            // Source 2 is the Facebook button.
            case 2: {
                // localize variables for thread safety
                // presenter != null
                boolean presenterJavaLangObjectNull = false;
                // presenter
                com.adobe.fas.presenter.LoginControlPresenter presenter = mPresenter;
                // stateViewModel
                com.adobe.fas.viewmodel.LoginControlStateViewModel stateViewModel = mStateViewModel;
                // viewmodel
                com.adobe.fas.viewmodel.LoginControlViewModel viewmodel = mViewmodel;


                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {




                    presenter.onFacebookLoginClicked(callbackArg_0, viewmodel, stateViewModel);
                }
                break;
            }
            // Source 3 is the Apple button.
            case 3: {
                // localize variables for thread safety
                // presenter != null
                boolean presenterJavaLangObjectNull = false;
                // presenter
                com.adobe.fas.presenter.LoginControlPresenter presenter = mPresenter;
                // stateViewModel
                com.adobe.fas.viewmodel.LoginControlStateViewModel stateViewModel = mStateViewModel;
                // viewmodel
                com.adobe.fas.viewmodel.LoginControlViewModel viewmodel = mViewmodel;


                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {




                    presenter.onAppleLoginClicked(callbackArg_0, viewmodel, stateViewModel);
                }
                break;
            }
            // Source 4 is the sign-in-or-sign-up view.
            case 4: {
                // localize variables for thread safety
                // presenter != null
                boolean presenterJavaLangObjectNull = false;
                // presenter
                com.adobe.fas.presenter.LoginControlPresenter presenter = mPresenter;
                // stateViewModel
                com.adobe.fas.viewmodel.LoginControlStateViewModel stateViewModel = mStateViewModel;
                // viewmodel
                com.adobe.fas.viewmodel.LoginControlViewModel viewmodel = mViewmodel;


                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {




                    presenter.onLoginSignUpClicked(callbackArg_0, viewmodel, stateViewModel);
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewmodel.isLoginSignUpEnabled
        flag 1 (0x2L): viewmodel.isFacebookEnabled
        flag 2 (0x4L): viewmodel.isGoogleEnabled
        flag 3 (0x8L): viewmodel.isAppleEnabled
        flag 4 (0x10L): viewmodel.isSusiContainerClickable
        flag 5 (0x20L): presenter
        flag 6 (0x40L): stateViewModel
        flag 7 (0x80L): viewmodel
        flag 8 (0x100L): null
    flag mapping end*/
}
