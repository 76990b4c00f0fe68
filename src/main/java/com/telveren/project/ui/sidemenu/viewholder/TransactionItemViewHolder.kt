/*
 * Binds one wallet transaction into a list row: the stored currency string plus the raw amount,
 * the description, the service name, and an arrow icon chosen by transaction type. A row click
 * reports the item and its adapter position to the shared OnClick with an empty tag.
 */
package com.telveren.project.ui.sidemenu.viewholder

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.skarp.project.R
import com.telveren.project.base.BaseViewHolder
import com.telveren.project.base.OnClick
import com.telveren.project.models.response.WalletTransactionsItem
import com.telveren.project.ui.home.HomeFragment

class TransactionItemViewHolder(view: View) : BaseViewHolder<WalletTransactionsItem>(view) {
    /**
     * A new HomeFragment is built for each view holder and used only to reach its
     * telverenPreference for the currency string.
     */
    private var homeFragment : HomeFragment = HomeFragment()
    override fun bindData(
        dataModel: WalletTransactionsItem,
        onClick: OnClick<WalletTransactionsItem>
    ) {
        itemView.findViewById<AppCompatTextView>(R.id.textViewPrice).text =
            homeFragment.telverenPreference.getString("CURRENCY")+ dataModel.amount

        itemView.findViewById<AppCompatTextView>(R.id.textViewStatus).text = dataModel.description
        itemView.findViewById<AppCompatTextView>(R.id.textViewService).text = dataModel.serviceName
        // 0 = incoming (green up arrow), 1 = outgoing (red down arrow)
        when(dataModel.transactionType){
            0 ->{
                itemView.findViewById<AppCompatImageView>(R.id.imageViewIcon).setBackgroundResource(R.drawable.arrow_up_green)
            }
            1 ->{
                itemView.findViewById<AppCompatImageView>(R.id.imageViewIcon).setBackgroundResource(R.drawable.arrow_down_red)
            }
        }
        itemView.setOnClickListener{
            onClick.onClick(dataModel,adapterPosition,"")
        }
    }
}
