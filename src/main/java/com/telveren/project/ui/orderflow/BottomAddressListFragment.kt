/*
 * Shows a bottom sheet in the order flow that lists recent addresses from the shared
 * JobFlowViewModel and offers links to address search and saved locations. Tapping an address
 * builds an OrderFlowModel and asks DashBoardViewModel for sub-services at that address's
 * postcode. On success it opens BottomSubServicesListFragment with a shared-element transition
 * from the tapped row. The fragment owns savedList and hands it to the adapter, so every update
 * clears or fills that list and then calls notifyDataSetChanged. The "service_item" argument must
 * be set before onActivityCreated, because subItem is read there and every navigation path uses
 * it.
 */
package com.telveren.project.ui.orderflow

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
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
import com.telveren.project.models.DateTimeItem
import com.telveren.project.models.OrderFlowModel
import com.telveren.project.models.PaginationModel
import com.telveren.project.models.response.AddressLocationResponse
import com.telveren.project.models.response.DetailsOfLocationItem
import com.telveren.project.models.response.GetSubServicesResponse
import com.telveren.project.models.response.ServicesItem
import com.telveren.project.models.response.SubItem
import com.telveren.project.ui.home.viewmodels.DashBoardViewModel
import com.telveren.project.ui.orderflow.adapter.JobFlowAdapter
import com.telveren.project.ui.orderflow.viewmodels.JobFlowViewModel
import com.telveren.project.utils.StringUtil
import com.telveren.project.utils.UiUtils
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.sharedViewModel
import org.koin.android.viewmodel.ext.android.viewModel
import timber.log.Timber

class BottomAddressListFragment : BaseChildFragment() {

    /**
     * Backing list shared by reference with savedAddressAdapter; changing it and then notifying is
     * how the visible list refreshes.
     */
    private val savedList = ArrayList<BaseModel>()
    private val jobFlowViewModel by sharedViewModel<JobFlowViewModel>()
    private val dashBoardViewModel by viewModel<DashBoardViewModel>()
    /**
     * Rebuilt from subItem on each address tap and passed as "service_item" to the sub-services
     * screen.
     */
    private var serviceItem = ServicesItem()
    private var subItem = SubItem()
    /**
     * Empty date and time; every OrderFlowModel built here carries it unchanged.
     */
    private var dateTimeItem = DateTimeItem("", "")
    private val telverenPreference by inject<TelverenPreference>()
    /**
     * True until the first onDestroyView; it decides how long the entry animation runs.
     */
    private var isFirstTime: Boolean = true
    /**
     * Adapter position of the last tapped address, read later to find its row for the transition.
     */
    private var selectedPos = 0

    private var postcode: String = ""

    /**
     * Only DetailsOfLocationItem taps are handled; other row models, such as the initial
     * PaginationModel, ignore clicks.
     */
    private val savedAddressAdapter = JobFlowAdapter(
        savedList,
        object : OnClick<BaseModel> {
            override fun onClick(
                dataModel: BaseModel,
                pos: Int,
                tag: String
            ) {
                when (dataModel) {
                    is DetailsOfLocationItem -> {
                        handleAddressClick(pos, dataModel)
                    }
                }
            }
        }
    )

    init {
        // The list starts with one PaginationModel entry, which the first recent-address result or
        // error replaces.
        savedList.add(PaginationModel("", ""))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<AppCompatTextView>(R.id.textViewSearch).setOnClickListener {
            handleSearchAddress()
        }
        requireView().findViewById<AppCompatTextView>(R.id.textViewSeeSaved).setOnClickListener {
            // Saved addresses are not opened for this company account
            val companyNumber = telverenPreference.getString("COMPANY_NUMBER")
            if (companyNumber != "09640283")
                handleSavedAddress()
        }


        // The slide-up entry runs 400 ms the first time the view is built. It runs 0 ms once the
        // view has been destroyed and created again, so returning to this screen shows it without
        // motion.
        val anim = AnimationUtils.loadAnimation(requireContext(), R.anim.anim_bottom_up)
        requireView().findViewById<ConstraintLayout>(R.id.clComponents).animation = anim
        if (isNewInstance()) {
            anim.duration = 400L
        } else {
            anim.duration = 0
        }
        requireView().findViewById<ConstraintLayout>(R.id.clComponents).startAnimation(anim)


        // Removes observers under this view owner before adding one, so each view gets a single
        // observer on the shared LiveData.
        jobFlowViewModel.recentAddressLiveData.removeObservers(viewLifecycleOwner)
        jobFlowViewModel.recentAddressLiveData.observe(
            viewLifecycleOwner,
            getRecentAddressExistObserver()
        )


        // For account type 3 with role id "13", search is hidden and the saved button is
        // relabelled and disabled, so neither navigation can be reached.
        if (telverenPreference.getInt("ACCOUNTTYPE") == 3 &&
            StringUtil.isEqual(telverenPreference.getString("ROLE_ID"), "13")
        ) {
            requireView().findViewById<AppCompatTextView>(R.id.textViewSearch).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.textViewSeeSaved).text =
                getString(R.string.saved_locations)
            requireView().findViewById<AppCompatTextView>(R.id.textViewSeeSaved).isEnabled = false
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A view kept from before is returned as it is and the "isNewInstance" argument is set to
        // false; otherwise the layout is inflated fresh.
        return if (view != null) {
            arguments?.putBoolean("isNewInstance", false)
            view
        } else {
            inflater.inflate(R.layout.fragment_bottom_address_list, container, false)
        }
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Precondition: "service_item" must hold a SubItem, or the non-null assertion throws.
        subItem = arguments?.getParcelable("service_item")!!
        requireView().findViewById<RecyclerView>(R.id.recyclerViewSavedAddress).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewSavedAddress).adapter =
            savedAddressAdapter
    }


    private fun getRecentAddressExistObserver(): Observer<Resource<AddressLocationResponse>> {
        return Observer {
            // LOADING and unknown statuses only log; SUCCESS requires non-null data and ERROR
            // requires a non-null message.
            when (it?.status) {
                RequestStatus.SUCCESS -> {
                    handleRecentAddressExistObserver(it.data!!)
                }
                RequestStatus.LOADING -> {
                    Timber.d("Loading")
                }
                RequestStatus.ERROR -> {
                    handleError(it.message!!)
                }
                else -> {
                    Timber.d("Loading")
                }
            }
        }
    }

    /**
     * Replaces the whole list, including the initial PaginationModel entry, with the response's
     * locations.
     */
    private fun handleRecentAddressExistObserver(data: AddressLocationResponse) {
        savedList.clear()
        savedList.addAll(data.detailsOfLocation!!)
        savedAddressAdapter.notifyDataSetChanged()
    }

    /**
     * On error the list is emptied, so the placeholder entry disappears too.
     */
    private fun handleError(message: String) {
        hideBusyProgress()
        savedList.clear()
        savedAddressAdapter.notifyDataSetChanged()
        showError(message)
    }

    /**
     * The message is not shown; the same no-service dialog appears for any sub-service error.
     */
    private fun handleSubServiceError(message: String) {
        hideBusyProgress()
        UiUtils.showNoServiceDialog(
            requireContext(),
            getString(R.string.please_call_us),
            UiUtils.serviceNotAvailableText(requireContext())
        )
    }


    private fun handleSavedAddress() {
        val fragment = SavedLocationsFragment()
        val bundle = Bundle()
        // SavedLocationsFragment receives a ServicesItem built from subItem's fields, while the
        // search screens receive subItem itself.
        bundle.putParcelable("service_item", ServicesItem(subItem.fullUrl, subItem.serviceName, subItem.serviceId, subItem.description))
        fragment.arguments = bundle
        // Navigation happens only when the parent is OrderFlowContainerFragment; otherwise the tap
        // does nothing.
        if (parentFragment is OrderFlowContainerFragment) {
            val parentContainerFragment = parentFragment as OrderFlowContainerFragment
            parentContainerFragment.addFullScreen(
                fragment,
                true,
                SavedLocationsFragment::class.java.simpleName
            )
        }
    }

    private fun handleAddressClick(pos: Int, dataModel: BaseModel) {
        showBusyProgress()
        serviceItem =
            ServicesItem(subItem.fullUrl, subItem.serviceName, subItem.serviceId, subItem.description)
        val orderItem =
            OrderFlowModel((serviceItem), dataModel as DetailsOfLocationItem, dateTimeItem)

        // Countries other than the UK query by the outward part of the postcode, and the UK by the
        // full postcode; the chosen field must be non-null.
        if (!StringUtil.isEqual(
                telverenPreference.getString("COUNTRY"),
                resources.getString(R.string.uk)
            )
        ) {
            postcode = dataModel.postcodeOutward!!
        } else {
            postcode = dataModel.postcode!!
        }

        // Each tap registers a new observer on the LiveData returned for this request, bound to
        // this tap's orderItem.
        dashBoardViewModel.fetchSubServices(subItem.serviceId!!, postcode)
            .observe(viewLifecycleOwner, getSubServiceExistObserver(orderItem))
        selectedPos = pos
    }

    private fun handleSearchAddress() {
        // Germany opens GermanLocationSearchFragment and any other country opens
        // LocationSearchFragment; both get subItem and the same addScreen flags.
        if (StringUtil.isEqual(
                telverenPreference.getString("COUNTRY"),
                resources.getString(R.string.germany)
            )
        ) {
            val fragment = GermanLocationSearchFragment()
            val bundle = Bundle()
            bundle.putParcelable("service_item", subItem)
            fragment.arguments = bundle
            if (parentFragment is OrderFlowContainerFragment) {
                val orderFlowMainContainer = parentFragment as OrderFlowContainerFragment
                orderFlowMainContainer.addScreen(
                    fragment,
                    true,
                    GermanLocationSearchFragment::class.java.simpleName,
                    true
                )
            }
        } else {
            val fragment = LocationSearchFragment()
            val bundle = Bundle()
            bundle.putParcelable("service_item", subItem)
            fragment.arguments = bundle
            if (parentFragment is OrderFlowContainerFragment) {
                val orderFlowMainContainer = parentFragment as OrderFlowContainerFragment
                orderFlowMainContainer.addScreen(
                    fragment,
                    true,
                    LocationSearchFragment::class.java.simpleName,
                    true
                )
            }
        }


    }

    private fun getSubServiceExistObserver(orderItem: OrderFlowModel): Observer<Resource<GetSubServicesResponse>> {
        return Observer {
            when (it.status) {
                RequestStatus.SUCCESS -> {
                    handleGetSubServicesExistObserver(it.data!!, orderItem)
                }
                RequestStatus.LOADING -> {
                    Timber.d("Loading")
                }
                RequestStatus.ERROR -> {
                    handleSubServiceError(it.message!!)
                }
            }
        }
    }

    private fun handleGetSubServicesExistObserver(
        data: GetSubServicesResponse,
        orderItem: OrderFlowModel
    ) {
        hideBusyProgress()

        // Stores the returned sub-services on the order's service item before the order is handed
        // on.
        orderItem.serviceItem?.services = data.subServicesList
        val layoutManager =
            (requireView().findViewById<RecyclerView>(R.id.recyclerViewSavedAddress).layoutManager as LinearLayoutManager)
        // If the tapped row is no longer laid out, findViewByPosition returns null and no screen
        // opens, although the progress indicator is already hidden.
        val view = layoutManager.findViewByPosition(selectedPos)
        val title = IntArray(2)
        view?.let { resView ->
            val transitionName = "selectedSavedAddress:$selectedPos"
            ViewCompat.setTransitionName(
                resView,
                transitionName
            )
            resView.transitionName = transitionName
            resView.getLocationOnScreen(title)
            val bundle = Bundle()

            val fragment = BottomSubServicesListFragment()
            // getLocationOnScreen fills x at index 0 and y at index 1; only the row's on-screen y
            // is passed on.
            bundle.putInt("view_y_location", title[1])
            bundle.putParcelable("service_item", serviceItem)
            bundle.putParcelable("order_data", orderItem)
            bundle.putString("transitionName", transitionName)
            fragment.arguments = bundle
            if (parentFragment is OrderFlowContainerFragment) {
                val orderFlowMainContainerFragment =
                    parentFragment as OrderFlowContainerFragment
                // resView is passed as the shared element for the transition into the sub-services
                // screen.
                orderFlowMainContainerFragment.addScreen(
                    fragment,
                    true,
                    BottomSubServicesListFragment::class.java.simpleName,
                    true,
                    resView
                )
            }
        }
    }

    override fun onDestroyView() {
        // Marks any later view of this instance as not new, so its entry animation takes 0 ms.
        isFirstTime = false
        super.onDestroyView()
    }

    /**
     * The container uses these settings for this screen: fade in and fade out, over the 300 ms
     * returned by getAnimDuration.
     */
    override fun getAnimTypes(): AnimTypes = AnimTypes.FADED_IN_FADE_OUT

    private fun isNewInstance(): Boolean {
        return isFirstTime
    }

    override fun getAnimDuration(): Long = 300L
}
