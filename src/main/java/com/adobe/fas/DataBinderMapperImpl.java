/*
 * Routes data-binding requests for this module's four layouts to the matching generated binding
 * class. A layout resource id is first turned into a small internal id, then the root view's tag
 * string picks the exact variant, including night-qualified ones. getLayoutId goes the other way,
 * from tag to resource id. convertBrIdToString turns BR ids back into property names, and
 * collectDependencies lists two more mappers.
 */
package com.adobe.fas;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.adobe.fas.databinding.ActivityLaunchBindingImpl;
import com.adobe.fas.databinding.ActivityLoginBindingImpl;
import com.adobe.fas.databinding.ActivityLoginBindingNightImpl;
import com.adobe.fas.databinding.LoginControlsBindingImpl;
import com.adobe.fas.databinding.LoginControlsBindingNightImpl;
import com.adobe.fas.databinding.LoginControlsDarkBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Internal ids start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 must mean
   * a layout not handled here.
   */
  private static final int LAYOUT_ACTIVITYLAUNCH = 1;

  private static final int LAYOUT_ACTIVITYLOGIN = 2;

  private static final int LAYOUT_LOGINCONTROLS = 3;

  private static final int LAYOUT_LOGINCONTROLSDARK = 4;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(4);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.adobe.fas.R.layout.activity_launch, LAYOUT_ACTIVITYLAUNCH);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.adobe.fas.R.layout.activity_login, LAYOUT_ACTIVITYLOGIN);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.adobe.fas.R.layout.login_controls, LAYOUT_LOGINCONTROLS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.adobe.fas.R.layout.login_controls_dark, LAYOUT_LOGINCONTROLSDARK);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For example, R.layout.activity_login yields 2 and goes on to the tag check, while a layout
    // outside this lookup yields 0 and ends at return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // With no tag there is no way to choose a variant, so this throws instead of returning null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYLAUNCH: {
          if ("layout/activity_launch_0".equals(tag)) {
            return new ActivityLaunchBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_launch is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYLOGIN: {
          // The tag names the resource folder: layout-night/activity_login_0 gives the night
          // binding, layout/activity_login_0 the default one, and any other tag is rejected.
          if ("layout-night/activity_login_0".equals(tag)) {
            return new ActivityLoginBindingNightImpl(component, view);
          }
          if ("layout/activity_login_0".equals(tag)) {
            return new ActivityLoginBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_login is invalid. Received: " + tag);
        }
        case  LAYOUT_LOGINCONTROLS: {
          if ("layout/login_controls_0".equals(tag)) {
            return new LoginControlsBindingImpl(component, view);
          }
          if ("layout-night/login_controls_0".equals(tag)) {
            return new LoginControlsBindingNightImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for login_controls is invalid. Received: " + tag);
        }
        case  LAYOUT_LOGINCONTROLSDARK: {
          if ("layout/login_controls_dark_0".equals(tag)) {
            return new LoginControlsDarkBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for login_controls_dark is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns early, so views[0] below cannot go out of bounds.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked, and a missing tag on a known layout throws; every
      // other path returns null.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // Both layout/activity_login_0 and layout-night/activity_login_0 give R.layout.activity_login,
    // and an unknown tag gives 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for ids outside 0 to 16.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 2 matches the two mappers added: one from the binding library's base adapters and
    // one from the services package.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.adobe.libs.services.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holds the same id-to-name pairs as the constants in BR, so the two must change together.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(17);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "annualPrice");
      sKeys.put(2, "controlPresenter");
      sKeys.put(3, "controlViewmodel");
      sKeys.put(4, "loginControlPresenter");
      sKeys.put(5, "loginControlStateViewModel");
      sKeys.put(6, "loginControlViewModel");
      sKeys.put(7, "loginPresenter");
      sKeys.put(8, "loginViewModel");
      sKeys.put(9, "monthlyPrice");
      sKeys.put(10, "presenter");
      sKeys.put(11, "rowHeaderData");
      sKeys.put(12, "serviceVariant");
      sKeys.put(13, "stateViewModel");
      sKeys.put(14, "subscribeButtonString");
      sKeys.put(15, "title");
      sKeys.put(16, "viewmodel");
    }
  }

  /**
   * Six tags for four layouts, because activity_login and login_controls each have a default and a
   * night variant that map to one resource id.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(6);

    static {
      sKeys.put("layout/activity_launch_0", com.adobe.fas.R.layout.activity_launch);
      sKeys.put("layout-night/activity_login_0", com.adobe.fas.R.layout.activity_login);
      sKeys.put("layout/activity_login_0", com.adobe.fas.R.layout.activity_login);
      sKeys.put("layout/login_controls_0", com.adobe.fas.R.layout.login_controls);
      sKeys.put("layout-night/login_controls_0", com.adobe.fas.R.layout.login_controls);
      sKeys.put("layout/login_controls_dark_0", com.adobe.fas.R.layout.login_controls_dark);
    }
  }
}
