/*
 * Binds the content screen's view tree to typed fields. inflate builds the tree from the layout
 * and hands it to bind, which looks up every required view by id and wraps the two included
 * layouts in their own bindings. A binding is built only when every view is found; otherwise bind
 * throws. The fields are fixed at construction, so the binding reflects the tree as it was when
 * bound.
 */
package com.cynetor.dynamicontent.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cynetor.dynamicontent.R;
import com.google.android.material.appbar.AppBarLayout;

import java.lang.NullPointerException;
import java.lang.Override;
import java.lang.String;

/**
 * Holds the views of a content screen; the app bar and the empty state are included layouts with
 * bindings of their own.
 */
public final class FragmentContentBinding implements ViewBinding {
  /**
   * The same view bind was given, cast to CoordinatorLayout and reached through getRoot.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  /**
   * Binding over the included app bar. Its views are found inside the include's root, which
   * carries the appbar_content id.
   */
  @NonNull
  public final LayoutAppBarContentBinding appbarContent;

  @NonNull
  public final ImageView contentSingleHeroImageview;

  @NonNull
  public final RecyclerView contentCarouselHorizontalRecyclerView;

  @NonNull
  public final RecyclerView contentRecyclerView;

  @NonNull
  public final FrameLayout offlineStateLayout;

  /**
   * Binding of the included empty state. It is separate from offlineStateLayout, the FrameLayout
   * found under its own id.
   */
  @NonNull
  public final LayoutContentEmptyStateBinding offlineState;

  @NonNull
  public final ProgressBar progressBar;

  private FragmentContentBinding(@NonNull CoordinatorLayout rootView, @NonNull AppBarLayout appBarLayout, @NonNull LayoutAppBarContentBinding appbarContent, @NonNull ImageView contentSingleHeroImageview, @NonNull RecyclerView contentCarouselHorizontalRecyclerView, @NonNull RecyclerView contentRecyclerView, @NonNull FrameLayout offlineStateLayout, @NonNull LayoutContentEmptyStateBinding offlineState, @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.appbarContent = appbarContent;
    this.contentSingleHeroImageview = contentSingleHeroImageview;
    this.contentCarouselHorizontalRecyclerView = contentCarouselHorizontalRecyclerView;
    this.contentRecyclerView = contentRecyclerView;
    this.offlineStateLayout = offlineStateLayout;
    this.offlineState = offlineState;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params while attach is false, and the view is added below.
    // attachToParent true therefore needs a non-null parent, or addView throws.
    View root = inflater.inflate(R.layout.fragment_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentContentBinding bind(@NonNull View rootView) {
    // Each view is looked up once; the first one missing names its id in the exception.
    int id;
    // Each failed lookup breaks out of this labelled block with id still holding the lookup that
    // failed, so the code after the block knows what to report. The order of lookups decides which
    // id is named when several views are missing.
    missingId: {
      id = R.id.app_bar_layout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.appbar_content;
      View appbarContent = ViewBindings.findChildViewById(rootView, id);
      if (appbarContent == null) {
        break missingId;
      }
      // Binding the include here means a view missing inside it throws from the included binding's
      // own bind, naming that inner id, for example inbox_badge.
      LayoutAppBarContentBinding binding_appbarContent = LayoutAppBarContentBinding.bind(appbarContent);

      id = R.id.content_single_hero_imageview;
      ImageView contentSingleHeroImageview = ViewBindings.findChildViewById(rootView, id);
      if (contentSingleHeroImageview == null) {
        break missingId;
      }

      id = R.id.content_carousel_horizontal_recycler_view;
      RecyclerView contentCarouselHorizontalRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (contentCarouselHorizontalRecyclerView == null) {
        break missingId;
      }

      id = R.id.content_recycler_view;
      RecyclerView contentRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (contentRecyclerView == null) {
        break missingId;
      }

      id = R.id.offline_state_layout;
      FrameLayout offlineStateLayout = ViewBindings.findChildViewById(rootView, id);
      if (offlineStateLayout == null) {
        break missingId;
      }

      id = R.id.offline_state;
      View offlineState = ViewBindings.findChildViewById(rootView, id);
      if (offlineState == null) {
        break missingId;
      }
      LayoutContentEmptyStateBinding binding_offlineState = LayoutContentEmptyStateBinding.bind(offlineState);

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // The cast expects the layout's root to be a CoordinatorLayout; any other root gives a
      // ClassCastException.
      return new FragmentContentBinding((CoordinatorLayout) rootView, appBarLayout, binding_appbarContent, contentSingleHeroImageview, contentCarouselHorizontalRecyclerView, contentRecyclerView, offlineStateLayout, binding_offlineState, progressBar);
    }
    // getResourceName gives package:type/entry, for example
    // com.cynetor.dynamicontent:id/progress_bar when the progress bar is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
