/*
 * Shows a form where the user enters a card holder name and card details, turns the card details
 * into a Stripe token, and sends the name and token to JobFlowViewModel.addCard. The returned
 * LiveData is observed while the view exists. On success the new card goes to the selection
 * listener and the screen closes; on error a message is shown. Two text watchers format a card
 * number into groups of four digits and an expiry into MM/YY. The expiry watcher sets the
 * expValidate flag, and checkValidation reads that flag as its last check.
 */
package com.telveren.project.ui.home

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import com.skarp.project.R
import com.telveren.project.base.BaseChildFragment
import com.telveren.project.base.SelectionListner
import com.telveren.project.common.BaseModel
import com.telveren.project.common.RequestStatus
import com.telveren.project.common.Resource
import com.telveren.project.common.TelverenCardValidator
import com.telveren.project.common.TelverenTextWatcher
import com.telveren.project.constants.AnimTypes
import com.telveren.project.models.response.AddCardResponse
import com.telveren.project.ui.orderflow.viewmodels.JobFlowViewModel
import com.telveren.project.utils.CommonUtil
import com.telveren.project.utils.StringUtil
import com.telveren.project.utils.UiUtils
import com.stripe.android.ApiResultCallback
import com.stripe.android.PaymentConfiguration
import com.stripe.android.Stripe
import com.stripe.android.model.Token
import kotlinx.android.synthetic.main.fragment_add_card.*
import org.koin.android.viewmodel.ext.android.getViewModel
import java.lang.ref.WeakReference
import timber.log.Timber

class AddCardFragment : BaseChildFragment() {
    /**
     * Set only by the expiry watcher's afterTextChanged once the text has at least five
     * characters, so checkValidation rejects the expiry until a full MM/YY has been typed.
     */
    private var expValidate = false

    /**
     * Stays null unless setSelectionListener is called; then a successful save just shows the
     * dialog and goes back.
     */
    private var selectionListener: SelectionListner<BaseModel>? = null
    val weakActivity = WeakReference<Activity?>(activity)

    /**
     * Resolved lazily, so the view model is first looked up when the Stripe success callback calls
     * addCard.
     */
    private val jobFlowViewModel by lazy {
        getViewModel<JobFlowViewModel>()
    }

    /**
     * Last formatted card number; the watcher compares against it to ignore the change that its
     * own replace call causes.
     */
    private var current = ""
    private var month = ""
    private var year = ""
    /**
     * Id of the most recent Stripe token, sent to addCard together with the holder name.
     */
    private var cardToken = ""


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_add_card, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        imageViewClose.setOnClickListener {
            hideKeyboard(editTextCardNumber)
            handleBackPress()
        }

        buttonSave.setOnClickListener {
            handleSave()
        }
    }


    /**
     * Checks the holder name first, then takes the card details from the Stripe widget, and only
     * then requests a token; the backend call happens inside the token callback.
     */
    private fun handleSave() {
        val holderName = editTextCardHolder.text.toString()
        if (StringUtil.isEmpty(holderName)) {
            editTextCardHolder.error = getString(R.string.enter_valid_name)
            return
        }

        // The Stripe widget gives null when its input is incomplete or invalid; in that case the
        // save stops here with no message.
        val cardParams = cardInputWidget.cardParams

        if (cardParams != null) {
            val stripe = Stripe(requireContext(), PaymentConfiguration.getInstance(requireContext()).publishableKey)
            stripe.createCardToken(cardParams, null, null, object : ApiResultCallback<Token> {
                override fun onSuccess(result: Token) {
                    // The token callback can arrive after the view is gone; with no view lifecycle
                    // owner there is nothing to observe on, so the result is dropped.
                    val owner = viewLifecycleOwnerLiveData.value ?: return
                    Timber.d("tkeys==${stripe}")
                    cardToken = result.id
                    showBusyProgress()
                    // Each successful token adds a fresh observer on a new LiveData tied to the
                    // view lifecycle.
                    jobFlowViewModel.addCard(holderName, cardToken).observe(owner, getAddCardExistObserver())

                }

                override fun onError(e: Exception) {
                    showError(e.toString())
                    Timber.d("tkey==$e")
                }
            })
        }
    }

    /**
     * Checks the fields in a fixed order: number, CVV, name, expiry text, then the expValidate
     * flag. Only the first failing field gets an error. Example: a valid number with an empty CVV
     * marks only the CVV field.
     */
    private fun checkValidation(cardNumber: String, expiryMonth: String, cvvNumber: String, holderName: String): Boolean {
        return when {
            !TelverenCardValidator.validateCardNumber(cardNumber) -> {
                editTextCardNumber.error = getString(R.string.valid_card_number)
                false
            }
            StringUtil.isEmpty(cvvNumber) -> {
                editTextCvv.error = getString(R.string.valid_card_cvv_number)
                false
            }
            StringUtil.isEmpty(holderName) -> {
                editTextCardHolder.error = getString(R.string.enter_valid_name)
                false
            }
            StringUtil.isEmpty(expiryMonth) -> {
                editTextExpires.error = getString(R.string.valid_card_expiry_number)
                false
            }
            else -> {
                if (expValidate) true else {
                    editTextExpires.error = getString(R.string.valid_card_expiry_number)
                    false
                }
            }
        }
    }


    // Groups the digits of the card number in blocks of four
    private val cardNumberTextWatcher = object : TelverenTextWatcher() {
        // Strips non-digits and regroups up to 16 digits, so "42424242" becomes "4242 4242". With
        // more than 16 digits, current is left unchanged and the text is restored to it, which
        // caps the input at 16. A 17th digit after "4242 4242 4242 4242" gives 20 characters and
        // moves focus to the CVV field.
        override fun afterTextChanged(s: Editable?) {
            super.afterTextChanged(s)
            if (s.toString() != current) {
                val cleanString = s.toString().replace(nonDigits, "")

                if (cleanString.length <= 16) {
                    current = cleanString.chunked(4).joinToString(" ")
                    // Clearing the filters stops a filter such as a length limit from cutting the
                    // replacement below.
                    s?.filters = arrayOfNulls<InputFilter>(0)
                } else {
                    if (s?.length == 20) {
                        val cardType = TelverenCardValidator.getCardType(s.toString())
                        Timber.d("cardType=$cardType")
                        editTextCvv.requestFocus()
                    }
                }
                // The replace fires this watcher again, but then the text equals current, so it
                // returns at once.
                s?.replace(0, s.length, current, 0, current.length)
            }
        }
    }

    // Keeps the expiry date in the MM/YY form while typing
    private val cardExpiryTextWatcher = object : TelverenTextWatcher() {
        // Typing the second digit of "12" gives start 1 and count 1, so the text becomes "12/".
        // Deleting the digit after "12/" gives start 3 and before 1, so it becomes "12". Text such
        // as "1225" with no slash becomes "12/25". Each setText runs this method again.
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            Timber.d("Text:$s,start:$start,Removed:$before,Added:$count")
            val length = s?.length ?: 0

            if (start == 1 && (start + count == 2) && s?.contains('/') == false) {
                val text = "$s/"
                editTextExpires.setText(text)
                editTextExpires.setSelection(text.length)
            } else if (start == 3 && (start - before) == 2 && s?.contains('/') == true) {
                val text = s.toString().replace("/", "")
                editTextExpires.setText(text)
                editTextExpires.setSelection(text.length)
            } else if (length > 2) {
                if (s?.contains('/') == false) {
                    month = s.subSequence(0, 2).toString()
                    year = s.subSequence(2, length).toString()
                    val text = "$month/$year"

                    editTextExpires.setText(text)
                    editTextExpires.setSelection(text.length)
                }
            }
        }

        override fun afterTextChanged(s: Editable?) {
            super.afterTextChanged(s)
            // Example: for "12/25", month is "12" and year is "25", taken from index 3 onward;
            // only then is the expiry date checked and expValidate updated.
            if (s!!.length >= 5) {
                month = s.toString().substring(0, 2)
                year = s.toString().substring(3, s.length)
                Timber.d("CheckExpDate:${CommonUtil.isValidCardExpiryDate(s.toString())}")
                expValidate = CommonUtil.isValidCardExpiryDate(s.toString())
            }
        }

    }

    /**
     * Maps the request status to UI: success passes the data on, error hides progress and shows
     * the message, and loading shows progress.
     */
    private fun getAddCardExistObserver(): Observer<Resource<AddCardResponse>> {
        return Observer {
            when (it.status) {
                RequestStatus.SUCCESS -> {
                    handleAddCardResponse(it.data!!)
                }
                RequestStatus.ERROR -> {
                    handleError(message = it.message!!)
                }
                RequestStatus.LOADING -> {
                    showBusyProgress()
                }
                else -> {}
            }
        }
    }

    private fun handleError(message: String) {
        hideBusyProgress()
        showError(message)
    }


    private fun handleAddCardResponse(response: AddCardResponse) {
        hideBusyProgress()

        // A code of 0 means the card was added; a null code or any other code shows the response
        // description.
        if (response.code == null || response.code != 0) {
            showError(response.description!!)
        } else {
            UiUtils.showSuccessDialog(requireContext(), getString(R.string.success), getString(R.string.card_added_success))
            // Hands the added card to the listener with the "Add Card" tag, then leaves the screen
            // with a back press.
            selectionListener?.onSelect(response.addCardResult!!, "Add Card")
            activity?.onBackPressed()
        }
    }

    fun setSelectionListener(selectionListener: SelectionListner<BaseModel>) {
        this.selectionListener = selectionListener
    }

    companion object {
        /**
         * Matches any single non-digit character, so spaces and other separators are removed from
         * the card number.
         */
        private val nonDigits = Regex("[^\\d]")

    }

    /**
     * Transition animation for this screen: fade in and out over 300 ms.
     */
    override fun getAnimTypes(): AnimTypes
        = AnimTypes.FADED_IN_FADE_OUT
    override fun getAnimDuration(): Long
        = 300

}
