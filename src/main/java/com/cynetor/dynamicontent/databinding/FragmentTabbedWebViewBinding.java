/*
 * Binds the tabbed web view screen. inflate builds the tree, and bind looks up the included app
 * bar, the tab strip and the ViewPager by id, failing on the first one missing. The app bar
 * include becomes its own binding, so its inner views are reached through appbarContent.
 */
package com.cynetor.dynamicontent.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.cynetor.dynamicontent.R;
import com.google.android.material.tabs.TabLayout;

import java.lang.NullPointerException;
import java.lang.Override;
import java.lang.String;

/**
 * Holds the views of the tabbed web view screen: app bar, tabs and the pager of web pages.
 */
public final class FragmentTabbedWebViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LayoutAppBarContentBinding appbarContent;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final ViewPager viewPager;

  private FragmentTabbedWebViewBinding(@NonNull LinearLayout rootView, @NonNull LayoutAppBarContentBinding appbarContent, @NonNull TabLayout tabLayout, @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.appbarContent = appbarContent;
    this.tabLayout = tabLayout;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTabbedWebViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTabbedWebViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A true attachToParent needs a non-null parent; the inflater uses the parent only for layout
    // params.
    View root = inflater.inflate(R.layout.fragment_tabbed_web_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTabbedWebViewBinding bind(@NonNull View rootView) {
    // Each view is looked up once; the first one missing names its id in the exception.
    int id;
    // A failed lookup leaves this labelled block with id set to the lookup that failed. If both
    // tab_layout and view_pager are absent, tab_layout is the one reported.
    missingId: {
      id = R.id.appbar_content;
      View appbarContent = ViewBindings.findChildViewById(rootView, id);
      if (appbarContent == null) {
        break missingId;
      }
      // An included layout missing one of its own views throws from that binding's bind, naming
      // the inner id.
      LayoutAppBarContentBinding binding_appbarContent = LayoutAppBarContentBinding.bind(appbarContent);

      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws.
      return new FragmentTabbedWebViewBinding((LinearLayout) rootView, binding_appbarContent, tabLayout, viewPager);
    }
    // Resolves the number to a name such as com.cynetor.dynamicontent:id/view_pager for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
