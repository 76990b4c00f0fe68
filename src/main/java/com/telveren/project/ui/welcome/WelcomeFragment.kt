/*
 * Offers four ways in from the welcome screen. Email sign-in and corporate sign-up simply open new
 * fragments, while Facebook and Google run an external login and then ask LoginViewModel whether
 * the social account is known. Both social paths end in the same observer, which shows progress
 * while loading, reports errors, and routes a success by its code to LoginSuccessFragment or
 * SocialSignUpFragment. The Google client is built in onActivityCreated, and onActivityResult
 * sends every non-Google result to the Facebook CallbackManager.
 */
package com.telveren.project.ui.welcome

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer

import com.facebook.CallbackManager
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.skarp.project.R
import com.telveren.project.base.BaseActivity
import com.telveren.project.base.BaseFragment
import com.telveren.project.common.RequestStatus
import com.telveren.project.common.Resource
import com.telveren.project.constants.AnimTypes
import com.telveren.project.constants.AppConstants
import com.telveren.project.constants.UserConstants
import com.telveren.project.models.response.SocialLoginResponse
import com.telveren.project.ui.welcome.viewmodels.LoginViewModel
import com.telveren.project.utils.CommonUtil

import org.koin.android.viewmodel.ext.android.viewModel

class WelcomeFragment : BaseFragment() {

    /**
     * Koin supplies this view model, and both the Facebook and Google flows feed its results into
     * the same observer.
     */
    private val loginViewModel: LoginViewModel by viewModel()
    private var mGoogleSignInClient: GoogleSignInClient? = null
    /**
     * A new manager is created on each Facebook tap and kept here so onActivityResult can pass it
     * the login result. It stays null until the first Facebook attempt.
     */
    private var callbackManager: CallbackManager? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_welcome, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Adds the email scope to the default sign-in, so the account returned later includes the
        // user's email.
        val gso =
            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build()
        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(activity as WelcomeActivity, gso)

    }

    private fun handleSignInClick() {
        val signInFragment = SignInFragment()
        // If the host is not a BaseActivity, the tap does nothing.
        if (activity is BaseActivity)
            (activity as BaseActivity).addFragment(
                signInFragment,
                signInFragment::class.java.simpleName,
                true
            )
    }

    private fun handleGmailClick() {
        val signInIntent = mGoogleSignInClient!!.signInIntent
        // 9001: request code of the Google sign-in flow
        startActivityForResult(signInIntent, AppConstants.RC_SIGN_IN)
    }

    private fun handleFacebookClick() {
        // Each tap replaces any earlier manager, so only the latest login's result is forwarded.
        callbackManager = CallbackManager.Factory.create()
        LoginManager.getInstance()
            .logInWithReadPermissions(
                this,
                listOf(resources.getString(R.string.public_profile), resources.getString(R.string.fb_email))
            )
        showBusyProgress()
        // launchFacebookCall gets the same CallbackManager that onActivityResult feeds later. Its
        // LiveData is observed with viewLifecycleOwner, so updates stop when the view is
        // destroyed.
        loginViewModel.launchFacebookCall(callbackManager!!).observe(
            viewLifecycleOwner,
            getSocialLoginExistObserver()
        )
    }

    private fun handleSignUpClick() {
        val corporateInFragment = CorporateInFragment()
        if (activity is BaseActivity) {
            (activity as BaseActivity).addFragment(
                corporateInFragment,
                CorporateInFragment::class.java.simpleName,
                true
            )
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Google results are matched by request code. Any other code is treated as Facebook's and
        // is dropped if no Facebook login has started.
        if (requestCode == AppConstants.RC_SIGN_IN) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleSignInResult(task)
        } else {
            if (callbackManager != null) {
                callbackManager!!.onActivityResult(requestCode, resultCode, data)
            }

        }

    }

    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            // getResult rethrows a failed sign-in as ApiException, which the catch below shows as
            // an error.
            val account = completedTask.getResult(ApiException::class.java)
            val userData = CommonUtil.getPersonalData(account!!)
            loginViewModel.checkGmailLoginExist(userData, AppConstants.LINK_TYPE_GMAIL).observe(
                this,
                getSocialLoginExistObserver()
            )
        } catch (e: ApiException) {
            showError(e.message!!)
        }

    }

    /**
     * Each call builds a new Observer. LOADING only shows progress, while SUCCESS and ERROR both
     * hide it before acting. The !! relies on data being set on success and message on error.
     */
    private fun getSocialLoginExistObserver() = Observer<Resource<SocialLoginResponse>> {
        when (it.status) {
            RequestStatus.SUCCESS -> handleSocialAuthResponse(it.data!!)
            RequestStatus.ERROR -> handleError(it.message!!)
            RequestStatus.LOADING -> showBusyProgress()
        }
    }

    private fun handleError(it: String) {
        hideBusyProgress()
        showError(it)
    }

    private fun handleSocialAuthResponse(data: SocialLoginResponse) {
        hideBusyProgress()
        // Any other code leaves the user on this screen, with progress already hidden.
        when (data.code) {
            UserConstants.USER_AUTHENTICATED -> moveToIntroScreen()
            UserConstants.USER_NOT_AUTHENTICATED_SOCIAL -> moveToSignUpScreen(data)
        }
    }

    private fun moveToIntroScreen() {
        val signInSuccess = LoginSuccessFragment()
        if (activity is BaseActivity) {
            (activity as BaseActivity).addFragment(
                signInSuccess,
                LoginSuccessFragment::class.java.simpleName,
                true
            )
        }
    }

    private fun moveToSignUpScreen(data: SocialLoginResponse) {
        val bundle = Bundle()
        // The social profile from the response is stored under this key for SocialSignUpFragment
        // to read.
        bundle.putParcelable("facebookUserData", data.facebookResponse)
        val signUpFragment = SocialSignUpFragment()
        signUpFragment.arguments = bundle
        if (activity is BaseActivity) {
            (activity as BaseActivity).addFragment(
                signUpFragment,
                SocialSignUpFragment::class.java.simpleName,
                true
            )
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<AppCompatTextView>(R.id.textViewSignUp).setOnClickListener {
            handleSignUpClick()
        }
        requireView().findViewById<AppCompatButton>(R.id.buttonContinue).setOnClickListener {
            handleSignInClick()
        }

        requireView().findViewById<AppCompatImageView>(R.id.imageViewFacebook).setOnClickListener {
            handleFacebookClick()
        }

        requireView().findViewById<AppCompatImageView>(R.id.imageViewGmail).setOnClickListener {
            handleGmailClick()
        }
        // Loads the entrance animation, then overrides its duration to 300 ms before starting it
        // on the components container.
        val componentsAnim =
            AnimationUtils.loadAnimation(context, R.anim.anim_welcome_components)
        requireView().findViewById<ConstraintLayout>(R.id.clWelcomeComponents).animation =
            componentsAnim
        componentsAnim.duration = 300
        componentsAnim.start()
        requireView().findViewById<ConstraintLayout>(R.id.clWelcomeComponents)
            .animate()


    }

    override fun getAnimTypes(): AnimTypes {
        return AnimTypes.FADED_IN_FADE_OUT
    }

    override fun getAnimDuration(): Long = 1000


}
