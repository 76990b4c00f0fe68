/*
 * Binds one sub-service row in the order flow: its name, its price text, quantity controls, and
 * add, remove and more-info taps. bindData reads the currency and VAT values from the preferences
 * of a BottomSubServicesListFragment instance and builds the price label. It then applies
 * visibility overrides in order, so later steps win: first the non-aggregate rule, then the paid
 * flag, which hides all pricing. The quantity is stored on the SubServicesItem itself, with -1
 * meaning not added. Add and remove taps change it in place, redraw the controls through
 * populateItemQuantity and report the item, its adapter position and an action string through
 * onClick.
 */
package com.telveren.project.ui.orderflow.viewholder

import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.skarp.project.R
import com.telveren.project.base.BaseViewHolder
import com.telveren.project.base.OnClick
import com.telveren.project.constants.ServiceConstants
import com.telveren.project.models.response.SubServicesItem
import com.telveren.project.ui.orderflow.BottomSubServicesListFragment
import com.telveren.project.utils.StringUtil
import com.telveren.project.utils.UiUtils

import java.text.DecimalFormat

class SubServicesViewHolder(view: View) :
    BaseViewHolder<SubServicesItem>(view) {

    private var quantity = -1
    private var priceNoVAT = ""
    private var VAT_PERCENTAGE = 0.0
    private var VAT = ""
    private var currency: String = ""
    /**
     * A new fragment is created for each holder and is used here only to reach its
     * telverenPreference store.
     */
    private val bottomSubServicesListFragment = BottomSubServicesListFragment()

    override fun bindData(dataModel: SubServicesItem, onClick: OnClick<SubServicesItem>) {
        itemView.findViewById<AppCompatTextView>(R.id.textViewSubService).text =
            dataModel.serviceName
        currency = bottomSubServicesListFragment.telverenPreference.getString("CURRENCY")
        val df = DecimalFormat("#.##")
        VAT_PERCENTAGE = bottomSubServicesListFragment.telverenPreference.getString("VAT").toDouble()
        // When the price is exactly 0.0, the else branch below hides the price view instead of
        // showing a figure.
        if (dataModel.price != 0.0) {

            // For the higgins channel the row shows how much is left rather than a price: max 10.0
            // and use 3 give "7" followed by the remaining string.
            if (StringUtil.isEqual(dataModel.channel, "higgins")) {
                itemView.findViewById<AppCompatTextView>(R.id.textViewVatInc).visibility = View.GONE
                itemView.findViewById<AppCompatTextView>(R.id.textViewPrice).text =
                    "${dataModel.max!!.toInt() - dataModel.use!!} ${context.resources.getString(R.string.remaining)} "

            } else {
                itemView.findViewById<AppCompatTextView>(R.id.textViewPrice).visibility =
                    View.VISIBLE
                // The net figures divide the gross price by the stored VAT value, so with a VAT
                // value of 1.2, a price of 120 gives 100.00 and a VAT share of 20.00.
                priceNoVAT = String.format("%.2f", (dataModel.price!! / VAT_PERCENTAGE))
                VAT = String.format(
                    "%.2f",
                    (dataModel.price!! - (dataModel.price!! / VAT_PERCENTAGE))
                )

                itemView.findViewById<AppCompatTextView>(R.id.textViewPrice).text =
                    "${currency}${df.format((dataModel.price!! / VAT_PERCENTAGE))} +VAT"

                    // Welfare and access-equipment items are rounded to whole units and labelled
                    // per week, so 99.6 shows as 100. Other items use the #.## pattern, which
                    // drops trailing zeros, so 12.50 shows as 12.5.
                    if(dataModel.parentId == ServiceConstants.WELFARE_UNIT || dataModel.parentId == ServiceConstants.ACCESS_EQUIPMENTS){
                        itemView.findViewById<AppCompatTextView>(R.id.textViewPrice).text =
                            "${currency}${String.format("%.0f",(dataModel.price!! / VAT_PERCENTAGE))} +VAT Per Week"

                    }else{
                        itemView.findViewById<AppCompatTextView>(R.id.textViewPrice).text =
                            "${currency}${df.format((dataModel.price!! / VAT_PERCENTAGE))} +VAT"

                    }

            }

        } else {
            itemView.findViewById<AppCompatTextView>(R.id.textViewPrice).visibility = View.GONE
        }
        populateItemQuantity(dataModel)
        itemView.findViewById<AppCompatTextView>(R.id.textViewAdd).setOnClickListener {

            // Adding works only when enableDisable is true. The first tap jumps from -1 straight
            // to minimumQuantity and later taps add one, so with a minimum of 3 the count goes -1,
            // 3, 4.
            if (dataModel.enableDisable!!) {
                if (dataModel.quantity == -1) {
                    dataModel.quantity = dataModel.minimumQuantity!!
                } else {
                    dataModel.quantity++
                }
                populateItemQuantity(dataModel)
                onClick.onClick(dataModel, adapterPosition, "add_service")
            } else {
                // A disabled item shows an error dialog instead, with the aggregate message for
                // the AGGREGATES parent and the concrete message for any other parent.
                if (StringUtil.isEqual(dataModel.parentId.toString(), "${ServiceConstants.AGGREGATES}")) {
                    UiUtils.showMoreInfoDialog(
                        context, context.resources.getString(R.string.aggregate_multiple), context.resources.getString(R.string.errors)
                    )
                } else {
                    UiUtils.showMoreInfoDialog(
                        context, context.resources.getString(R.string.concrete_multiple), context.resources.getString(R.string.errors)
                    )
                }
            }

        }

        // This runs after the price block, so for any parent other than 29 the price view becomes
        // visible, unless a zero price hid it earlier.
        if (!StringUtil.isEqual(dataModel.parentId.toString(), "${ServiceConstants.AGGREGATES}")) {

            // In both channels the VAT-inclusive label is hidden and the price view is shown only
            // for a non-zero price.
            if (StringUtil.isEqual(dataModel.channel, "higgins")) {
                itemView.findViewById<AppCompatTextView>(R.id.textViewVatInc).visibility = View.GONE
                itemView.findViewById<AppCompatTextView>(R.id.textViewPrice).visibility =
                    if (dataModel.price != 0.0) View.VISIBLE else View.GONE
            } else {
                itemView.findViewById<AppCompatTextView>(R.id.textViewVatInc).visibility = View.GONE
                itemView.findViewById<AppCompatTextView>(R.id.textViewPrice).visibility =
                    if (dataModel.price != 0.0) View.VISIBLE else View.GONE
            }

        }

        itemView.findViewById<AppCompatTextView>(R.id.textViewRemove).setOnClickListener {

            // The local counter stops at 0. The model's quantity is decremented on every tap and
            // drops back to the -1 not-added marker from its minimum.
            if (quantity > 0)
                quantity--
            dataModel.quantity =
                if (dataModel.quantity <= dataModel.minimumQuantity!!) -1 else dataModel.quantity - 1

            // With a minimum of 3, taps take the model from 4 to 3 and then to -1, and at -1 the
            // redraw hides the remove button and the count.
            populateItemQuantity(dataModel)
            onClick.onClick(dataModel, adapterPosition, "remove_service")
        }
        // The dialog, titled with serviceName, opens only when a non-empty description exists;
        // otherwise the tap does nothing.
        itemView.findViewById<AppCompatImageView>(R.id.imageViewMoreInfo).setOnClickListener {
            if (dataModel.description != null && dataModel.description!!.isNotEmpty()) {
                UiUtils.showMoreInfoDialog(
                    context,
                    dataModel.description,
                    dataModel.serviceName!!
                )
            }
        }

        // This runs last in bindData, so a paid flag of "1" hides the pricing whatever the earlier
        // steps set.
        if (bottomSubServicesListFragment.telverenPreference.getString("paid").equals("1")) {
            itemView.findViewById<AppCompatTextView>(R.id.textViewVatInc).visibility = View.GONE
            itemView.findViewById<AppCompatTextView>(R.id.textViewPrice).visibility = View.GONE
        }
    }

    /**
     * Remove and count appear once quantity reaches minimumQuantity, using INVISIBLE so the row
     * keeps its layout, and add goes GONE at maximumQuantity. With a minimum of 1 and a maximum of
     * 5, a quantity of -1 shows only add, and a quantity of 5 shows only remove and the count.
     */
    private fun populateItemQuantity(dataModel: SubServicesItem) {
        showHideView(
            if (dataModel.quantity >= dataModel.minimumQuantity!!) View.VISIBLE else View.INVISIBLE,
            dataModel,
            if (dataModel.quantity >= dataModel.maximumQuantity!!) View.GONE else View.VISIBLE
        )
    }

    private fun showHideView(visibility: Int, dataModel: SubServicesItem, countVisibility: Int) {
        itemView.findViewById<AppCompatTextView>(R.id.textViewRemove).visibility = visibility
        itemView.findViewById<AppCompatTextView>(R.id.textViewQuantity).visibility = visibility
        itemView.findViewById<AppCompatTextView>(R.id.textViewQuantity).text =
            dataModel.quantity.toString()
        itemView.findViewById<AppCompatTextView>(R.id.textViewAdd).visibility = countVisibility
    }
}
