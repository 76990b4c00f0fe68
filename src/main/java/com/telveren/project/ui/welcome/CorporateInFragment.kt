/*
 * Runs a corporate invitation-code sign-in screen: the user types a code, and once it passes a
 * length check the fragment asks LoginViewModel whether that code exists. The LiveData result goes
 * through an observer. A success flagged as a new registration opens CorporateSignUpFragment with
 * the code and mobile number; otherwise a confirmation dialog offers a merge. Confirming calls
 * mergeCustomer with the code and mobile number that the earlier check stored in fields, and a
 * successful merge opens LoginSuccessFragment. Both requests show a busy indicator while loading
 * and hide it before reporting an error or navigating.
 */
package com.telveren.project.ui.welcome

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.AnimationUtils
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import com.skarp.project.R
import com.telveren.project.base.BaseActivity
import com.telveren.project.base.BaseFragment
import com.telveren.project.common.RequestStatus
import com.telveren.project.common.Resource
import com.telveren.project.constants.AnimTypes
import com.telveren.project.koin.TelverenPreference
import com.telveren.project.models.response.LoginResponse
import com.telveren.project.ui.mutiUser.models.response.CheckInvitationCodeResponse
import com.telveren.project.ui.welcome.viewmodels.LoginViewModel
import com.telveren.project.utils.CommonUtil
import com.telveren.project.utils.StringUtil
import kotlinx.android.synthetic.main.fragment_corp_sign_in.*
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel

class CorporateInFragment : BaseFragment() {

    private val loginViewModel: LoginViewModel by viewModel()
    private val telverenPreference: TelverenPreference by inject()
    /**
     * Set from the text field on Continue and again from the check response, then read by the
     * merge request, so a merge can only follow a successful check.
     */
    private var invitationCodeSignUp: String? = null
    /**
     * Filled only from the invitation check response and stays null when the response carries no
     * data.
     */
    private var mobileNumber: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_corp_sign_in, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Starts disabled so an empty field cannot submit; the text-change handler below turns it
        // on.
        buttonContinue.isEnabled = false

        val animationTruck = AnimationUtils.loadAnimation(context, R.anim.anim_truck_start)
        imageViewTruck?.startAnimation(animationTruck)

        val animationEditText = AnimationUtils.loadAnimation(context, R.anim.anim_edittext)
        viewHorizontal?.startAnimation(animationEditText)

        // Continue is only enabled once the invitation code has at least 5 characters
        CommonUtil.onChange(editTextInvitation) {
            // For example, "AB12" (4 characters) keeps the faded, disabled button, while "AB123"
            // (5 characters) enables it with the normal background.
            if (StringUtil.getStringLength(it) >= 5) {
                buttonContinue.isEnabled = true
                buttonContinue.setBackgroundResource(R.drawable.button_bg)
            } else {
                buttonContinue.isEnabled = false
                buttonContinue.setBackgroundResource(R.drawable.button_bg_fade)
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        imageViewBack.setOnClickListener { handleBackPress() }
        buttonContinue.setOnClickListener { handleContinueClick() }
    }

    private fun handleContinueClick() {
        invitationCodeSignUp = editTextInvitation.text.toString()
        // Empty input shows an error on the field and sends no request.
        if (!StringUtil.isEmpty(invitationCodeSignUp)) {
            editTextInvitation.error = null
            showBusyProgress()
            // Each click starts a new check and observes it with viewLifecycleOwner, so updates
            // stop once the fragment's view is destroyed.
            loginViewModel.checkInvitationCodeExist(invitationCodeSignUp!!).observe(
                viewLifecycleOwner,
                getPhoneNumberExistObserver(invitationCodeSignUp!!)
            )
        } else {
            editTextInvitation.error = getString(R.string.not_valid_invitation)
        }
    }

    /**
     * The code is captured here so the response handler gets the submitted value, even if the
     * field's text changes while the request runs.
     */
    private fun getPhoneNumberExistObserver(invitationCode: String): Observer<Resource<CheckInvitationCodeResponse>> =
        Observer {
            when (it.status) {
                // SUCCESS relies on non-null data and ERROR on a non-null message; LOADING shows
                // the progress indicator again.
                RequestStatus.SUCCESS -> handlePhoneNumberResponse(it.data!!, invitationCode)
                RequestStatus.ERROR -> handleError(it.message!!)
                RequestStatus.LOADING -> showBusyProgress()
            }
        }

    private fun handleError(message: String) {
        hideBusyProgress()
        showError(message)
    }

    private fun handlePhoneNumberResponse(
        data: CheckInvitationCodeResponse,
        invitationCode: String
    ) {
        invitationCodeSignUp = invitationCode
        hideBusyProgress()
        mobileNumber = data.data?.mobileNumber
        // Only a value of exactly 1 counts as new; any other value, or missing data, takes the
        // already-registered path.
        val isNewRegistration: Boolean = data.data?.newRegistration == 1

        if (isNewRegistration) {
            moveToSignUpScreen(invitationCode, mobileNumber!!)
        } else {
            // The response description becomes the dialog text for an existing user.
            showAlreadyRegisteredDialogue(data.description!!)
        }
    }

    private fun moveToSignUpScreen(invitationCode: String, mobile: String) {
        val bundle = Bundle()
        // CorporateSignUpFragment receives the code and mobile number in its arguments under these
        // two keys.
        bundle.putString("invitation_code", invitationCode)
        bundle.putString("phoneNumber", mobile)

        val corporateSignUpFragment = CorporateSignUpFragment()
        corporateSignUpFragment.arguments = bundle
        // Navigation happens only when the host is a BaseActivity; otherwise nothing is shown.
        if (activity is BaseActivity) {
            (activity as BaseActivity).addFragment(
                corporateSignUpFragment,
                CorporateSignUpFragment::class.java.simpleName,
                true
            )
        }
    }

    /**
     * The base fragment uses these two values for the screen transition: a fade in and out with a
     * duration value of 300.
     */
    override fun getAnimTypes(): AnimTypes {
        return AnimTypes.FADED_IN_FADE_OUT
    }

    override fun getAnimDuration(): Long {
        return 300
    }

    private fun showAlreadyRegisteredDialogue(message: String) {
        val dialog = Dialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Because the dialog is not cancelable, back or an outside tap cannot close it; only
        // Cancel or OK dismiss it.
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_ok_cancel)

        dialog.findViewById<AppCompatTextView>(R.id.textViewDescription).text = message
        dialog.findViewById<AppCompatTextView>(R.id.textViewCancel)
            .setOnClickListener { dialog.dismiss() }

        // OK closes the dialog before starting the merge request, while Cancel only closes it and
        // leaves the screen unchanged.
        dialog.findViewById<AppCompatTextView>(R.id.textViewOk).setOnClickListener {
            dialog.dismiss()
            handleMergeUserClick()
        }

        dialog.show()
    }

    private fun handleMergeUserClick() {
        // Reads the fields stored by handlePhoneNumberResponse instead of rereading the text
        // field.
        loginViewModel.mergeCustomer(invitationCodeSignUp!!, mobileNumber!!)
            .observe(viewLifecycleOwner, getMergeExistObserver())
    }

    /**
     * Routes status the same way as the check observer, with errors going through handleError.
     */
    private fun getMergeExistObserver(): Observer<Resource<LoginResponse>> =
        Observer {
            when (it.status) {
                RequestStatus.SUCCESS -> handleMergeRequestResponse(it.data!!)
                RequestStatus.ERROR -> handleError(it.message!!)
                RequestStatus.LOADING -> showBusyProgress()
            }
        }

    private fun handleMergeRequestResponse(data: LoginResponse) {
        // The LoginResponse payload is not read here; a success only hides progress and navigates.
        hideBusyProgress()
        moveToLoginSuccessScreen()
    }

    private fun moveToLoginSuccessScreen() {
        val loginSuccessFragment = LoginSuccessFragment()
        if (activity is BaseActivity) {
            (activity as BaseActivity).addFragment(
                loginSuccessFragment,
                LoginSuccessFragment::class.java.simpleName,
                true
            )
        }
    }

    private fun showALoginDialogue(message: String) {
        val dialog = Dialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_ok_cancel)

        dialog.findViewById<AppCompatTextView>(R.id.textViewDescription).text = message
        dialog.findViewById<AppCompatTextView>(R.id.textViewCancel)
            .setOnClickListener { dialog.dismiss() }

        dialog.findViewById<AppCompatTextView>(R.id.textViewOk).setOnClickListener {
            dialog.dismiss()
            telverenPreference.clear()
            val intent = Intent(activity, WelcomeActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            activity?.finish()
        }

        dialog.show()
    }
}
