/*
 * Shows a bottom sheet where the user picks an integer in a range and confirms it. newInstance
 * stores a Serializable Data in the arguments. onCreateView reads that Data back to fill the
 * picker and wire the buttons. The callback passed to setOnSelectionListener lives only in a
 * field, so it is lost on recreation and cleared on dismiss.
 */
package com.cynetor.vncoreui.ui

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.app.Dialog
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.os.bundleOf
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.cynetor.vncoreui.databinding.FragmentNumberPickerBottomSheetDialogBinding
import java.io.Serializable

private const val ARG_DATA = "data"
private const val TAG = "NumberPickerDialog"

/**
 * A bottom sheet that lets the user pick a number.
 */
class NumberPickerBottomSheetDialogFragment : BottomSheetDialogFragment() {
    private var listener: ((Int) -> Unit)? = null

    private var data: Data? = null

    data class Data(val title: String, val description: String, val actionText: String, val minValue: Int, val maxValue: Int) : Serializable

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = FragmentNumberPickerBottomSheetDialogBinding.inflate(inflater)

        // Without Data the sheet dismisses itself and returns a hidden placeholder, because
        // onCreateView must still return a View.
        data = arguments?.getSerializable(ARG_DATA) as Data?
        if (data == null) {
            Log.w(TAG, "No data was provided")
            dismissAllowingStateLoss()
            val view = View(requireActivity())
            view.visibility = View.GONE
            return view
        }

        data?.let { data ->
            binding.title.text = data.title
            binding.description.text = data.description
            binding.numberPicker.minValue = data.minValue
            binding.numberPicker.maxValue = data.maxValue
            binding.actionButton.text = data.actionText
            // The value is read when the button is tapped and passed on before dismissing; if no
            // listener is set, the tap only closes the sheet.
            binding.actionButton.setOnClickListener {
                listener?.invoke(binding.numberPicker.value)
                dismiss()
            }
            binding.closeButton.setOnClickListener { dismiss() }
        }

        return binding.root
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // After this, the fragment holds no reference to the caller's callback, and later taps
        // cannot reach it.
        listener = null
    }

    @SuppressLint("RestrictedApi")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        // The sheet's view exists only once the dialog is shown, so its behavior is set here: it
        // opens fully expanded, skips the collapsed state and can still be hidden.
        dialog.setOnShowListener { di ->
            (di as BottomSheetDialog).findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)!!.let {bottomSheet ->
                val behavior = BottomSheetBehavior.from(bottomSheet)
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
                behavior.skipCollapsed = true
                behavior.isHideable = true
            }
        }
        return dialog
    }

    fun setOnSelectionListener(listener: (Int) -> Unit) {
        this.listener = listener
    }

    companion object {
        fun newInstance(data: Data) =
            NumberPickerBottomSheetDialogFragment().apply {
                arguments = bundleOf(
                    ARG_DATA to data
                )
            }
    }
}
