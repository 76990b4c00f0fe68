/*
 * Binds one sub-service filter row: the service name, a radio that shows selectionStatus, and a
 * price built from the currency and VAT values read from preferences on each bind. The price is
 * hidden when the "paid" preference equals "1". Tapping the row passes the item, its adapter
 * position and an empty tag to the OnClick callback, then checks this row's radio.
 */
package com.telveren.project.ui.home.viewholder

import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import com.google.android.material.radiobutton.MaterialRadioButton
import com.skarp.project.R
import com.telveren.project.base.BaseViewHolder
import com.telveren.project.base.OnClick
import com.telveren.project.models.response.SubServicesItem
import com.telveren.project.ui.home.HomeFragment

class SubServiceFilterViewHolder(view: View) : BaseViewHolder<SubServicesItem>(view) {

    private var VAT_PERCENTAGE = 0.0
    private var homeFragment = HomeFragment()
    private var currency = ""
    override fun bindData(dataModel: SubServicesItem, onClick: OnClick<SubServicesItem>) {

        currency = homeFragment.telverenPreference.getString("CURRENCY")
        VAT_PERCENTAGE = homeFragment.telverenPreference.getString("VAT").toDouble()

        itemView.findViewById<AppCompatTextView>(R.id.textViewFilter).text = dataModel.serviceName
        itemView.findViewById<MaterialRadioButton>(R.id.radioSelection).isChecked = dataModel.selectionStatus!!
        // Price is shown without VAT, hence the " + VAT" suffix
        itemView.findViewById<AppCompatTextView>(R.id.textViewPrice).text = currency +(String.format("%.2f",dataModel.price!!/VAT_PERCENTAGE))+" + VAT"

        if(homeFragment.telverenPreference.getString("paid").equals("1")){
            itemView.findViewById<AppCompatTextView>(R.id.textViewPrice).visibility = View.GONE
        }

        itemView.setOnClickListener {
            onClick.onClick(dataModel, adapterPosition, "")
            itemView.findViewById<MaterialRadioButton>(R.id.radioSelection).isChecked = true
        }
    }
}
