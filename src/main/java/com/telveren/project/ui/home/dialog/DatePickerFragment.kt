package com.telveren.project.ui.home.dialog

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.DatePicker

import androidx.fragment.app.DialogFragment

import com.telveren.project.base.OnClick
import com.telveren.project.common.BaseModel
import com.telveren.project.models.FilterDateItem

import java.util.Calendar

import timber.log.Timber

/**
 * The picked date goes to dateSelectionListener; if nothing sets it, the choice is dropped.
 */
class DatePickerFragment : DialogFragment(),
        DatePickerDialog.OnDateSetListener {
    var dateSelectionListener: OnClick<BaseModel>? = null
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // Use the current time as the default values for the picker
        val c: Calendar = Calendar.getInstance()
        val year: Int = c.get(Calendar.YEAR)
        // Calendar months start at 0, the same scale DatePickerDialog expects, so no change is
        // needed here.
        val month: Int = c.get(Calendar.MONTH)
        val day: Int = c.get(Calendar.DAY_OF_MONTH)

        // Create a new DatePickerDialog instance and return it
        return DatePickerDialog(requireContext(), this, year, month, day)
    }

    override fun onDateSet(view: DatePicker, year: Int, month: Int, day: Int) {
        // Do something with the date chosen by the user
        Timber.d("date selected" + month)
        dateSelectionListener?.onClick(
            FilterDateItem(
                year,
                month + 1,
                day
            ), 0, ""
        )
    }
}
