/*
 * Takes a password for the phone number passed in this fragment's arguments, sends both to
 * LoginViewModel, and opens the next screen based on the reply. A text watcher on the password
 * field enables the confirm button only while the field holds text. The click handler checks for
 * an empty password again before it shows the busy progress and observes the LiveData returned by
 * loginUser. The observer from getLoginExistObserver acts on RequestStatus. Loading keeps the
 * progress shown, and an error hides it and shows the message. Success passes the LoginResponse to
 * handleLoginResponse, which opens LoginSuccessFragment only when the response code is zero.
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
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import com.skarp.project.R
import com.telveren.project.base.BaseActivity
import com.telveren.project.base.BaseFragment
import com.telveren.project.common.RequestStatus
import com.telveren.project.common.Resource
import com.telveren.project.constants.AnimTypes
import com.telveren.project.models.response.LoginResponse
import com.telveren.project.ui.welcome.viewmodels.LoginViewModel
import com.telveren.project.utils.CommonUtil
import com.telveren.project.utils.StringUtil
import org.koin.android.viewmodel.ext.android.getViewModel

class PasswordFragment : BaseFragment() {
    // region Variables
    private val loginViewModel: LoginViewModel by lazy {
        // Koin resolves this only on first access, which here is the first confirm click that
        // passes the empty check.
        getViewModel<LoginViewModel>()
    }

    // endregion

    private var phoneNumber: String? = null

    // region Initialization methods
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Truck image animation
        val animationToolbar = AnimationUtils.loadAnimation(requireContext(), R.anim.anim_truck_middle)
        val imageViewTruck = requireView().findViewById<AppCompatImageView>(R.id.imageViewTruck)
        if (imageViewTruck != null) {
            imageViewTruck.startAnimation(animationToolbar)
        }

        // Edit text animation
        val animationEditText = AnimationUtils.loadAnimation(requireContext(), R.anim.anim_edittext)
        val appCompatEditTextPassword = requireView().findViewById<AppCompatEditText>(R.id.editTextPassword)
        if (appCompatEditTextPassword != null) {
            appCompatEditTextPassword.startAnimation(animationEditText)
        }
        // The back arrow and the cancel button share the same handler, so both leave the screen in
        // the same way.
        requireView().findViewById<AppCompatImageView>(R.id.imageViewBack).setOnClickListener { handleBackPress() }
        requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).setOnClickListener { handleContinueClick() }
        requireView().findViewById<AppCompatTextView>(R.id.textViewCantRemember).setOnClickListener { moveToForgotPasswordScreen() }
        requireView().findViewById<AppCompatButton>(R.id.buttonCancel).setOnClickListener { handleBackPress() }

        // The confirm button follows the text on every change: empty text disables it and swaps in
        // the faded background, and any other text enables it with the normal background.
        CommonUtil.onChange(requireView().findViewById<AppCompatEditText>(R.id.editTextPassword)) {
            if (StringUtil.isEmpty(it)) {
                requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).isEnabled = false
                requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).setBackgroundResource(R.drawable.button_bg_fade)
            } else {
                requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).isEnabled = true
                requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).setBackgroundResource(R.drawable.button_bg)
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The key must match the one SignInFragment writes into the bundle. If the arguments are
        // missing, phoneNumber stays null.
        phoneNumber = arguments?.getString("phoneNumber")
    }

    private fun handleContinueClick() {
        val password = requireView().findViewById<AppCompatEditText>(R.id.editTextPassword).getText().toString()
        
        // The emptiness check is repeated here rather than trusting the button's enabled state,
        // and a failed check sets an error on the field instead of sending a request.
        if (!StringUtil.isEmpty(password)) {
            requireView().findViewById<AppCompatEditText>(R.id.editTextPassword).error = null
            // The progress is shown before the request starts. Only the observer's SUCCESS and
            // ERROR paths hide it again.
            showBusyProgress()
            // Each click makes a new loginUser call and attaches a fresh observer. Binding it to
            // viewLifecycleOwner detaches it when the view is destroyed.
            loginViewModel.loginUser(phoneNumber!!, password)
                    .observe(viewLifecycleOwner, getLoginExistObserver())
            return
        }
        requireView().findViewById<AppCompatEditText>(R.id.editTextPassword).error = getString(R.string.not_valid_password)
    }
    // endregion

    /**
     * This method creates an observer for the [LiveData] object returned by the
     * call to the service method.
     *
     * @return
     * A reference to the created observer. This observer checks for an error
     * attempting to make the service call.
     */
    private fun getLoginExistObserver(): Observer<Resource<LoginResponse>> {
        // Any status other than the three handled ones is ignored and leaves the progress as it
        // is.
        return Observer { loginResponseResource: Resource<LoginResponse> ->
            when (loginResponseResource.status) {
                RequestStatus.LOADING -> showBusyProgress()
                RequestStatus.SUCCESS -> handleLoginResponse(loginResponseResource.data!!)
                RequestStatus.ERROR -> handleError(loginResponseResource.message!!)
                else -> {
                }
            }
        }
    }

    /**
     * Handle error in request for getting login data
     */
    private fun handleError(message: String) {
        hideBusyProgress()
        showError(message)
    }

    /**
     * Handle where screen moves after the login response
     */
    private fun handleLoginResponse(loginResponse: LoginResponse) {
        hideBusyProgress()
        // Only code 0 counts as success. Any other code, for example 1, keeps the user on this
        // screen and shows the server's description.
        if (loginResponse.code != 0) {
            showError(loginResponse.description!!)
        } else {
            moveToLoginSuccessScreen()
        }
    }

    /**
     * Start [LoginSuccessFragment]
     */
    private fun moveToLoginSuccessScreen() {
        val loginSuccessFragment = LoginSuccessFragment()
        // If the host is not a BaseActivity, no navigation happens and nothing is shown to the
        // user.
        if (activity is BaseActivity) {
            (activity as BaseActivity).addFragment(loginSuccessFragment, LoginSuccessFragment::class.java.getSimpleName(), true)
        }
    }

    /**
     * Start [ForgotPasswordFragment]
     */
    private fun moveToForgotPasswordScreen() {
        val fragment = ForgotPasswordFragment()
        if (activity is BaseActivity) {
            (activity as BaseActivity).addFragment(fragment, ForgotPasswordFragment::class.java.getSimpleName(), true)
        }
    }

    /**
     * These two overrides give BaseFragment the fade-in/fade-out animation type and a duration
     * value of 300 for this screen.
     */
    override fun getAnimTypes(): AnimTypes = AnimTypes.FADED_IN_FADE_OUT

    // region Getters
    override fun getAnimDuration(): Long = 300
    // endregion
}
