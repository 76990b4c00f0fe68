package com.telveren.project.ui.mutiUser

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatAutoCompleteTextView

/**
 * The roles drop-down of fragment_add_user; dismiss() closes its open list.
 */
class RolesSpinnerView(context: Context, attrs: AttributeSet?) : AppCompatAutoCompleteTextView(context, attrs) {

    fun dismiss() = dismissDropDown()
}
