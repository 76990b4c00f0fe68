/*
 * Fills the side menu header with the user's name and mobile number. For roles "12" and "13" the
 * credit account link is swapped for the manager's name. The close icon, the corporate link and
 * the header itself each report to one OnClick callback with their own action tag.
 */
package com.telveren.project.ui.home.viewholder

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.skarp.project.R
import com.telveren.project.base.BaseViewHolder
import com.telveren.project.base.OnClick
import com.telveren.project.models.user.PersonalDetails
import com.telveren.project.utils.StringUtil

class SideMenuHeaderViewHolder(view : View) : BaseViewHolder<PersonalDetails>(view) {
    override fun bindData(dataModel: PersonalDetails, onClick: OnClick<PersonalDetails>) {
        // The first and last names are joined with a space; a null part appears as the text "null"
        // because of Kotlin string templates.
        itemView.findViewById<AppCompatTextView>(R.id.textViewName).text="${dataModel.firstName} ${dataModel.lastName}"
        itemView.findViewById<AppCompatTextView>(R.id.textViewMobile).text=dataModel.mobileNumber
        // Roles 12 and 13 show their manager's name instead of the credit account link
        if(StringUtil.isEqual(dataModel.roleID,"12") ||
                StringUtil.isEqual(dataModel.roleID,"13")){
            // For any other role this block is skipped, and the visibility of both corporate views
            // is left as it is.
            itemView.findViewById<AppCompatTextView>(R.id.textViewCorporate).visibility=View.GONE
            itemView.findViewById<AppCompatTextView>(R.id.textViewCorporateName).visibility=View.VISIBLE
            itemView.findViewById<AppCompatTextView>(R.id.textViewCorporateName).text=dataModel.managerFirstName+" "+dataModel.managerLastName
        }
        // The callback tells the targets apart by tag: "close_side_menu" for the icon, "CREDIT
        // ACCOUNT" for the corporate link, and empty for the rest of the header.
        itemView.findViewById<AppCompatImageView>(R.id.imageViewClose).setOnClickListener {
            onClick.onClick(dataModel,adapterPosition,"close_side_menu")
        }
        // This listener is attached even when the link is GONE for roles 12 and 13, but a GONE
        // view receives no taps.
        itemView.findViewById<AppCompatTextView>(R.id.textViewCorporate).setOnClickListener {
            onClick.onClick(dataModel,adapterPosition,"CREDIT ACCOUNT")

        }
        itemView.setOnClickListener {
            onClick.onClick(dataModel,adapterPosition,"")

        }
    }
}
