/*
 * Collects a company's details, checks them one field at a time, and sends them through
 * LoginViewModel.updateCompany. It then observes the returned LiveData until the request reports
 * success or error. Tapping the company name opens CompanySearchFragment, and the chosen result
 * fills in the name, registration number and address. Tapping the terms checkbox opens
 * MarketPayTermsFragment. The registration number is kept in a field from the confirm click until
 * the success callback, which writes it to preferences under "COMPANY_NUMBER".
 */
package com.telveren.project.ui.home

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer

import com.google.android.material.snackbar.Snackbar
import com.skarp.project.R
import com.telveren.project.base.BaseActivity
import com.telveren.project.base.BaseChildFragment
import com.telveren.project.base.BaseFragment
import com.telveren.project.base.OnClick
import com.telveren.project.base.SelectionListner
import com.telveren.project.common.BaseModel
import com.telveren.project.common.RequestStatus
import com.telveren.project.common.Resource
import com.telveren.project.constants.AnimTypes
import com.telveren.project.koin.TelverenPreference
import com.telveren.project.models.user.CompanyItem
import com.telveren.project.models.user.UpdateCompanyResponse
import com.telveren.project.ui.orderflow.MarketPayTermsFragment
import com.telveren.project.ui.welcome.CompanySearchFragment
import com.telveren.project.ui.welcome.viewmodels.LoginViewModel
import com.telveren.project.utils.CommonUtil
import com.telveren.project.utils.StringUtil
import com.telveren.project.utils.UiUtils

import kotlinx.android.synthetic.main.dialog_company_input.*

import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel

class UpdateCompanyFragment : BaseChildFragment() {
    /**
     * Set at each confirm click and read again in handleUpdateCompanyResponse, so the value stored
     * is the one submitted, even if the field is edited before the response arrives.
     */
    private var companyRegistrationNumber: String = ""
    private val loginViewModel: LoginViewModel by viewModel()
    private val telverenPreference: TelverenPreference by inject()

    var companyRegListener:OnClick<BaseModel>?=null

    override fun getAnimDuration(): Long {
        return 300L
    }

    /**
     * Together with getAnimDuration, this gives the base class a 300 ms fade for showing and
     * hiding this screen.
     */
    override fun getAnimTypes(): AnimTypes {
        return AnimTypes.FADED_IN_FADE_OUT
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.dialog_company_input, container, false)
    }

    /**
     * The name and terms listeners are attached here, and the back and confirm listeners in
     * onViewCreated. Both run after the view is inflated, which the synthetic view references
     * need.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        textViewCompanyName.setOnClickListener {
            handleSearchCompany()
        }

        // A tap both toggles the checkbox and opens the terms screen; checkValidation only reads
        // whether it ends up checked.
        checkboxTerms.setOnClickListener {
            moveToTermsScreen()

        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        imageViewBack.setOnClickListener {
            handleBackPress()

        }


        buttonConfirm.setOnClickListener {
            handleConfirmClick()
        }
    }

    private fun moveToTermsScreen() {


        val marketPayTermsFragment = MarketPayTermsFragment()
        val parent = activity
        if (parent is BaseActivity) {
            parent.addFragment(marketPayTermsFragment, MarketPayTermsFragment::class.java.simpleName, true)
        }
    }

    /**
     * Every input is read as plain text, so an untouched field arrives as an empty string, which
     * is exactly what checkValidation tests for.
     */
    private fun handleConfirmClick() {
        val companyEmailId = editTextCompanyEmail.text.toString()
        val companyName = textViewCompanyName.text.toString()
        val companyAddress = editTextCompanyAddress.text.toString()
        companyRegistrationNumber = editTextCompanyRegNumber.text.toString()
        val companyVatNumber = editTextVat.text.toString()
        val companyContactName = editTextCompanyPosition.text.toString()

        val isValid = checkValidation(
            companyName, companyAddress, companyVatNumber, companyRegistrationNumber,
            companyEmailId, companyContactName
        )
        if (isValid) {
            UiUtils.showBusyProgress(requireContext())
            // Each valid click starts a new request and attaches a new observer tied to
            // viewLifecycleOwner, so those observers are removed when the view is destroyed.
            loginViewModel.updateCompany(
                companyEmailId, companyName, companyAddress,
                companyRegistrationNumber, companyContactName, companyVatNumber
            )
                .observe(viewLifecycleOwner, getUpdateCompanyExistObserver())


        }
    }

    /**
     * The LOADING state shows the progress indicator again, and SUCCESS and ERROR hide it through
     * their handlers. On SUCCESS the data, and on ERROR the message, are asserted non-null, so a
     * missing value throws.
     */
    private fun getUpdateCompanyExistObserver(): Observer<Resource<UpdateCompanyResponse>> {
        return Observer {

            when (it.status) {
                RequestStatus.SUCCESS -> {
                    handleUpdateCompanyResponse(it.data!!)
                }

                RequestStatus.ERROR -> {
                    handleError(it.message!!)
                }
                RequestStatus.LOADING -> {
                    UiUtils.showBusyProgress(requireContext())
                }

            }


        }
    }

    /**
     * Steps run in order: hide progress, save the registration number captured at confirm time,
     * show the server's description, then go back to leave this screen.
     */
    private fun handleUpdateCompanyResponse(dataModel: UpdateCompanyResponse) {
        UiUtils.hideBusyProgress()

        telverenPreference.writeString(
            "COMPANY_NUMBER",
            companyRegistrationNumber
        )
        showMessage(dataModel.description!!)
        handleBackPress()

    }

    private fun handleError(error: String) {
        UiUtils.hideBusyProgress()

        showSnackBar(error)
    }

    /**
     * Fields are checked in a fixed order, and only the first failing one gets an error. For
     * example, if both the address and the VAT number are empty, only the address shows an error.
     * The email must pass CommonUtil.isEmailValid rather than just be non-empty. The result is
     * true only when every field passes and the terms box is checked; otherwise it is false.
     */
    private fun checkValidation(
        companyName: String, address: String, vatNo: String, cmpNO: String, email: String,
        position: String
    ): Boolean {

        if (StringUtil.isEmpty(companyName)) {
            textViewCompanyName.error = getString(R.string.please_enter_company_name)
        } else if (StringUtil.isEmpty(address)) {
            editTextCompanyAddress.error = getString(R.string.enter_cmp_addres)
        } else if (StringUtil.isEmpty(vatNo)) {
            editTextVat.error = getString(R.string.enter_vat)
        } else if (StringUtil.isEmpty(cmpNO)) {
            editTextCompanyRegNumber.error = getString(R.string.please_enter_cmp_reg_no)
        } else if (!CommonUtil.isEmailValid(email)) {
            editTextCompanyEmail.error = getString(R.string.please_enter_email)
        } else if (StringUtil.isEmpty(position)) {
            editTextCompanyPosition.error = getString(R.string.enter_company_position)

        } else {
            if (checkboxTerms.isChecked) {
                return true
            } else {
                showError(resources.getString(R.string.please_accept_terms))
            }

        }
        return false
    }

    private fun showSnackBar(msg: String) {
        Snackbar.make(requireView(), msg, Snackbar.LENGTH_LONG).show()
    }

    /**
     * The selection listener is set before the search screen is shown. A CompanyItem fills the
     * name, registration number and address, and any other BaseModel is ignored. The arguments
     * bundle is passed empty.
     */
    private fun handleSearchCompany() {

        val companySearchFragmentFragment = CompanySearchFragment()
        val args = Bundle()
        companySearchFragmentFragment.setSelectionListener(object:SelectionListner<BaseModel>{
            override fun onSelect(dataModel: BaseModel, tag: String) {
               if (dataModel is CompanyItem){
                   textViewCompanyName.text=dataModel.title
                   editTextCompanyRegNumber.text=dataModel.companyNumber
                   editTextCompanyAddress.setText(dataModel.addressSnippet.toString());
               }
            }

        })
        companySearchFragmentFragment.arguments = args
        changeScreen(companySearchFragmentFragment)

    }

    /**
     * Every screen opened here is added under the same tag, the simple name of BaseFragment,
     * whatever its real class.
     */
    private fun changeScreen(baseFragment: BaseFragment) {
        val parent = activity
        // Does nothing unless the host is TelverenHomeActivity. The terms screen only needs any
        // BaseActivity.
        if (parent is TelverenHomeActivity) {
            parent.addFragment(baseFragment, BaseFragment::class.java.simpleName, true)
        }
    }

    private fun sendToMPayTerms() {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse("https://marketfinance.com/telveren-marketpay")
        startActivity(intent)
    }

}
