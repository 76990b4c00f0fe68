/*
 * Collects a sign-up form for a phone number passed in the fragment arguments, validates it, and
 * submits it through LoginViewModel. A click on the sign-up button reads every field, runs
 * checkValidation, then observes the LiveData returned by signUpUser. The observer turns each
 * Resource status into a progress indicator, an error message, or navigation to
 * LoginSuccessFragment. The account-type radio group sets companyFlag, and checkValidation reads
 * that flag to decide whether the company fields are required. The company search screen fills the
 * company fields through a selection callback.
 */
package com.telveren.project.ui.welcome

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup

import androidx.lifecycle.Observer

import com.appsflyer.AppsFlyerLib
import com.facebook.FacebookSdk
import com.skarp.project.R
import com.telveren.project.base.BaseActivity
import com.telveren.project.base.BaseFragment
import com.telveren.project.base.SelectionListner
import com.telveren.project.common.BaseModel
import com.telveren.project.common.RequestStatus
import com.telveren.project.common.Resource
import com.telveren.project.constants.AnimTypes
import com.telveren.project.models.response.SignUpResponse
import com.telveren.project.models.user.CompanyItem
import com.telveren.project.models.user.CompanySearchResponse
import com.telveren.project.ui.sidemenu.TermsFragment
import com.telveren.project.ui.welcome.viewmodels.LoginViewModel
import com.telveren.project.utils.CommonUtil
import com.telveren.project.utils.StringUtil

import kotlinx.android.synthetic.main.fragment_signup.*

import org.koin.android.viewmodel.ext.android.getViewModel

import timber.log.Timber

/**
 * Listens to its own account-type radio group, so the checked-change callback toggles the company
 * section.
 */
class SignUpFragment : BaseFragment(), RadioGroup.OnCheckedChangeListener {

    /**
     * Read from the "phoneNumber" argument in onActivityCreated, and sent twice in the sign-up
     * request.
     */
    private var phoneNumber: String? = null
    /**
     * Resolved through Koin on first access, which happens on the first valid sign-up click.
     */
    private val loginViewModel: LoginViewModel by lazy {
        getViewModel<LoginViewModel>()
    }
    /**
     * True only while the business option is checked; it makes the company fields mandatory during
     * validation.
     */
    private var companyFlag: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_signup, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        phoneNumber = arguments?.getString("phoneNumber")

        // Without a phone number the fragment backs out, but execution continues, so the listeners
        // below are still attached.
        if (StringUtil.isEmpty(phoneNumber)){
            handleBackPress()
        }

        imageViewBack.setOnClickListener {
            handleBackPress()
        }
        buttonSignUp.setOnClickListener {
            handleSignUpClick()
        }
        textViewAlreadyAccount.setOnClickListener {
            alreadyHaveAccount()
        }
        // Checking the box opens the terms screen; unchecking it only logs, and validation later
        // reads the box's checked state.
        checkboxTerms.setOnClickListener {
            if (checkboxTerms.isChecked) {
                moveToTermsScreen()
                hideKeyboard(editTextReferral)
            } else {
                Timber.d("check box unselected")
            }
        }

        // Even with no radio button preselected, companyFlag starts false, so the company fields
        // are optional until the business option is chosen.
        checkboxCompany.setOnCheckedChangeListener(this)


        textViewCompanyName.setOnClickListener {
            handleSearchCompany()
        }
    }

    private fun handleOrderResponse(data: CompanySearchResponse) {

        hideBusyProgress()
        hideKeyboard(editTextCompanyRegNumber)
    }

    /**
     * The field values are read as displayed, with no trimming, so whitespace-only input reaches
     * StringUtil.isEmpty unchanged.
     */
    private fun handleSignUpClick() {
        val emailId = editTextEmail.text.toString()
        val password = editTextPassword.text.toString()
        val firstName = editTextFirstName.text.toString()
        val lastName = editTextLastName.text.toString()
        val ConfirmPassword = editTextConfirmPassword.text.toString()
        val sharedBy = editTextReferral.text.toString()
        val vatNumber = editTextVat.text.toString()
        val companyRegNumber = editTextCompanyRegNumber.text.toString()
        val companyName = textViewCompanyName.text.toString()
        val companyAddress = editTextCompanyAddress.text.toString()
        val companyEmail = editTextCompanyEmail.text.toString()
        val companyPosition = editTextCompanyPosition.text.toString()

        // The request is sent only when every check passes; a failed check leaves an inline error
        // or a message and does nothing else.
        if (checkValidation(password,ConfirmPassword,emailId,firstName,lastName,companyRegNumber,companyName,companyAddress,companyEmail,companyPosition,vatNumber)) {

            showBusyProgress()

            // phoneNumber!! assumes the argument was present; an empty string would pass this
            // point, but a null value would throw here.
            loginViewModel.signUpUser(
                phoneNumber!!, password, emailId, phoneNumber!!,
                firstName, lastName, sharedBy, vatNumber, "",companyRegNumber,companyName,companyAddress,
                companyEmail,companyPosition
            )
                .observe(viewLifecycleOwner, getSignUpExistObserver())

        }

    }

    /**
     * Adds SignInFragment through the host activity, but only when that activity is a
     * BaseActivity.
     */
    private fun alreadyHaveAccount() {
        val fragment = SignInFragment()
        val activity = activity
        if (activity is BaseActivity) {
            activity.addFragment(fragment, SignInFragment::class.java.simpleName, true)
        }
    }

    /**
     * LOADING keeps the progress indicator visible. SUCCESS and ERROR dereference data and message
     * with !!, so a SUCCESS without data or an ERROR without a message would throw.
     */
    private fun getSignUpExistObserver(): Observer<Resource<SignUpResponse>> {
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

    private fun handleError(message: String) {
        hideBusyProgress()
        hideKeyboard(editTextCompanyRegNumber)
        hideBusyProgress()
        showError(message)
    }

    /**
     * A response counts as successful only when code is exactly 0. For example, code 0 goes to the
     * intro screen, while code null or 3 shows the description, which must then be non-null.
     */
    private fun handleSignUpResponse(data: SignUpResponse) {
        hideBusyProgress()
        if (data.code != null && data.code == 0) {
            moveToIntroScreen(data)
        } else {
            showError(data.description!!)
        }


    }

    private fun moveToIntroScreen(data: SignUpResponse) {

        appsFlyerRegistration(data)
        val fragment = LoginSuccessFragment()
        val activity = activity
        if (activity is BaseActivity) {
            activity.addFragment(fragment, "LoginSuccessFragment", true)
        }
    }

    /**
     * If result is null, userId.toString() yields the string "null", so the event is still sent
     * with that value.
     */
    private fun appsFlyerRegistration(dataModel: SignUpResponse) {
        val eventValue = HashMap<String, Any>()
        eventValue.put("af_customer_user_id", dataModel.result?.userId.toString())
        eventValue.put("af_content_type", "Registration")

        AppsFlyerLib.getInstance().trackEvent(FacebookSdk.getApplicationContext(), "af_complete_registration", eventValue);
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so at most one field shows an
     * error per click. For example, with an empty first name and an invalid email, only the
     * first-name field is flagged.
     */
    private fun checkValidation(
        passWord: String,
        ConfirmPassword: String,
        email: String,
        firstName: String,
        lastName: String,
        companyRegNumber: String,
        companyName: String,
        companyAddress: String,
        companyEmail: String,
        companyPosition: String,
        vatNumber: String?
    ): Boolean {

        if (StringUtil.isEmpty(firstName)) {
            editTextFirstName.error = getString(R.string.enter_first_name)
            return false
        } else if (StringUtil.isEmpty(lastName)) {
            editTextLastName.error = getString(R.string.enter_last_name)
            return false
        } else if (!CommonUtil.isEmailValid(email)) {
            editTextEmail.error = getString(R.string.please_enter_email)
            return false
        } else if (StringUtil.isEmpty(passWord)) {
            editTextPassword.error = getString(R.string.please_enter_password)
            return false
        } else if (StringUtil.isEmpty(ConfirmPassword)) {
            editTextConfirmPassword.error = getString(R.string.please_enter_password)
            return false
        } else if (passWord != ConfirmPassword) {
            editTextConfirmPassword.error = getString(R.string.password_not_match)
            return false
        }
        // The company checks run only for business accounts; the VAT check comes after the address
        // check, even though the VAT field is read earlier.
        if (companyFlag) {
            if (StringUtil.isEmpty(companyRegNumber)) {
                editTextCompanyRegNumber.error = getString(R.string.please_enter_cmp_reg_no)
                return false
            } else if (StringUtil.isEmpty(companyName)) {
                textViewCompanyName.error = getString(R.string.please_enter_company_name)
                return false
            } else if (StringUtil.isEmpty(companyAddress)) {
                editTextCompanyAddress.error = getString(R.string.enter_cmp_addres)
                return false
            } else if (StringUtil.isEmpty(vatNumber)) {
                editTextVat.error = getString(R.string.enter_vat)
                return false
            } else if (StringUtil.isEmpty(companyEmail)) {
                editTextCompanyEmail.error = getString(R.string.enter_company_email)
                return false
            } else if (StringUtil.isEmpty(companyPosition)) {
                editTextCompanyPosition.error = getString(R.string.enter_company_position)
                return false
            }
        }

        // The terms check runs last, so a missing acceptance is reported only after all field
        // checks pass.
        return if (checkboxTerms.isChecked) {
            true
        } else {
            val message = resources.getString(R.string.please_accept_terms)
            showError(message)
            false
        }
    }

    private fun moveToTermsScreen() {
        val fragment = TermsFragment()
        val activity = activity
        if (activity is BaseActivity) {
            activity.addFragment(fragment, "LoginSuccessFragment", true)
        }
    }

    override fun getAnimTypes(): AnimTypes {
        return AnimTypes.FADED_IN_FADE_OUT
    }

    /**
     * Opens CompanySearchFragment with fixed "total" and "deliveryDate" arguments, and registers a
     * listener before the screen is shown.
     */
    private fun handleSearchCompany() {
        val fragment = CompanySearchFragment()
        val argBundle = Bundle()
        argBundle.putDouble("total", 2.0)
        argBundle.putString("deliveryDate", "")
        fragment.setSelectionListener(object : SelectionListner<BaseModel> {
            override fun onSelect(dataModel: BaseModel, tag: String) {
                // Only CompanyItem selections are applied; any other BaseModel is ignored. The
                // address is converted with toString, so a null snippet becomes "null".
                if (dataModel is CompanyItem) {
                    textViewCompanyName.text = dataModel.title
                    editTextCompanyRegNumber.text = dataModel.companyNumber
                    editTextCompanyAddress.setText(dataModel.addressSnippet.toString())
                }
            }
        })
        fragment.arguments = argBundle
        changeScreen(fragment)
    }

    /**
     * Any checked id other than radioBusiness, including -1 when the selection is cleared, hides
     * the company section and makes those fields optional again.
     */
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        if (checkedId == R.id.radioBusiness) {
            clCompany.visibility = View.VISIBLE
            companyFlag = true
        } else {
            clCompany.visibility = View.GONE
            companyFlag = false
        }
    }

    /**
     * Navigates only when hosted by WelcomeActivity; other hosts leave the screen unchanged.
     */
    private fun changeScreen(baseFragment: BaseFragment) {
        val activity = activity
        if (activity is WelcomeActivity) {
            activity.addFragment(baseFragment, "BaseFragment", true)
        }
    }

    /**
     * Works together with getAnimTypes to fade screens in and out over 300 ms.
     */
    override fun getAnimDuration(): Long {
        return 300L
    }
}
