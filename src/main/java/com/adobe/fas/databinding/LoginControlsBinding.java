/*
 * Declares the base type for the included login controls layout: two TextViews and three bindable
 * variables (view model, state view model, presenter), whose setters are left abstract. Static
 * inflate and bind methods create or attach an instance for the login_controls layout. The login
 * screen bindings above receive such an instance in slot 6 and feed it through these setters.
 */
package com.adobe.fas.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

public abstract class LoginControlsBinding extends androidx.databinding.ViewDataBinding {
    @NonNull
    public final android.widget.TextView adobeIdHintText;
    @NonNull
    public final android.widget.TextView adobeIdSignInOrSignUp;
    @Bindable
    protected com.adobe.fas.viewmodel.LoginControlViewModel mViewmodel;
    @Bindable
    protected com.adobe.fas.viewmodel.LoginControlStateViewModel mStateViewModel;
    @Bindable
    protected com.adobe.fas.presenter.LoginControlPresenter mPresenter;

    /**
     * The local field count is passed unchanged to ViewDataBinding, and the two TextViews are
     * stored as public final fields.
     */
    protected LoginControlsBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.TextView adobeIdHintText
        , android.widget.TextView adobeIdSignInOrSignUp
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.adobeIdHintText = adobeIdHintText;
        this.adobeIdSignInOrSignUp = adobeIdSignInOrSignUp;
    }
    /**
     * The getters return the protected fields directly, so they report whatever a concrete
     * subclass stored, which is null until a setter runs.
     */
    public abstract void setViewmodel(@Nullable com.adobe.fas.viewmodel.LoginControlViewModel viewmodel);
    @Nullable
    public com.adobe.fas.viewmodel.LoginControlViewModel getViewmodel() {
        return mViewmodel;
    }
    public abstract void setStateViewModel(@Nullable com.adobe.fas.viewmodel.LoginControlStateViewModel stateViewModel);
    @Nullable
    public com.adobe.fas.viewmodel.LoginControlStateViewModel getStateViewModel() {
        return mStateViewModel;
    }
    public abstract void setPresenter(@Nullable com.adobe.fas.presenter.LoginControlPresenter presenter);
    @Nullable
    public com.adobe.fas.presenter.LoginControlPresenter getPresenter() {
        return mPresenter;
    }

    /**
     * Overloads without a component use DataBindingUtil.getDefaultComponent(); attachToRoot
     * decides whether the inflated view is added to root.
     */
    @NonNull
    public static LoginControlsBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static LoginControlsBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<LoginControlsBinding>inflateInternal(inflater, com.adobe.fas.R.layout.login_controls, root, attachToRoot, component);
    }
    @NonNull
    public static LoginControlsBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static LoginControlsBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable Object component) {
        // Inflates with no parent and without attaching, so the result is a detached view
        // hierarchy.
        return ViewDataBinding.<LoginControlsBinding>inflateInternal(inflater, com.adobe.fas.R.layout.login_controls, null, false, component);
    }
    public static LoginControlsBinding bind(@NonNull android.view.View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static LoginControlsBinding bind(@NonNull android.view.View view, @Nullable Object component) {
        // Binds a view already inflated from login_controls and casts the result to this type.
        return (LoginControlsBinding)bind(component, view, com.adobe.fas.R.layout.login_controls);
    }
}
