/*
 * Shows the user's saved addresses during an order flow. When one is tapped, it checks which
 * sub-services are offered at that address's postcode and then opens the sub-service sheet
 * anchored at the tapped row. The list loads when the view is created and reloads whenever a local
 * broadcast with the address-received action arrives. onActivityCreated must run before any tap,
 * because it reads the required "service_item" argument, attaches the adapter and registers the
 * receiver; onDestroyView unregisters it. selectedPos carries the tapped row index from the click
 * handler to the sub-service success handler.
 */
package com.telveren.project.ui.orderflow

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.skarp.project.R
import com.telveren.project.base.BaseChildFragment
import com.telveren.project.base.OnClick
import com.telveren.project.common.BaseModel
import com.telveren.project.common.RequestStatus
import com.telveren.project.common.Resource
import com.telveren.project.constants.AnimTypes
import com.telveren.project.models.DateTimeItem
import com.telveren.project.models.OrderFlowModel
import com.telveren.project.models.PaginationModel
import com.telveren.project.models.response.AddressLocationResponse
import com.telveren.project.models.response.DetailsOfLocationItem
import com.telveren.project.models.response.GetSubServicesResponse
import com.telveren.project.models.response.ServicesItem
import com.telveren.project.ui.home.TelverenHomeActivity
import com.telveren.project.ui.home.viewmodels.DashBoardViewModel
import com.telveren.project.ui.orderflow.adapter.JobFlowAdapter
import com.telveren.project.ui.orderflow.viewmodels.JobFlowViewModel
import com.telveren.project.ui.sidemenu.AddNewSavedLocationFragment
import com.telveren.project.utils.CommonUtil
import com.telveren.project.utils.UiUtils

import org.koin.android.viewmodel.ext.android.viewModel

import timber.log.Timber

/**
 * Length in milliseconds of the fade-in that animateView applies to each child of the address
 * container.
 */
private const val SCREEN_ANIM_DURATION = 500L

class SavedLocationsFragment :
    BaseChildFragment() {
    /**
     * Index of the last tapped row; handleOrderResponse uses it to find that row's view and to
     * build the shared transition name.
     */
    private var selectedPos = 0
    /**
     * Starts with one PaginationModel placeholder, which the first successful load replaces. The
     * adapter holds this same list, so every change must be followed by notifyDataSetChanged.
     */
    private val savedList = arrayListOf<BaseModel>(PaginationModel("", ""))
    private val jobFlowViewModel by viewModel<JobFlowViewModel>()
    private val dashBoardViewModel by viewModel<DashBoardViewModel>()
    /**
     * An empty date and time go into every OrderFlowModel built on this screen.
     */
    private var dateTimeItem = DateTimeItem("", "")
    /**
     * Replaced by the "service_item" argument in onActivityCreated before any row can be tapped.
     */
    private var serviceItem: ServicesItem = ServicesItem()
    private val savedAddressAdapter = JobFlowAdapter(savedList, object : OnClick<BaseModel> {
        override fun onClick(dataModel: BaseModel, pos: Int, tag: String) {
            // The cast assumes that every clickable item is a DetailsOfLocationItem.
            val item = dataModel as DetailsOfLocationItem
            handleSavedItemClick(pos, item)
        }
    })

    private fun handleSavedItemClick(
        pos: Int,
        dataModel: DetailsOfLocationItem
    ) {
        // The progress shown here is hidden by handleOrderResponse on success or by
        // handleSubServicesError on error.
        showBusyProgress()
        val model = OrderFlowModel(
            serviceItem, dataModel,
            dateTimeItem
        )
        // Both the service id and the address postcode must be non-null, or the !! throws. Each
        // tap adds a new observer on the returned LiveData.
        dashBoardViewModel.fetchSubServices(model.serviceItem!!.id!!, dataModel.postcode!!)
            .observe(viewLifecycleOwner, getSubServiceExistObserver(model))
        selectedPos = pos
    }

    // Reloads the saved addresses when a new address has been stored
    private val savedStateBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Only the address-received action is handled; any other action is ignored.
            when (intent?.action) {
                "celvas.xyz.telveren.customer:addressReceived" -> {
                    jobFlowViewModel.fetchSavedAddress()
                        .observe(viewLifecycleOwner, getSavedAddressExistObserver())
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Stretches the container to the full device height.
        requireView().findViewById<ConstraintLayout>(R.id.containerSavedAddress).layoutParams.height =
            CommonUtil.getDeviceHeight(context)
        requireView().findViewById<AppCompatImageView>(R.id.imageViewClose).setOnClickListener {
            handleBackPress()
        }
        requireView().findViewById<AppCompatTextView>(R.id.textViewAddNew).setOnClickListener {
            handleAddNewAddress()
        }
        // First load of the saved addresses; a success replaces savedList and an error empties it.
        jobFlowViewModel.fetchSavedAddress().observe(viewLifecycleOwner, getSavedAddressExistObserver())
        if (isAnimRequired) {
            animateView(requireView().findViewById<ConstraintLayout>(R.id.containerSavedAddress))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_saved_address, container, false)
    }

    private var isAnimRequired: Boolean = true

    /**
     * Only direct children of a ViewGroup are faded, from alpha 0 to 1; any other view is left
     * untouched.
     */
    private fun animateView(mainView: View) {
        if (mainView is ViewGroup) {
            for (i in 0 until mainView.childCount) {
                val child = mainView.getChildAt(i)
                child.alpha = 0f
                child.animate().alpha(1f).setDuration(SCREEN_ANIM_DURATION).start()
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The argument is required; if it is missing, the !! throws and the screen fails to start.
        serviceItem = arguments?.getParcelable<ServicesItem>("service_item")!!

        val layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewSavedAddress).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerViewSavedAddress).adapter = savedAddressAdapter
        val filter = IntentFilter()
        filter.addAction("celvas.xyz.telveren.customer:addressReceived")
        // Paired with the unregister call in onDestroyView, so the receiver lives only as long as
        // the view.
        LocalBroadcastManager.getInstance(context!!)
            .registerReceiver(savedStateBroadcastReceiver, filter)
    }

    /**
     * A success needs non-null data and an error needs a non-null message, since both are
     * unwrapped with !!.
     */
    private fun getSavedAddressExistObserver(): Observer<Resource<AddressLocationResponse>> {
        return Observer {
            when (it.status) {
                RequestStatus.SUCCESS -> {
                    handleSavedAddressResponse(it.data!!)
                }
                RequestStatus.ERROR -> handleError(it.message!!)

                RequestStatus.LOADING -> {
                    Timber.d("Loading")
                }
            }
        }
    }

    private fun handleSavedAddressResponse(
        data: AddressLocationResponse
    ) {
        // Clearing first also drops the placeholder, so the list then holds only the fetched
        // locations; a null detailsOfLocation throws.
        savedList.clear()
        savedList.addAll(data.detailsOfLocation!!)
        savedAddressAdapter.notifyDataSetChanged()
    }

    /**
     * On a failed load the list is emptied, so the screen shows no addresses next to the error.
     */
    private fun handleError(message: String) {
        hideBusyProgress()
        savedList.clear()
        savedAddressAdapter.notifyDataSetChanged()
        showError(message)
    }

    /**
     * The server message is not shown; the user always sees the same call-us dialog.
     */
    private fun handleSubServicesError(message: String) {
        hideBusyProgress()
        UiUtils.showNoServiceDialog(context!!,getString(R.string.please_call_us),UiUtils.serviceNotAvailableText(context!!))

    }

    private fun handleAddNewAddress() {
        val fragment = AddNewSavedLocationFragment()
        // The add-address screen opens only when the host is TelverenHomeActivity; otherwise the
        // tap does nothing.
        if (activity is TelverenHomeActivity) {
            (activity as TelverenHomeActivity).addFragment(
                fragment,
                fragment::class.java.simpleName,
                true
            )
        }
    }

    private fun getSubServiceExistObserver(orderItem: OrderFlowModel): Observer<Resource<GetSubServicesResponse>> {
        return Observer {
            when (it.status) {
                RequestStatus.SUCCESS -> {
                    handleOrderResponse(it.data!!, orderItem)
                }
                RequestStatus.ERROR -> handleSubServicesError(it.message!!)

                RequestStatus.LOADING -> {
                    Timber.d("Loading")
                }
            }
        }
    }

    private fun handleOrderResponse(it: GetSubServicesResponse, orderItem: OrderFlowModel) {
        hideBusyProgress()
        // Attaches the fetched sub-services to the model that is passed on to the next screen.
        orderItem.serviceItem?.services = it.subServicesList
        val layoutManager =
            requireView().findViewById<RecyclerView>(R.id.recyclerViewSavedAddress).layoutManager as LinearLayoutManager
        // findViewByPosition returns null when the row is not laid out, and then the apply block
        // is skipped and no sheet opens.
        val childView = layoutManager.findViewByPosition(selectedPos)
        val location = IntArray(2)
        val bottomSubServicesListFragment =
            BottomSubServicesListFragment()
        val bundle = Bundle()
        childView?.apply {
            getLocationOnScreen(location)
            // For example, selectedPos 2 gives "selectedSavedAddress:2". The same name is set on
            // the row and put in the bundle, so the next screen can match the shared element.
            val transitionName = "selectedSavedAddress:$selectedPos"
            ViewCompat.setTransitionName(this, "$transitionName")
            childView.transitionName = "$transitionName"
            bundle.apply {
                // location[1] is the row's y coordinate on screen, filled in by
                // getLocationOnScreen.
                putInt("view_y_location", location[1])
                putParcelable("service_item", serviceItem)
                putParcelable("order_data", orderItem)
                putString("transitionName", "$transitionName")
            }
            bottomSubServicesListFragment.arguments = bundle
            // The sheet is pushed only through an OrderFlowContainerFragment parent, with the
            // tapped row as the shared view.
            if (parentFragment is OrderFlowContainerFragment) {
                (parentFragment as OrderFlowContainerFragment).addScreen(
                    bottomSubServicesListFragment,
                    true,
                    "BottomSubServicesListFragment",
                    true,
                    childView
                )
            }
        }
    }

    override fun onDestroyView() {
        // The receiver is unregistered before super so that no broadcast reaches the fragment
        // after its view is gone.
        LocalBroadcastManager.getInstance(requireContext())
            .unregisterReceiver(savedStateBroadcastReceiver)
        super.onDestroyView()
    }

    override fun getAnimTypes(): AnimTypes {
        // The base fragment uses this and getAnimDuration's 300 ms for the screen transition,
        // separate from the 500 ms child fade.
        return AnimTypes.FADED_IN_FADE_OUT
    }

    override fun getAnimDuration(): Long {
        return 300L
    }
}
