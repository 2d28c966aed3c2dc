/*
 * Declares the abstract binding for the login_controls_dark layout: it holds the hint TextView and
 * the sign-in-or-sign-up TextView, plus the three bindable variables (view model, state view
 * model, presenter), and leaves their setters to a concrete subclass. The static inflate and bind
 * methods create an instance or attach one to an existing view. The overloads that take no
 * component fill in DataBindingUtil's default component and pass it to the deprecated overloads
 * that take one explicitly.
 */
package com.adobe.fas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.adobe.fas.R;
import com.adobe.fas.presenter.LoginControlPresenter;
import com.adobe.fas.viewmodel.LoginControlStateViewModel;
import com.adobe.fas.viewmodel.LoginControlViewModel;

public abstract class LoginControlsDarkBinding extends ViewDataBinding {

    @NonNull
    public final TextView adobeIdHintText;
    @NonNull
    public final TextView adobeIdSignInOrSignUp;
    /**
     * Subclass setters write these fields; the getters below return them as they are, null until
     * set.
     */
    @Bindable
    protected LoginControlViewModel mViewmodel;
    @Bindable
    protected LoginControlStateViewModel mStateViewModel;
    @Bindable
    protected LoginControlPresenter mPresenter;

    /**
     * _localFieldCount is the number of observed slots the subclass will register, passed straight
     * to ViewDataBinding.
     */
    protected LoginControlsDarkBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                       TextView adobeIdHintText, TextView adobeIdSignInOrSignUp) {
        super(_bindingComponent, _root, _localFieldCount);
        this.adobeIdHintText = adobeIdHintText;
        this.adobeIdSignInOrSignUp = adobeIdSignInOrSignUp;
    }

    public abstract void setViewmodel(@Nullable LoginControlViewModel viewmodel);

    @Nullable
    public LoginControlViewModel getViewmodel() {
        return mViewmodel;
    }

    public abstract void setStateViewModel(@Nullable LoginControlStateViewModel stateViewModel);

    @Nullable
    public LoginControlStateViewModel getStateViewModel() {
        return mStateViewModel;
    }

    public abstract void setPresenter(@Nullable LoginControlPresenter presenter);

    @Nullable
    public LoginControlPresenter getPresenter() {
        return mPresenter;
    }

    @NonNull
    public static LoginControlsDarkBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static LoginControlsDarkBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // attachToRoot decides whether the inflated layout is added to root; root may be null.
        return ViewDataBinding.<LoginControlsDarkBinding>inflateInternal(inflater, R.layout.login_controls_dark, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static LoginControlsDarkBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static LoginControlsDarkBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // With no parent the layout is inflated detached, so the caller must add the root view to
        // the hierarchy itself.
        return ViewDataBinding.<LoginControlsDarkBinding>inflateInternal(inflater, R.layout.login_controls_dark, null, false, bindingComponent);
    }

    @NonNull
    public static LoginControlsDarkBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static LoginControlsDarkBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // The view must be the root of a login_controls_dark layout; the binding found for it is
        // cast to this type.
        return (LoginControlsDarkBinding) bind(bindingComponent, view, R.layout.login_controls_dark);
    }

}
