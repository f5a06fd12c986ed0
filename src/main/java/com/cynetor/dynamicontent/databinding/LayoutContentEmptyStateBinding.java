/*
 * Binds the empty-state layout, which the content binding uses as its included offline state. bind
 * finds the offline image and the retry button below the root and throws, naming the id, if either
 * is absent. inflate builds the layout on its own and hands it to bind.
 */
package com.cynetor.dynamicontent.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cynetor.dynamicontent.R;

import java.lang.NullPointerException;
import java.lang.Override;
import java.lang.String;

/**
 * Holds the views of the empty (offline) state of a content screen.
 */
public final class LayoutContentEmptyStateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView contentEmptyOfflineImage;

  /**
   * Typed as Button, so the view behind content_empty_retry_button must be a Button or a subclass,
   * or the assignment in bind fails.
   */
  @NonNull
  public final Button contentEmptyRetryButton;

  private LayoutContentEmptyStateBinding(@NonNull LinearLayout rootView, @NonNull ImageView contentEmptyOfflineImage, @NonNull Button contentEmptyRetryButton) {
    this.rootView = rootView;
    this.contentEmptyOfflineImage = contentEmptyOfflineImage;
    this.contentEmptyRetryButton = contentEmptyRetryButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutContentEmptyStateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutContentEmptyStateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true requires a non-null parent; the parent only provides layout params
    // during inflation.
    View root = inflater.inflate(R.layout.layout_content_empty_state, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutContentEmptyStateBinding bind(@NonNull View rootView) {
    // Each view is looked up once; the first one missing names its id in the exception.
    int id;
    // If the image is missing, id stays at content_empty_offline_image and the retry button is
    // never looked up.
    missingId: {
      id = R.id.content_empty_offline_image;
      ImageView contentEmptyOfflineImage = ViewBindings.findChildViewById(rootView, id);
      if (contentEmptyOfflineImage == null) {
        break missingId;
      }

      id = R.id.content_empty_retry_button;
      Button contentEmptyRetryButton = ViewBindings.findChildViewById(rootView, id);
      if (contentEmptyRetryButton == null) {
        break missingId;
      }

      return new LayoutContentEmptyStateBinding((LinearLayout) rootView, contentEmptyOfflineImage, contentEmptyRetryButton);
    }
    // Turns the id into a name like com.cynetor.dynamicontent:id/content_empty_retry_button for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
