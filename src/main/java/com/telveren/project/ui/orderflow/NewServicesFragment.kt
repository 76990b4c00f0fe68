/*
 * Shows a list of services in a RecyclerView and stores the user's credit and wallet balances in
 * preferences. Services, balances and recent addresses come as LiveData from two view models
 * shared with the host activity. Each LiveData is observed with the view's lifecycle owner, so
 * observers stop when the view is destroyed. onViewCreated registers the observers and starts the
 * balance fetches, and onActivityCreated then attaches the adapter. Picking an address makes
 * handleAddress fetch recent addresses and open OrderFlowContainerFragment with the service and a
 * first-time flag that is true on error and false on success.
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
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.LinearLayoutManager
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
import com.telveren.project.models.response.SubItem
import com.telveren.project.ui.home.TelverenHomeActivity
import com.telveren.project.ui.home.viewmodels.DashBoardViewModel
import com.telveren.project.ui.orderflow.adapter.ServicesAdapter
import com.telveren.project.ui.orderflow.viewmodels.JobFlowViewModel
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.sharedViewModel
import timber.log.Timber

class NewServicesFragment : BaseChildFragment() {
    /**
     * sharedViewModel scopes both view models to the host activity, so other fragments of that
     * activity see the same LiveData and request state.
     */
    private val dashBoardViewModel: DashBoardViewModel by sharedViewModel()
    private val jobFlowViewModel: JobFlowViewModel by sharedViewModel()
    val telverenPreference: TelverenPreference by inject()

    /**
     * The adapter is given this same list object, so changing it and then calling
     * notifyDataSetChanged is how the displayed rows are updated.
     */
    private val serviceList = ArrayList<BaseModel>()

    /**
     * Written only by the two address handlers, true on error and false on success, just before it
     * is put into the bundle.
     */
    private var isFirstTime = false
    private val serviceAdapter = ServicesAdapter(serviceList, this, object :
        OnClick<BaseModel> {
        override fun onClick(dataModel: BaseModel, pos: Int, tag: String) {
            if (dataModel is SubItem) {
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
        return inflater.inflate(R.layout.fragment_services_new, container, false)
    }

    /**
     * The services observer is registered before the balance fetches start, and each fetch result
     * is observed with viewLifecycleOwner so its observer is removed with the view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        handleDataFromViewModel()
        requireView().findViewById<AppCompatImageView>(R.id.imageViewClose)
            .setOnClickListener { handleBackPress() }

        jobFlowViewModel.fetchCreditBalance()
            .observe(viewLifecycleOwner, getCreditBalanceExistObserver())

        jobFlowViewModel.fetchWalletBalance()
            .observe(viewLifecycleOwner, getWalletBalanceExistObserver())
    }

    /**
     * Runs after onViewCreated, so the services observer may already have filled serviceList;
     * attaching the adapter then shows whatever the list holds at that point.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewServices).layoutManager =
            layoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerViewServices).adapter = serviceAdapter
    }


    private fun handleDataFromViewModel() {
        // This observes the status for the life of the view, so a status change after the view is
        // created is handled here. A null status does nothing.
        dashBoardViewModel.newServicesLiveData.observe(viewLifecycleOwner, Observer {
        // Reads the LiveData's current value instead of the observer argument, which holds the
        // same value when the observer is called.
        when (dashBoardViewModel.newServicesLiveData.value?.status) {
            RequestStatus.ERROR -> {
                hideBusyProgress()
                // The message shown is the enum name, not any text from the response.
                showError(RequestStatus.ERROR.name)
            }
            RequestStatus.LOADING -> showBusyProgress()
            RequestStatus.SUCCESS -> {
                hideBusyProgress()
                // On SUCCESS every link in this chain must be non-null, or a NullPointerException
                // is thrown.
                val list =
                    dashBoardViewModel.newServicesLiveData.value!!.data!!.serviceResult!!.serviceData!!

                // serviceList belongs to the fragment, not its view, so it is cleared before the
                // items are added again when the view is created again.
                serviceList.clear()
                serviceList.addAll(list)
                serviceAdapter.notifyDataSetChanged()
            }
            else -> {
            } // do nothing for null status
        }
        })
    }

    /**
     * Each call builds a new observer that captures the chosen SubItem, so the handlers know which
     * service to pass on.
     */
    private fun getSavedAddressExistObserver(dataModel: SubItem): Observer<Resource<AddressLocationResponse>> {
        return Observer {
            when (it?.status) {
                RequestStatus.ERROR -> {
                    // A null message on ERROR throws here before anything is opened.
                    handleError(it.message!!, dataModel)
                }
                RequestStatus.LOADING -> {
                    Timber.d("Loading")
                }
                RequestStatus.SUCCESS -> {
                    handleSavedAddressResponse(dataModel)
                }
                else -> {
                    Timber.d("menu_close Value")
                }
            }
        }
    }

    /**
     * The error path still opens the order flow with the same service, but with the first-time
     * flag set to true; the message is only logged.
     */
    private fun handleError(it: String, dataModel: SubItem) {
        hideBusyProgress()
        isFirstTime = true
        val fragment = OrderFlowContainerFragment()
        val bundle = Bundle()
        bundle.putParcelable("service_item", dataModel)

        bundle.putBoolean("is first time", isFirstTime);
        fragment.arguments = bundle
        // If the host is not TelverenHomeActivity, nothing is opened.
        if (activity is TelverenHomeActivity) {
            (activity as TelverenHomeActivity).addFragment(
                fragment,
                OrderFlowContainerFragment::class.java.simpleName, true
            )
        }

        Timber.d("recent address error$it")

    }


    /**
     * Same navigation as handleError, but with the first-time flag set to false.
     */
    private fun handleSavedAddressResponse(dataModel: SubItem) {

        hideBusyProgress()
        isFirstTime = false
        val fragment = OrderFlowContainerFragment()
        val bundle = Bundle()
        bundle.putParcelable("service_item", dataModel)

        bundle.putBoolean("is first time", isFirstTime);
        fragment.arguments = bundle
        if (activity is TelverenHomeActivity) {
            (activity as TelverenHomeActivity).addFragment(
                fragment,
                OrderFlowContainerFragment::class.java.simpleName, true
            )
        }
    }

    /**
     * Must be called while the view exists, since viewLifecycleOwner throws otherwise. Observers
     * this owner left on recentAddressLiveData are removed first. If the fetch returns that same
     * LiveData, an older observer holding another SubItem would otherwise open a second fragment.
     */
    fun handleAddress(dataModel: SubItem) {
        jobFlowViewModel.recentAddressLiveData.removeObservers(viewLifecycleOwner)
        jobFlowViewModel.clearJobLiveData()
        jobFlowViewModel.fetchRecentVisitedAddress()
            .observe(viewLifecycleOwner, getSavedAddressExistObserver(dataModel))
    }

    private fun getCreditBalanceExistObserver(): Observer<Resource<GetCreditBalanceResponse>> {
        return Observer {
            // it.status is read without a null check, and on SUCCESS a null data throws; ERROR and
            // LOADING are only logged.
            when (it.status) {
                RequestStatus.ERROR -> {
                    Timber.d("Credit Error")
                }
                RequestStatus.LOADING -> {
                    Timber.d("Loading State")
                }
                RequestStatus.SUCCESS -> {
                    handleCreditBalanceResponse(it.data!!)
                }
                else -> {
                }
            }
        }
    }

    /**
     * A missing result or balance is skipped quietly, unlike the wallet handler.
     */
    private fun handleCreditBalanceResponse(dataModel: GetCreditBalanceResponse) {
        val creditBalanceResult = dataModel.creditBalanceResult

        // Without a current balance nothing is written, so the stored value stays as it was.
        creditBalanceResult?.currentBalance?.let {
            telverenPreference.writeString("0", it)
        }

    }

    private fun getWalletBalanceExistObserver(): Observer<Resource<GetWalletResponse>> {
        return Observer {
            when (it.status) {
                RequestStatus.ERROR -> {
                    Timber.d("Wallet Error")
                }
                RequestStatus.LOADING -> {
                    Timber.d("Loading State")
                }
                RequestStatus.SUCCESS -> {
                    handleWalletSuccess(it.data!!)
                }
                else -> {
                }
            }
        }
    }

    /**
     * The dialog cannot be cancelled by back or an outside tap, so only its two buttons close it;
     * OK closes it before starting the address flow for the given service.
     */
    private fun showPlantHireDialogue(dataModel: SubItem) {
        val dialog = Dialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_ok_cancel)

        dialog.findViewById<AppCompatTextView>(R.id.textViewDescription).text =
            resources.getString(R.string.plant_hire_description)
        dialog.findViewById<AppCompatTextView>(R.id.textViewHeading).text =
            resources.getString(R.string.plant_hire_licence)

        dialog.findViewById<AppCompatTextView>(R.id.textViewCancel).setOnClickListener { dialog.dismiss() }
        dialog.findViewById<AppCompatTextView>(R.id.textViewOk).setOnClickListener {
            dialog.dismiss()
            handleAddress(dataModel)
        }
        dialog.show()
    }

    private fun handleWalletSuccess(data: GetWalletResponse) {
        val currentBalance = data.getWalletBalance?.balance
        // If getWalletBalance or balance is null, this throws instead of leaving the stored value
        // unchanged.
        telverenPreference.writeString("WALLET_BALANCE", currentBalance!!)

    }

}
