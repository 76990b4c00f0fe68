/*
 * Lets the user ask for a password reset by email. The confirm button is enabled only while the
 * email field has text. A confirm tap shows a busy indicator, calls the login view model's
 * forgotPassword and observes the result for as long as the view lives. A result with code 0 shows
 * the server's description and leaves the screen, while any other code or a request error is shown
 * as an error.
 */
package com.telveren.project.ui.welcome

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.lifecycle.Observer
import com.skarp.project.R
import com.telveren.project.base.BaseFragment
import com.telveren.project.common.RequestStatus
import com.telveren.project.common.Resource
import com.telveren.project.constants.AnimTypes
import com.telveren.project.models.user.ForgotPasswordResponse
import com.telveren.project.ui.welcome.viewmodels.LoginViewModel
import com.telveren.project.utils.CommonUtil
import com.telveren.project.utils.StringUtil
import kotlinx.android.synthetic.main.fragment_forgot_password.*
import org.koin.android.viewmodel.ext.android.getViewModel

class ForgotPasswordFragment : BaseFragment() {
    /**
     * Resolved through Koin only on first access, which happens on the first confirm tap with a
     * non-empty email.
     */
    private val loginViewModel by lazy {
        getViewModel<LoginViewModel>()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_forgot_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val animFadeIn = AnimationUtils.loadAnimation(context, R.anim.anim_edittext)
        editTextEmail?.startAnimation(animFadeIn)

        imageViewBack.setOnClickListener { handleBackPress() }
        buttonConfirm.setOnClickListener { handleContinueClick() }
        buttonCancel.setOnClickListener { handleBackPress() }
        // Runs on each text change: empty text disables the button and gives it the faded
        // background, and any other text restores it.
        CommonUtil.onChange(editTextEmail) {
            if (StringUtil.isEmpty(it)) {
                buttonConfirm.isEnabled = false
                buttonConfirm.setBackgroundResource(R.drawable.button_bg_fade)
            } else {
                buttonConfirm.isEnabled = true
                buttonConfirm.setBackgroundResource(R.drawable.button_bg)
            }
        }
    }


    override fun getAnimTypes(): AnimTypes {
        return AnimTypes.FADED_IN_FADE_OUT
    }

    override fun getAnimDuration(): Long {
        return 300
    }

    private fun handleContinueClick() {
        val email = editTextEmail.text.toString()
        // This check also covers a tap made before any text change has run: an empty field gets
        // the error message and the view model is not called.
        if (!StringUtil.isEmpty(email)) {
            editTextEmail.error = null
            showBusyProgress()
            // Every accepted tap makes a new request and attaches a new observer, bound to
            // viewLifecycleOwner so it stops once the view is destroyed.
            loginViewModel.forgotPassword(email).observe(
                viewLifecycleOwner,
                geForgotPasswordExistObserver()
            )
        } else {
            editTextEmail.error = getString(R.string.please_enter_email)
        }
    }

    private fun geForgotPasswordExistObserver(): Observer<Resource<ForgotPasswordResponse>> {
        return Observer { resource ->
            when (resource.status) {
                RequestStatus.LOADING -> showBusyProgress()
                // Both values are force-unwrapped, so a SUCCESS without data or an ERROR without a
                // message throws a NullPointerException.
                RequestStatus.SUCCESS -> handleForgotPasswordResponse(data = resource.data!!)
                RequestStatus.ERROR -> handleError(message = resource.message!!)
            }
        }
    }

    private fun handleError(message: String) {
        hideBusyProgress()
        showError(message)
    }

    private fun handleForgotPasswordResponse(data: ForgotPasswordResponse) {
        hideBusyProgress()
        // Only code 0 counts as success, and either branch throws if description is null.
        if (data.code == 0) {
            moveToLoginSuccessScreen(data.description!!)
        } else {
            showError(data.description!!)
        }

    }

    /**
     * Shows the message and then leaves through handleBackPress, the same action as the back and
     * cancel buttons.
     */
    private fun moveToLoginSuccessScreen(message: String) {
        showMessage(message)
        handleBackPress()
    }
}
