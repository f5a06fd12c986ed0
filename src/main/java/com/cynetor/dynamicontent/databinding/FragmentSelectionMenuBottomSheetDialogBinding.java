/*
 * Wraps the selection menu layout, whose root is a ListView, in a binding. inflate builds the tree
 * and bind casts the root, so the same view is both getRoot and selectionMenuListView.
 */
package com.cynetor.dynamicontent.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.cynetor.dynamicontent.R;

import java.lang.Override;

/**
 * Holds the list of the selection menu bottom sheet; the list is the layout's root.
 */
public final class FragmentSelectionMenuBottomSheetDialogBinding implements ViewBinding {
  @NonNull
  private final ListView rootView;

  @NonNull
  public final ListView selectionMenuListView;

  private FragmentSelectionMenuBottomSheetDialogBinding(@NonNull ListView rootView, @NonNull ListView selectionMenuListView) {
    this.rootView = rootView;
    this.selectionMenuListView = selectionMenuListView;
  }

  @Override
  @NonNull
  public ListView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSelectionMenuBottomSheetDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSelectionMenuBottomSheetDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true requires a non-null parent. The inflater only borrows the parent for
    // layout params, and the view is added explicitly.
    View root = inflater.inflate(R.layout.fragment_selection_menu_bottom_sheet_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSelectionMenuBottomSheetDialogBinding bind(@NonNull View rootView) {
    // The root itself carries the id, so it is not looked up among its children.
    ListView selectionMenuListView = (ListView) rootView;
    // No lookup happens, so bind never throws a missing-view error; a root that is not a ListView
    // fails the cast instead.
    return new FragmentSelectionMenuBottomSheetDialogBinding((ListView) rootView, selectionMenuListView);
  }
}
