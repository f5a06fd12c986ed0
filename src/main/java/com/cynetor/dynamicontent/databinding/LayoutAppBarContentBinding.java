/*
 * Binds the content app bar layout. inflate builds it on its own, while the content and tabbed web
 * view bindings call bind on the root of their include. bind finds six required views below that
 * root in a fixed order and throws on the first one missing. A screen including this bar therefore
 * fails to bind when any of the six is absent.
 */
package com.cynetor.dynamicontent.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cynetor.dynamicontent.R;

import java.lang.NullPointerException;
import java.lang.Override;
import java.lang.String;

/**
 * Holds the views of the content app bar: back button, title or title image, page variant chevron and
 * the inbox icon with its unread badge.
 */
public final class LayoutAppBarContentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView backNavImageView;

  @NonNull
  public final TextView title;

  /**
   * The title image sits beside the text title. Both are required, so a layout keeping only one of
   * them cannot be bound.
   */
  @NonNull
  public final ImageView titleImage;

  @NonNull
  public final ImageView dropDownChevronIcon;

  @NonNull
  public final ImageView inboxIcon;

  @NonNull
  public final ImageView inboxBadge;

  private LayoutAppBarContentBinding(@NonNull LinearLayout rootView, @NonNull ImageView backNavImageView, @NonNull TextView title, @NonNull ImageView titleImage, @NonNull ImageView dropDownChevronIcon, @NonNull ImageView inboxIcon, @NonNull ImageView inboxBadge) {
    this.rootView = rootView;
    this.backNavImageView = backNavImageView;
    this.title = title;
    this.titleImage = titleImage;
    this.dropDownChevronIcon = dropDownChevronIcon;
    this.inboxIcon = inboxIcon;
    this.inboxBadge = inboxBadge;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutAppBarContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutAppBarContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A true attachToParent needs a non-null parent; inflation only borrows the parent's layout
    // params.
    View root = inflater.inflate(R.layout.layout_app_bar_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutAppBarContentBinding bind(@NonNull View rootView) {
    // Each view is looked up once; the first one missing names its id in the exception.
    int id;
    // Breaking out keeps id at the failed lookup. If both title and inbox_badge are missing, title
    // is reported since it comes earlier.
    missingId: {
      id = R.id.back_nav_image_view;
      ImageView backNavImageView = ViewBindings.findChildViewById(rootView, id);
      if (backNavImageView == null) {
        break missingId;
      }

      // R.id.title is looked up below this bar's root only, so a view with the same id elsewhere
      // on the screen is not picked up when bind gets the include's root.
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.title_image;
      ImageView titleImage = ViewBindings.findChildViewById(rootView, id);
      if (titleImage == null) {
        break missingId;
      }

      id = R.id.drop_down_chevron_icon;
      ImageView dropDownChevronIcon = ViewBindings.findChildViewById(rootView, id);
      if (dropDownChevronIcon == null) {
        break missingId;
      }

      id = R.id.inbox_icon;
      ImageView inboxIcon = ViewBindings.findChildViewById(rootView, id);
      if (inboxIcon == null) {
        break missingId;
      }

      id = R.id.inbox_badge;
      ImageView inboxBadge = ViewBindings.findChildViewById(rootView, id);
      if (inboxBadge == null) {
        break missingId;
      }

      // The root must be a LinearLayout, including when it is the root of an include.
      return new LayoutAppBarContentBinding((LinearLayout) rootView, backNavImageView, title, titleImage, dropDownChevronIcon, inboxIcon, inboxBadge);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
