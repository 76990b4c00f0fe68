/*
 * Fills a promo card from a PromoItem and wires its three tap targets. The discount wording
 * follows isFixed: the figure is drawn in scarlet and the other offer text is reset to its layout
 * colour. Card taps and Apply taps reach the same OnClick and are told apart by tag. The More link
 * only toggles the holder's isCollapsed flag through handleMoreClick.
 */
package com.telveren.project.ui.home.viewholder

import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.skarp.project.R
import com.telveren.project.base.BaseViewHolder
import com.telveren.project.base.OnClick
import com.telveren.project.models.response.PromoItem
import com.telveren.project.utils.StringUtil

/**
 * Binds one promo card. The expand state is kept in the holder, not in PromoItem, and every bind
 * starts the card collapsed.
 */
class TelverenPromosViewHolder(view: View) :

    BaseViewHolder<PromoItem>(view) {
    /**
     * Read and flipped only by handleMoreClick.
     */
    private var isCollapsed = true
    /**
     * Layout colours are captured once per holder. A recycled card that switches between fixed and
     * percentage offers can then restore the text that is not highlighted.
     */
    private val defaultOfferText1Colors = view.findViewById<AppCompatTextView>(R.id.textViewOfferText1).textColors
    private val defaultOfferText2Colors = view.findViewById<AppCompatTextView>(R.id.textViewOfferText2).textColors
    override fun bindData(dataModel: PromoItem, onClick: OnClick<PromoItem>) {
        // Setting false and then toggling leaves isCollapsed true, with details hidden and terms
        // shown, whatever state the recycled holder was in.
        isCollapsed = false
        handleMoreClick()
        itemView.findViewById<AppCompatTextView>(R.id.textViewCouponCode).text = dataModel.couponCode
        // isFixed 1 is a fixed amount: a discount of 5 reads as the currency string plus 5 in
        // scarlet, followed by the off text. Any other isFixed value, null included, leaves all
        // three offer texts and colours as the previous bind set them.
        if (dataModel.isFixed != null && dataModel.isFixed == 1) {
            itemView.findViewById<AppCompatTextView>(R.id.textViewOfferText1).setTextColor(ContextCompat.getColor(context, R.color.scarlet))
            itemView.findViewById<AppCompatTextView>(R.id.textViewOfferText2).setTextColor(defaultOfferText2Colors)
            itemView.findViewById<AppCompatTextView>(R.id.textViewOfferText2).text = context.resources.getString(R.string.off)
            itemView.findViewById<AppCompatTextView>(R.id.textViewOfferText1).text = context.resources.getString(R.string.currency)+ dataModel.discount
            itemView.findViewById<AppCompatTextView>(R.id.textViewOfferText3).text = context.resources.getString(R.string.on_your_order)
        } else if (dataModel.isFixed != null && dataModel.isFixed == 0) {
            // isFixed 0 is a percentage: a discount of 10 shows as 10 plus the percentage string
            // in scarlet, between the get and discount texts.
            itemView.findViewById<AppCompatTextView>(R.id.textViewOfferText2).setTextColor(ContextCompat.getColor(context, R.color.scarlet))
            itemView.findViewById<AppCompatTextView>(R.id.textViewOfferText1).setTextColor(defaultOfferText1Colors)

            itemView.findViewById<AppCompatTextView>(R.id.textViewOfferText1).text = context.resources.getString(R.string.get)
            itemView.findViewById<AppCompatTextView>(R.id.textViewOfferText2).text = dataModel.discount.toString() + context.resources.getString(R.string.percentage)
            itemView.findViewById<AppCompatTextView>(R.id.textViewOfferText3).text = context.resources.getString(R.string.discount)
        }

        // Apply is shown only when StringUtil.isEqual matches classType to "1".
        if (StringUtil.isEqual(dataModel.classType,"1")) {
            itemView.findViewById<AppCompatTextView>(R.id.textViewApply).visibility = View.VISIBLE
        }else{
            itemView.findViewById<AppCompatTextView>(R.id.textViewApply).visibility = View.GONE
        }

        itemView.findViewById<AppCompatTextView>(R.id.textViewOfferTitle).text = dataModel.title
        itemView.findViewById<AppCompatTextView>(R.id.textViewShortDescription).text = dataModel.shortDesc
        itemView.findViewById<AppCompatTextView>(R.id.textViewFullDescription).text = dataModel.fulDesc
        itemView.findViewById<AppCompatTextView>(R.id.textViewCondition).text = context.resources.getString(R.string.max_users)+" "+dataModel.maxUses
        itemView.setOnClickListener {
            onClick.onClick(dataModel, adapterPosition, "")
        }

        // Expanding only changes views in this holder. The state is not written to PromoItem, so
        // the next bind collapses the card again.
        itemView.findViewById<AppCompatTextView>(R.id.textViewMore).setOnClickListener {
            handleMoreClick()
        }

        // The "Apply promo" tag lets the callback tell this tap from a card tap, which sends an
        // empty tag.
        itemView.findViewById<AppCompatTextView>(R.id.textViewApply).setOnClickListener {
           onClick.onClick(dataModel, adapterPosition, "Apply promo")
        }
    }

    // Toggles between the expanded details and the collapsed terms line
    private fun handleMoreClick() {
        if (isCollapsed) {
            isCollapsed = false
            itemView.findViewById<AppCompatTextView>(R.id.textViewMore).text = context.resources.getString(R.string.more_minus)
            itemView.findViewById<ConstraintLayout>(R.id.clExpandedItems).visibility = View.VISIBLE
            itemView.findViewById<AppCompatTextView>(R.id.textViewTerms).visibility = View.GONE
        } else {
            isCollapsed = true
            itemView.findViewById<AppCompatTextView>(R.id.textViewMore).text = context.resources.getString(R.string.more_plus)
            itemView.findViewById<ConstraintLayout>(R.id.clExpandedItems).visibility = View.GONE
            itemView.findViewById<AppCompatTextView>(R.id.textViewTerms).visibility = View.VISIBLE
        }
    }
}
