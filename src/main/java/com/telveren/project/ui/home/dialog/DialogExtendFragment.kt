/*
 * Shows a dialog for extending a booking by an entered quantity, prices it and hands the result
 * back to the caller. Arguments supply the booking and sub-service, and the first sub-service
 * price becomes the unit price for every total shown while the quantity is edited. Wallet and
 * credit balances come from preferences, and the card list from the activity-shared
 * JobFlowViewModel supplies the default card and enables confirm. The wallet and credit switches
 * each turn the other off and rewrite paymentType and cardId. Confirm packs those fields with the
 * last computed cost into an ExtendRequest, passes it to serviceSelectionListener and closes the
 * dialog.
 */
package com.telveren.project.ui.home.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import com.skarp.project.R
import com.telveren.project.base.OnClick
import com.telveren.project.common.BaseModel
import com.telveren.project.common.RequestStatus
import com.telveren.project.common.Resource
import com.telveren.project.koin.TelverenPreference
import com.telveren.project.models.response.BookingListItem
import com.telveren.project.models.response.GetCardListResponse
import com.telveren.project.models.response.GetSubServicesResponse
import com.telveren.project.models.user.ExtendRequest
import com.telveren.project.ui.orderflow.viewmodels.JobFlowViewModel
import com.telveren.project.utils.CommonUtil
import com.telveren.project.utils.StringUtil
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.sharedViewModel
import timber.log.Timber

class DialogExtendFragment : DialogFragment() {
    private var bookingData: BookingListItem? = null
    private var subServiceData: GetSubServicesResponse? = null
    /**
     * sharedViewModel takes the ViewModel scoped to the host activity, so the card list request is
     * made on the same instance other screens of that activity use.
     */
    private val jobFlowViewModel: JobFlowViewModel by sharedViewModel()
    private val telverenPreference: TelverenPreference by inject()
    private var extendRequest: ExtendRequest? = null
    /**
     * Recomputed on each non-empty quantity edit and sent as-is on confirm; an emptied field
     * leaves the previous value here, but confirm refuses an empty quantity.
     */
    private var extensionCost = 0.0
    // 0 = default card, 1 = wallet, 2 = credit
    private var paymentType = 0
    /**
     * Empty while wallet or credit is selected and before the card list has loaded; otherwise the
     * id of the first listed card.
     */
    private var cardId = ""
    private var defaultCardId = ""
    /**
     * Stays 0.0 when no SUB_SERVICE_DATA argument is given, so every total is computed from zero.
     */
    private var servicePrice = 0.0
    /**
     * Assigned by the caller before showing the dialog; when null, confirm only dismisses and the
     * request goes nowhere.
     */
    var serviceSelectionListener: OnClick<BaseModel>? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle only affects the dialog if called before the dialog is built, which is why it
        // sits in onCreate.
        setStyle(STYLE_NORMAL, android.R.style.ThemeOverlay_Material_Dialog_Alert)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_extend_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<AppCompatImageView>(R.id.imageViewClose).setOnClickListener {
            this.dismiss()
        }
        // Reads the arguments before the quantity watcher below is attached, so servicePrice is
        // set before any total is computed.
        handleData()
        requireView().findViewById<AppCompatImageView>(R.id.imageViewClose).setOnClickListener {
            this.dismiss()
        }
        requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).setOnClickListener {
            // Only emptiness is checked here; the text is converted with toInt in handleConfirm.
            if (!StringUtil.isEmpty(
                    requireView().findViewById<AppCompatEditText>(
                        R.id.editTextQuantity
                    ).text.toString()
                )
            ) {
                handleConfirm()
            } else {
                requireView().findViewById<AppCompatEditText>(R.id.editTextQuantity).error =
                    resources.getString(R.string.invaid_weeks)
            }

        }

        // The total is rebuilt from the current field text on every change; a Double prints with a
        // decimal point, so a cost of 25 shows as the currency string, a space, then "25.0".
        CommonUtil.onChange(requireView().findViewById<AppCompatEditText>(R.id.editTextQuantity)) {
            if (StringUtil.getStringLength(it) > 0) {
                extensionCost = CommonUtil.calculateServicePrice(
                    servicePrice, requireView().findViewById<AppCompatEditText>(
                        R.id.editTextQuantity
                    ).text.toString().toInt()
                )
                requireView().findViewById<AppCompatTextView>(R.id.textViewTotalAmount).text =
                    resources.getString(R.string.currency) + " " + extensionCost
            } else {
                requireView().findViewById<AppCompatTextView>(R.id.textViewTotalAmount).text =
                    resources.getString(R.string.currency) + " 0"
            }
        }

        requireView().findViewById<SwitchCompat>(R.id.switchWallet)
            .setOnCheckedChangeListener { _, isChecked ->
                handleWalletSwitch(isChecked)
            }

        requireView().findViewById<SwitchCompat>(R.id.switchCredit)
            .setOnCheckedChangeListener { _, isChecked ->
                handleCreditSwitch(isChecked)
            }
        // No space is put between the currency and the stored balance here, unlike the total
        // above.
        requireView().findViewById<AppCompatTextView>(R.id.textViewWalletAmount).text =
            getString(R.string.currency) + telverenPreference.getString("WALLET_BALANCE")
        // The credit balance is read under the key "0"; an empty value shows the zero string
        // instead of a currency amount.
        if (telverenPreference.getString("0").isNotEmpty()) {
            requireView().findViewById<AppCompatTextView>(R.id.textViewCreditAmount).text =
                getString(R.string.currency) + telverenPreference.getString("0")
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.textViewCreditAmount).text =
                resources.getString(R.string.zero)
        }
        // Observing with viewLifecycleOwner stops delivery once the dialog's view is destroyed, so
        // the handlers below never touch a dead view.
        jobFlowViewModel.fetchCardList()
            .observe(viewLifecycleOwner, getDefaultCardListExistObserver())

    }

    /**
     * A null resource or status falls into the else branch and is only logged.
     */
    private fun getDefaultCardListExistObserver(): Observer<Resource<GetCardListResponse>> {
        return Observer<Resource<GetCardListResponse>> {
            when (it?.status) {
                RequestStatus.LOADING -> requireView().findViewById<AppCompatTextView>(R.id.textViewDefaultCard).text =
                    resources.getString(R.string.loading_payment)
                RequestStatus.ERROR -> handleCrdListError(it.message!!)
                RequestStatus.SUCCESS -> handleDefaultCardResponse(it.data!!)
                else -> {
                    Timber.d("Loading")
                }
            }
        }
    }

    private fun handleDefaultCardResponse(data: GetCardListResponse) {
        // The first card in the list is taken as the default; its id is also kept so it can be
        // restored when a balance switch is turned off.
        cardId = data.cardList!![0].id!!
        defaultCardId = cardId
        // The label shows the card prefix followed by the card's last four digits.
        requireView().findViewById<AppCompatTextView>(R.id.textViewDefaultCard).text =
            resources.getString(R.string.card_prefix) + data.cardList!![0].card?.last4
        requireView().findViewById<AppCompatButton>(R.id.buttonConfirm)
            .setBackgroundResource(R.drawable.button_bg)
        // This success path is the only place in this class that enables the confirm button.
        requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).isEnabled = true
    }

    private fun handleCrdListError(message: String) {
        requireView().findViewById<AppCompatTextView>(R.id.textViewDefaultCard).text =
            resources.getString(R.string.no_payment)
        // On failure cardId stays empty, so a request confirmed with the default card type would
        // carry an empty card id.
        Timber.d("card error$message")
    }

    private fun handleWalletSwitch(isChecked: Boolean) {
        if (isChecked) {
            paymentType = 1
            cardId = ""
            // Turning credit off here calls handleCreditSwitch(false); since paymentType is
            // already 1, its reset branch is skipped and the wallet choice holds.
            requireView().findViewById<SwitchCompat>(R.id.switchCredit).isChecked = false
            requireView().findViewById<AppCompatTextView>(R.id.textViewDefaultCard)
                .setTextColor(ContextCompat.getColor(requireContext(), R.color.grey_c7))
            requireView().findViewById<AppCompatTextView>(R.id.textViewWalletAmount).setTextColor(
                ContextCompat.getColor(requireContext(), R.color.light_green)
            )
        } else {
            // Turning the wallet off falls back to the default card type and its card id, unless
            // credit has just been chosen instead.
            if (paymentType == 1) {
                paymentType = 0
                cardId = defaultCardId
            }
            requireView().findViewById<AppCompatTextView>(R.id.textViewWalletAmount)
                .setTextColor(ContextCompat.getColor(requireContext(), R.color.grey_c7))
            requireView().findViewById<AppCompatTextView>(R.id.textViewDefaultCard)
                .setTextColor(ContextCompat.getColor(requireContext(), R.color.darker_grey))
        }
    }

    private fun handleCreditSwitch(isChecked: Boolean) {
        if (isChecked) {
            paymentType = 2
            cardId = ""
            // Mirrors the wallet case: switching wallet off runs handleWalletSwitch(false), which
            // keeps paymentType 2 because it is no longer 1.
            requireView().findViewById<SwitchCompat>(R.id.switchWallet).isChecked = false
            requireView().findViewById<AppCompatTextView>(R.id.textViewDefaultCard)
                .setTextColor(ContextCompat.getColor(requireContext(), R.color.grey_c7))
            requireView().findViewById<AppCompatTextView>(R.id.textViewCreditAmount).setTextColor(
                ContextCompat.getColor(requireContext(), R.color.light_green)
            )
        } else {
            // Only undoes the choice if credit is still the active type, so a switch turned off
            // because wallet was chosen does not overwrite it.
            if (paymentType == 2) {
                paymentType = 0
                cardId = defaultCardId
            }
            requireView().findViewById<AppCompatTextView>(R.id.textViewCreditAmount)
                .setTextColor(ContextCompat.getColor(requireContext(), R.color.grey_c7))
            requireView().findViewById<AppCompatTextView>(R.id.textViewDefaultCard)
                .setTextColor(ContextCompat.getColor(requireContext(), R.color.darker_grey))
        }
    }

    /**
     * Without arguments, bookingData and subServiceData stay null and servicePrice stays 0.0.
     */
    private fun handleData() {
        if (arguments != null) {
            bookingData = arguments?.getParcelable("BOOKING_DATA")
            subServiceData = arguments?.getParcelable("SUB_SERVICE_DATA")
            if (subServiceData != null) {
                // Only the first entry of the sub-service list sets the unit price.
                servicePrice = subServiceData?.subServicesList!![0].price!!
            }
        }
    }

    private fun handleConfirm() {
        // The request takes the payment type, the quantity from the field, the last computed cost
        // and the current card id; the other slots are filled with empty strings and zero.
        extendRequest = ExtendRequest(
            paymentType,
            requireView().findViewById<AppCompatEditText>(R.id.editTextQuantity).text.toString()
                .toInt(),
            "",
            "",
            "",
            0,
            extensionCost,
            cardId
        )
        // The listener receives the request as a BaseModel with position 0 and an empty tag; it is
        // called before dismiss, while the fragment is still attached.
        serviceSelectionListener?.onClick(extendRequest as BaseModel, 0, "")
        dismiss()
    }
}
