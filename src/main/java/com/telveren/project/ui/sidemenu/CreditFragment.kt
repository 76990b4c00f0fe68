/*
 * Shows a credit account screen: when the view is created it fetches the credit balance through
 * JobFlowViewModel, then either shows a credit request form or fills a RecyclerView with a balance
 * entry, a divider and one MenuItem per credit title. menuItemList is the one list shared with
 * CreditMenuAdapter, and every handler changes it in place and then calls notifyDataSetChanged.
 * The request form checks the company number and the terms checkbox before calling requestCredit,
 * whose success shows a dialog and goes back. onDidLoad recomputes the used balance from a stored
 * preference value.
 */
package com.telveren.project.ui.sidemenu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.skarp.project.R
import com.telveren.project.base.BaseActivity
import com.telveren.project.base.OnClick
import com.telveren.project.common.RequestStatus
import com.telveren.project.common.Resource
import com.telveren.project.constants.AnimTypes
import com.telveren.project.models.MenuItem
import com.telveren.project.models.RecyclerViewDividerModel
import com.telveren.project.models.response.CreditBalanceResult
import com.telveren.project.models.response.GetCreditBalanceResponse
import com.telveren.project.ui.sidemenu.adapter.CreditMenuAdapter
import com.telveren.project.utils.CommonUtil
import com.telveren.project.utils.StringUtil
import com.telveren.project.utils.UiUtils
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel
import timber.log.Timber

class CreditFragment : com.telveren.project.base.BaseChildFragment() {

    /**
     * The adapter is built from this same list object, so clearing or adding items here followed
     * by notifyDataSetChanged is how the displayed rows change.
     */
    private val menuItemList = ArrayList<com.telveren.project.common.BaseModel>()
    private val jobFlowViewModel by viewModel<com.telveren.project.ui.orderflow.viewmodels.JobFlowViewModel>()
    private val telverenPreference: com.telveren.project.koin.TelverenPreference by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_wallet_home, container, false)
    }


    /**
     * Kotlin runs property initializers and init blocks in declaration order, so menuItemList
     * already exists here and the adapter below starts with this one placeholder item.
     */
    init {
        // The placeholder is the only row until the balance response arrives;
        // handleCreditBalanceResponse and handleError both clear it.
        menuItemList.add(com.telveren.project.models.PaginationModel("",""))
    }

    /**
     * Clicks are routed by the tag string: only MenuItem rows react, "CREDIT ACCOUNT TRANSACTIONS"
     * opens the transactions screen, "Make a payment" shows a message, and any other tag does
     * nothing.
     */
    private val sideMenuAdapter =
        CreditMenuAdapter(menuItemList, object : OnClick<com.telveren.project.common.BaseModel> {
            override fun onClick(dataModel: com.telveren.project.common.BaseModel, pos: Int, tag: String) {
                if (dataModel is com.telveren.project.models.MenuItem) {
                    if (StringUtil.isEqual("CREDIT ACCOUNT TRANSACTIONS",tag)) {
                        val fragment=CreditTransactionsFragment()
                        changeScreen(fragment)
                    }
                    else if(StringUtil.isEqual("Make a payment",tag)){
                        showMessage("Please contact office")
                    }
                }
            }
        })

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<AppCompatImageView>(R.id.imageViewBack).setOnClickListener {
            handleBackPress()
        }
        requireView().findViewById<AppCompatButton>(R.id.buttonRequest).setOnClickListener {
            handleCreditRequest()
        }
        requireView().findViewById<AppCompatTextView>(R.id.textViewHeader).text=resources.getText(R.string.credit_account)
        // Checking the box opens the terms screen and hides the keyboard from the company number
        // field; unchecking only logs.
        requireView().findViewById<AppCompatCheckBox>(R.id.checkboxTerms).setOnClickListener {
            if(requireView().findViewById<AppCompatCheckBox>(R.id.checkboxTerms).isChecked){
             moveToTermsScreen()
                val editTextMobile = requireView().findViewById<AppCompatEditText>(R.id.editTextCompanyNumber)
                hideKeyboard(editTextMobile)
            }
            else{
                Timber.d("check box unselected")
            }
        }
        // Observing with viewLifecycleOwner ties the observer to the view, and each result goes to
        // handleCreditBalanceResponse or handleError.
        jobFlowViewModel.fetchCreditBalance().observe(viewLifecycleOwner, getCreditBalanceExistObserver())

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The layout manager and adapter are attached here, after onViewCreated has already
        // started the balance request.
        requireView().findViewById<RecyclerView>(R.id.recyclerViewWallet).layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewWallet).adapter = sideMenuAdapter
    }

    /**
     * SUCCESS expects non-null data and ERROR a non-null message, because both are forced with !!;
     * LOADING only logs.
     */
    private fun getCreditBalanceExistObserver(): Observer<Resource<GetCreditBalanceResponse>> {
        return Observer {
            when (it.status) {
                RequestStatus.SUCCESS -> {
                    handleCreditBalanceResponse(it.data!!)
                }
                RequestStatus.ERROR -> {
                    handleError(it.message!!)

                }
                RequestStatus.LOADING -> {
                    Timber.d("Loading State")
                }

            }
        }
    }

    /**
     * Navigation only happens when the host is TelverenHomeActivity; under any other activity the
     * tap is ignored.
     */
    private fun changeScreen(baseFragment: com.telveren.project.base.BaseFragment) {
        if (activity is com.telveren.project.ui.home.TelverenHomeActivity) {
            (activity as com.telveren.project.ui.home.TelverenHomeActivity).addFragment(baseFragment, baseFragment.javaClass.simpleName, true)
        }
    }
    private fun handleCreditBalanceResponse(data: com.telveren.project.models.response.GetCreditBalanceResponse) {
        // The list is cleared first, so a response with a null creditBalanceResult leaves it empty
        // and leaves the form and list visibility unchanged.
        menuItemList.clear()
        if(data.creditBalanceResult!=null)
        {
           // The check is a string comparison, so "0" shows the request form with the
           // request_credit header, while "500" takes the list branch.
           if(StringUtil.isEqual(data.creditBalanceResult!!.givenAmount,"0"))
           {
               requireView().findViewById<ConstraintLayout>(R.id.constraintContainer).visibility=View.VISIBLE
               requireView().findViewById<RecyclerView>(R.id.recyclerViewWallet).visibility=View.GONE
               requireView().findViewById<AppCompatTextView>(R.id.textViewHeader).text=resources.getText(R.string.request_credit)
           }
            else
           {
               requireView().findViewById<ConstraintLayout>(R.id.constraintContainer).visibility=View.GONE
               requireView().findViewById<RecyclerView>(R.id.recyclerViewWallet).visibility=View.VISIBLE
               // Both amounts must be integer text, because toInt throws on values such as
               // "500.00" or on null. The used balance that CommonUtil.getCalculateBalance
               // computes is stored on the model so the adapter can show it.
               val givenAmount=data.creditBalanceResult!!.givenAmount!!.toInt()
               val currentBalance =data.creditBalanceResult!!.currentBalance!!.toInt()
               val usedBalance=CommonUtil.getCalculateBalance(givenAmount,currentBalance)
               data.creditBalanceResult!!.usedBalance= usedBalance
               menuItemList.add(data.creditBalanceResult!!)
               menuItemList.add(RecyclerViewDividerModel("",""))
               // Icons are picked by title index, so credit_titles must have no more entries than
               // creditIcons has, or the lookup throws.
               var creditTitles = resources.getStringArray(R.array.credit_titles)
               var creditIcons = intArrayOf(
                   R.drawable.make_payment,
                   R.drawable.view_transactions
               )
               for (creditIndex in creditTitles.indices) {
                   val creditItem = MenuItem(creditIcons[creditIndex],creditTitles[creditIndex])
                   menuItemList.add(creditItem)
               }
           }
        }

        sideMenuAdapter.notifyDataSetChanged()
    }

    private fun handleCreditRequest() {
        val editTextCompanyNumber =
            requireView().findViewById<AppCompatEditText>(R.id.editTextCompanyNumber).text.toString()
        // The checks run in order: an empty company number sets a field error, an unchecked terms
        // box shows a message, and only then does the request start.
        if (StringUtil.isEmpty(editTextCompanyNumber)) {
            requireView().findViewById<AppCompatEditText>(R.id.editTextCompanyNumber).error = resources.getString(R.string.enter_company_number)
        }
        else if(!requireView().findViewById<AppCompatCheckBox>(R.id.checkboxTerms).isChecked)
        {
            showMessage(resources.getString(R.string.please_accept_terms))
        }
        else {
            showBusyProgress()
            // Each tap that passes validation adds a new observation of a fresh LiveData.
            jobFlowViewModel.requestCredit(editTextCompanyNumber).observe(viewLifecycleOwner, requestCreditExistObserver())
        }
    }

    /**
     * LOADING does not touch the progress indicator; it is hidden only on success or error.
     */
    private fun requestCreditExistObserver(): Observer<Resource<com.telveren.project.models.user.CreditRequestResponse>> {
        return Observer {
            when (it.status) {
                RequestStatus.SUCCESS -> {
                    handleCreditRequestResponse(it.data!!)
                }
                RequestStatus.ERROR -> {
                    handleError(it.message!!)

                }
                RequestStatus.LOADING -> {
                    Timber.d("Loading State")
                }

            }
        }
    }

    /**
     * The progress indicator is hidden before the dialog is shown. The description must be
     * non-null, and the screen then goes back.
     */
    private fun handleCreditRequestResponse(data: com.telveren.project.models.user.CreditRequestResponse) {
        hideBusyProgress()
        UiUtils.showSuccessDialog(requireContext(), getString(R.string.success), data.description!!)
        handleBackPress()
    }

    /**
     * Every CreditBalanceResult row gets its currentBalance replaced by the value that
     * telverenPreference returns, and its used balance is recomputed the same way as in
     * handleCreditBalanceResponse. When the list holds only the placeholder, nothing changes.
     */
    override fun onDidLoad() {
        super.onDidLoad()
        menuItemList.forEachIndexed { index, baseModel ->
            if(baseModel is CreditBalanceResult){
                baseModel.currentBalance= telverenPreference.getString("0")
                val givenAmount=baseModel.givenAmount!!.toInt()
                val currentBalance =baseModel.currentBalance!!.toInt()
                val usedBalance=CommonUtil.getCalculateBalance(givenAmount,currentBalance)
                baseModel.usedBalance= usedBalance
                sideMenuAdapter.notifyDataSetChanged()
            }
        }
    }
    /**
     * The TermsFragment is added under CreditFragment's class name as its tag, and only when the
     * host is a BaseActivity.
     */
    private fun moveToTermsScreen() {
        val fragment =TermsFragment()
        if (activity is com.telveren.project.base.BaseActivity) {

            (activity as BaseActivity).addFragment(fragment, CreditFragment::class.java.simpleName, true)
        }

    }
    /**
     * The list is emptied on error so that stale rows disappear before the message is shown.
     */
    private fun handleError(message: String) {
        hideBusyProgress()
        menuItemList.clear()
        sideMenuAdapter.notifyDataSetChanged()
        showError(message)

    }
    /**
     * The base class uses this animation type and the 300 ms duration for this fragment's
     * transitions.
     */
    override fun getAnimTypes(): AnimTypes = AnimTypes.FADED_IN_FADE_OUT
    override fun getAnimDuration(): Long = 300
}
