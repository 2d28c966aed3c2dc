/*
 * Binding class for the activity_launch layout. It exposes the layout's six views as final fields
 * and holds five bindable login view models and presenters. The static inflate overloads create
 * the layout and return its binding, and bind wraps a view that is already inflated. The setters
 * are abstract, so a concrete subclass must implement them; the getters only return the protected
 * fields.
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
import com.adobe.fas.view.custom.GifImageView;
import com.adobe.fas.viewmodel.LoginControlStateViewModel;
import com.adobe.fas.viewmodel.LoginControlViewModel;
import com.adobe.fas.viewmodel.LoginViewModel;

public abstract class ActivityLaunchBinding extends ViewDataBinding {
  @NonNull
  public final TextView adobeIdHintText;

  @NonNull
  public final TextView adobeIdSignInOrSignUp;

  @NonNull
  public final TextView description;

  /**
   * A custom GifImageView from the layout, so callers use its own API rather than a plain
   * TextView.
   */
  @NonNull
  public final GifImageView givAnimatedSignature;

  @NonNull
  public final TextView legalStatementText;

  @NonNull
  public final TextView title;

  /**
   * Written only through the abstract setters in a subclass. Its getter returns null until a
   * setter has run.
   */
  @Bindable
  protected LoginControlViewModel mControlViewmodel;

  @Bindable
  protected LoginControlPresenter mControlPresenter;

  @Bindable
  protected LoginControlStateViewModel mLoginControlStateViewModel;

  @Bindable
  protected LoginViewModel mLoginViewModel;

  @Bindable
  protected LoginViewPresenter mLoginPresenter;

  /**
   * The view references come from the inflated layout, and _localFieldCount passes straight
   * through to ViewDataBinding.
   */
  protected ActivityLaunchBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView adobeIdHintText, TextView adobeIdSignInOrSignUp, TextView description,
      GifImageView givAnimatedSignature, TextView legalStatementText, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.adobeIdHintText = adobeIdHintText;
    this.adobeIdSignInOrSignUp = adobeIdSignInOrSignUp;
    this.description = description;
    this.givAnimatedSignature = givAnimatedSignature;
    this.legalStatementText = legalStatementText;
    this.title = title;
  }

  public abstract void setControlViewmodel(@Nullable LoginControlViewModel controlViewmodel);

  @Nullable
  public LoginControlViewModel getControlViewmodel() {
    return mControlViewmodel;
  }

  public abstract void setControlPresenter(@Nullable LoginControlPresenter controlPresenter);

  @Nullable
  public LoginControlPresenter getControlPresenter() {
    return mControlPresenter;
  }

  public abstract void setLoginControlStateViewModel(
      @Nullable LoginControlStateViewModel loginControlStateViewModel);

  @Nullable
  public LoginControlStateViewModel getLoginControlStateViewModel() {
    return mLoginControlStateViewModel;
  }

  public abstract void setLoginViewModel(@Nullable LoginViewModel loginViewModel);

  @Nullable
  public LoginViewModel getLoginViewModel() {
    return mLoginViewModel;
  }

  public abstract void setLoginPresenter(@Nullable LoginViewPresenter loginPresenter);

  @Nullable
  public LoginViewPresenter getLoginPresenter() {
    return mLoginPresenter;
  }

  /**
   * Overloads without a component argument pass DataBindingUtil.getDefaultComponent() through to
   * the deprecated overloads.
   */
  @NonNull
  public static ActivityLaunchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityLaunchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.activity_launch under root, and attaches it there only when attachToRoot
    // is true.
    return ViewDataBinding.<ActivityLaunchBinding>inflateInternal(inflater, R.layout.activity_launch, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityLaunchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityLaunchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and attachToRoot false, so the caller must add getRoot() to a view
    // hierarchy itself.
    return ViewDataBinding.<ActivityLaunchBinding>inflateInternal(inflater, R.layout.activity_launch, null, false, component);
  }

  @NonNull
  public static ActivityLaunchBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityLaunchBinding bind(@NonNull View view, @Nullable Object component) {
    // The view is expected to be the root of an activity_launch layout, and the result is cast to
    // this type.
    return (ActivityLaunchBinding)bind(component, view, R.layout.activity_launch);
  }
}
