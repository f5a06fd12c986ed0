/*
 * Typed view holder for the number picker bottom sheet layout, exposing its six child views as
 * final fields. The static inflate methods create the layout through
 * ViewDataBinding.inflateInternal, and the bind methods wrap a view that is already inflated.
 * Overloads without a component pass DataBindingUtil.getDefaultComponent(). The concrete subclass
 * supplies each view through the protected constructor.
 */
package com.cynetor.vncoreui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.cynetor.vncoreui.R;

public abstract class FragmentNumberPickerBottomSheetDialogBinding extends ViewDataBinding {
  @NonNull
  public final MaterialButton actionButton;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final TextView description;

  @NonNull
  public final NumberPicker numberPicker;

  @NonNull
  public final TextView title;

  @NonNull
  public final View titleBar;

  /**
   * _localFieldCount is the number of observed fields the subclass tracks (it passes 0); the views
   * arrive in field order and are stored as given.
   */
  protected FragmentNumberPickerBottomSheetDialogBinding(Object _bindingComponent, View _root,
      int _localFieldCount, MaterialButton actionButton, ImageView closeButton, TextView description,
      NumberPicker numberPicker, TextView title, View titleBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionButton = actionButton;
    this.closeButton = closeButton;
    this.description = description;
    this.numberPicker = numberPicker;
    this.title = title;
    this.titleBar = titleBar;
  }

  @NonNull
  public static FragmentNumberPickerBottomSheetDialogBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // attachToRoot behaves as in LayoutInflater: when true the inflated layout is added to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentNumberPickerBottomSheetDialogBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentNumberPickerBottomSheetDialogBinding>inflateInternal(inflater, R.layout.fragment_number_picker_bottom_sheet_dialog, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentNumberPickerBottomSheetDialogBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentNumberPickerBottomSheetDialogBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller must add the returned root view
    // to a container itself.
    return ViewDataBinding.<FragmentNumberPickerBottomSheetDialogBinding>inflateInternal(inflater, R.layout.fragment_number_picker_bottom_sheet_dialog, null, false, component);
  }

  public static FragmentNumberPickerBottomSheetDialogBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentNumberPickerBottomSheetDialogBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast holds when the view carries this layout's tag, for which DataBinderMapperImpl
    // returns FragmentNumberPickerBottomSheetDialogBindingImpl; a wrongly tagged view throws there
    // instead.
    return (FragmentNumberPickerBottomSheetDialogBinding)bind(component, view, R.layout.fragment_number_picker_bottom_sheet_dialog);
  }
}
