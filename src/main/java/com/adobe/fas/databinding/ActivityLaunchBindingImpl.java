/*
 * Binds a launch screen's views to five optional presenter and view-model objects, tracking
 * pending changes as bits in mDirtyFlags and applying only the affected view updates when a rebind
 * runs. Setters and setVariable store an object, set its bit and request a rebind; LiveData value
 * changes arrive through onFieldChange and set the bit of the changed observable. executeBindings
 * copies and clears the bits under the instance lock, rereads the values whose bits are set,
 * re-registers the LiveData it reads, and writes enabled, clickable, text and visibility states to
 * the views. Clicks on six views pass through numbered listeners into _internalCallbackOnClick,
 * which forwards them to a presenter when one is set.
 */
package com.adobe.fas.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.adobe.fas.R;

/**
 * Implements the click Listener interface so each of the six numbered OnClickListener objects
 * built in the constructor can call back into this binding with its source id.
 */
public class ActivityLaunchBindingImpl extends ActivityLaunchBinding implements com.adobe.fas.generated.callback.OnClickListener.Listener {

    /**
     * No included layouts exist here, so null is handed to mapBindings.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views that have an id but no binding expression are found by id during mapping and
        // stored at indices 10 to 13 of the bindings array; indices 0 to 9 hold the views the
        // constructor reads as bound views.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.title, 10);
        sViewsWithIds.put(R.id.description, 11);
        sViewsWithIds.put(R.id.givAnimatedSignature, 12);
        // Index 13 is the last slot, which is why mapBindings is asked for an array of 14.
        sViewsWithIds.put(R.id.adobe_id_hint_text, 13);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    @NonNull
    private final android.widget.ImageView mboundView1;
    @NonNull
    private final android.widget.LinearLayout mboundView2;
    /**
     * From their click callbacks and label strings, mboundView3, mboundView4 and mboundView5 are
     * the Google, Facebook and Apple sign-in buttons.
     */
    @NonNull
    private final android.widget.Button mboundView3;
    @NonNull
    private final android.widget.Button mboundView4;
    @NonNull
    private final android.widget.Button mboundView5;
    /**
     * mboundView8 and mboundView9 always receive the same visibility, shown only while a login is
     * in progress.
     */
    @NonNull
    private final android.view.View mboundView8;
    @NonNull
    private final android.widget.ProgressBar mboundView9;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback17;
    /**
     * The number in a listener's name is not the source id it reports: mCallback21, for example,
     * is built with id 5, is attached to adobeIdSignInOrSignUp, and its clicks reach case 5 of
     * _internalCallbackOnClick.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback21;
    @Nullable
    private final android.view.View.OnClickListener mCallback19;
    @Nullable
    private final android.view.View.OnClickListener mCallback20;
    @Nullable
    private final android.view.View.OnClickListener mCallback22;
    @Nullable
    private final android.view.View.OnClickListener mCallback18;

    /**
     * mapBindings walks the root view tree and fills a 14-slot array, tagged views at 0 to 9 and
     * the id-mapped views at 10 to 13, before the private constructor takes over.
     */
    public ActivityLaunchBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    private ActivityLaunchBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 6 passed up is the number of observable slots, matching localFieldId 0 to 5 in
        // onFieldChange and the slots registered in executeBindings.
        super(bindingComponent, root, 6
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[11]
            , (com.adobe.fas.view.custom.GifImageView) bindings[12]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[10]
            );
        // Each tag is cleared once its view has been located during mapping, leaving the view's
        // tag free for other use.
        this.adobeIdSignInOrSignUp.setTag(null);
        this.legalStatementText.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.ImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.LinearLayout) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.Button) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (android.widget.Button) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (android.widget.Button) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView8 = (android.view.View) bindings[8];
        this.mboundView8.setTag(null);
        this.mboundView9 = (android.widget.ProgressBar) bindings[9];
        this.mboundView9.setTag(null);
        // Links the root view to this binding so the binding can later be found from the view.
        setRootTag(root);
        // listeners
        mCallback17 = new com.adobe.fas.generated.callback.OnClickListener(this, 1);
        mCallback21 = new com.adobe.fas.generated.callback.OnClickListener(this, 5);
        mCallback19 = new com.adobe.fas.generated.callback.OnClickListener(this, 3);
        mCallback20 = new com.adobe.fas.generated.callback.OnClickListener(this, 4);
        mCallback22 = new com.adobe.fas.generated.callback.OnClickListener(this, 6);
        mCallback18 = new com.adobe.fas.generated.callback.OnClickListener(this, 2);
        // Marks everything dirty and schedules the first pass, so listeners, texts and states are
        // applied even if no setter is ever called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs: 0x800 is flag 11, which every mask tested in
                // executeBindings includes (0x87d, 0x840, 0xa02 and the rest), so this one bit
                // makes every block run and replaces any bits already set, including the all-ones
                // starting value.
                mDirtyFlags = 0x800L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, whether from a setter, a LiveData change or invalidateAll, counts as
            // pending until executeBindings clears it.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Each id is routed to its typed setter; the cast throws ClassCastException if the object
        // has the wrong type.
        boolean variableSet = true;
        // controlViewmodel
        if (3 == variableId) {
            setControlViewmodel((com.adobe.fas.viewmodel.LoginControlViewModel) variable);
        }
        // loginPresenter
        else if (7 == variableId) {
            setLoginPresenter((com.adobe.fas.presenter.LoginViewPresenter) variable);
        }
        // controlPresenter
        else if (2 == variableId) {
            setControlPresenter((com.adobe.fas.presenter.LoginControlPresenter) variable);
        }
        // loginControlStateViewModel
        else if (5 == variableId) {
            setLoginControlStateViewModel((com.adobe.fas.viewmodel.LoginControlStateViewModel) variable);
        }
        // loginViewModel
        else if (8 == variableId) {
            setLoginViewModel((com.adobe.fas.viewmodel.LoginViewModel) variable);
        }
        else {
            // An unrecognised id changes nothing and returns false so the caller can tell the
            // variable does not belong to this layout.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setControlViewmodel(@Nullable com.adobe.fas.viewmodel.LoginControlViewModel ControlViewmodel) {
        this.mControlViewmodel = ControlViewmodel;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    @Override
    public void setLoginPresenter(@Nullable com.adobe.fas.presenter.LoginViewPresenter LoginPresenter) {
        this.mLoginPresenter = LoginPresenter;
        synchronized(this) {
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }
    @Override
    public void setControlPresenter(@Nullable com.adobe.fas.presenter.LoginControlPresenter ControlPresenter) {
        this.mControlPresenter = ControlPresenter;
        synchronized(this) {
            mDirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    @Override
    public void setLoginControlStateViewModel(@Nullable com.adobe.fas.viewmodel.LoginControlStateViewModel LoginControlStateViewModel) {
        this.mLoginControlStateViewModel = LoginControlStateViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x200L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }
    @Override
    public void setLoginViewModel(@Nullable com.adobe.fas.viewmodel.LoginViewModel LoginViewModel) {
        this.mLoginViewModel = LoginViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x400L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeControlViewmodelIsSusiContainerClickable((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeLoginControlStateViewModelIsDoingLogin((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 2 :
                return onChangeControlViewmodelIsFacebookEnabled((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 3 :
                return onChangeControlViewmodelIsLoginSignUpEnabled((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 4 :
                return onChangeControlViewmodelIsAppleEnabled((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 5 :
                return onChangeControlViewmodelIsGoogleEnabled((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeControlViewmodelIsSusiContainerClickable(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ControlViewmodelIsSusiContainerClickable, int fieldId) {
        // fieldId 0 means the LiveData's value itself changed; only then is bit 0x1 set and true
        // returned, which causes a rebind. Other field ids are ignored.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeLoginControlStateViewModelIsDoingLogin(androidx.lifecycle.MutableLiveData<java.lang.Boolean> LoginControlStateViewModelIsDoingLogin, int fieldId) {
        // Same rule for slot 1; setting 0x2 later selects the 0xa02 block that recomputes progress
        // visibility.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeControlViewmodelIsFacebookEnabled(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ControlViewmodelIsFacebookEnabled, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeControlViewmodelIsLoginSignUpEnabled(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ControlViewmodelIsLoginSignUpEnabled, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeControlViewmodelIsAppleEnabled(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ControlViewmodelIsAppleEnabled, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeControlViewmodelIsGoogleEnabled(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ControlViewmodelIsGoogleEnabled, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    /**
     * Works in two phases under matching masks: first reads the values whose bits are set, then
     * writes them to the views. Example: a change to isFacebookEnabled sets only 0x4, so just the
     * two 0x844 blocks run, rereading that LiveData and calling setEnabled on mboundView4; every
     * other view is left alone.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and zeroing under the lock means a change arriving during this pass sets a
            // fresh bit and triggers another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int dataBindingJavaLangBooleanFalseIntVisibleIntGone = 0;
        com.adobe.fas.viewmodel.LoginControlViewModel controlViewmodel = mControlViewmodel;
        com.adobe.fas.presenter.LoginViewPresenter loginPresenter = mLoginPresenter;
        com.adobe.fas.presenter.LoginControlPresenter controlPresenter = mControlPresenter;
        com.adobe.fas.viewmodel.LoginControlStateViewModel loginControlStateViewModel = mLoginControlStateViewModel;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> controlViewmodelIsSusiContainerClickableController = null;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> loginControlStateViewModelIsDoingLogin = null;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> controlViewmodelIsFacebookEnabledController = null;
        boolean controlViewmodelIsSusiContainerClickableBoolean = false;
        boolean controlViewmodelIsFacebookEnabledBoolean = false;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> controlViewmodelIsLoginSignUpEnabledController = null;
        boolean controlViewmodelIsLoginSignUpEnabledBoolean = false;
        java.lang.String controlViewmodelSignInWithApple = null;
        java.lang.String controlViewmodelSignInWithGoogle = null;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> controlViewmodelIsAppleEnabledController = null;
        boolean controlViewmodelIsAppleEnabledBoolean = false;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> controlViewmodelIsGoogleEnabledController = null;
        boolean controlViewmodelIsGoogleEnabledBoolean = false;
        java.lang.String controlViewmodelSignInWithFacebook = null;
        com.adobe.fas.viewmodel.LoginViewModel loginViewModel = mLoginViewModel;
        boolean loginControlStateViewModelIsDoingLoginBoolean = false;

        // 0x87d combines flag 11, controlViewmodel's bit 0x40 and its LiveData bits 0x1, 0x4, 0x8,
        // 0x10 and 0x20, so the whole controlViewmodel section is skipped when none of them is
        // set.
        if ((dirtyFlags & 0x87dL) != 0) {


            // The three sign-in strings are plain getters, not LiveData, so they are reread only
            // when the view model is replaced or everything is invalidated; with a null view model
            // they stay null.
            if ((dirtyFlags & 0x840L) != 0) {


                    if (controlViewmodel != null) {
                        // read controlViewmodel.signInWithApple
                        controlViewmodelSignInWithApple = controlViewmodel.getSignInWithAppleString();
                        // read controlViewmodel.signInWithGoogle
                        controlViewmodelSignInWithGoogle = controlViewmodel.getSignInWithGoogleString();
                        // read controlViewmodel.signInWithFacebook
                        controlViewmodelSignInWithFacebook = controlViewmodel.getSignInWithFacebookString();
                    }
            }
            if ((dirtyFlags & 0x841L) != 0) {


                    if (controlViewmodel != null) {
                        // read controlViewmodel.isSusiContainerClickable()
                        controlViewmodelIsSusiContainerClickableController = controlViewmodel.isSusiContainerClickable();
                    }
                    // Registering slot 0 on the LiveData just read makes its later value changes
                    // come back through onFieldChange; with a null view model the null argument
                    // drops any earlier registration for that slot.
                    updateLiveDataRegistration(0, controlViewmodelIsSusiContainerClickableController);


                    if (controlViewmodelIsSusiContainerClickableController != null) {
                        // read controlViewmodel.isSusiContainerClickable().getValue()
                        controlViewmodelIsSusiContainerClickableBoolean = ViewDataBinding.safeUnbox(controlViewmodelIsSusiContainerClickableController.getValue());
                    }
            }
            if ((dirtyFlags & 0x844L) != 0) {


                    if (controlViewmodel != null) {
                        // read controlViewmodel.isFacebookEnabled()
                        controlViewmodelIsFacebookEnabledController = controlViewmodel.isFacebookEnabled();
                    }
                    // Slots 2 to 5 repeat the same read, register and unbox steps, each only when
                    // its own bit, 0x40 or flag 11 is set.
                    updateLiveDataRegistration(2, controlViewmodelIsFacebookEnabledController);


                    if (controlViewmodelIsFacebookEnabledController != null) {
                        // read controlViewmodel.isFacebookEnabled().getValue()
                        controlViewmodelIsFacebookEnabledBoolean = ViewDataBinding.safeUnbox(controlViewmodelIsFacebookEnabledController.getValue());
                    }
            }
            if ((dirtyFlags & 0x848L) != 0) {


                    if (controlViewmodel != null) {
                        // read controlViewmodel.isLoginSignUpEnabled()
                        controlViewmodelIsLoginSignUpEnabledController = controlViewmodel.isLoginSignUpEnabled();
                    }
                    updateLiveDataRegistration(3, controlViewmodelIsLoginSignUpEnabledController);


                    if (controlViewmodelIsLoginSignUpEnabledController != null) {
                        // read controlViewmodel.isLoginSignUpEnabled().getValue()
                        controlViewmodelIsLoginSignUpEnabledBoolean = ViewDataBinding.safeUnbox(controlViewmodelIsLoginSignUpEnabledController.getValue());
                    }
            }
            if ((dirtyFlags & 0x850L) != 0) {


                    if (controlViewmodel != null) {
                        // read controlViewmodel.isAppleEnabled()
                        controlViewmodelIsAppleEnabledController = controlViewmodel.isAppleEnabled();
                    }
                    updateLiveDataRegistration(4, controlViewmodelIsAppleEnabledController);


                    if (controlViewmodelIsAppleEnabledController != null) {
                        // read controlViewmodel.isAppleEnabled().getValue()
                        controlViewmodelIsAppleEnabledBoolean = ViewDataBinding.safeUnbox(controlViewmodelIsAppleEnabledController.getValue());
                    }
            }
            if ((dirtyFlags & 0x860L) != 0) {


                    if (controlViewmodel != null) {
                        // read controlViewmodel.isGoogleEnabled()
                        controlViewmodelIsGoogleEnabledController = controlViewmodel.isGoogleEnabled();
                    }
                    updateLiveDataRegistration(5, controlViewmodelIsGoogleEnabledController);


                    if (controlViewmodelIsGoogleEnabledController != null) {
                        // read controlViewmodel.isGoogleEnabled().getValue()
                        controlViewmodelIsGoogleEnabledBoolean = ViewDataBinding.safeUnbox(controlViewmodelIsGoogleEnabledController.getValue());
                    }
            }
        }
        // 0xa02 combines flag 11, the state view model's bit 0x200 and its isDoingLogin bit 0x2;
        // it sits outside the 0x87d block because it depends on a different variable.
        if ((dirtyFlags & 0xa02L) != 0) {


                if (loginControlStateViewModel != null) {
                    // read loginControlStateViewModel.isDoingLogin()
                    loginControlStateViewModelIsDoingLogin = loginControlStateViewModel.isDoingLogin();
                }
                // Slot 1 is always re-registered here, even when the LiveData is null, so a
                // replaced state view model stops sending changes from its old LiveData.
                updateLiveDataRegistration(1, loginControlStateViewModelIsDoingLogin);


                if (loginControlStateViewModelIsDoingLogin != null) {
                    // read loginControlStateViewModel.isDoingLogin().getValue()
                    loginControlStateViewModelIsDoingLoginBoolean = ViewDataBinding.safeUnbox(loginControlStateViewModelIsDoingLogin.getValue());
                }
            // Records in the local copy which side of the visibility choice was taken, flag 13
            // (0x2000) for true and flag 12 (0x1000) for false.
            if((dirtyFlags & 0xa02L) != 0) {
                if(loginControlStateViewModelIsDoingLoginBoolean) {
                        dirtyFlags |= 0x2000L;
                }
                else {
                        dirtyFlags |= 0x1000L;
                }
            }


                // read loginControlStateViewModel.isDoingLogin() ? View.VISIBLE : View.GONE
                dataBindingJavaLangBooleanFalseIntVisibleIntGone = ((loginControlStateViewModelIsDoingLoginBoolean) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // batch finished
        if ((dirtyFlags & 0x848L) != 0) {

            // The sign-in or sign-up button is enabled only while isLoginSignUpEnabled holds true;
            // null reads as false and disables it.
            this.adobeIdSignInOrSignUp.setEnabled(controlViewmodelIsLoginSignUpEnabledBoolean);
        }
        if ((dirtyFlags & 0x800L) != 0) {

            // The listeners are final and never replaced, so they are attached only when flag 11
            // is set, which the constructor's invalidateAll guarantees for the first pass.
            this.adobeIdSignInOrSignUp.setOnClickListener(mCallback21);
            this.legalStatementText.setOnClickListener(mCallback22);
            this.mboundView1.setOnClickListener(mCallback17);
            this.mboundView3.setOnClickListener(mCallback18);
            this.mboundView4.setOnClickListener(mCallback19);
            this.mboundView5.setOnClickListener(mCallback20);
        }
        if ((dirtyFlags & 0x841L) != 0) {

            // Controls whether the container itself accepts clicks; the buttons inside it keep
            // their own enabled states.
            this.mboundView2.setClickable(controlViewmodelIsSusiContainerClickableBoolean);
        }
        if ((dirtyFlags & 0x860L) != 0) {

            this.mboundView3.setEnabled(controlViewmodelIsGoogleEnabledBoolean);
        }
        if ((dirtyFlags & 0x840L) != 0) {

            // Each button's label comes from the matching view-model string: Google on
            // mboundView3, Facebook on mboundView4, Apple on mboundView5.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, controlViewmodelSignInWithGoogle);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView4, controlViewmodelSignInWithFacebook);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView5, controlViewmodelSignInWithApple);
        }
        if ((dirtyFlags & 0x844L) != 0) {

            this.mboundView4.setEnabled(controlViewmodelIsFacebookEnabledBoolean);
        }
        if ((dirtyFlags & 0x850L) != 0) {

            this.mboundView5.setEnabled(controlViewmodelIsAppleEnabledBoolean);
        }
        // Both views share one computed visibility, so they appear and disappear together as
        // isDoingLogin changes.
        if ((dirtyFlags & 0xa02L) != 0) {

            this.mboundView8.setVisibility(dataBindingJavaLangBooleanFalseIntVisibleIntGone);
            this.mboundView9.setVisibility(dataBindingJavaLangBooleanFalseIntVisibleIntGone);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // loginControlStateViewModel
        com.adobe.fas.viewmodel.LoginControlStateViewModel loginControlStateViewModel = mLoginControlStateViewModel;
        // controlPresenter != null
        boolean controlPresenterJavaLangObjectNull = false;
        // controlPresenter != null
        boolean controlPresenterJavaLangObjectNull_1 = false;
        // controlPresenter
        com.adobe.fas.presenter.LoginControlPresenter controlPresenter_1 = mControlPresenter;
        // controlViewmodel
        com.adobe.fas.viewmodel.LoginControlViewModel controlViewmodel_1 = mControlViewmodel;
        // loginPresenter != null
        boolean loginPresenterJavaLangObjectNull_1 = false;
        // controlViewmodel
        com.adobe.fas.viewmodel.LoginControlViewModel controlViewmodel = mControlViewmodel;
        // loginPresenter != null
        boolean loginPresenterJavaLangObjectNull = false;
        // loginViewModel
        com.adobe.fas.viewmodel.LoginViewModel loginViewModel = mLoginViewModel;
        // loginControlStateViewModel
        com.adobe.fas.viewmodel.LoginControlStateViewModel loginControlStateViewModel_1 = mLoginControlStateViewModel;
        // loginPresenter
        com.adobe.fas.presenter.LoginViewPresenter loginPresenter_1 = mLoginPresenter;
        // controlPresenter
        com.adobe.fas.presenter.LoginControlPresenter controlPresenter = mControlPresenter;
        // loginControlStateViewModel
        com.adobe.fas.viewmodel.LoginControlStateViewModel loginControlStateViewModel_2 = mLoginControlStateViewModel;
        // loginPresenter
        com.adobe.fas.presenter.LoginViewPresenter loginPresenter = mLoginPresenter;

        // sourceId is the number each listener was built with: 1 close on mboundView1, 2 Google on
        // mboundView3, 3 Facebook on mboundView4, 4 Apple on mboundView5, 5 sign-in or sign-up on
        // adobeIdSignInOrSignUp, 6 legal text on legalStatementText.
        switch(sourceId) {
            case 5: {
                // callback5
                // controlPresenter != null
                controlPresenterJavaLangObjectNull = (controlPresenter_1) != (null);
                // A click with no control presenter set is ignored; the view-model arguments are
                // passed as read and may be null.
                if (controlPresenterJavaLangObjectNull) {




                    controlPresenter_1.onLoginSignUpClicked(callbackArg_0, controlViewmodel_1, loginControlStateViewModel_1);
                }
                break;
            }
            case 6: {
                // callback6
                // loginPresenter != null
                loginPresenterJavaLangObjectNull = (loginPresenter) != (null);
                // The legal text goes to the login presenter rather than the control presenter,
                // together with loginViewModel and the state view model.
                if (loginPresenterJavaLangObjectNull) {




                    loginPresenter.onLegalLearnMoreClicked(callbackArg_0, loginViewModel, loginControlStateViewModel_2);
                }
                break;
            }
            case 3: {
                // callback3
                // controlPresenter != null
                controlPresenterJavaLangObjectNull_1 = (controlPresenter) != (null);
                if (controlPresenterJavaLangObjectNull_1) {




                    // Passes the control view model and the state view model read at the start of
                    // the call, so a setter running meanwhile does not change what this call
                    // receives.
                    controlPresenter.onFacebookLoginClicked(callbackArg_0, controlViewmodel, loginControlStateViewModel_2);
                }
                break;
            }
            case 4: {
                // callback4
                // controlPresenter != null
                controlPresenterJavaLangObjectNull = (controlPresenter) != (null);
                if (controlPresenterJavaLangObjectNull) {




                    controlPresenter.onAppleLoginClicked(callbackArg_0, controlViewmodel, loginControlStateViewModel_1);
                }
                break;
            }
            case 1: {
                // callback1
                // loginPresenter != null
                loginPresenterJavaLangObjectNull_1 = (loginPresenter_1) != (null);
                if (loginPresenterJavaLangObjectNull_1) {




                    // Closing uses the login presenter; with none set, the click does nothing.
                    loginPresenter_1.onCloseClicked(callbackArg_0, loginViewModel, loginControlStateViewModel);
                }
                break;
            }
            case 2: {
                // callback2
                // controlPresenter != null
                controlPresenterJavaLangObjectNull_1 = (controlPresenter_1) != (null);
                if (controlPresenterJavaLangObjectNull_1) {




                    // Example: tapping mboundView3 fires the listener built with id 2, which
                    // arrives here and calls onGoogleLoginClicked with the clicked view.
                    controlPresenter_1.onGoogleLoginClicked(callbackArg_0, controlViewmodel_1, loginControlStateViewModel);
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): controlViewmodel.isSusiContainerClickable()
        flag 1 (0x2L): loginControlStateViewModel.isDoingLogin()
        flag 2 (0x4L): controlViewmodel.isFacebookEnabled()
        flag 3 (0x8L): controlViewmodel.isLoginSignUpEnabled()
        flag 4 (0x10L): controlViewmodel.isAppleEnabled()
        flag 5 (0x20L): controlViewmodel.isGoogleEnabled()
        flag 6 (0x40L): controlViewmodel
        flag 7 (0x80L): loginPresenter
        flag 8 (0x100L): controlPresenter
        flag 9 (0x200L): loginControlStateViewModel
        flag 10 (0x400L): loginViewModel
        flag 11 (0x800L): null
        flag 12 (0x1000L): loginControlStateViewModel.isDoingLogin() ? View.VISIBLE : View.GONE
        flag 13 (0x2000L): loginControlStateViewModel.isDoingLogin() ? View.VISIBLE : View.GONE
    flag mapping end*/
}
