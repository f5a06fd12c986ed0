/*
 * Concrete binding for the number picker bottom sheet layout; it only locates views and holds no
 * variables or observed fields. The public constructor runs mapBindings over the view tree to fill
 * a seven-slot array indexed by sViewsWithIds. The private constructor then casts each slot to its
 * field. The dirty-flag methods follow the standard rebind cycle, though executeBindings has
 * nothing to apply.
 */
package com.cynetor.vncoreui.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.cynetor.vncoreui.R;

public class FragmentNumberPickerBottomSheetDialogBindingImpl extends FragmentNumberPickerBottomSheetDialogBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots are indexes into the mapBindings array. Slot 0 is the tagged root card, so ids
        // start at 1, and the count of 7 covers slots 0 to 6.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.title_bar, 1);
        sViewsWithIds.put(R.id.title, 2);
        sViewsWithIds.put(R.id.close_button, 3);
        sViewsWithIds.put(R.id.description, 4);
        sViewsWithIds.put(R.id.number_picker, 5);
        sViewsWithIds.put(R.id.action_button, 6);
    }
    @NonNull
    private final com.google.android.material.card.MaterialCardView rootCardView;

    public FragmentNumberPickerBottomSheetDialogBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private FragmentNumberPickerBottomSheetDialogBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.google.android.material.button.MaterialButton) bindings[6]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.NumberPicker) bindings[5]
            , (android.widget.TextView) bindings[2]
            , (android.view.View) bindings[1]
            );
        this.rootCardView = (com.google.android.material.card.MaterialCardView) bindings[0];
        // Clears the root card's layout tag; setRootTag then stores this binding on the root view
        // so later lookups return it.
        this.rootCardView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1L is the only flag bit; while it is set, hasPendingBindings returns true
                // until executeBindings clears it.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
