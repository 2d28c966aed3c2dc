/*
 * Binds a login control layout (a root LinearLayout, three Buttons and two TextViews) to a
 * LoginControlViewModel, a LoginControlStateViewModel and a LoginControlPresenter. The setters and
 * the LiveData change callbacks only set bits in mDirtyFlags and ask for a rebind. executeBindings
 * later takes and clears those bits and pushes only the affected enabled, clickable and text
 * values into the views. Four click listeners with ids 1 to 4 all lead into
 * _internalCallbackOnClick, which reads the current presenter and view models when the click
 * happens and calls the matching presenter method.
 */
package com.adobe.fas.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adobe.fas.R;

/**
 * Each bit of mDirtyFlags marks one source as stale: 0x1, 0x2, 0x4, 0x8 and 0x10 are the LiveData
 * values in slots 0 to 4 (login/sign-up enabled, Facebook enabled, Google enabled, Apple enabled,
 * container clickable), 0x20 is the presenter, 0x40 the state view model, 0x80 the view model, and
 * 0x100 forces every binding to refresh.
 */
public class LoginControlsBindingNightImpl extends LoginControlsBinding implements com.adobe.fas.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Only the hint TextView is looked up by resource id, and it lands in slot 5 of the
        // bindings array; the other views are found through the tags set on them in the layout.
        sViewsWithIds.put(R.id.adobe_id_hint_text, 5);
    }
    // views
    private final android.widget.LinearLayout mboundView0;
    private final android.widget.Button mboundView1;
    private final android.widget.Button mboundView2;
    private final android.widget.Button mboundView3;

    public LoginControlsBindingNightImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the view tree under root and fills an array of six slots, which the
        // private constructor then unpacks by index.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private LoginControlsBindingNightImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 5 is the number of observed LiveData slots, ids 0 to 4, the same ids onFieldChange
        // switches on; slot 5 is the hint text and slot 4 the sign-in-or-sign-up view.
        super(bindingComponent, root, 5
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[4]
            );
        // The tags that located each view during mapping are cleared once the view is held in a
        // field.
        this.adobeIdSignInOrSignUp.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.Button) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.Button) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.Button) bindings[3];
        this.mboundView3.setTag(null);
        // Stores this binding on the root view, so later lookups on that view return this
        // instance.
        setRootTag(root);
        // listeners
        mCallback13 = new com.adobe.fas.generated.callback.OnClickListener(this, 3);
        // The id given to each listener selects the action in _internalCallbackOnClick: 1 for the
        // first button (Google), 2 for the second (Facebook), 3 for the third (Apple), 4 for the
        // sign-in-or-sign-up view.
        mCallback11 = new com.adobe.fas.generated.callback.OnClickListener(this, 1);
        mCallback14 = new com.adobe.fas.generated.callback.OnClickListener(this, 4);
        mCallback12 = new com.adobe.fas.generated.callback.OnClickListener(this, 2);
        // Marks everything stale, so the first executeBindings fills every view and attaches the
        // four listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning instead of OR-ing loses no work, because 0x100 is part of every mask
                // in executeBindings and already refreshes all views.
                mDirtyFlags = 0x100L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means a rebind is still owed, including the all-ones starting value of
            // the field.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // The ids checked here are the same ones each setter passes to notifyPropertyChanged; an
        // unknown id changes nothing and returns false.
        if (10 == variableId) {
            // A value of the wrong type fails at this cast with a ClassCastException.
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
            // No mask in executeBindings tests 0x20, so a new presenter updates no view; the click
            // handler reads mPresenter at click time, and the next click uses the new presenter.
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }
    @Override
    public void setStateViewModel(@Nullable com.adobe.fas.viewmodel.LoginControlStateViewModel StateViewModel) {
        this.mStateViewModel = StateViewModel;
        synchronized(this) {
            // Like the presenter, 0x40 feeds no view value; the state view model is only passed
            // along to the presenter when a click happens.
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }
    @Override
    public void setViewmodel(@Nullable com.adobe.fas.viewmodel.LoginControlViewModel Viewmodel) {
        this.mViewmodel = Viewmodel;
        synchronized(this) {
            // 0x80 is in every mask except the listener one, so a new view model re-reads all five
            // LiveData values and the three labels, and moves the observers to the new LiveData
            // objects.
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateLiveDataRegistration in executeBindings, so
        // each case maps one observed LiveData to its dirty bit; a true result tells the base
        // class that a rebind is needed.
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
        // Only fieldId 0 counts as a change here; any other id is ignored and returns false, and
        // the other four handlers follow the same rule.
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
    private boolean onChangeViewmodelIsSusiContainerClickable(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewmodelIsSusiContainerClickable, int fieldId) {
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
        synchronized(this) {
            // Copying and clearing the flags under the lock means a change that arrives while
            // views are being updated sets new bits and starts another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewmodelGetSignInWithFacebookString = null;
        boolean viewmodelIsGoogleEnabledGetValue = false;
        boolean viewmodelIsAppleEnabledGetValue = false;
        boolean viewmodelIsFacebookEnabledGetValue = false;
        boolean viewmodelIsLoginSignUpEnabledGetValue = false;
        boolean viewmodelIsSusiContainerClickableGetValue = false;
        com.adobe.fas.presenter.LoginControlPresenter presenter = mPresenter;
        java.lang.String viewmodelGetSignInWithGoogleString = null;
        com.adobe.fas.viewmodel.LoginControlStateViewModel stateViewModel = mStateViewModel;
        java.lang.String viewmodelGetSignInWithAppleString = null;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewmodelIsLoginSignUpEnabled = null;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewmodelIsAppleEnabled = null;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewmodelIsSusiContainerClickable = null;
        com.adobe.fas.viewmodel.LoginControlViewModel viewmodel = mViewmodel;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewmodelIsGoogleEnabled = null;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewmodelIsFacebookEnabled = null;

        // 0x19f covers every bit except the presenter (0x20) and the state view model (0x40),
        // since neither of them feeds a view value.
        if ((dirtyFlags & 0x19fL) != 0) {


            // Example: when only isLoginSignUpEnabled posts a value, dirtyFlags is 0x1, so this
            // block and the later setEnabled on the sign-in-or-sign-up view run, while the other
            // LiveData blocks and the setText calls are skipped.
            if ((dirtyFlags & 0x181L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.isLoginSignUpEnabled()
                        viewmodelIsLoginSignUpEnabled = viewmodel.isLoginSignUpEnabled();
                    }
                    // Registration runs even when the LiveData is null, so a replaced or removed
                    // view model stops driving slot 0; values from the newly registered LiveData
                    // reach onFieldChange with id 0.
                    updateLiveDataRegistration(0, viewmodelIsLoginSignUpEnabled);


                    // safeUnbox turns a null value into false, so a missing view model or an unset
                    // LiveData leaves the view disabled.
                    if (viewmodelIsLoginSignUpEnabled != null) {
                        // read viewmodel.isLoginSignUpEnabled().getValue()
                        viewmodelIsLoginSignUpEnabledGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewmodelIsLoginSignUpEnabled.getValue());
                    }
            }
            // The three label strings are read through plain getters and are not observed, so they
            // refresh only when the view model is replaced or everything is invalidated.
            if ((dirtyFlags & 0x180L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.signInWithFacebookString
                        viewmodelGetSignInWithFacebookString = viewmodel.getSignInWithFacebookString();
                        // read viewmodel.signInWithAppleString
                        viewmodelGetSignInWithAppleString = viewmodel.getSignInWithAppleString();
                        // read viewmodel.signInWithGoogleString
                        viewmodelGetSignInWithGoogleString = viewmodel.getSignInWithGoogleString();
                    }
            }
            // Example: replacing the view model gives 0x80, which matches this mask and every
            // other LiveData mask, so all five observers are moved in one pass.
            if ((dirtyFlags & 0x182L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.isFacebookEnabled()
                        viewmodelIsFacebookEnabled = viewmodel.isFacebookEnabled();
                    }
                    updateLiveDataRegistration(1, viewmodelIsFacebookEnabled);


                    if (viewmodelIsFacebookEnabled != null) {
                        // read viewmodel.isFacebookEnabled().getValue()
                        viewmodelIsFacebookEnabledGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewmodelIsFacebookEnabled.getValue());
                    }
            }
            if ((dirtyFlags & 0x184L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.isGoogleEnabled()
                        viewmodelIsGoogleEnabled = viewmodel.isGoogleEnabled();
                    }
                    updateLiveDataRegistration(2, viewmodelIsGoogleEnabled);


                    if (viewmodelIsGoogleEnabled != null) {
                        // read viewmodel.isGoogleEnabled().getValue()
                        viewmodelIsGoogleEnabledGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewmodelIsGoogleEnabled.getValue());
                    }
            }
            if ((dirtyFlags & 0x188L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.isAppleEnabled()
                        viewmodelIsAppleEnabled = viewmodel.isAppleEnabled();
                    }
                    updateLiveDataRegistration(3, viewmodelIsAppleEnabled);


                    if (viewmodelIsAppleEnabled != null) {
                        // read viewmodel.isAppleEnabled().getValue()
                        viewmodelIsAppleEnabledGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewmodelIsAppleEnabled.getValue());
                    }
            }
            if ((dirtyFlags & 0x190L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.isSusiContainerClickable()
                        viewmodelIsSusiContainerClickable = viewmodel.isSusiContainerClickable();
                    }
                    updateLiveDataRegistration(4, viewmodelIsSusiContainerClickable);


                    if (viewmodelIsSusiContainerClickable != null) {
                        // read viewmodel.isSusiContainerClickable().getValue()
                        viewmodelIsSusiContainerClickableGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewmodelIsSusiContainerClickable.getValue());
                    }
            }
        }
        if ((dirtyFlags & 0x181L) != 0) {

            this.adobeIdSignInOrSignUp.setEnabled(viewmodelIsLoginSignUpEnabledGetValue);
        }
        // The listener objects are final and never change, so they are attached only on a full
        // refresh.
        if ((dirtyFlags & 0x100L) != 0) {

            this.adobeIdSignInOrSignUp.setOnClickListener(mCallback14);
            this.mboundView1.setOnClickListener(mCallback11);
            this.mboundView2.setOnClickListener(mCallback12);
            this.mboundView3.setOnClickListener(mCallback13);
        }
        if ((dirtyFlags & 0x190L) != 0) {

            // The root container's clickability follows isSusiContainerClickable; a null value or
            // no view model gives false.
            this.mboundView0.setClickable(viewmodelIsSusiContainerClickableGetValue);
        }
        if ((dirtyFlags & 0x184L) != 0) {

            this.mboundView1.setEnabled(viewmodelIsGoogleEnabledGetValue);
        }
        if ((dirtyFlags & 0x180L) != 0) {

            // Button 1 shows the Google label, button 2 Facebook and button 3 Apple, which matches
            // the callback ids given to each button.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, viewmodelGetSignInWithGoogleString);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, viewmodelGetSignInWithFacebookString);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, viewmodelGetSignInWithAppleString);
        }
        if ((dirtyFlags & 0x182L) != 0) {

            this.mboundView2.setEnabled(viewmodelIsFacebookEnabledGetValue);
        }
        if ((dirtyFlags & 0x188L) != 0) {

            this.mboundView3.setEnabled(viewmodelIsAppleEnabledGetValue);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // stateViewModel
        com.adobe.fas.viewmodel.LoginControlStateViewModel stateViewModel = mStateViewModel;
        // presenter != null
        boolean presenterJavaLangObjectNull = false;
        // presenter
        com.adobe.fas.presenter.LoginControlPresenter presenter = mPresenter;
        // viewmodel
        com.adobe.fas.viewmodel.LoginControlViewModel viewmodel = mViewmodel;



        // The view models come from the fields as they are at click time, not from the last
        // binding pass, and either may be null; a click with no presenter set does nothing.
        switch(sourceId) {
            case 1: {
                // presenter != null
                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {



                    presenter.onGoogleLoginClicked(callbackArg_0, viewmodel, stateViewModel);
                }
                break;
            }
            case 2: {
                // presenter != null
                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {



                    presenter.onFacebookLoginClicked(callbackArg_0, viewmodel, stateViewModel);
                }
                break;
            }
            case 3: {
                // presenter != null
                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {



                    presenter.onAppleLoginClicked(callbackArg_0, viewmodel, stateViewModel);
                }
                break;
            }
            // Id 4 belongs to the sign-in-or-sign-up view, whose enabled state follows
            // isLoginSignUpEnabled.
            case 4: {
                // presenter != null
                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {



                    presenter.onLoginSignUpClicked(callbackArg_0, viewmodel, stateViewModel);
                }
                break;
            }
        }
    }
    // Listeners
    private final android.view.View.OnClickListener mCallback13;
    /**
     * Each listener is created once in the constructor and attached during the first full refresh.
     */
    private final android.view.View.OnClickListener mCallback11;
    private final android.view.View.OnClickListener mCallback14;
    private final android.view.View.OnClickListener mCallback12;
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
}
