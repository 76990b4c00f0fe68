/*
 * Verifies a phone number with a one-time code for a user signing up through a social account,
 * then registers that user with the backend. onActivityCreated reads the SocialSignUpRequest from
 * the arguments and asks LoginViewModel to send a code. One shared observer handles the send,
 * resend and sign-in results: CODE_SENT stores the verification data and starts the countdown, and
 * SUCESS triggers the social sign-up call. The sign-up result then saves profile values and opens
 * LoginSuccessFragment, or forwards a rebuilt request to SocialPasswordFragment.
 */
package com.telveren.project.ui.welcome

import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import com.appsflyer.AppsFlyerLib
import com.facebook.FacebookSdk
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.PhoneAuthProvider
import com.mukesh.OtpView
import com.skarp.project.R
import com.telveren.project.base.BaseActivity
import com.telveren.project.base.BaseFragment
import com.telveren.project.common.BaseModel
import com.telveren.project.common.RequestStatus
import com.telveren.project.common.Resource
import com.telveren.project.constants.AnimTypes
import com.telveren.project.constants.AppConstants
import com.telveren.project.constants.UserConstants
import com.telveren.project.custom.CircularTimerProgressView
import com.telveren.project.koin.TelverenPreference
import com.telveren.project.models.response.FireBaseAuthModel
import com.telveren.project.models.response.FireBaseStatus
import com.telveren.project.models.response.SocialSignUpResponse
import com.telveren.project.models.user.SocialSignUpRequest
import com.telveren.project.ui.welcome.viewmodels.LoginViewModel
import com.telveren.project.utils.CommonUtil
import com.telveren.project.utils.CommonUtil.onChange
import com.telveren.project.utils.StringUtil.Companion.getStringLength
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel
import timber.log.Timber

class SocialOtpFragment : BaseFragment() {

    private val loginViewModel by viewModel<LoginViewModel>()
    /**
     * Read from the "socialSignUpData" argument in onActivityCreated. Most methods below
     * dereference its fields with !!, so it and those fields must be non-null once the flow
     * starts.
     */
    private var signUpDataModel: SocialSignUpRequest? = null
    private val telverenPreference by inject<TelverenPreference>()
    private var auth: FirebaseAuth? = null
    /**
     * Holds the latest CODE_SENT result. It supplies the verification id for confirm and the
     * resend token for resend. It is set only in handleCodeSent.
     */
    private var firebaseResendAuthModel: FireBaseAuthModel? = null
    private var timer: CountDownTimer? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_otp, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val animation = AnimationUtils.loadAnimation(context, R.anim.anim_truck_middle)
        requireView().findViewById<AppCompatImageView>(R.id.imageViewTruck)
            ?.startAnimation(animation)
        requireView().findViewById<AppCompatImageView>(R.id.imageViewTruck)
            ?.postDelayed({
            }, 1200)

        // Created here but started only in handleCodeSent. Each tick shows the remaining time, and
        // when it finishes the resend button becomes enabled again.
        timer = object : CountDownTimer(AppConstants.TIMER_DURATION, AppConstants.TIMER_INTERVAL) {
            override fun onTick(millisUntilFinished: Long) {
                requireView().findViewById<AppCompatTextView>(R.id.textViewTimer)
                    ?.text = CommonUtil.formatMilliSecond(millisUntilFinished)
            }

            override fun onFinish() {
                requireView().findViewById<AppCompatButton>(R.id.buttonResend)!!.apply {
                    setBackgroundResource(R.drawable.button_bg)
                    isEnabled = true
                }

            }
        }

        requireView().findViewById<AppCompatButton>(R.id.buttonConfirm)!!.setOnClickListener {
            handleConfirmClick()
        }

        requireView().findViewById<AppCompatImageView>(R.id.imageViewBack)!!.setOnClickListener {
            handleBackPress()
        }
        requireView().findViewById<AppCompatButton>(R.id.buttonResend)!!.setOnClickListener {
            handleResend()
        }

        // Confirm is enabled only when exactly six characters are entered, and the keyboard then
        // closes. With five or seven characters the button is disabled and faded.
        onChange(requireView().findViewById<OtpView>(R.id.editTextOTP)!!) {
            if (getStringLength(it) == 6) {
                requireView().findViewById<AppCompatButton>(R.id.buttonConfirm)!!.isEnabled = true
                requireView().findViewById<AppCompatButton>(R.id.buttonConfirm)!!
                    .setBackgroundResource(R.drawable.button_bg)
                requireView().findViewById<OtpView>(R.id.editTextOTP)!!.let {
                    hideKeyboard(it)
                }
            } else {
                requireView().findViewById<AppCompatButton>(R.id.buttonConfirm)!!.isEnabled = false
                requireView().findViewById<AppCompatButton>(R.id.buttonConfirm)!!
                    .setBackgroundResource(R.drawable.button_bg_fade)
            }
        }
    }

    /**
     * Confirm is disabled first so a code from the previous send cannot be submitted while a new
     * one is requested. Resend proceeds only if the last stored result was CODE_SENT, so before
     * any code arrives a tap does nothing.
     */
    private fun handleResend() {
        requireView().findViewById<AppCompatButton>(R.id.buttonConfirm)!!.isEnabled = false
        requireView().findViewById<AppCompatButton>(R.id.buttonConfirm)!!
            .setBackgroundResource(R.drawable.button_bg_fade)
        if (firebaseResendAuthModel?.status == FireBaseStatus.CODE_SENT) {
            requireView().findViewById<AppCompatButton>(R.id.buttonResend)!!.apply {
                setBackgroundResource(R.drawable.button_bg_fade)
                isEnabled = false
            }
            // Passing the stored resend token, instead of the null used on the first send, asks
            // for a resend. The shared observer replaces the stored model and restarts the timer
            // when the new CODE_SENT arrives.
            loginViewModel.fireBaseOtp(
                signUpDataModel?.mobileNumber!!,
                activity!!,
                firebaseResendAuthModel?.resentToken
            )
                .observe(viewLifecycleOwner, getFireBaseAuthObserver())
        }
    }

    /**
     * Requires a stored CODE_SENT model, because the verification id is taken from it with !!. It
     * combines that id with the typed code into a phone credential and signs in. A SUCESS result
     * continues to handlePhoneVerificationSuccess.
     */
    private fun handleConfirmClick() {
        val credential = PhoneAuthProvider.getCredential(
            firebaseResendAuthModel?.verification!!,
            getOtp()
        )
        loginViewModel.signInWithPhoneAuthCredential(credential, FirebaseAuth.getInstance()).observe(
            viewLifecycleOwner,
            getFireBaseAuthObserver()
        )
    }

    private fun getOtp(): String {
        return requireView().findViewById<OtpView>(R.id.editTextOTP)!!.text.toString()
    }

    /**
     * Runs after onViewCreated, so the timer and views already exist when the first CODE_SENT
     * result arrives. The initial send passes null as the resend token.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        signUpDataModel = arguments?.getParcelable("socialSignUpData")
        requireView().findViewById<AppCompatImageView>(R.id.imageViewBack)!!.setOnClickListener {
            handleBackPress()
        }
        auth = FirebaseAuth.getInstance()
        loginViewModel.fireBaseOtp(signUpDataModel?.mobileNumber!!, activity!!, null)
            .observe(viewLifecycleOwner, getFireBaseAuthObserver())
    }

    /**
     * Shared by the initial send, the resend and the sign-in. SUCCESS data and ERROR messages are
     * dereferenced with !!, so the view model must fill them for those states. LOADING only shows
     * progress.
     */
    private fun getFireBaseAuthObserver(): Observer<Resource<BaseModel>> {
        return Observer {
            when (it.status) {
                RequestStatus.SUCCESS -> {
                    handleFireBaseAuthResponse(it.data!!)
                }

                RequestStatus.ERROR -> {
                    handleError(it.message!!)
                }

                RequestStatus.LOADING -> {
                    showBusyProgress()
                }
            }
        }
    }

    /**
     * Progress is hidden before the error is shown, so a failed request does not leave the busy
     * indicator on screen.
     */
    private fun handleError(message: String) {
        hideBusyProgress()
        showError(message)
    }

    /**
     * Results that are not a FireBaseAuthModel are ignored. Statuses other than CODE_SENT and
     * SUCESS are only logged, so the screen stays as it is.
     */
    private fun handleFireBaseAuthResponse(baseModel: BaseModel) {
        (baseModel as? FireBaseAuthModel)?.apply {
            when (this.status) {
                FireBaseStatus.CODE_SENT -> handleCodeSent(this)
                FireBaseStatus.SUCESS -> handlePhoneVerificationSuccess()
                else -> Timber.d("Auth Status:${this.status}")
            }
        }
    }

    /**
     * Sends the stored sign-up fields to the backend. Every field except the literal argument must
     * be non-null here, including referral and vatNumber.
     */
    private fun handlePhoneVerificationSuccess() {
        showBusyProgress()
        loginViewModel.socialSignUpUser(
            signUpDataModel?.email!!,
            signUpDataModel?.mobileNumber!!,
            signUpDataModel?.firstName!!,
            signUpDataModel?.lastName!!,
            signUpDataModel?.linkType!!,
            signUpDataModel?.socialId!!,
            "",
            signUpDataModel?.referral!!,
            signUpDataModel?.vatNumber!!
        ).observe(viewLifecycleOwner, getSignUpExistObserver())
    }

    /**
     * Stores the result for later confirm and resend calls. It then starts the circular progress
     * animation together with the countdown so both show the same wait.
     */
    private fun handleCodeSent(data: FireBaseAuthModel) {
        hideBusyProgress()
        firebaseResendAuthModel = data
        requireView().findViewById<CircularTimerProgressView>(R.id.circularTimeProgress)!!
            .startAnimation()
        timer?.start()
    }

    /**
     * Mirrors the Firebase observer but for the backend sign-up response. On SUCCESS it passes the
     * non-null data to handleSignUpResponse.
     */
    private fun getSignUpExistObserver(): Observer<Resource<SocialSignUpResponse>> {
        return Observer {
            when (it.status) {
                RequestStatus.SUCCESS -> {
                    handleSignUpResponse(it.data!!)
                }
                RequestStatus.ERROR -> {
                    handleError(it.message!!)

                }
                RequestStatus.LOADING -> {
                    showBusyProgress()
                }
            }
        }
    }

    private fun handleSignUpResponse(data: SocialSignUpResponse) {
        hideBusyProgress()
        // Code 0 means the sign-up finished: profile values are cached in preferences before
        // moving on. USER_LINK_ID_SOCIAL sends the user to the password screen. Any other code
        // shows the response description, which must be non-null.
        when (data.code) {
            0 -> {
                telverenPreference.writeString(
                    "FIRST_NAME",
                    signUpDataModel?.firstName!!
                )
                telverenPreference.writeString(
                    "LAST_NAME",
                    signUpDataModel?.lastName!!
                )
                telverenPreference.writeString(
                    "MOBILE",
                    signUpDataModel?.mobileNumber!!
                )
                telverenPreference.writeString("PROFILE_PIC", "")
                telverenPreference.writeString("EMAIL", signUpDataModel?.email!!)
                moveToLoginSuccessScreen(data)
            }
            UserConstants.USER_LINK_ID_SOCIAL -> {
                moveToPasswordScreen()
            }
            else -> {
                showError(data.description!!)
            }
        }
    }

    /**
     * Navigation happens only when the host is a BaseActivity. Under any other host the
     * registration event is still sent, but the screen does not change.
     */
    private fun moveToLoginSuccessScreen(data: SocialSignUpResponse) {
        appsFlyerRegistration(data)
        val fragment = LoginSuccessFragment()
        if (activity is BaseActivity) {
            (activity as BaseActivity).addFragment(fragment, "LoginSuccessFragment", true)
        }
    }

    /**
     * Sends a completed-registration event to AppsFlyer using the Facebook SDK application
     * context. If the response has no result, the user id is stored as the text "null", because
     * toString on a null value gives that.
     */
    private fun appsFlyerRegistration(it: SocialSignUpResponse) {
        val valuesAF: MutableMap<String, Any?> =
            HashMap()
        valuesAF["af_customer_user_id"] = it.result?.userId.toString()
        valuesAF["af_content_type"] = "Registration"
        val context = FacebookSdk.getApplicationContext()
        AppsFlyerLib.getInstance().trackEvent(context, "af_complete_registration", valuesAF)
    }

    /**
     * Copies the stored fields into a new request for the password screen, along with fixed
     * literal values. Referral and vatNumber are passed through as nullable here, unlike in the
     * sign-up call.
     */
    private fun moveToPasswordScreen() {
        val data = SocialSignUpRequest(
            signUpDataModel?.socialId!!,
            signUpDataModel?.mobileNumber!!,
            1,
            signUpDataModel?.linkType!!,
            signUpDataModel?.email!!,
            signUpDataModel?.firstName!!,
            signUpDataModel?.lastName!!,
            false,
            1,
            "",
            signUpDataModel?.referral,
            signUpDataModel?.vatNumber
        )
        val bundle = Bundle()
        bundle.putParcelable("socialSignUpData", data)
        val fragment = SocialPasswordFragment()
        fragment.arguments = bundle
        // As on the success path, the password screen opens only under a BaseActivity host.
        if (activity is BaseActivity) {
            (activity as BaseActivity).addFragment(fragment, "SocialPasswordFragment", true)
        }
    }

    /**
     * The timer is cancelled before the view goes away. Otherwise onTick or onFinish would call
     * requireView with no view present, and requireView throws in that case.
     */
    override fun onDestroyView() {
        timer?.cancel()
        super.onDestroyView()
    }

    override fun getAnimTypes(): AnimTypes {
        return AnimTypes.FADED_IN_FADE_OUT
    }

    override fun getAnimDuration(): Long {
        return 300L
    }


}
