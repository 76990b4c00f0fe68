/*
 * Binds the wallet balance row, prefixing the stored currency string to the balance formatted by
 * CommonUtil. The row offers two click paths to the same OnClick, which are told apart by the tag
 * string.
 */
package com.telveren.project.ui.sidemenu.viewholder

import android.annotation.SuppressLint
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import com.skarp.project.R
import com.telveren.project.base.BaseViewHolder
import com.telveren.project.base.OnClick
import com.telveren.project.models.response.GetWalletBalance
import com.telveren.project.ui.home.HomeFragment
import com.telveren.project.utils.CommonUtil

class WalletMenuItemViewHolder(view: View) : BaseViewHolder<GetWalletBalance>(view) {
    private var homeFragment: HomeFragment = HomeFragment()

    @SuppressLint("SetTextI18n")
    override fun bindData(dataModel: GetWalletBalance, onClick: OnClick<GetWalletBalance>) {
        // balance must be non-null; it is converted with toInt before formatting.
        itemView.findViewById<AppCompatTextView>(R.id.textViewWalletBalance).text =
           homeFragment.telverenPreference.getString("CURRENCY") + CommonUtil.getFormattedAmount(dataModel.balance!!.toInt())
        itemView.findViewById<AppCompatButton>(R.id.buttonLoadWallet).setOnClickListener {
            // The ADD FUNDS tag lets the listener tell the load button apart from a plain row
            // click, which sends an empty tag.
            onClick.onClick(dataModel, adapterPosition, "ADD FUNDS")
        }
        itemView.setOnClickListener{
            onClick.onClick(dataModel,adapterPosition,"")
        }
    }
}
