/*
 * Runs a corporate sign-up form: the phone number and invitation code come in through the fragment
 * arguments, and the user types the rest. A sign-up click goes through checkValidation, then
 * LoginViewModel.signUpUser, and its LiveData result goes to getSignUpExistObserver, which shows
 * or hides progress and routes by response code. From there, a success opens LoginSuccessFragment
 * after an AppsFlyer event, and an already-registered reply offers a merge through mergeCustomer.
 * If that merge succeeds, the final dialog clears TelverenPreference and restarts WelcomeActivity
 * in a fresh task. phoneNumber is shared state set in onActivityCreated and read by both network
 * calls.
 */
package com.telveren.project.ui.welcome

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.lifecycle.Observer
import com.appsflyer.AppsFlyerLib
import com.facebook.FacebookSdk
import com.skarp.project.R
import com.telveren.project.base.BaseActivity
import com.telveren.project.base.BaseFragment
import com.telveren.project.common.RequestStatus
import com.telveren.project.common.Resource
import com.telveren.project.constants.AnimTypes
import com.telveren.project.constants.UserConstants
import com.telveren.project.koin.TelverenPreference
import com.telveren.project.models.response.SignUpResponse
import com.telveren.project.models.response.LoginResponse
import com.telveren.project.ui.sidemenu.TermsFragment
import com.telveren.project.ui.welcome.viewmodels.LoginViewModel
import com.telveren.project.utils.CommonUtil
import com.telveren.project.utils.StringUtil
import kotlinx.android.synthetic.main.dialog_ok_cancel.*
import kotlinx.android.synthetic.main.fragment_corporate_signup.*
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel
import timber.log.Timber

class CorporateSignUpFragment : BaseFragment() {

    /**
     * Koin supplies this view model through the fragment's viewModel delegate, so the sign-up and
     * merge calls share one instance.
     */
    private val loginViewModel: LoginViewModel by viewModel()
    private val telverenPreference: TelverenPreference by inject()
    /**
     * Read once from the "phoneNumber" argument; sign-up and merge both force it non-null, which
     * relies on the empty check in onActivityCreated.
     */
    private var phoneNumber: String? = null
    private var invitationCode: String? = null
    override fun getAnimTypes() = AnimTypes.FADED_IN_FADE_OUT
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_corporate_signup, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        phoneNumber = arguments?.getString("phoneNumber")
        invitationCode = arguments?.getString("invitation_code")
        // Without a phone number the screen goes back at once and leaves the fields blank, but the
        // click listeners below are still attached.
        if (StringUtil.isEmpty(phoneNumber)) {
            handleBackPress()
        } else {
            editTextMobile.setText(phoneNumber)
            editTextInvitationCode.setText(invitationCode)
        }
        imageViewBack.setOnClickListener { handleBackPress() }
        buttonSignUp.setOnClickListener { handleSignUpClick() }
        textViewAlreadyAccount.setOnClickListener { alreadyHaveAccount() }
        // Checking the box opens the terms screen and leaves the box checked. Unchecking only
        // logs, so validation then fails on the terms rule.
        checkboxTerms.setOnClickListener {
            if (checkboxTerms.isChecked) {
                moveToTermsScreen()
                hideKeyboard(editTextInvitationCode)
            } else {
                Timber.d("check box unselected")
            }
        }
    }

    private fun handleSignUpClick() {
        val email = editTextEmail.text.toString()
        val password = editTextPassword.text.toString()
        val firstName = editTextFirstName.text.toString()
        val lastName = editTextLastName.text.toString()
        val confirmPassword = editTextConfirmPassword.text.toString()
        // This reads the field as it stands now, so any edit to the prefilled argument value is
        // what gets sent.
        val invitationCode = editTextInvitationCode.text.toString()
        val vat = editTextVat.text.toString()
        if (checkValidation(password, confirmPassword, email, firstName, lastName)) {
            showBusyProgress()
            // The stored phone number fills two argument positions, and several optional positions
            // get empty strings. Observing with viewLifecycleOwner ties the result to this
            // fragment's view.
            loginViewModel.signUpUser(phoneNumber!!,
                password,
                email,
                phoneNumber!!,
                firstName,
                lastName,
                "",
                vat,
                invitationCode,
                "",
                "",
                "",
                "",
                ""
            ).observe(
                viewLifecycleOwner, getSignUpExistObserver())
        }
    }

    private fun alreadyHaveAccount() {
        val fragment = SignInFragment()
        if (activity is BaseActivity) {
            (activity as BaseActivity).addFragment(fragment, fragment::class.java.simpleName, true)
        }
    }

    /**
     * LOADING shows progress, and both SUCCESS and ERROR go through handlers that hide it first,
     * so the spinner is cleared on either outcome.
     */
    private fun getSignUpExistObserver(): Observer<Resource<SignUpResponse>> {
        return Observer { resource ->
            when (resource.status) {
                RequestStatus.SUCCESS -> {
                    handleSignUpResponse(resource.data!!)
                }
                RequestStatus.ERROR -> {
                    handleError(resource.message!!)
                }
                RequestStatus.LOADING -> {
                    showBusyProgress()
                }

            }
        }
    }

    private fun handleError(message: String) {
        hideBusyProgress()
        showError(message)
    }

    private fun handleSignUpResponse(data: SignUpResponse) {
        hideBusyProgress()
        // A code of 0 goes forward to the intro screen, the corporate-user constant offers a
        // merge, and any other code shows its description as an error.
        when (data.code) {
            0 -> {
                moveToIntroScreen(data)
            }
            UserConstants.USER_AUTHENTICATED_CORP_USER -> {
                showAlreadyRegisteredDialogue(data.description!!)

            }
            else -> {
                showError(data.description!!)
            }

        }
    }

    private fun moveToIntroScreen(data: SignUpResponse) {
        // The analytics event is sent before navigation, so it is recorded even if the activity is
        // not a BaseActivity and no fragment is added.
        appsFlyerRegistration(data)
        val mFragment = LoginSuccessFragment()
        if (activity is BaseActivity) {
            (activity as BaseActivity).addFragment(
                mFragment,
                LoginSuccessFragment::class.java.simpleName,
                true
            )
        }
    }

    private fun appsFlyerRegistration(dataModel: SignUpResponse) {
        val eventValue = HashMap<String, Any>()
        // Kotlin's nullable toString turns a missing result or userId into the text "null" instead
        // of throwing.
        eventValue["af_customer_user_id"] = dataModel.result?.userId.toString()
        eventValue["af_content_type"] = "Registration"
        // The Facebook SDK's application context serves as the Context that AppsFlyer needs here.
        AppsFlyerLib.getInstance().trackEvent(
            FacebookSdk.getApplicationContext(),
            "af_complete_registration",
            eventValue
        )
    }

    private fun checkValidation(passWord: String, confirmPassword: String, email: String,
                                firstName: String, lastName: String): Boolean {

        // The checks run in a fixed order, and the first failure sets its error and returns false,
        // so only one message shows at a time. For example, an empty first name together with a
        // bad email marks only the first-name field.
        return when {
            StringUtil.isEmpty(firstName) -> {
                editTextFirstName.error = getString(R.string.enter_first_name)
                false
            }
            StringUtil.isEmpty(lastName) -> {
                editTextLastName.error = getString(R.string.enter_last_name)
                false
            }
            !CommonUtil.isEmailValid(email) -> {
                editTextEmail.error = getString(R.string.please_enter_email)
                false
            }
            StringUtil.isEmpty(passWord) -> {
                editTextPassword.error = getString(R.string.please_enter_password)
                false
            }
            StringUtil.isEmpty(confirmPassword) -> {
                editTextConfirmPassword.error = getString(R.string.please_enter_password)
                false
            }
            // This is compared only after both fields are known to be non-empty, so "abc" versus
            // "abd" gets the mismatch error and not the empty-field one.
            passWord != confirmPassword -> {
                editTextConfirmPassword.error = getString(R.string.password_not_match)
                false
            }
            // The terms rule comes last and shows a general error, since the checkbox has no field
            // to hold an error.
            !checkboxTerms.isChecked -> {
                val errorMsg: String = resources.getString(R.string.please_accept_terms)
                showError(errorMsg)
                false
            }
            else -> {
                true
            }
        }
    }

    override fun getAnimDuration(): Long =
        300L

    private fun moveToTermsScreen() {
        val mFragment = TermsFragment()
        if (activity is BaseActivity) {
            (activity as BaseActivity).addFragment(
                mFragment,
                TermsFragment::class.java.simpleName,
                true
            )
        }
    }

    /**
     * The dialog cannot be cancelled by back or an outside tap, so the user must pick an action.
     * Cancel only closes it, and OK starts the merge.
     */
    private fun showAlreadyRegisteredDialogue(message: String) {

        val dialog = Dialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_ok_cancel)
        dialog.textViewDescription.text = message

        dialog.textViewCancel.setOnClickListener {
            dialog.dismiss()
        }

        dialog.textViewOk.setOnClickListener {
            dialog.dismiss()
            handleMergeUserClick()
        }
        dialog.show()

    }

    private fun handleMergeUserClick() {
        // The merge sends the code and number this screen's sign-up sent.
        loginViewModel.mergeCustomer(editTextInvitationCode.text.toString(), phoneNumber!!)
            .observe(viewLifecycleOwner, getMergeExistObserver())
    }

    /**
     * function to fetch merge exist check response
     */
    private fun getMergeExistObserver(): Observer<Resource<LoginResponse>> {
        // This has the same status routing as the sign-up observer, so every SUCCESS or ERROR here
        // also hides the progress shown on LOADING.
        return Observer { resource ->
            when (resource.status) {
                RequestStatus.SUCCESS -> {
                    handleMergeRequestResponse(resource.data!!)
                }
                RequestStatus.ERROR -> {
                    handleError(resource.message!!)
                }
                RequestStatus.LOADING -> {
                    showBusyProgress()

                }
            }
        }
    }

    /**
     * function to handle success response
     */
    private fun handleMergeRequestResponse(data: LoginResponse) {
        hideBusyProgress()
        // The description is shown in a dialog even on success, because the next step is to sign
        // in again.
        showALoginDialogue(data.description!!)
    }

    /**
     * function to show message to ask to login again.
     */
    private fun showALoginDialogue(message: String) {

        // The dialog is built the same way as the merge prompt, but here OK ends the session.
        val dialog = Dialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_ok_cancel)
        dialog.textViewDescription.text = message

        dialog.textViewCancel.setOnClickListener {
            dialog.dismiss()
        }

        dialog.textViewOk.setOnClickListener {
            dialog.dismiss()
            // Stored preferences are cleared before the restart, so WelcomeActivity opens without
            // the old session data.
            telverenPreference.clear()
            // NEW_TASK together with CLEAR_TASK starts WelcomeActivity as the root of a fresh task
            // and drops the current back stack, so back cannot return to this form.
            val openSignInActivityIntent = Intent(activity, WelcomeActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            startActivity(openSignInActivityIntent)
            // This activity is finished explicitly as well, in case it is still running after the
            // new task starts.
            activity?.finish()

        }
        dialog.show()

    }


}
