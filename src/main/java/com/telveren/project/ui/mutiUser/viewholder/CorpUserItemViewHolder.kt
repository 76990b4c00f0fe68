/*
 * Binds a corporate user row showing the name, phone, permission title, an optional site and the
 * active order count. It sends every tap to the shared OnClick callback along with an action tag.
 * A tap on the row sends an empty tag, the contact button sends "CONTACT" and the remove button
 * sends "REMOVE", so the receiver must branch on that string.
 */
package com.telveren.project.ui.mutiUser.viewholder

import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import com.skarp.project.R
import com.telveren.project.base.BaseViewHolder
import com.telveren.project.base.OnClick
import com.telveren.project.ui.mutiUser.models.response.CorpUserListItem

class CorpUserItemViewHolder(view: View) : BaseViewHolder<CorpUserListItem>(view) {
    override fun bindData(dataModel: CorpUserListItem, onClick: OnClick<CorpUserListItem>) {
        itemView.findViewById<AppCompatTextView>(R.id.textViewName).text = "${dataModel.firstName} ${dataModel.lastName}"
        itemView.findViewById<AppCompatTextView>(R.id.textViewPhone).text = dataModel.mobileNumber
        itemView.findViewById<AppCompatTextView>(R.id.textViewUserType).text = "${context.resources.getString(R.string.permission)} ${dataModel.title}"

        // Only an empty string hides the site line. The else branch is needed because a recycled
        // row keeps the visibility it had for its previous item.
        if(dataModel.siteAddress!="" ) {
            itemView.findViewById<AppCompatTextView>(R.id.textViewUserSite).text = "${context.resources.getString(R.string.site)} ${dataModel.siteAddress}"
            itemView.findViewById<AppCompatTextView>(R.id.textViewUserSite).visibility = View.VISIBLE
        } else {
            itemView.findViewById<AppCompatTextView>(R.id.textViewUserSite).visibility = View.GONE
        }

        // The count comes directly before the resource text with no separator, so 3 orders gives
        // "3" followed at once by that text.
        itemView.findViewById<AppCompatTextView>(R.id.textViewOrder).text = "${dataModel.activeOrders}${context.resources.getString(R.string.activer_orders)}"


        // Listeners are set again on each bind so a recycled row reports its current item.
        // adapterPosition is read when the click happens, not when the row is bound.
        itemView.setOnClickListener {
            onClick.onClick(dataModel, adapterPosition, "")
        }

        itemView.findViewById<AppCompatButton>(R.id.buttonContact).setOnClickListener {
            onClick.onClick(dataModel, adapterPosition, "CONTACT")
        }

        itemView.findViewById<AppCompatButton>(R.id.buttonRemove).setOnClickListener {
            onClick.onClick(dataModel, adapterPosition, "REMOVE")
        }

    }
}
