/*
 * Binds one promo coupon card: the coupon code, a three-part offer line, a max-uses condition and
 * an Apply control. isFixed picks between a fixed-amount layout, where the first text shows the
 * currency and amount in scarlet, and a percentage layout, where the second text carries the
 * highlighted figure. The colours captured at construction let whichever text is not highlighted
 * get its layout colours back when a reused view switches layouts. Card taps and Apply taps both
 * go to the shared OnClick, told apart by their action strings.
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

class MerchantPromosViewHolder(view: View) : BaseViewHolder<PromoItem>(view) {

    private var isCollapsed = true

    /**
     * Read once in the constructor, before any bind recolours the views, so these hold the colour
     * state lists defined in the layout.
     */
    private val offerText1Colors =
        view.findViewById<AppCompatTextView>(R.id.textViewOfferText1).textColors
    private val offerText2Colors =
        view.findViewById<AppCompatTextView>(R.id.textViewOfferText2).textColors

    override fun bindData(dataModel: PromoItem, onClick: OnClick<PromoItem>) {
        with(itemView) {
            findViewById<AppCompatTextView>(R.id.textViewCouponCode).text = dataModel.couponCode

            // Only 1 and 0 are handled; any other isFixed value leaves all three offer texts and
            // their colours as the last bind set them.
            when (dataModel.isFixed) {
                1 -> {
                    findViewById<AppCompatTextView>(R.id.textViewOfferText1).setTextColor(
                        ContextCompat.getColor(
                            context, R.color
                                .scarlet
                        )
                    )
                    findViewById<AppCompatTextView>(R.id.textViewOfferText2).setTextColor(offerText2Colors)
                    findViewById<AppCompatTextView>(R.id.textViewOfferText2).text =
                        context.resources.getString(R.string.off)
                    // For discount 5 this line reads the currency string followed by 5, with the
                    // off and on-your-order strings around it.
                    findViewById<AppCompatTextView>(R.id.textViewOfferText1).text =
                        "${context.resources.getString(R.string.currency)}${dataModel.discount}"
                    findViewById<AppCompatTextView>(R.id.textViewOfferText3).text =
                        context.resources.getString(R.string.on_your_order)
                }
                0 -> {
                    findViewById<AppCompatTextView>(R.id.textViewOfferText2).setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.scarlet
                        )
                    )
                    findViewById<AppCompatTextView>(R.id.textViewOfferText1).setTextColor(offerText1Colors)
                    findViewById<AppCompatTextView>(R.id.textViewOfferText1).text =
                        context.resources.getString(R.string.get)
                    // For discount 20 this line reads 20 followed by the percentage string,
                    // between the get and discount strings.
                    findViewById<AppCompatTextView>(R.id.textViewOfferText2).text =
                        "${dataModel.discount}${context.resources.getString(R.string.percentage)}"
                    findViewById<AppCompatTextView>(R.id.textViewOfferText3).text =
                        context.resources.getString(R.string.discount)
                }
            }

            if (StringUtil.isEqual(dataModel.classType, "1")) {
                findViewById<AppCompatTextView>(R.id.textViewApply).visibility = View.VISIBLE
            } else {
                findViewById<AppCompatTextView>(R.id.textViewApply).visibility = View.VISIBLE
            }

            // Joined with one space: maxUses 10 gives the max_users string, a space, then 10.
            findViewById<AppCompatTextView>(R.id.textViewCondition).text =
                context.resources.getString(R.string.max_users) + " " + dataModel.maxUses

            setOnClickListener { onClick.onClick(dataModel, adapterPosition, "") }

            // The Apply text view has its own listener, so a tap on it is handled there and
            // reports "Apply promo" instead of the card's empty action string.
            findViewById<AppCompatTextView>(R.id.textViewApply).setOnClickListener {
                onClick.onClick(
                    dataModel,
                    adapterPosition, "Apply promo"
                )
            }

        }
    }

    private fun handleMoreClick() {
        if (isCollapsed) {
            isCollapsed = false
            itemView.findViewById<AppCompatTextView>(R.id.textViewMore).text =
                context.resources.getString(R.string.more_minus)
            itemView.findViewById<ConstraintLayout>(R.id.clExpandedItems).visibility = View.VISIBLE
            itemView.findViewById<AppCompatTextView>(R.id.textViewTerms).visibility = View.GONE
        } else {
            isCollapsed = true
            itemView.findViewById<AppCompatTextView>(R.id.textViewMore).text =
                context.resources.getString(R.string.more_plus)
            itemView.findViewById<ConstraintLayout>(R.id.clExpandedItems).visibility = View.GONE
            itemView.findViewById<AppCompatTextView>(R.id.textViewTerms).visibility = View.VISIBLE
        }
    }
}
