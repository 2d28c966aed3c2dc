/*
 * Maps an inflated layout and its root tag to the generated binding class for this module, and
 * translates binding variable ids back to names. Only subscription_table_row_header is known here;
 * other layouts yield null or 0. collectDependencies adds the base adapters mapper as the one
 * further mapper.
 */
package com.adobe.libs.services;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.adobe.libs.services.databinding.SubscriptionTableRowHeaderBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_SUBSCRIPTIONTABLEROWHEADER = 1;

  /**
   * Translates the resource layout id to a small local constant. SparseIntArray.get returns 0 for
   * unknown keys, which is why callers test for a value above 0.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(1);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.subscription_table_row_header, LAYOUT_SUBSCRIPTIONTABLEROWHEADER);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // The tag identifies which layout variant was inflated, so a root without one can't be
      // matched.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_SUBSCRIPTIONTABLEROWHEADER: {
          // Only this exact tag is accepted. A different tag on this known layout throws instead
          // of returning null.
          if ("layout/subscription_table_row_header_0".equals(tag)) {
            return new SubscriptionTableRowHeaderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for subscription_table_row_header is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Returns 0 both for a null tag and for a tag missing from InnerLayoutIdLookup.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Returns null for ids that have no entry, such as BR.controlPresenter.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holds names for 8 of the BR ids.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(9);

    static {
      sKeys.put(BR._all, "_all");
      sKeys.put(BR.presenter, "presenter");
      sKeys.put(BR.rowHeaderData, "rowHeaderData");
      sKeys.put(BR.annualPrice, "annualPrice");
      sKeys.put(BR.serviceVariant, "serviceVariant");
      sKeys.put(BR.title, "title");
      sKeys.put(BR.monthlyPrice, "monthlyPrice");
      sKeys.put(BR.subscribeButtonString, "subscribeButtonString");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(1);

    static {
      sKeys.put("layout/subscription_table_row_header_0", com.adobe.libs.services.R.layout.subscription_table_row_header);
    }
  }
}
