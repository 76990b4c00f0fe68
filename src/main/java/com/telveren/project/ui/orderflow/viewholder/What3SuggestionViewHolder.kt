/*
 * Binds a what3words suggestion row: the three-word address as the title, a line with the distance
 * and nearest place beneath it, and a tap on the whole row. The tap passes the item and its
 * adapter position to onClick with an empty action string.
 */
package com.telveren.project.ui.orderflow.viewholder

import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import com.skarp.project.R
import com.telveren.project.base.BaseViewHolder
import com.telveren.project.base.OnClick
import com.telveren.project.models.response.What3Suggestions

class What3SuggestionViewHolder(view: View) :
    BaseViewHolder<What3Suggestions>(view) {

    override fun bindData(dataModel: What3Suggestions, onClick: OnClick<What3Suggestions>) {
        itemView.findViewById<AppCompatTextView>(R.id.textViewPlace).text = dataModel.words
        // The distance, the km string and the near string are joined with no spaces between them,
        // and only a single space comes before nearestPlace.
        itemView.findViewById<AppCompatTextView>(R.id.textViewPlaceDetail).text =
            "${dataModel.distanceToFocusKm}${context.resources.getString(R.string.km)}${
                context.resources.getString(
                    R.string.near
                )
            } ${dataModel.nearestPlace}"

        itemView.setOnClickListener {
            onClick.onClick(dataModel, adapterPosition, "")
        }
    }
}
