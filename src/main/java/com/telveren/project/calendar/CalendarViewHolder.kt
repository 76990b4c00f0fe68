/*
 * Shows one day as its day-of-month number and its day name, with both tinted in the primary color
 * when the item is selected and in grey otherwise. The two colors are resolved once per holder at
 * construction. Each bind resets the text, the colors and the click listener, so a recycled holder
 * shows nothing of its previous item. A tap reports the item and its current adapter position with
 * an empty tag.
 */
package com.telveren.project.calendar

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.skarp.project.R
import com.telveren.project.base.BaseViewHolder
import com.telveren.project.base.OnClick
import com.telveren.project.utils.CalendarUtils

class CalendarViewHolder(view: View) : BaseViewHolder<CalendarDataModel>(view) {
    private val selectedColor=ContextCompat.getColor(context,R.color.colorPrimary)
    private val nonSelectedColor=ContextCompat.getColor(context,R.color.dark_grey_51)
    override fun bindData(dataModel: CalendarDataModel, onClick: OnClick<CalendarDataModel>) {
        itemView.findViewById<TextView>(R.id.txtDate).text = "${CalendarUtils.getDayOfMonth(dataModel.time)}"
        itemView.findViewById<TextView>(R.id.txtDay).text = "${CalendarUtils.getDayName(dataModel.time)}"
        itemView.findViewById<TextView>(R.id.txtDate).setTextColor(if(dataModel.isSelected)selectedColor else nonSelectedColor)
        itemView.findViewById<TextView>(R.id.txtDay).setTextColor(if(dataModel.isSelected)selectedColor else nonSelectedColor)
        itemView.setOnClickListener {
            onClick.onClick(dataModel, adapterPosition, "")
        }
    }
}
