/*
 * Collects the remaining sign-up details for a user arriving from a social login and submits them.
 * The prefilled name and email come from the FacebookResponse parceled in the arguments, whose id
 * and linkType are kept in fields for the request. Tapping sign up reads every field, validates
 * them in a fixed order, then calls LoginViewModel.socialSignUpUser and observes the returned
 * LiveData with the view lifecycle. The response code picks the next fragment: a success screen, a
 * password screen or an OTP screen. The password and OTP screens receive the SocialSignUpRequest
 * built from the same inputs.
 */
package com.telveren.project.ui.welcome

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import com.appsflyer.AFInAppEventParameterName
import com.appsflyer.AFInAppEventType
import com.appsflyer.AppsFlyerLib
import com.facebook.FacebookSdk
import com.skarp.project.R
import com.telveren.project.base.BaseActivity
import com.telveren.project.base.BaseFragment
import com.telveren.project.common.RequestStatus
import com.telveren.project.common.Resource
import com.telveren.project.constants.AnimTypes
import com.telveren.project.constants.UserConstants
import com.telveren.project.models.response.FacebookResponse
import com.telveren.project.models.response.SignUpResponse
import com.telveren.project.models.response.SocialSignUpResponse
import com.telveren.project.models.user.SocialSignUpRequest
import com.telveren.project.ui.sidemenu.TermsFragment
import com.telveren.project.ui.welcome.viewmodels.LoginViewModel
import com.telveren.project.utils.CommonUtil
import com.telveren.project.utils.StringUtil
import org.koin.android.viewmodel.ext.android.viewModel

class SocialSignUpFragment : BaseFragment() {

    /**
     * Injected by Koin and scoped to this fragment; every sign-up call goes through it.
     */
    private val loginViewModel: LoginViewModel by viewModel<LoginViewModel>()
    /**
     * Both are copied from the arguments' FacebookResponse in onActivityCreated and stay null when
     * no arguments are passed.
     */
    private var linkType: Int? = null
    private var socialId: String? = null
    private var dataModel: FacebookResponse? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_social_signup, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Arguments are read here, after the view exists, so the edit texts can be filled. With no
        // arguments or no "facebookUserData" entry, the fields get null text and stay blank.
        dataModel =
            if (arguments != null) arguments!!.getParcelable("facebookUserData") else null
        socialId = dataModel?.id
        linkType = dataModel?.linkType
        requireView().findViewById<AppCompatEditText>(R.id.editTextFirstName).setText(dataModel?.firstName)
        requireView().findViewById<AppCompatEditText>(R.id.editTextLastName).setText(dataModel?.lastName)
        requireView().findViewById<AppCompatEditText>(R.id.editTextEmail).setText(dataModel?.email)
        // The limit of 10 counts only what the user types; the +44 prefix is added later in
        // handleSignUpClick.
        CommonUtil.onChange(requireView().findViewById<AppCompatEditText>(R.id.editTextPhone)) { s ->
            if (StringUtil.getStringLength(s) == 10) {
                hideKeyboard(requireView().findViewById<AppCompatEditText>(R.id.editTextPhone))
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<AppCompatImageView>(R.id.imageViewBack).setOnClickListener { v -> handleBackPress() }
        requireView().findViewById<AppCompatButton>(R.id.buttonSignUp).setOnClickListener { v -> handleSignUpClick() }
        // Each time the box becomes checked the terms screen is pushed, and unchecking does
        // nothing. The keyboard is hidden first so it does not stay open over the terms page.
        requireView().findViewById<AppCompatCheckBox>(R.id.checkboxTerms).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                hideKeyboard(requireView().findViewById<AppCompatEditText>(R.id.editTextPhone))
                moveToTermsScreen()
            }
        }
        requireView().findViewById<AppCompatTextView>(R.id.textViewAlreadyAccount).setOnClickListener { v -> handleBackPress() }
    }

    private fun moveToTermsScreen() {
        val fragment: BaseFragment = TermsFragment()
        if (activity is BaseActivity) {
            (activity as BaseActivity).addFragment(fragment, "SocialSignUpFragment", true)
        }
    }

    private fun handleSignUpClick() {
        val email = requireView().findViewById<AppCompatEditText>(R.id.editTextEmail).text.toString()
        val firstName = requireView().findViewById<AppCompatEditText>(R.id.editTextFirstName).text.toString()
        val lastName = requireView().findViewById<AppCompatEditText>(R.id.editTextLastName).text.toString()
        // The +44 prefix is always prepended, so an empty field yields "+44" and validation runs
        // on the prefixed string; for example, 7123456789 becomes +447123456789.
        val phoneNumber = "+44" + (requireView().findViewById<AppCompatEditText>(R.id.editTextPhone).text)
        val accessCode = requireView().findViewById<AppCompatEditText>(R.id.editTextReferral).text.toString()
        val vatCode = requireView().findViewById<AppCompatEditText>(R.id.editTextVat).text.toString()
        if (checkValidation(email, firstName, lastName, phoneNumber)) {
            // Built before the call so the observer can forward the same inputs to the OTP or
            // password screen. The constructor is positional, so the argument order must match
            // SocialSignUpRequest.
            val signUpRequest = SocialSignUpRequest(
                socialId,
                phoneNumber,
                1,
                linkType,
                email,
                firstName,
                lastName,
                false,
                1,
                "",
                accessCode,
                vatCode
            )
            // The !! operators throw if the fragment was opened without a FacebookResponse
            // carrying both id and linkType, so callers must supply both. Observing with
            // viewLifecycleOwner stops updates once the view is destroyed.
            loginViewModel.socialSignUpUser(
                email,
                phoneNumber,
                firstName,
                lastName,
                linkType!!,
                socialId!!,
                "",
                accessCode,
                vatCode
            )
                .observe(viewLifecycleOwner, getSignUpExistObserver(signUpRequest))
        }
    }

    /**
     * LOADING shows the busy indicator, while SUCCESS and ERROR both go through handlers that hide
     * it. SUCCESS expects non-null data and ERROR a non-null message, otherwise the !! throws. Any
     * other status is ignored.
     */
    private fun getSignUpExistObserver(bundleData: SocialSignUpRequest): Observer<Resource<SocialSignUpResponse>> {
        return Observer { updaterResponse ->
            when (updaterResponse.status) {
                RequestStatus.SUCCESS -> {
                    handleSignUpResponse(updaterResponse.data!!, bundleData)
                }
                RequestStatus.ERROR -> {
                    handleError(updaterResponse.message!!)
                }
                RequestStatus.LOADING -> {
                    showBusyProgress()
                }
                else -> {
                }
            }
        }
    }

    private fun handleSignUpResponse(
        signUpResponse: SocialSignUpResponse,
        bundleData: SocialSignUpRequest
    ) {
        hideBusyProgress()
        val code: Int? = signUpResponse.code
        // 0 goes to the success screen, 11 asks for a password, anything else to OTP
        if (code == 0) {
            moveToIntroScreen()
        } else if (code == UserConstants.USER_LINK_ID_SOCIAL) {
            moveToPasswordScreen(bundleData)
        } else {
            // A null code also lands here, since it matches neither branch above.
            val fragment: BaseFragment = SocialOtpFragment()
            val args = Bundle()
            // Stored under "socialSignUpData", the same key that moveToPasswordScreen uses.
            args.putParcelable("socialSignUpData", bundleData)
            fragment.setArguments(args)
            if (activity is BaseActivity) {
                (activity as BaseActivity).addFragment(fragment, "SocialOtpFragment", true)
            }
        }
    }

    private fun moveToIntroScreen() {
        val fragment: BaseFragment = LoginSuccessFragment()
        if (activity is BaseActivity) {
            (activity as BaseActivity).addFragment(fragment, "LoginSuccessFragment", true)
        }
    }

    /**
     * Builds a registration event keyed by the response's user id, using FacebookSdk's application
     * context. A null result or userId is sent as the string "null", because toString() is called
     * on a nullable value.
     */
    private fun appsFlyerRegistration(dataModel: SignUpResponse) {
        val eventNameSignupSuccess = HashMap<String, Any?>()
        eventNameSignupSuccess["af_customer_user_id"] = dataModel.result?.userId.toString()
        eventNameSignupSuccess[AFInAppEventParameterName.CONTENT_TYPE] = "Registration"
        AppsFlyerLib.getInstance().trackEvent(
            FacebookSdk.getApplicationContext(),
            AFInAppEventType.COMPLETE_REGISTRATION,
            eventNameSignupSuccess
        )
    }

    private fun moveToPasswordScreen(bundleData: SocialSignUpRequest) {
        val data = Bundle()
        data.putParcelable("socialSignUpData", bundleData)
        val fragment: BaseFragment = SocialPasswordFragment()
        fragment.setArguments(data)
        if (activity is BaseActivity) {
            (activity as BaseActivity).addFragment(fragment, "SocialPasswordFragment", true)
        }
    }

    /**
     * Hides the indicator shown for LOADING before displaying the server message.
     */
    private fun handleError(message: String) {
        hideBusyProgress()
        showError(message)
    }

    /**
     * Checks run in the order first name, last name, email, phone, terms. Only the first failure
     * is reported, as a field error or, for the terms, as a general error, and the method then
     * returns false. Email is checked only for being non-empty.
     */
    private fun checkValidation(
        email: String,
        firstName: String,
        lastName: String,
        phoneNumber: String
    ): Boolean {
        if (StringUtil.isEmpty(firstName)) {
            requireView().findViewById<AppCompatEditText>(R.id.editTextFirstName).setError(
                getString(
                    R.string.enter_first_name
                )
            )
        } else if (StringUtil.isEmpty(lastName)) {
            requireView().findViewById<AppCompatEditText>(R.id.editTextLastName).setError(
                getString(
                    R.string.enter_last_name
                )
            )
        } else if (StringUtil.isEmpty(email)) {
            requireView().findViewById<AppCompatEditText>(R.id.editTextEmail).setError(
                getString(
                    R.string.please_enter_email
                )
            )
        } else if (!CommonUtil.isValidPhoneNumber(phoneNumber)) {
            requireView().findViewById<AppCompatEditText>(R.id.editTextPhone).setError(
                getString(
                    R.string.not_valid_phone_number
                )
            )
        } else if (!requireView().findViewById<AppCompatCheckBox>(R.id.checkboxTerms).isChecked) {
            val message: String = resources.getString(R.string.please_accept_terms)
            showError(message)
        } else {
            return true
        }
        return false
    }

    /**
     * The animation type and the 300 ms duration are handed to BaseFragment through these
     * overrides.
     */
    override fun getAnimTypes(): AnimTypes {
        return AnimTypes.FADED_IN_FADE_OUT
    }

    override fun getAnimDuration(): Long {
        return 300
    }
}
