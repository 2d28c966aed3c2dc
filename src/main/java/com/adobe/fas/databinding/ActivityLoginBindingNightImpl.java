/*
 * Ties the login screen layout to its presenters and view models through a dirty-bit scheme.
 * Construction maps nine view slots, attaches the included login_controls binding as a child and
 * creates two click callbacks. Setters record a variable, mark a bit in mDirtyFlags under a lock
 * and ask for a rebind. executeBindings then uses the marked bits to forward three variables to
 * the child binding and to toggle the loading view and progress bar from the isDoingLogin
 * LiveData. Clicks on the legal text and the close button reach the login presenter through
 * _internalCallbackOnClick.
 */
package com.adobe.fas.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class ActivityLoginBindingNightImpl extends ActivityLoginBinding implements com.adobe.fas.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Nine slots in all; the view in slot 1 (contentLayout) includes login_controls, and that
        // binding is stored in slot 6.
        sIncludes = new ViewDataBinding.IncludedLayouts(9);
        sIncludes.setIncludes(1, 
            new String[] {"login_controls"},
            new int[] {6},
            new int[] {com.adobe.fas.R.layout.login_controls});
        // title and description carry ids but no expressions, so they receive fixed slots 7 and 8
        // for the base class.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.adobe.fas.R.id.title, 7);
        sViewsWithIds.put(com.adobe.fas.R.id.description, 8);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout rootLayout;
    @NonNull
    private final android.widget.LinearLayout contentLayout;
    @NonNull
    private final com.adobe.fas.databinding.LoginControlsBinding loginControls;
    @NonNull
    private final android.widget.ImageView closeButton;
    @NonNull
    private final android.view.View loadingView;
    @NonNull
    private final android.widget.ProgressBar progressBar;
    // variables
    @Nullable
    private final android.view.View.OnClickListener mCallbackLegal;
    @Nullable
    private final android.view.View.OnClickListener mCallbackClose;

    public ActivityLoginBindingNightImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills the nine-entry array by walking the view tree from root, using the
        // slot numbers configured in the static block.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private ActivityLoginBindingNightImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One locally observed field is declared, the isDoingLogin LiveData at index 0; slots 8, 3
        // and 7 supply the TextViews kept by the base class.
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[7]
            );
        // Removes the tag marker that mapBindings relied on to find this view.
        this.legalStatementText.setTag(null);
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.contentLayout = (android.widget.LinearLayout) bindings[1];
        this.contentLayout.setTag(null);
        this.loginControls = (com.adobe.fas.databinding.LoginControlsBinding) bindings[6];
        // Makes loginControls a child binding; executeBindingsOn at the end of executeBindings
        // runs its pending work.
        setContainedBinding(this.loginControls);
        this.closeButton = (android.widget.ImageView) bindings[2];
        this.closeButton.setTag(null);
        this.loadingView = (android.view.View) bindings[4];
        this.loadingView.setTag(null);
        this.progressBar = (android.widget.ProgressBar) bindings[5];
        this.progressBar.setTag(null);
        setRootTag(root);
        // listeners
        mCallbackLegal = new com.adobe.fas.generated.callback.OnClickListener(this, 2);
        mCallbackClose = new com.adobe.fas.generated.callback.OnClickListener(this, 1);
        // Placed after all fields are assigned so the first pass can use them; the field's
        // all-ones starting value is reset here to 0x40.
        invalidateAll();
    }

    /**
     * Bit 0x40 alone triggers every branch, since all masks in executeBindings (0x45, 0x40, 0x48,
     * 0x44, 0x42) include it. The child binding is invalidated as well so its views are refreshed.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x40L;
        }
        loginControls.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (loginControls.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (6 == variableId) {
            setLoginControlViewModel((com.adobe.fas.viewmodel.LoginControlViewModel) variable);
        }
        else if (5 == variableId) {
            setLoginControlStateViewModel((com.adobe.fas.viewmodel.LoginControlStateViewModel) variable);
        }
        else if (4 == variableId) {
            setLoginControlPresenter((com.adobe.fas.presenter.LoginControlPresenter) variable);
        }
        else if (7 == variableId) {
            setLoginPresenter((com.adobe.fas.presenter.LoginViewPresenter) variable);
        }
        else if (8 == variableId) {
            setLoginViewModel((com.adobe.fas.viewmodel.LoginViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setLoginControlViewModel(@Nullable com.adobe.fas.viewmodel.LoginControlViewModel LoginControlViewModel) {
        this.mLoginControlViewModel = LoginControlViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }
    @Override
    public void setLoginControlStateViewModel(@Nullable com.adobe.fas.viewmodel.LoginControlStateViewModel LoginControlStateViewModel) {
        this.mLoginControlStateViewModel = LoginControlStateViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }
    @Override
    public void setLoginControlPresenter(@Nullable com.adobe.fas.presenter.LoginControlPresenter LoginControlPresenter) {
        this.mLoginControlPresenter = LoginControlPresenter;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }
    @Override
    public void setLoginPresenter(@Nullable com.adobe.fas.presenter.LoginViewPresenter LoginPresenter) {
        this.mLoginPresenter = LoginPresenter;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }
    @Override
    public void setLoginViewModel(@Nullable com.adobe.fas.viewmodel.LoginViewModel LoginViewModel) {
        this.mLoginViewModel = LoginViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        loginControls.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeLoginControlStateViewModelIsDoingLogin((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    /**
     * For fieldId 0 the method sets bit 0x1 and returns true, which leads to a rebind; other field
     * ids return false without marking anything.
     */
    private boolean onChangeLoginControlStateViewModelIsDoingLogin(androidx.lifecycle.MutableLiveData<java.lang.Boolean> LoginControlStateViewModelIsDoingLogin, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are taken and zeroed together under the lock, so a change during binding
        // leaves new bits for the following pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> stateViewModelIsDoingLogin = null;
        com.adobe.fas.viewmodel.LoginControlViewModel viewmodel = mLoginControlViewModel;
        int stateViewModelIsDoingLoginViewVISIBLEViewGONE = 0;
        com.adobe.fas.viewmodel.LoginControlStateViewModel stateViewModel = mLoginControlStateViewModel;
        com.adobe.fas.presenter.LoginControlPresenter presenter = mLoginControlPresenter;
        boolean stateViewModelIsDoingLoginGetValue = false;
        com.adobe.fas.presenter.LoginViewPresenter loginPresenter = mLoginPresenter;
        com.adobe.fas.viewmodel.LoginViewModel loginViewModel = mLoginViewModel;

        // Entered on a full pass, a state view model change or a LiveData change. A null state
        // view model leaves the LiveData null, which clears the observation at index 0, and
        // safeUnbox maps a null value to false. Example: a true value yields View.VISIBLE; false
        // or null yields View.GONE.
        if ((dirtyFlags & 0x45L) != 0) {

                if (stateViewModel != null) {
                    // read stateViewModel.isDoingLogin()
                    stateViewModelIsDoingLogin = stateViewModel.isDoingLogin();
                }
            updateLiveDataRegistration(0, stateViewModelIsDoingLogin);


                // read stateViewModel.isDoingLogin().getValue()
                stateViewModelIsDoingLoginGetValue = androidx.databinding.ViewDataBinding.safeUnbox(stateViewModelIsDoingLogin != null ? stateViewModelIsDoingLogin.getValue() : null);
            if((dirtyFlags & 0x45L) != 0) {
                if(stateViewModelIsDoingLoginGetValue) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
            }


                // read stateViewModel.isDoingLogin().getValue() ? View.VISIBLE : View.GONE
                stateViewModelIsDoingLoginViewVISIBLEViewGONE = ((stateViewModelIsDoingLoginGetValue) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // The two click listeners are fixed at construction, so they are set only when the
        // full-pass bit 0x40 is present.
        if ((dirtyFlags & 0x40L) != 0) {

            this.legalStatementText.setOnClickListener(mCallbackLegal);
            this.closeButton.setOnClickListener(mCallbackClose);
        }
        if ((dirtyFlags & 0x48L) != 0) {

            this.loginControls.setPresenter(presenter);
        }
        if ((dirtyFlags & 0x44L) != 0) {

            this.loginControls.setStateViewModel(stateViewModel);
        }
        if ((dirtyFlags & 0x42L) != 0) {

            this.loginControls.setViewmodel(viewmodel);
        }
        // Uses the visibility computed under the same 0x45 mask, so both loading views change
        // together and the initial 0 is never set.
        if ((dirtyFlags & 0x45L) != 0) {

            this.loadingView.setVisibility(stateViewModelIsDoingLoginViewVISIBLEViewGONE);
            this.progressBar.setVisibility(stateViewModelIsDoingLoginViewVISIBLEViewGONE);
        }
        // Executes the child's pending bindings after it received the new variables, so its views
        // update within this pass.
        executeBindingsOn(loginControls);
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // LoginControlStateViewModel
        com.adobe.fas.viewmodel.LoginControlStateViewModel stateViewModel = mLoginControlStateViewModel;
        // LoginPresenter
        com.adobe.fas.presenter.LoginViewPresenter loginPresenter = mLoginPresenter;
        // LoginPresenter != null
        boolean loginPresenterNotNull = loginPresenter != null;
        // LoginViewModel
        com.adobe.fas.viewmodel.LoginViewModel loginViewModel = mLoginViewModel;

        // Locals hold one snapshot of the fields, so a single click works with one consistent set
        // even if setters run concurrently. Id 2 calls the legal handler and id 1 the close
        // handler; with no login presenter nothing happens, and null view models are passed
        // unchanged.
        switch(sourceId) {
            case 2: {
                if (loginPresenterNotNull) {

                    loginPresenter.onLegalLearnMoreClicked(callbackArg_0, loginViewModel, stateViewModel);
                }
                break;
            }
            case 1: {
                if (loginPresenterNotNull) {

                    loginPresenter.onCloseClicked(callbackArg_0, loginViewModel, stateViewModel);
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): stateViewModel.isDoingLogin()
        flag 1 (0x2L): viewmodel
        flag 2 (0x4L): stateViewModel
        flag 3 (0x8L): presenter
        flag 4 (0x10L): LoginPresenter
        flag 5 (0x20L): LoginViewModel
        flag 6 (0x40L): null
        flag 7 (0x80L): stateViewModel.isDoingLogin().getValue() ? View.VISIBLE : View.GONE
        flag 8 (0x100L): stateViewModel.isDoingLogin().getValue() ? View.VISIBLE : View.GONE
    flag mapping end*/
}
