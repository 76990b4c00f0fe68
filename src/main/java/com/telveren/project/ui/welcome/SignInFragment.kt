/*
 * Takes a mobile number and its country code, asks LoginViewModel whether a user with that number
 * exists, and forwards the full number to the next screen. countryCode follows the
 * CountryCodePicker: it is set once in onActivityCreated and again in onCountrySelected.
 * handleContinueClick adds it in front of the typed digits before validating. The request's
 * LiveData is observed through getPhoneNumberExistObserver, which captures the same full number.
 * On SUCCESS, that number goes under the key phoneNumber to PasswordFragment for an existing user,
 * or to OtpFragment otherwise. A text watcher enables the continue button and hides the keyboard
 * once at least ten characters are typed.
 */
package com.telveren.project.ui.welcome

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Observer
import com.hbb20.CountryCodePicker
import com.skarp.project.R
import com.telveren.project.base.BaseActivity
import com.telveren.project.base.BaseFragment
import com.telveren.project.common.RequestStatus
import com.telveren.project.common.Resource
import com.telveren.project.constants.AnimTypes
import com.telveren.project.constants.UserConstants
import com.telveren.project.models.response.CheckPhoneNumberResponse
import com.telveren.project.ui.welcome.viewmodels.LoginViewModel
import com.telveren.project.utils.CommonUtil
import com.telveren.project.utils.StringUtil
import org.koin.android.viewmodel.ext.android.getViewModel

class SignInFragment : BaseFragment() , CountryCodePicker.OnCountryChangeListener {
    // region Variables
    private val loginViewModel: LoginViewModel by lazy {
        // Koin resolves this only on first access, which is the first continue click with a valid
        // number.
        getViewModel<LoginViewModel>()
    }

    // endregion

    private var countryCode: String? = null
    private var countryName: String? = null

    // region Initialization methods
    override fun getAnimTypes(): AnimTypes = AnimTypes.FADED_IN_FADE_OUT

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_signin, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Truck image animation
        val animationToolbar = AnimationUtils.loadAnimation(requireContext(), R.anim.anim_truck_start)
        val imageViewTruck = requireView().findViewById<AppCompatImageView>(R.id.imageViewTruck)
        if (imageViewTruck != null) {
            imageViewTruck.startAnimation(animationToolbar)
        }

        // Edit text animation
        val animationEditText = AnimationUtils.loadAnimation(requireContext(), R.anim.anim_edittext)
        val viewHorizontal = requireView().findViewById<View>(R.id.viewHorizontal)
        if (viewHorizontal != null) {
            viewHorizontal.startAnimation(animationEditText)
        }
        // The length threshold counts only the typed text, not the country code. With nine
        // characters the button stays disabled and faded; the tenth enables it and hides the
        // keyboard. The keyboard is hidden again on every later change while the length stays at
        // 10 or more.
        CommonUtil.onChange(requireView().findViewById<AppCompatEditText>(R.id.editTextMobile)) { phoneNumber ->
            if (StringUtil.getStringLength(phoneNumber) >= 10) {
                requireView().findViewById<AppCompatButton>(R.id.buttonContinue).isEnabled = true
                requireView().findViewById<AppCompatButton>(R.id.buttonContinue).setBackgroundResource(R.drawable.button_bg)
                hideKeyboard(requireView().findViewById<AppCompatEditText>(R.id.editTextMobile))
            } else {
                requireView().findViewById<AppCompatButton>(R.id.buttonContinue).isEnabled = false
                requireView().findViewById<AppCompatButton>(R.id.buttonContinue).setBackgroundResource(R.drawable.button_bg_fade)
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Registering this fragment as the listener sends later picker changes to
        // onCountrySelected. The next line reads the current selection, so countryCode is set even
        // if the user never changes country.
        requireView().findViewById<CountryCodePicker>(R.id.editTextCountry).setOnCountryChangeListener(this)
        // The picker's code has no plus sign, so one is added: a selected code of 44 becomes +44.
        countryCode = "+" + requireView().findViewById<CountryCodePicker>(R.id.editTextCountry).selectedCountryCode
        requireView().findViewById<AppCompatImageView>(R.id.imageViewBack).setOnClickListener { handleBackPress() }
        requireView().findViewById<AppCompatButton>(R.id.buttonContinue).setOnClickListener { handleContinueClick() }
    }

    private fun handleContinueClick() {
        // The country code and the typed digits join with no separator. For example, +1 and
        // 5550100123 give +15550100123, which is the string that is validated, sent and forwarded.
        val mobileNumber = countryCode + requireView().findViewById<AppCompatEditText>(R.id.editTextMobile).getText()
        // If validation fails, an error is set on the mobile field and no request is made.
        if (CommonUtil.isValidPhoneNumber(mobileNumber)) {
            requireView().findViewById<AppCompatEditText>(R.id.editTextMobile).error = null
            showBusyProgress()
            // Each valid click makes a new request and a new observer tied to the view lifecycle.
            // The observer keeps mobileNumber so the same string reaches the next screen.
            loginViewModel.checkUserPhoneNumberExist(mobileNumber)
                .observe(viewLifecycleOwner, getPhoneNumberExistObserver(mobileNumber))
            return
        }
        requireView().findViewById<AppCompatEditText>(R.id.editTextMobile).error = getString(R.string.not_valid_phone_number)
    }

    // endregion
    // region Data layer observers
    /**
     * This method creates an observer for the [LiveData] object returned by the
     * call to the service method.
     *
     * @return
     * A reference to the created observer. This observer checks for an error
     * attempting to make the service call.
     */
    private fun getPhoneNumberExistObserver(phoneNumber: String): Observer<Resource<CheckPhoneNumberResponse>> {
        return Observer<Resource<CheckPhoneNumberResponse>> { checkPhoneNumberResponseResource: Resource<CheckPhoneNumberResponse> ->
            when (checkPhoneNumberResponseResource.status) {
                RequestStatus.LOADING -> showBusyProgress()
                RequestStatus.SUCCESS -> handlePhoneNumberResponse(checkPhoneNumberResponseResource.data!!, phoneNumber)
                RequestStatus.ERROR -> handleError(checkPhoneNumberResponseResource.message!!)
                else -> {
                }
            }
        }
    }

    /**
     * Handle error in request for getting phone number existence
     */
    private fun handleError(message: String) {
        hideBusyProgress()
        showError(message)
    }

    /**
     * Handle where screen moves, is number exists or not
     * If exists -> start [PasswordFragment]
     * Otherwise -> Start [OtpFragment]
     */
    private fun handlePhoneNumberResponse(
        checkPhoneNumberResponse: CheckPhoneNumberResponse,
        phoneNumber: String
    ) {
        hideBusyProgress()
        // Only the exact USER_EXISTING code leads to password entry. Any other code, including an
        // unknown one, is treated as a new user and opens the OTP screen.
        if (checkPhoneNumberResponse.code != UserConstants.USER_EXISTING) {
            moveToSignUpScreen(phoneNumber)
        } else {
            moveToPasswordScreen(phoneNumber)
        }
    }

    /**
     * Start [PasswordFragment]
     */
    private fun moveToPasswordScreen(phoneNumber: String) {
        // PasswordFragment reads this same key in its onActivityCreated.
        val bundle = Bundle()
        bundle.putString("phoneNumber", phoneNumber)
        val passwordFragment = PasswordFragment()
        passwordFragment.setArguments(bundle)
        if (activity is BaseActivity) {
            (activity as BaseActivity).addFragment(passwordFragment, PasswordFragment::class.java.getSimpleName(), true)
        }
    }

    /**
     * Start [OtpFragment]
     */
    private fun moveToSignUpScreen(phoneNumber: String) {
        // OtpFragment gets the number under the same key as PasswordFragment.
        val bundle = Bundle()
        bundle.putString("phoneNumber", phoneNumber)
        val otpFragment = OtpFragment()
        otpFragment.setArguments(bundle)
        if (activity is BaseActivity) {
            (activity as BaseActivity).addFragment(otpFragment, OtpFragment::class.java.getSimpleName(), true)
        }
    }

    // endregion

    override fun getAnimDuration(): Long = 300

    // region CountryCodePicker listener
    override fun onCountrySelected() {
        // The prefix is rebuilt after every picker change. A number typed before switching country
        // is sent with the new code on the next continue click.
        countryCode = "+" + requireView().findViewById<CountryCodePicker>(R.id.editTextCountry).selectedCountryCode
    }
    // endregion
}
