/*
 * Runs phone-number verification with Firebase: it asks for an SMS code for the number passed in
 * the arguments, takes a six-digit code from the user and trades it for a sign-in credential. The
 * first request and each resend go through LoginViewModel.fireBaseOtp, and confirmation goes
 * through signInWithPhoneAuthCredential. All three results feed one observer, which acts on the
 * CODE_SENT and SUCESS statuses. A CODE_SENT reply stores the model holding the verification id
 * and resend token, then starts the countdown that later re-enables resend. Android calls
 * onViewCreated before onActivityCreated, so the timer and listeners exist before the first
 * request starts.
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
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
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
import com.telveren.project.custom.CircularTimerProgressView
import com.telveren.project.models.response.FireBaseAuthModel
import com.telveren.project.models.response.FireBaseStatus
import com.telveren.project.ui.welcome.viewmodels.LoginViewModel
import com.telveren.project.utils.CommonUtil
import com.telveren.project.utils.StringUtil
import org.koin.android.viewmodel.ext.android.viewModel
import timber.log.Timber

class OtpFragment : BaseFragment() {

    /**
     * Only handleCodeSent sets this. It supplies the verification id for confirm and the token for
     * resend. While it is null, confirm shows the invalid-number message and resend sends nothing.
     */
    private var firebaseResendAuthModel: FireBaseAuthModel? = null
    private var phoneNumber: String? = null
    /**
     * Built in onViewCreated but started only when a code arrives. It is cancelled in
     * onDestroyView so that onTick and onFinish never call requireView after the view is gone.
     */
    private var timer: CountDownTimer? = null
    private var auth: FirebaseAuth? = null
    private val loginViewModel by viewModel<LoginViewModel>()
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_otp, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<AppCompatImageView>(R.id.imageViewTruck)
            ?.startAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_truck_middle))
        requireView().findViewById<OtpView>(R.id.editTextOTP)
            ?.startAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_otp_edittext))
        // Writes the time left to textViewTimer once per interval. When time runs out it turns the
        // resend button back on and gives it the active background.
        timer = object : CountDownTimer(AppConstants.TIMER_DURATION, AppConstants.TIMER_INTERVAL) {
            override fun onTick(millisUntilFinished: Long) {
                requireView().findViewById<AppCompatTextView>(R.id.textViewTimer)?.text =
                    CommonUtil.formatMilliSecond(millisUntilFinished)
            }

            override fun onFinish() {
                requireView().findViewById<AppCompatButton>(
                    R.id.buttonResend
                ).setBackgroundResource(R.drawable.button_bg)
                requireView().findViewById<AppCompatButton>(
                    R.id.buttonResend
                ).isEnabled = true

            }
        }


        requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).setOnClickListener {
            handleConfirmClick()
        }
        requireView().findViewById<AppCompatImageView>(R.id.imageViewBack).setOnClickListener {
            handleBackPress()
        }
        requireView().findViewById<AppCompatButton>(R.id.buttonResend).setOnClickListener {
            handleResend()
        }



        // Confirm is enabled only when the text is exactly six characters long. Typing the sixth
        // digit enables it and hides the keyboard. Deleting one digit, leaving five, disables it
        // again and fades it.
        CommonUtil.onChange(requireView().findViewById<OtpView>(R.id.editTextOTP)) {
            if (StringUtil.getStringLength(it) == 6) {
                requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).isEnabled = true
                requireView().findViewById<AppCompatButton>(R.id.buttonConfirm)
                    .setBackgroundResource(R.drawable.button_bg)
                hideKeyboard(
                    requireView().findViewById<OtpView>(
                        R.id.editTextOTP
                    )
                )
            } else {

                requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).isEnabled = false
                requireView().findViewById<AppCompatButton>(R.id.buttonConfirm)
                    .setBackgroundResource(
                        R.drawable.button_bg_fade
                    )
            }

        }
    }

    /**
     * Resend is disabled at once, and only the timer's onFinish enables it again. handleCodeSent
     * restarts that timer when the new code arrives.
     */
    private fun handleResend() {
        requireView().findViewById<AppCompatButton>(R.id.buttonResend).isEnabled = false
        requireView().findViewById<AppCompatButton>(R.id.buttonResend)
            .setBackgroundResource(R.drawable.button_bg_fade)
        // A request is sent only if the last reply was CODE_SENT. Otherwise the button just stays
        // disabled.
        if (firebaseResendAuthModel?.status == FireBaseStatus.CODE_SENT) {
            loginViewModel.fireBaseOtp(
                phoneNumber!!,
                activity as FragmentActivity,
                firebaseResendAuthModel?.resentToken
            ).observe(viewLifecycleOwner, fireBaseAuthObserver)
        }
    }

    /**
     * The credential pairs the stored verification id with whatever is in the OTP field. The
     * six-digit check in onViewCreated only controls whether the button is enabled.
     */
    private fun handleConfirmClick() {
        val smsVerificationCode = getOtp()
        val phoneVerificationId = firebaseResendAuthModel?.verification
        if (phoneVerificationId.isNullOrEmpty()) {
            showMessage(resources.getString(R.string.invalid_mobile_number))
        } else {
            val credential = PhoneAuthProvider.getCredential(
                phoneVerificationId, smsVerificationCode
            )
            loginViewModel.signInWithPhoneAuthCredential(
                credential, FirebaseAuth.getInstance()
            ).observe(viewLifecycleOwner, fireBaseAuthObserver)
        }
    }

    private fun getOtp(): String {
        return requireView().findViewById<OtpView>(R.id.editTextOTP).text.toString()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // With no phone number, the fragment navigates back and returns before any request is
        // observed.
        phoneNumber = arguments?.getString("phoneNumber")
        if (StringUtil.isEmpty(phoneNumber)) {
            handleBackPress()
            return
        }
        requireView().findViewById<AppCompatImageView>(R.id.imageViewBack).setOnClickListener {
            handleBackPress()
        }
        auth = FirebaseAuth.getInstance()
        // The first request passes a null resend token. Later resends pass the token stored from
        // the CODE_SENT reply.
        loginViewModel.fireBaseOtp(phoneNumber!!, activity as FragmentActivity, null)
            .observe(viewLifecycleOwner, fireBaseAuthObserver)
    }


    /**
     * The getter builds a new Observer on every access, so each observe call registers its own
     * instance. LOADING shows the busy indicator, and the SUCCESS and ERROR handlers hide it.
     * SUCCESS assumes data is non-null and ERROR assumes message is non-null. Other statuses are
     * ignored.
     */
    private val fireBaseAuthObserver: Observer<Resource<BaseModel>>
        get() = Observer { resource ->
            when (resource.status) {
                RequestStatus.SUCCESS -> {
                    handleFireBaseAuthResponse(resource.data!!)
                }
                RequestStatus.ERROR -> {
                    handleError(resource.message!!)
                }
                RequestStatus.LOADING -> {
                    showBusyProgress()
                }
                else -> {
                }
            }
        }


    private fun handleError(message: String) {
        hideBusyProgress()
        showError(message)
    }

    /**
     * Data that is not a FireBaseAuthModel is ignored. A status other than CODE_SENT or SUCESS is
     * only logged, and hideBusyProgress is not called, so the busy indicator stays up.
     */
    private fun handleFireBaseAuthResponse(data: BaseModel) {
        if (data is FireBaseAuthModel) {
            when (data.status) {
                FireBaseStatus.CODE_SENT -> {
                    handleCodeSent(data)
                }
                FireBaseStatus.SUCESS -> {
                    handlePhoneVerificationSuccess()
                }
                else -> {
                    Timber.d("Auth Status:" + data.status)
                }
            }
        }
    }

    /**
     * Opens SignUpFragment and passes the phone number under the same "phoneNumber" key. This
     * happens only when the host activity is a BaseActivity.
     */
    private fun handlePhoneVerificationSuccess() {
        hideBusyProgress()
        val fragment = SignUpFragment()
        fragment.arguments = Bundle().apply {
            putString("phoneNumber", phoneNumber)
        }
        if (activity is BaseActivity) {
            (activity as BaseActivity).addFragment(
                fragment, "SignUpFragment", true
            )
        }
    }

    /**
     * The model is stored before the timer starts, so a later resend can already use its token.
     * The circular progress animation and the countdown start together.
     */
    private fun handleCodeSent(data: FireBaseAuthModel) {
        hideBusyProgress()
        firebaseResendAuthModel = data
        requireView().findViewById<CircularTimerProgressView>(
            R.id.circularTimeProgress
        ).startAnimation()
        timer?.start()
    }

    /**
     * The timer is cancelled before super.onDestroyView, so no pending tick touches the view after
     * it is destroyed.
     */
    override fun onDestroyView() {
        timer?.cancel()
        super.onDestroyView()
    }

    /**
     * The fragment fades in and out, and getAnimDuration sets that fade to 300 ms.
     */
    override fun getAnimTypes(): AnimTypes {
        return AnimTypes.FADED_IN_FADE_OUT
    }

    override fun getAnimDuration(): Long {
        return 300L
    }
}
