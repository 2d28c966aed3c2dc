/*
 * Abstract data-binding type for the subscription_table_row_header layout, carrying two bindable
 * variables: a presenter and the row header data. Subclasses must implement both setters so that
 * setting a value schedules a view refresh. The static inflate and bind overloads all end in
 * DataBindingUtil or ViewDataBinding.bind for that one layout, and any overload without a
 * component argument supplies DataBindingUtil's default component.
 */
package com.adobe.libs.services.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.adobe.libs.services.R;
import com.adobe.libs.services.inappbilling.SVSubscriptionRowHeaderData;
import com.adobe.libs.services.ui.SVSubscriptionViewPresenterContract;

public abstract class SubscriptionTableRowHeaderBinding extends ViewDataBinding {
  @Bindable
  protected SVSubscriptionViewPresenterContract.SubscriptionPresenterInterface mPresenter;

  @Bindable
  protected SVSubscriptionRowHeaderData mRowHeaderData;

  protected SubscriptionTableRowHeaderBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  /**
   * Left abstract because the concrete binding must also mark its dirty state and request a
   * rebind, not just store the value.
   */
  public abstract void setRowHeaderData(@Nullable SVSubscriptionRowHeaderData rowHeaderData);

  @Nullable
  public SVSubscriptionRowHeaderData getRowHeaderData() {
    return mRowHeaderData;
  }

  public abstract void setPresenter(@Nullable SVSubscriptionViewPresenterContract.SubscriptionPresenterInterface presenter);

  @Nullable
  public SVSubscriptionViewPresenterContract.SubscriptionPresenterInterface getPresenter() {
    return mPresenter;
  }

  @NonNull
  public static SubscriptionTableRowHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Forwards to the four-argument overload with the default binding component, so both paths
    // inflate the same layout.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static SubscriptionTableRowHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent component) {
    // DataBindingUtil picks the concrete binding class registered for
    // R.layout.subscription_table_row_header and returns it typed as this class.
    return DataBindingUtil.<SubscriptionTableRowHeaderBinding>inflate(inflater, R.layout.subscription_table_row_header, root, attachToRoot, component);
  }

  @NonNull
  public static SubscriptionTableRowHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static SubscriptionTableRowHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent component) {
    // Inflates with no parent and attachToRoot false, so the caller must add the returned root
    // view to a hierarchy itself.
    return DataBindingUtil.<SubscriptionTableRowHeaderBinding>inflate(inflater, R.layout.subscription_table_row_header, null, false, component);
  }

  public static SubscriptionTableRowHeaderBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static SubscriptionTableRowHeaderBinding bind(@NonNull View view,
      @Nullable DataBindingComponent component) {
    // Binds a view that is already inflated; the cast holds because the lookup is keyed to this
    // layout's id.
    return (SubscriptionTableRowHeaderBinding)bind(component, view, R.layout.subscription_table_row_header);
  }
}
