/*
 * Binds the web view screen. inflate builds the layout, and bind resolves eight required views by
 * id in header, page, progress and navigation order before constructing the binding. bind either
 * returns a binding with every field set or throws, naming the first id it could not find; no
 * partial binding is built. The root is expected to be a LinearLayout and is reached only through
 * getRoot.
 */
package com.cynetor.dynamicontent.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
 * Holds the views of the web view screen: header, page, progress bar and history buttons.
 */
public final class FragmentWebViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Container of the header back image and the title. Both are looked up from the root directly,
   * not through this container.
   */
  @NonNull
  public final LinearLayout webViewHeaderContainer;

  @NonNull
  public final ImageView webViewHeaderBackImageView;

  @NonNull
  public final TextView webViewTitleTextView;

  @NonNull
  public final WebView webView;

  @NonNull
  public final ProgressBar webViewProgressBar;

  /**
   * Container of the back and forward buttons, bound separately from the buttons themselves.
   */
  @NonNull
  public final LinearLayout webViewNavButtonsContainer;

  @NonNull
  public final ImageView webViewBackButton;

  @NonNull
  public final ImageView webViewForwardButton;

  private FragmentWebViewBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout webViewHeaderContainer, @NonNull ImageView webViewHeaderBackImageView, @NonNull TextView webViewTitleTextView, @NonNull WebView webView, @NonNull ProgressBar webViewProgressBar, @NonNull LinearLayout webViewNavButtonsContainer, @NonNull ImageView webViewBackButton, @NonNull ImageView webViewForwardButton) {
    this.rootView = rootView;
    this.webViewHeaderContainer = webViewHeaderContainer;
    this.webViewHeaderBackImageView = webViewHeaderBackImageView;
    this.webViewTitleTextView = webViewTitleTextView;
    // The page view. bind only finds it, and any WebView setup is left to the code holding the
    // binding.
    this.webView = webView;
    this.webViewProgressBar = webViewProgressBar;
    this.webViewNavButtonsContainer = webViewNavButtonsContainer;
    this.webViewBackButton = webViewBackButton;
    this.webViewForwardButton = webViewForwardButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWebViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWebViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true needs a non-null parent. Because attach is passed as false here, the
    // parent only supplies layout params.
    View root = inflater.inflate(R.layout.fragment_web_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWebViewBinding bind(@NonNull View rootView) {
    // Each view is looked up once; the first one missing names its id in the exception.
    int id;
    // Breaking out keeps id at the lookup that failed. With the header container and the web view
    // both missing, web_view_header_container is reported because it is checked first.
    missingId: {
      id = R.id.web_view_header_container;
      LinearLayout webViewHeaderContainer = ViewBindings.findChildViewById(rootView, id);
      if (webViewHeaderContainer == null) {
        break missingId;
      }

      id = R.id.web_view_header_back_image_view;
      ImageView webViewHeaderBackImageView = ViewBindings.findChildViewById(rootView, id);
      if (webViewHeaderBackImageView == null) {
        break missingId;
      }

      id = R.id.web_view_title_text_view;
      TextView webViewTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (webViewTitleTextView == null) {
        break missingId;
      }

      id = R.id.web_view;
      // findChildViewById searches beneath the root, so the root's own id is never matched.
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      id = R.id.web_view_progress_bar;
      ProgressBar webViewProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (webViewProgressBar == null) {
        break missingId;
      }

      id = R.id.web_view_nav_buttons_container;
      LinearLayout webViewNavButtonsContainer = ViewBindings.findChildViewById(rootView, id);
      if (webViewNavButtonsContainer == null) {
        break missingId;
      }

      id = R.id.web_view_back_button;
      ImageView webViewBackButton = ViewBindings.findChildViewById(rootView, id);
      if (webViewBackButton == null) {
        break missingId;
      }

      id = R.id.web_view_forward_button;
      ImageView webViewForwardButton = ViewBindings.findChildViewById(rootView, id);
      if (webViewForwardButton == null) {
        break missingId;
      }

      // Every local here is non-null, since each null result broke out above; the cast needs a
      // LinearLayout root.
      return new FragmentWebViewBinding((LinearLayout) rootView, webViewHeaderContainer, webViewHeaderBackImageView, webViewTitleTextView, webView, webViewProgressBar, webViewNavButtonsContainer, webViewBackButton, webViewForwardButton);
    }
    // Builds the message from the resource name, for example
    // com.cynetor.dynamicontent:id/web_view_forward_button when only the forward button is
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
