/*
 * Shows payment options for an order: pay the full total 30 days after delivery, pay it at the end
 * of the month after delivery, or pay in three monthly instalments with a 4% fee. onViewCreated
 * reads the stored balance, plus the order total and delivery date from the arguments, fills the
 * fixed amounts through setData and wires the radios to onCheckedChanged. That callback keeps the
 * radios mutually exclusive, shows the matching card, and works out the plan code, fee, remaining
 * balance and due dates into shared fields. Continue hands mPayType to the selection listener and
 * closes the screen, first sending the user to company registration if no company number is
 * stored.
 */
package com.telveren.project.ui.orderflow

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView

import com.google.android.material.radiobutton.MaterialRadioButton
import com.skarp.project.R
import com.telveren.project.base.BaseChildFragment
import com.telveren.project.base.BaseFragment
import com.telveren.project.base.OnClick
import com.telveren.project.base.SelectionListner
import com.telveren.project.common.BaseModel
import com.telveren.project.constants.AnimTypes
import com.telveren.project.koin.TelverenPreference
import com.telveren.project.models.user.UpdateCompanyResponse
import com.telveren.project.ui.home.TelverenHomeActivity
import com.telveren.project.ui.home.UpdateCompanyFragment
import com.telveren.project.utils.StringUtil

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import org.koin.android.ext.android.inject

/**
 * The fragment is its own OnCheckedChangeListener, so one callback handles every radio change.
 */
class MpayFragment: BaseChildFragment(), CompoundButton.OnCheckedChangeListener {

    /**
     * Order total from the "total" argument. Bundle.getDouble yields 0.0 when the key is absent,
     * so this is null only when the fragment has no arguments at all.
     */
    private var total: Double? = null
    /**
     * Available balance as a whole number. It stays 0 when nothing is stored, and 0 hides every
     * credit and remaining label on the next radio change.
     */
    private var mPayBalance: Int = 0
    /**
     * Plan code passed to the selection listener on Continue. The radio most recently checked sets
     * it to PAY30, PAY30EOFM or PAY3INSTALMENT, and it stays empty until one is checked.
     */
    private var mPayType: String = ""
    private val telverenPreference by inject<TelverenPreference>()
    private var mPayEndMonth: Boolean = false
    /**
     * Balance minus the chosen plan's full cost, recomputed on each selection. It goes negative
     * when the order costs more than the balance.
     */
    private var mPayRemaining: Double = 0.toDouble()
    private var selectionListener: SelectionListner<String>? = null
    /**
     * Delivery date text from the arguments. It is parsed with the date_format resource and is the
     * base for every due date.
     */
    private var deliveryDate: String? = null


    override fun getAnimTypes(): AnimTypes {
        return AnimTypes.FADED_IN_FADE_OUT
    }

    override fun getAnimDuration(): Long = 300

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_order_mpay, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A non-empty stored balance must be an integer string, since parseInt throws on anything
        // else, including decimals such as 12.5.
        if(!StringUtil.isEqual(telverenPreference.getString("MPAY_BALANCE") , "")){
            mPayBalance = Integer.parseInt(telverenPreference.getString("MPAY_BALANCE"))
        }

        // Arguments are read before setData so that the order amount labels show the passed total.
        arguments?.let {
            total = it.getDouble("total")
            deliveryDate = it.getString("deliveryDate")
        }

        // setData looks views up through requireView, which works here because onViewCreated runs
        // after onCreateView.
        setData()

        // Without a stored company number, the user is sent to registration first, and the plan is
        // reported only after registration succeeds.
        view.findViewById<AppCompatButton>(R.id.buttonContinue).setOnClickListener {
            if(StringUtil.isEqual(telverenPreference.getString("COMPANY_NUMBER"), "")){
                handleAddCompany()
            } else {
                selectionListener?.onSelect(mPayType, "tag")
                activity?.onBackPressed()
            }
        }

        // With the PAYEOM30 flag, the end-of-month plan replaces the 30-day plan. Without it, the
        // visibility set in the layout is kept.
        if (telverenPreference.getBoolean("PAYEOM30")) {
            view.findViewById<MaterialRadioButton>(R.id.radio60).visibility = View.VISIBLE
            view.findViewById<AppCompatTextView>(R.id.textView60).visibility = View.VISIBLE

            view.findViewById<MaterialRadioButton>(R.id.radio30).visibility = View.GONE
            view.findViewById<AppCompatTextView>(R.id.textView30).visibility = View.GONE
        }

        view.findViewById<AppCompatImageView>(R.id.imageViewBack).visibility = View.VISIBLE
        view.findViewById<AppCompatImageView>(R.id.imageViewBack).setOnClickListener {
            handleBackPress()
        }

        // All three radios share this fragment as listener, and radio30 is wired even when the
        // flag hides it.
        view.findViewById<MaterialRadioButton>(R.id.radio60).setOnCheckedChangeListener(this)
        view.findViewById<MaterialRadioButton>(R.id.radio3).setOnCheckedChangeListener(this)
        view.findViewById<MaterialRadioButton>(R.id.radio30).setOnCheckedChangeListener(this)

        // The explainer label and each card's powered-by label open the same external page.
        view.findViewById<AppCompatTextView>(R.id.textViewWhatIsMpay).setOnClickListener {
            sendToMPayTelveren()
        }

        view.findViewById<AppCompatTextView>(R.id.textViewPoweredBy3t).setOnClickListener {
            sendToMPayTelveren()
        }
        view.findViewById<AppCompatTextView>(R.id.textViewPoweredBy30t).setOnClickListener {
            sendToMPayTelveren()
        }
        view.findViewById<AppCompatTextView>(R.id.textViewPoweredBy60t).setOnClickListener {
            sendToMPayTelveren()
        }
    }

    /**
     * If this is never set, Continue still closes the screen but reports no plan.
     */
    fun setSelectionListener(selectionListener: SelectionListner<String>){
        this.selectionListener = selectionListener
    }

    /**
     * When code unchecks the other radios, this method runs again with isChecked false. Those
     * calls skip the plan branches and only run the zero-balance check at the end.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (isChecked) {
            // Any checked radio enables Continue and gives it the active background; nothing here
            // disables it again.
            requireView().findViewById<AppCompatButton>(R.id.buttonContinue).isEnabled = true
            requireView().findViewById<AppCompatButton>(R.id.buttonContinue).setBackgroundResource(R.drawable.button_bg)

            // Thirty-day plan: no fee, and the full total is due 30 days after delivery.
            if (buttonView?.id == R.id.radio30) {
                (requireView().findViewById<MaterialRadioButton>(R.id.radio60)).isChecked = false
                (requireView().findViewById<MaterialRadioButton>(R.id.radio3)).isChecked = false

                requireView().findViewById<CardView>(R.id.card_view_30).visibility = View.VISIBLE
                requireView().findViewById<CardView>(R.id.card_view_60).visibility = View.GONE
                requireView().findViewById<CardView>(R.id.card_view_3).visibility = View.GONE

                mPayType = "PAY30"

                // Example: a balance of 500 and a total of 120.75 give 379.25, shown without
                // rounding.
                mPayRemaining = (mPayBalance - total!!).toDouble()

                requireView().findViewById<AppCompatTextView>(R.id.textViewRemaining30Amount).text =
                    resources.getString(R.string.currency)+mPayRemaining

                // deliveryDate must match date_format or parse throws; date_formats only sets how
                // the due dates are displayed.
                val dateFormat = SimpleDateFormat(resources.getString(R.string.date_format))

                val dateFormats = SimpleDateFormat(resources.getString(R.string.date_formats))
                val date = dateFormat.parse(deliveryDate!!)

                val calendar = Calendar.getInstance()
                calendar.time = date
                // This adds calendar days, so a delivery on 15 Jan is due on 14 Feb.
                calendar.add(Calendar.DAY_OF_MONTH, 30)

                val newDate: Date = calendar.time
                val strDate: String = dateFormats.format(newDate)


                // The full total is shown here, so a total of 120.75 shows as 120.75.
                requireView().findViewById<AppCompatTextView>(R.id.textViewPayDate30).text = resources.getString(R.string.pay_on)+resources.getString(R.string.currency)+total!!+" on "+strDate
            }

            // End-of-month plan: the fee is fixed at 0, and the full total is due on the last day
            // of the month after delivery.
            if (buttonView?.id == R.id.radio60) {

                (requireView().findViewById<MaterialRadioButton>(R.id.radio3)).isChecked = false
                (requireView().findViewById<MaterialRadioButton>(R.id.radio30)).isChecked = false

                requireView().findViewById<CardView>(R.id.card_view_30).visibility = View.GONE
                requireView().findViewById<CardView>(R.id.card_view_3).visibility = View.GONE
                requireView().findViewById<CardView>(R.id.card_view_60).visibility = View.VISIBLE

                mPayType = "PAY30EOFM"

                val changeFaye = 0

                requireView().findViewById<AppCompatTextView>(R.id.textViewProductFee60Amount).text =
                    resources.getString(R.string.currency)+changeFaye

                // With a zero fee, this is simply the balance minus the total.
                mPayRemaining = (mPayBalance - (total!! + changeFaye)).toDouble()

                requireView().findViewById<AppCompatTextView>(R.id.textViewRemaining60Amount).text =
                        resources.getString(R.string.currency)+mPayRemaining

                val dateFormat = SimpleDateFormat(resources.getString(R.string.date_format))
                val dateFormats = SimpleDateFormat(resources.getString(R.string.date_formats))
                val date = dateFormat.parse(deliveryDate!!)

                // Example: a delivery on 10 Jan is due on 28 Feb, or on 29 Feb in a leap year.
                requireView().findViewById<AppCompatTextView>(R.id.textViewPayDate60).text = resources.getString(R.string.pay_on)+resources.getString(R.string.currency)+total!!+" on "+dateFormats.format(getNextDate(date!!))
            }

            // Three-instalment plan: a 4% fee is added, and the sum is split into three equal
            // payments.
            if (buttonView?.id == R.id.radio3) {

                (requireView().findViewById<MaterialRadioButton>(R.id.radio60)).isChecked = false
                (requireView().findViewById<MaterialRadioButton>(R.id.radio30)).isChecked = false

                requireView().findViewById<CardView>(R.id.card_view_30).visibility = View.GONE
                requireView().findViewById<CardView>(R.id.card_view_3).visibility = View.VISIBLE
                requireView().findViewById<CardView>(R.id.card_view_60).visibility = View.GONE

                mPayType = "PAY3INSTALMENT"

                // Example: a total of 100 gives a fee of 4.0, shown without rounding.
                val changeFaye: Double = (total!! * 4) / 100
                requireView().findViewById<AppCompatTextView>(R.id.textViewProductFee3Amount).text =
                    resources.getString(R.string.currency)+changeFaye

                // Example: a balance of 500, a total of 100 and a fee of 4 leave 396, shown as
                // 396.00 by the %.2f format.
                mPayRemaining = (mPayBalance - (total!! + changeFaye)).toDouble()

                requireView().findViewById<AppCompatTextView>(R.id.textViewRemaining3Amount).text =
                    resources.getString(R.string.currency)+String.format("%.2f", mPayRemaining)

                val dateFormat = SimpleDateFormat(resources.getString(R.string.date_format))
                val dateFormats = SimpleDateFormat(resources.getString(R.string.date_formats))
                val date = dateFormat.parse(deliveryDate!!)

                val calendar = Calendar.getInstance()
                calendar.time = date
                // Each instalment date is offset from the delivery date itself rather than from
                // the previous date, so month-end clamping never builds up. A delivery on 31 Jan
                // gives 28 Feb, 31 Mar and 30 Apr in a non-leap year.
                calendar.add(Calendar.MONTH, 1)

                val newDate: Date = calendar.time
                val strDate: String = dateFormats.format(newDate)

                // Example: (100 + 4) / 3 = 34.666…, which each of the three lines prints as 34.67.
                val amountDivide: Double = (total!!+changeFaye)/3

                requireView().findViewById<AppCompatTextView>(R.id.textViewPayDate31).text = resources.getString(R.string.pay_first_on)+resources.getString(R.string.currency)+String.format("%.2f", amountDivide)+" on "+strDate

                calendar.time = date
                calendar.add(Calendar.MONTH, 2)

                val newDate2: Date = calendar.time
                val strDate2: String = dateFormats.format(newDate2)

                requireView().findViewById<AppCompatTextView>(R.id.textViewPayDate32).text = resources.getString(R.string.pay_second_on) +resources.getString(R.string.currency)+String.format("%.2f", amountDivide)+" on "+strDate2

                calendar.time = date
                calendar.add(Calendar.MONTH, 3)

                val newDate3: Date = calendar.time
                val strDate3: String = dateFormats.format(newDate3)

                requireView().findViewById<AppCompatTextView>(R.id.textViewPayDate33).text = resources.getString(R.string.pay_third_on)+resources.getString(R.string.currency)+String.format("%.2f", amountDivide)+" on "+strDate3
            }
        }

        // This runs on every change, checked or not. With a zero balance, it hides the credit and
        // remaining labels on all three cards, so they stay visible until the first radio change.
        if(mPayBalance == 0) {

            requireView().findViewById<AppCompatTextView>(R.id.textViewAvailableCreditAmount).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.textViewAvailableCreditAmount60).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.textViewAvailableCreditAmount3).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.textViewRemaining3Amount).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.textViewRemaining30Amount).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.textViewRemaining60Amount).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.textViewRemaining30).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.textViewRemaining3).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.textViewRemaining60).visibility = View.GONE

            requireView().findViewById<AppCompatTextView>(R.id.textViewAvailableCredit).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.textViewAvailableCredit3).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.textViewAvailableCredit60).visibility = View.GONE

        }
    }

    /**
     * Fills each card's available-credit and order-amount labels once, before any plan is chosen;
     * nothing later updates these labels.
     */
    private fun setData(){
        requireView().findViewById<AppCompatTextView>(R.id.textViewAvailableCreditAmount3).text =
            resources.getString(R.string.currency)+mPayBalance
        requireView().findViewById<AppCompatTextView>(R.id.textViewAvailableCreditAmount60).text =
            resources.getString(R.string.currency)+mPayBalance
        requireView().findViewById<AppCompatTextView>(R.id.textViewAvailableCreditAmount).text =
            resources.getString(R.string.currency)+mPayBalance

        requireView().findViewById<AppCompatTextView>(R.id.textViewThisOrderAmount).text =
            resources.getString(R.string.currency)+total
        requireView().findViewById<AppCompatTextView>(R.id.textViewThisOrderAmount3).text =
            resources.getString(R.string.currency)+total
        requireView().findViewById<AppCompatTextView>(R.id.textViewThisOrderAmount60).text =
            resources.getString(R.string.currency)+total
    }


    /**
     * Hands the link to any app that handles ACTION_VIEW; startActivity throws
     * ActivityNotFoundException if no app can.
     */
    private fun sendToMPayTelveren() {
        val openURL = Intent(Intent.ACTION_VIEW)
        openURL.data = Uri.parse("https://marketfinance.com/telveren-marketpay")
        startActivity(openURL)
    }

    private fun handleAddCompany() {
        val updateCompanyFragment = UpdateCompanyFragment();
        // The registration screen calls this back with its result. The plan is reported and this
        // screen closed only on response code 0; any other code shows the response description
        // instead.
        updateCompanyFragment.companyRegListener = object : OnClick<BaseModel> {
            override fun onClick(dataModel: BaseModel, pos: Int, tag: String) {

                when (dataModel) {
                    is UpdateCompanyResponse -> {
                        if (dataModel.code == 0) {
                            selectionListener?.onSelect(mPayType, "tag")
                            activity?.onBackPressed()
                        } else {
                            // description is force-unwrapped, so a failed response must carry one.
                            showMessage(dataModel.description!!)
                        }
                    }
                }
            }
        }
        changeScreen(updateCompanyFragment)
    }

    // Last day of the month after the given date.
    private fun getNextDate(nowDate: Date): Date {
        // Example: 31 Jan plus one month clamps to 28 Feb, which is already the last day, while 15
        // Mar becomes 15 Apr and then 30 Apr.
        val calendar = Calendar.getInstance()
        calendar.time = nowDate
        calendar.add(Calendar.MONTH, 1)
        calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE))
        return calendar.time
    }

    private fun changeScreen(baseFragment: BaseFragment) {
        // If the host is not TelverenHomeActivity, the company screen is never shown and the Continue
        // tap has no visible effect.
        if (activity is TelverenHomeActivity) {
            val homeActivity = activity as TelverenHomeActivity
            // The tag is always the string "BaseFragment", whichever fragment is being added.
            val tag = BaseFragment::class.java.simpleName
            homeActivity.addFragment(baseFragment, tag, true)
        }
    }
}
