/*
 * Collects the password that completes a social sign-up and submits it with the rest of the
 * sign-up data passed in this fragment's arguments. The parcelable is read in onActivityCreated,
 * and handleContinueClick sends its fields plus the typed password through
 * LoginViewModel.socialSignUpUser. The returned LiveData is observed by getSignUpExistObserver,
 * which toggles the busy indicator and routes to handleSignUpResponse or handleError. A response
 * code of 0 opens LoginSuccessFragment on the hosting BaseActivity; otherwise the server's
 * description is shown.
 */
package com.telveren.project.ui.welcome

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.Observer
import com.skarp.project.R
import com.telveren.project.base.BaseActivity
import com.telveren.project.base.BaseFragment
import com.telveren.project.common.RequestStatus
import com.telveren.project.common.Resource
import com.telveren.project.constants.AnimTypes
import com.telveren.project.models.response.SocialSignUpResponse
import com.telveren.project.models.user.SocialSignUpRequest
import com.telveren.project.ui.welcome.viewmodels.LoginViewModel
import com.telveren.project.utils.CommonUtil
import com.telveren.project.utils.StringUtil
import kotlinx.android.synthetic.main.fragment_password.view.*
import org.koin.android.viewmodel.ext.android.getViewModel

class SocialPasswordFragment : BaseFragment() {
    /**
     * Resolved through Koin only on first access, which happens on the first Confirm tap.
     */
    private val loginViewModel by lazy { getViewModel<LoginViewModel>() }
    /**
     * Stays null when no arguments were supplied; handleContinueClick unwraps every field with !!,
     * so each must be set before Confirm is tapped.
     */
    private var signUpDataModel: SocialSignUpRequest? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val animation = AnimationUtils.loadAnimation(context, R.anim.anim_truck_middle)
        view.imageViewTruck?.startAnimation(animation)

        val editTextAnim = AnimationUtils.loadAnimation(context, R.anim.anim_edittext)
        view.editTextPassword?.startAnimation(editTextAnim)

        view.imageViewBack.setOnClickListener { handleBackPress() }
        view.buttonConfirm.setOnClickListener { handleContinueClick() }
        view.buttonCancel.setOnClickListener { handleBackPress() }

        // Confirm is only enabled while a password is entered
        CommonUtil.onChange(view.editTextPassword) {
            if (StringUtil.isEmpty(it)) {
                view.buttonConfirm.isEnabled = false
                view.buttonConfirm.setBackgroundResource(R.drawable.button_bg_fade)
            } else {
                view.buttonConfirm.isEnabled = true
                view.buttonConfirm.setBackgroundResource(R.drawable.button_bg)
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (arguments != null) {
            // The key has to match the one used by whoever built this fragment's arguments.
            signUpDataModel = arguments?.getParcelable("socialSignUpData")
        }
    }

    private fun handleContinueClick() {
        val password = requireView().findViewById<AppCompatEditText>(R.id.editTextPassword)
            .text.toString()
        // An empty password skips the request entirely and only shows the inline error on the
        // field.
        if (!StringUtil.isEmpty(password)) {
            requireView().editTextPassword.error = null
            showBusyProgress()
            // Each tap starts a new request and attaches a fresh observer bound to
            // viewLifecycleOwner, so observation ends when this view is destroyed.
            loginViewModel.socialSignUpUser(
                signUpDataModel?.email!!,
                signUpDataModel?.mobileNumber!!,
                signUpDataModel?.firstName!!,
                signUpDataModel?.lastName!!,
                signUpDataModel?.linkType!!.toInt(),
                signUpDataModel?.socialId!!,
                password,
                signUpDataModel?.referral!!,
                signUpDataModel?.vatNumber!!
            ).observe(
                viewLifecycleOwner,
                getSignUpExistObserver()
            )
        } else {
            requireView().editTextPassword.error = getString(R.string.not_valid_password)
        }
    }

    private fun getSignUpExistObserver(): Observer<Resource<SocialSignUpResponse>> {
        return Observer { resource ->
            when (resource.status) {
                RequestStatus.SUCCESS -> handleSignUpResponse(resource.data!!)
                RequestStatus.ERROR -> handleError(resource.message!!)
                RequestStatus.LOADING -> showBusyProgress()
            }
        }
    }

    private fun handleError(message: String) {
        hideBusyProgress()
        showError(message)

    }

    private fun handleSignUpResponse(signUpResponse: SocialSignUpResponse) {
        hideBusyProgress()
        // Only code 0 counts as success; any other code shows the response's description instead
        // of navigating.
        if (signUpResponse.code == 0) {
            moveToLoginSuccessScreen()
        } else {
            showError(signUpResponse.description!!)
        }
    }

    private fun moveToLoginSuccessScreen() {
        val fragment: BaseFragment = LoginSuccessFragment()
        // If the host is not a BaseActivity, the success screen is not opened.
        if (activity is BaseActivity) {
            (activity as BaseActivity).addFragment(
                fragment,
                LoginSuccessFragment::class.java.simpleName,
                true
            )
        }
    }

    override fun getAnimTypes() = AnimTypes.FADED_IN_FADE_OUT

    /**
     * Transition duration in milliseconds, used together with the fade type above.
     */
    override fun getAnimDuration(): Long = 300
}
