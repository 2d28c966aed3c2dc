/*
 * Declares the binding type for the activity_login layout: it holds three TextViews passed in by a
 * subclass constructor and five bindable presenter and view-model fields, with getters here and
 * setters left abstract for the implementing class. Static inflate and bind methods create an
 * instance or attach one to an existing view through ViewDataBinding, using the default
 * DataBindingComponent unless a deprecated overload is given one.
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
import com.adobe.fas.presenter.LoginViewPresenter;
import com.adobe.fas.viewmodel.LoginControlStateViewModel;
import com.adobe.fas.viewmodel.LoginControlViewModel;
import com.adobe.fas.viewmodel.LoginViewModel;

public abstract class ActivityLoginBinding extends ViewDataBinding {

    @NonNull
    public final TextView description;
    @NonNull
    public final TextView legalStatementText;
    @NonNull
    public final TextView title;
    /**
     * The fields are protected so an implementing subclass can assign them in its setters; each
     * getter returns the value last stored, or null if nothing has been set.
     */
    @Bindable
    protected LoginControlPresenter mLoginControlPresenter;
    @Bindable
    protected LoginControlStateViewModel mLoginControlStateViewModel;
    @Bindable
    protected LoginControlViewModel mLoginControlViewModel;
    @Bindable
    protected LoginViewPresenter mLoginPresenter;
    @Bindable
    protected LoginViewModel mLoginViewModel;

    /**
     * _localFieldCount is forwarded to ViewDataBinding and fixes how many observable slots the
     * subclass may register; the three views are stored as given.
     */
    protected ActivityLoginBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView description, TextView legalStatementText, TextView title) {
        super(_bindingComponent, _root, _localFieldCount);
        this.description = description;
        this.legalStatementText = legalStatementText;
        this.title = title;
    }

    @Nullable
    public LoginControlViewModel getLoginControlViewModel() {
        return mLoginControlViewModel;
    }

    @Nullable
    public LoginControlPresenter getLoginControlPresenter() {
        return mLoginControlPresenter;
    }

    @Nullable
    public LoginControlStateViewModel getLoginControlStateViewModel() {
        return mLoginControlStateViewModel;
    }

    /**
     * Subclasses supply the setters; until one of them stores a value, the matching getter returns
     * null.
     */
    public abstract void setLoginControlPresenter(@Nullable LoginControlPresenter controlPresenter);

    public abstract void setLoginControlStateViewModel(@Nullable LoginControlStateViewModel loginControlStateViewModel);

    public abstract void setLoginControlViewModel(@Nullable LoginControlViewModel controlViewmodel);

    @Nullable
    public LoginViewPresenter getLoginPresenter() {
        return mLoginPresenter;
    }

    public abstract void setLoginPresenter(@Nullable LoginViewPresenter loginPresenter);

    @Nullable
    public LoginViewModel getLoginViewModel() {
        return mLoginViewModel;
    }

    public abstract void setLoginViewModel(@Nullable LoginViewModel loginViewModel);

    /**
     * With attachToRoot true the inflated layout is added to root; root may be null, in which case
     * nothing is attached.
     */
    @NonNull
    public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // inflateInternal inflates R.layout.activity_login and returns the binding made for it;
        // the cast relies on that layout producing this type.
        return (ActivityLoginBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_login, root, attachToRoot, component);
    }

    @NonNull
    public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates with no parent and without attaching, so the new view stands alone until the
        // caller adds it somewhere.
        return (ActivityLoginBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_login, null, false, component);
    }

    /**
     * Wraps an already inflated view of this layout instead of inflating a new one, using the
     * default component.
     */
    public static ActivityLoginBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityLoginBinding bind(@NonNull View view, @Nullable Object component) {
        return (ActivityLoginBinding) bind(component, view, R.layout.activity_login);
    }
}
