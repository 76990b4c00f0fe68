/*
 * Binds a selected sub service row like the VAT variant, but rounds the net price to whole units,
 * so 100.4 becomes "100 + VAT". The currency and the VAT divisor come from preferences on each
 * bind. The price line is hidden for a zero price or when "paid" is "1".
 */
package com.telveren.project.ui.orderflow.viewholder

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.skarp.project.R
import com.telveren.project.base.BaseViewHolder
import com.telveren.project.base.OnClick
import com.telveren.project.models.response.SubServicesItem
import com.telveren.project.ui.home.HomeFragment
import com.telveren.project.utils.CommonUtil
import com.telveren.project.utils.StringUtil

class SelectedSubServicesViewHolder(view: View) : BaseViewHolder<SubServicesItem>(view) {
    private var homeFragment=HomeFragment()
  private var currency = ""
  private var VAT_PERCENTAGE = 0.0
    override fun bindData(dataModel: SubServicesItem, onClick: OnClick<SubServicesItem>) {

        currency = homeFragment.telverenPreference.getString("CURRENCY")
        VAT_PERCENTAGE = homeFragment.telverenPreference.getString("VAT").toDouble()

        // Prefers serviceNameUpend and falls back to serviceName when it is empty.
        if (!StringUtil.isEmpty(dataModel.serviceNameUpend)) {
            itemView.findViewById<AppCompatTextView>(R.id.textViewSubService).text =
                dataModel.serviceNameUpend
        } else {
            itemView.findViewById<AppCompatTextView>(R.id.textViewSubService).text =
                dataModel.serviceName
        }
        itemView.findViewById<AppCompatTextView>(R.id.textViewQuantity).text =
            context.resources.getString(R.string.multiply) + " " + dataModel.quantity
       if (dataModel.price != 0.0) {
           // Only service 39 skips calculateServicePrice and divides the bare price. Other
           // services combine price and quantity first, so with a VAT divisor of 1.2 a computed 60
           // shows "50 + VAT".
           if(dataModel.serviceId==39)
               itemView.findViewById<AppCompatTextView>(R.id.textViewPrice).text =
                   currency + String.format("%.0f",(  dataModel.price!! / VAT_PERCENTAGE)) + " + " + "VAT"
           else
               itemView.findViewById<AppCompatTextView>(R.id.textViewPrice).text =
                   currency + String.format("%.0f",(CommonUtil.calculateServicePrice( dataModel.price, dataModel.quantity) / VAT_PERCENTAGE)) + " + " + "VAT"
            itemView.findViewById<AppCompatTextView>(R.id.textViewPrice).visibility = View.VISIBLE
        } else {
            itemView.findViewById<AppCompatTextView>(R.id.textViewPrice).visibility = View.GONE
        }
        // This check comes last, so it overrides whatever visibility the price check above chose.
        if (homeFragment.telverenPreference.getString("paid") == "1")
            itemView.findViewById<AppCompatTextView>(R.id.textViewPrice).visibility = View.GONE

        itemView.setOnClickListener {
            onClick.onClick(dataModel, adapterPosition, "")
        }
    }
}
