/*
 * Shows the services held by the shared dashboard view model in a grid and, when one is tapped,
 * opens OrderFlowContainerFragment for it. A tap asks the job flow view model for recently visited
 * addresses. An error answer opens the order flow with "is first time" set to true, and a success
 * answer opens it with that flag false. Each time the view is created, the credit and wallet
 * balances are also fetched, and their results are only written to preferences as strings. Every
 * observer is tied to viewLifecycleOwner, and serviceList is the same list the adapter draws from.
 */
package com.telveren.project.ui.orderflow

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.skarp.project.R
import com.telveren.project.base.BaseChildFragment
import com.telveren.project.base.OnClick
import com.telveren.project.common.BaseModel
import com.telveren.project.common.RequestStatus
import com.telveren.project.common.Resource
import com.telveren.project.constants.AnimTypes
import com.telveren.project.koin.TelverenPreference
import com.telveren.project.models.response.AddressLocationResponse
import com.telveren.project.models.response.GetCreditBalanceResponse
import com.telveren.project.models.response.GetWalletResponse
import com.telveren.project.models.response.ServicesItem
import com.telveren.project.ui.home.TelverenHomeActivity
import com.telveren.project.ui.home.viewmodels.DashBoardViewModel
import com.telveren.project.ui.orderflow.adapter.JobFlowAdapter
import com.telveren.project.ui.orderflow.viewmodels.JobFlowViewModel
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.sharedViewModel
import timber.log.Timber

class ServicesFragment : BaseChildFragment() {
    /**
     * Rewritten before each order-flow launch: true after a failed recent-address fetch and false
     * after a successful one, then passed under "is first time".
     */
    private var isFirstTime: Boolean = false
    private val dashBoardViewModel: DashBoardViewModel by sharedViewModel()
    private val jobFlowViewModel: JobFlowViewModel by sharedViewModel()
    private val telverenPreference by inject<TelverenPreference>()
    /**
     * The adapter holds this list itself, so it is changed in place and the adapter is notified
     * afterwards.
     */
    private val serviceList = ArrayList<BaseModel>()
    private val serviceAdapter =
        JobFlowAdapter(serviceList, object : OnClick<BaseModel> {
            override fun onClick(dataModel: BaseModel, pos: Int, tag: String) {
                if (dataModel is ServicesItem) {
                    // Only ServicesItem taps start the address flow; other BaseModel rows ignore
                    // clicks.
                    handleAddress(dataModel)
                }
            }
        })

    override fun getAnimTypes(): AnimTypes {
        return AnimTypes.FADED_IN_FADE_OUT
    }

    override fun getAnimDuration(): Long {
        return 300
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_services, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers registered here use viewLifecycleOwner, which exists only once the view is
        // created, so they are dropped when the view is destroyed.
        handleDataFromViewModel()
        requireView().findViewById<AppCompatImageView>(R.id.imageViewClose).setOnClickListener {
            handleBackPress()
        }
        // Both balances are requested again every time the view is recreated; their results never
        // touch the list.
        jobFlowViewModel.fetchCreditBalance()
            .observe(viewLifecycleOwner, getCreditBalanceExistObserver())
        jobFlowViewModel.fetchWalletBalance()
            .observe(viewLifecycleOwner, getWalletBalanceExistObserver())
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val linearLayoutManager = GridLayoutManager(context, 2)
        // The first item spans the full width, the rest fill two columns
        linearLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (position == 0) {
                    2
                } else {
                    1
                }
            }
        }
        // requireView() is valid here because onActivityCreated runs after onCreateView has
        // returned the inflated layout.
        requireView().findViewById<RecyclerView>(R.id.recyclerViewServices).layoutManager = linearLayoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerViewServices).adapter = serviceAdapter
    }

    private fun handleDataFromViewModel() {
        // The value is observed for the view's lifetime. If the value or its status
        // is null, no branch runs and the list stays empty.
        dashBoardViewModel.servicesLiveData.observe(viewLifecycleOwner, Observer { resource ->
        when (resource?.status) {
            RequestStatus.ERROR -> {
                hideBusyProgress()
                // The text shown is the enum name "ERROR", not any message carried by the
                // resource.
                showError(RequestStatus.ERROR.name)
            }
            RequestStatus.LOADING -> showBusyProgress()
            RequestStatus.SUCCESS -> {
                hideBusyProgress()
                // SUCCESS is taken to carry data and a servicesList; if any of them is null, the
                // !! throws. Items replace those of an earlier answer.
                serviceList.clear()
                serviceList.addAll(dashBoardViewModel.servicesLiveData.value!!.data!!.servicesList!!)
                serviceAdapter.notifyDataSetChanged()
            }
            else -> {}
        }
        })
    }


    /**
     * Builds an observer bound to the tapped item, so whichever answer arrives opens the order
     * flow for that item.
     */
    private fun getSavedAddressExistObserver(dataModel: ServicesItem) =
        Observer<Resource<AddressLocationResponse>> {
            when (it?.status) {
                RequestStatus.ERROR -> {
                    // A null message on an ERROR resource makes the !! throw before the order flow
                    // opens.
                    handleError(it.message!!, dataModel)
                }
                RequestStatus.LOADING -> {
                    Timber.d("Loading")
                }
                RequestStatus.SUCCESS -> handleSavedAddressResponse(dataModel)
                else -> Timber.d("menu_close Value")
            }
        }

    private fun handleError(message: String, dataModel: ServicesItem) {
        hideBusyProgress()
        // Example: a failed recent-address fetch still opens OrderFlowContainerFragment, with
        // "service_item" holding the tapped item and "is first time" = true.
        isFirstTime = true
        val addFragment = OrderFlowContainerFragment()
        val bundle = Bundle()
        bundle.putParcelable("service_item", dataModel)
        bundle.putBoolean("is first time", isFirstTime)
        addFragment.arguments = bundle
        // If the host is not TelverenHomeActivity, nothing opens, although the progress indicator
        // has already been hidden.
        if (activity is TelverenHomeActivity) {
            (activity as TelverenHomeActivity).addFragment(
                addFragment,
                OrderFlowContainerFragment::class.java.simpleName,
                true
            )
        }
        Timber.d("recent address error$message")
    }

    private fun handleSavedAddressResponse(dataModel: ServicesItem) {
        hideBusyProgress()
        isFirstTime = false
        val addFragment = OrderFlowContainerFragment()
        val bundle = Bundle()
        bundle.putParcelable("service_item", dataModel)
        bundle.putBoolean("is first time", isFirstTime)
        addFragment.arguments = bundle
        if (activity is TelverenHomeActivity) {
            (activity as TelverenHomeActivity).addFragment(
                addFragment,
                OrderFlowContainerFragment::class.java.simpleName,
                true
            )
        }
    }

    private fun handleAddress(dataModel: ServicesItem) {
        showBusyProgress()
        // Clears this fragment's observers on recentAddressLiveData so an observer left from an
        // earlier tap, bound to the earlier item, does not stay attached.
        jobFlowViewModel.recentAddressLiveData.removeObservers(viewLifecycleOwner)
        // Runs before the new fetch, so any reset it performs happens before the new observer is
        // attached.
        jobFlowViewModel.clearJobLiveData()
        jobFlowViewModel.fetchRecentVisitedAddress()
            .observe(viewLifecycleOwner, getSavedAddressExistObserver(dataModel))
    }

    private fun getCreditBalanceExistObserver() =
        Observer<Resource<GetCreditBalanceResponse>> {
            // Unlike the address observer, this one has no null check on the resource, and
            // statuses other than the three listed do nothing.
            when (it.status) {
                RequestStatus.ERROR -> {
                    Timber.d("Credit Error")
                }
                RequestStatus.LOADING -> {
                    Timber.d("Loading State")
                }
                // A SUCCESS resource with null data throws here.
                RequestStatus.SUCCESS -> handleCreditBalanceResponse(it.data!!)
            }
        }

    private fun handleCreditBalanceResponse(dataModel: GetCreditBalanceResponse) {
        telverenPreference.writeString(
            "CREDIT_BALANCE",
            dataModel.creditBalanceResult?.currentBalance.toString()
        )
    }

    private fun getWalletBalanceExistObserver() =
        Observer<Resource<GetWalletResponse>> {
            when (it.status) {
                RequestStatus.ERROR -> {
                    Timber.d("Wallet Error")
                }
                RequestStatus.LOADING -> {
                    Timber.d("Loading State")
                }
                RequestStatus.SUCCESS -> handleWalletSuccess(it.data!!)
            }
        }

    /**
     * Builds a non-cancelable dialog with no title: Cancel only dismisses it, while Ok dismisses
     * it and then starts the same address flow as a grid tap.
     */
    private fun showPlantHireDialogue(dataModel: ServicesItem) {
        val builder = Dialog(requireContext())
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE)
        builder.setCancelable(false)
        builder.setContentView(R.layout.dialog_ok_cancel)
        builder.findViewById<AppCompatTextView>(R.id.textViewDescription).text =
            resources.getString(R.string.plant_hire_description)
        builder.findViewById<AppCompatTextView>(R.id.textViewHeading).text =
            resources.getString(R.string.plant_hire_licence)
        builder.findViewById<AppCompatTextView>(R.id.textViewCancel).setOnClickListener {
            builder.dismiss()
        }
        builder.findViewById<AppCompatTextView>(R.id.textViewOk).setOnClickListener {
            builder.dismiss()
            handleAddress(dataModel)
        }
        builder.show()
    }

    private fun handleWalletSuccess(data: GetWalletResponse) {
        // The !! throws if getWalletBalance or its balance is null, so nothing is written under
        // WALLET_BALANCE in that case.
        telverenPreference.writeString(
            "WALLET_BALANCE",
            data.getWalletBalance?.balance!!
        )
    }
}
