/*
 * Binds the recharge header, where a typed amount is written straight back into the bound
 * GetWalletBalance. bindData stores the model, restores its rechargeAmount into the edit text, and
 * then attaches the watcher, which copies each edit into the stored model.
 */
package com.telveren.project.ui.sidemenu.viewholder

import android.annotation.SuppressLint
import android.text.Editable
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import com.skarp.project.R
import com.telveren.project.base.BaseViewHolder
import com.telveren.project.base.OnClick
import com.telveren.project.common.TelverenTextWatcher
import com.telveren.project.models.response.GetWalletBalance
import com.telveren.project.utils.CommonUtil

class WalletRechargeHeaderViewHolder(view: View) : BaseViewHolder<GetWalletBalance>(view) {
    /**
     * This holds the latest bound model, so a recycled holder writes edits to the item it
     * currently shows; it is null until the first bind.
     */
    private var balance: GetWalletBalance? = null

    @SuppressLint("SetTextI18n")
    override fun bindData(dataModel: GetWalletBalance, onClick: OnClick<GetWalletBalance>) {
        balance = dataModel
        // Only rechargeType 0 sets the label; other values leave the text already in the view.
        when (dataModel.rechargeType) {
            0 -> itemView.findViewById<AppCompatTextView>(R.id.textViewAvailableBalance).text =
                context.resources.getText(R.string.recharge_credit)
        }
        // Detach the watcher while restoring the amount so the model isn't overwritten
        itemView.findViewById<AppCompatEditText>(R.id.editTextAmount)
            .removeTextChangedListener(telverenTextWatcher)
        itemView.findViewById<AppCompatEditText>(R.id.editTextAmount)
            .setText(balance?.rechargeAmount ?: "")
        itemView.findViewById<AppCompatTextView>(R.id.textViewWalletBalance).text =
            context.resources.getString(R.string.currency) + CommonUtil.getFormattedAmount(dataModel.balance!!.toInt())
        itemView.setOnClickListener{
            onClick.onClick(dataModel,adapterPosition,"")
        }
        itemView.findViewById<AppCompatEditText>(R.id.editTextAmount)
            .addTextChangedListener(telverenTextWatcher)
    }


    /**
     * This is built when the holder is constructed, before any bind, so the same instance can be
     * removed and re-added on every bind.
     */
    private val telverenTextWatcher = object : TelverenTextWatcher() {
        override fun afterTextChanged(s: Editable?) {
            super.afterTextChanged(s)
            balance?.rechargeAmount = s.toString()

        }
    }
}
