/*
 * Lets the user pick an address: typed text runs a delayed search, and recent or saved addresses
 * are listed when the box is empty. A chosen address is shown on the map and can be saved or
 * unsaved with the heart icon. Typed text goes through locationSearchWatcher, then
 * fetchGermanLocation, getLocationInfoExistObserver and handleSearchResult into dataModelList,
 * which the adapter shows. A tapped row ends in handleLocationDetailsResponse, which tags
 * buttonConfirm and imageViewHeart with the address, moves the map marker and sets userAction.
 * Confirm asks for sub-services by postcode and pushes the next screen. onActivityCreated needs a
 * "service_item" argument, and setMarker needs onMapReady to have already set mMap.
 */
package com.telveren.project.ui.orderflow

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.MarkerOptions
import com.skarp.project.R
import com.telveren.project.base.BaseChildFragment
import com.telveren.project.base.OnClick
import com.telveren.project.common.BaseModel
import com.telveren.project.common.RequestStatus
import com.telveren.project.common.Resource
import com.telveren.project.common.TelverenTextWatcher
import com.telveren.project.constants.AnimTypes
import com.telveren.project.models.DateTimeItem
import com.telveren.project.models.OrderFlowModel
import com.telveren.project.models.location.GermanLocationResponse
import com.telveren.project.models.location.GermanResultsItem
import com.telveren.project.models.location.LocationDetailsResponse
import com.telveren.project.models.location.LocationHitsItem
import com.telveren.project.models.response.AddressLocationResponse
import com.telveren.project.models.response.BaseResponse
import com.telveren.project.models.response.DetailsOfLocationItem
import com.telveren.project.models.response.GetSubServicesResponse
import com.telveren.project.models.response.ServicesItem
import com.telveren.project.models.response.SubItem
import com.telveren.project.ui.home.viewmodels.DashBoardViewModel
import com.telveren.project.ui.orderflow.adapter.JobFlowAdapter
import com.telveren.project.ui.orderflow.viewholder.LocationTitle
import com.telveren.project.ui.orderflow.viewholder.ViewAllRecentLocation
import com.telveren.project.ui.orderflow.viewmodels.JobFlowViewModel
import com.telveren.project.ui.orderflow.viewmodels.LocationViewModel
import com.telveren.project.utils.StringUtil
import com.telveren.project.utils.UiUtils

import kotlin.coroutines.CoroutineContext

import kotlinx.android.synthetic.main.fragment_location_search.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.koin.android.viewmodel.ext.android.getViewModel

import timber.log.Timber

/**
 * Acts as its own coroutine scope so the debounce in the text watcher can launch on the main
 * thread and touch views directly.
 */
class GermanLocationSearchFragment : BaseChildFragment(),
    OnMapReadyCallback, CoroutineScope {
    /**
     * Dispatchers.Main with no Job, so launched coroutines are not cancelled when the view goes
     * away; the debounce block checks view != null for that reason.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    private lateinit var fusedLocationClient: FusedLocationProviderClient

    /**
     * Set only in onMapReady; setMarker reads it, so an address shown before the map is ready
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var mMap: GoogleMap
    override fun getAnimTypes() = AnimTypes.FADED_IN_FADE_OUT
    override fun getAnimDuration() = 300L
    private var mapFragment: SupportMapFragment? = null
    /**
     * Rebuilt from subItem on every confirm before it goes into the OrderFlowModel.
     */
    private var serviceItem = ServicesItem()
    /**
     * Replaced in onActivityCreated by the "service_item" argument; its fields feed the
     * ServicesItem built on confirm.
     */
    private var subItem = SubItem()
    /**
     * Newest typed text. A delayed search or its response only counts while this still equals the
     * text it was started for. handleSearchResult also reads it to decide whether the local list
     * is shown.
     */
    internal var lastSearchStr = ""
    /**
     * Held by the adapter by reference, so every screen state is rebuilt in place here, followed
     * by notifyDataSetChanged.
     */
    private val dataModelList = ArrayList<BaseModel>()
    /**
     * Results of the latest successful search, cleared and refilled on each response.
     */
    private val searchResultList = ArrayList<BaseModel>()
    /**
     * Local rows in this order: recent title, recent addresses from index 1, view-all row, saved
     * title, saved addresses. Example with recent A, B: [RecentTitle, A, B, ViewAll, SavedTitle,
     * …saved].
     */
    private val localLocationList = ArrayList<BaseModel>()
    /**
     * Empty date and time, passed unchanged into the order model on confirm.
     */
    private val dateTimeItem = DateTimeItem("", "")
    private var isSaved = false
    /**
     * View models are looked up through Koin on first access, not at construction.
     */
    internal val locationViewModel: LocationViewModel by lazy {
        getViewModel<LocationViewModel>()
    }

    private val jobFlowViewModel: JobFlowViewModel by lazy {
        getViewModel<JobFlowViewModel>()
    }
    private val dashBoardViewModel: DashBoardViewModel by lazy {
        getViewModel<DashBoardViewModel>()
    }
    private val defaultLocationRequest =
        LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
    /**
     * Matched in onRequestPermissionsResult to tell the reply to this fragment's own permission
     * request.
     */
    private val REQUEST_PERMISSIONS_REQUEST_CODE = 34

    /**
     * Goes NONE → SEARCHING on typing → SELECTED when an address is shown. Only the first
     * keystroke after another state hides the confirm button and heart.
     */
    private var userAction = USER_ACTION.NONE

    /**
     * Row clicks are dispatched by model type. Search hits need a details fetch; the other kinds
     * already carry coordinates and are shown at once.
     */
    private val locationAdapter =
        JobFlowAdapter(dataModelList, object : OnClick<BaseModel> {
            override fun onClick(dataModel: BaseModel, pos: Int, tag: String) {
                if (dataModel is LocationHitsItem) {
                    handleAddressSelection(dataModel)
                } else if (dataModel is DetailsOfLocationItem) {
                    handleSavedLocationClick(dataModel)
                } else if (dataModel is GermanResultsItem) {
                    handleSavedLocationClick(with(dataModel) {
                        DetailsOfLocationItem(line1 = formatted, county = county, postcode = postcode,
                            postcodeOutward = postcode, latitude = lat?.toString(), longitude = lon?.toString())
                    })
                }
            }
        })

    private val locationSearchWatcher = object : TelverenTextWatcher() {
        override fun afterTextChanged(editable: Editable?) {
            val str = editable.toString()
            Timber.d("AfterTextChange:$str")
            // Hides the selection controls only on the change into SEARCHING, so later keystrokes
            // do not repeat it.
            if (userAction != USER_ACTION.SEARCHING) {
                hideSelectionComponents()
            }
            userAction = USER_ACTION.SEARCHING
            // Only changed text starts a new delayed search; the loader below is shown either way.
            if (!StringUtil.isEqual(str, lastSearchStr)) {
                lastSearchStr = str
                // Debounce: only search if the text is unchanged after the delay
                launch {
                    delay(DEBOUNCE_DELAY)
                    // The view check matters because viewLifecycleOwner throws when the fragment
                    // has no view, and this scope is not tied to the view's lifetime.
                    if (lastSearchStr == str && view != null) {
                        // Example: typing "Ber" then "Berl" within the delay. The "Ber" coroutine
                        // wakes to find lastSearchStr == "Berl" and sends no request.
                        val observer = getLocationInfoExistObserver()
                        locationViewModel.fetchGermanLocation(lastSearchStr)
                            .observe(
                                viewLifecycleOwner,
                                Observer<Resource<GermanLocationResponse>> {
                                    // Responses for text that has since changed are dropped.
                                    if (lastSearchStr == str) observer.onChanged(it)
                                }
                            )
                    }
                }
            }
            // Shown on every edit; handleLocationInfoResponse or handleError hides it again.
            progressLoader.visibility = View.VISIBLE
        }
    }

    /**
     * The watcher is removed around setText so filling in the chosen address starts no search and
     * leaves userAction alone. It is added back at the end.
     */
    private fun handleSavedLocationClick(dataModel: DetailsOfLocationItem) {
        editTextSearch.removeTextChangedListener(locationSearchWatcher)
        val title = with(dataModel) {
            when {
                // Example: line1 "Hauptstr. 1", line2 "Berlin" gives "Hauptstr. 1, Berlin". A null
                // or empty line2 gives line1 alone.
                line2.isNullOrEmpty() -> line1
                else -> "$line1, ${dataModel.line2}"
            }
        }
        editTextSearch.setText(title)
        hideKeyboard(editTextSearch)
        handleLocationDetailsResponse(data = dataModel)
        editTextSearch.addTextChangedListener(locationSearchWatcher)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_location_search, container, false)
    }


    override fun onMapReady(googleMap: GoogleMap) {
        // Kept for setMarker. The style comes from a raw JSON resource.
        mMap = googleMap
        googleMap.setMapStyle(
            MapStyleOptions.loadRawResourceStyle(
                requireContext(),
                R.raw.google_style
            )
        )
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val linearLayoutManager = LinearLayoutManager(requireContext())
        // The argument must be present; the !! throws when it is missing.
        subItem = arguments?.getParcelable<SubItem>("service_item")!!

        with(recyclerViewLocations) {
            layoutManager = linearLayoutManager
        }
        // Builds the fixed headers. The recent and saved observers later add addresses around them
        // by position.
        localLocationList.add(
            LocationTitle(
                getString(R.string.recent_locations), ContextCompat.getColor(
                    requireContext(),
                    R.color.grey_c7
                )
            )
        )
        localLocationList.add(ViewAllRecentLocation(getString(R.string.view_all_recent_location)))
        localLocationList.add(
            LocationTitle(
                getString(R.string.saved_locations), ContextCompat.getColor(
                    requireContext(),
                    R.color.dark_grey_51
                )
            )
        )
        // Until any observer responds, the list shows only the headers and the view-all row.
        dataModelList.addAll(localLocationList)
        jobFlowViewModel.fetchSavedAddress()
        // Saved addresses are added at the end of localLocationList by getSavedAddressObserver.
        jobFlowViewModel.fetchRecentSavedAddress().observe(viewLifecycleOwner, getSavedAddressObserver())

        // Recent addresses are inserted right after the first title by getRecentAddressObserver.
        jobFlowViewModel.fetchRecentVisitedAddress().observe(viewLifecycleOwner, getRecentAddressObserver())

        recyclerViewLocations.adapter = locationAdapter
        // The button's tag is the address set by handleLocationDetailsResponse. While
        // handleAddressSelection waits for details the tag is null, so a click does nothing.
        buttonConfirm.setOnClickListener {
            it.tag?.let { tag ->
                if (tag is DetailsOfLocationItem) {
                    handleConfirmLocationClick(tag)
                }
            }
        }
    }

    /**
     * Runs only when arguments exist. Both the service id and the address postcode must be
     * non-null, or the !! calls throw.
     */
    private fun handleConfirmLocationClick(tag: DetailsOfLocationItem) {
        if (arguments != null) {
            showBusyProgress()
            serviceItem = with(subItem) {
                // Positional arguments: fullUrl, serviceName, serviceId, description from the
                // sub-item.
                ServicesItem(fullUrl, serviceName, serviceId, description)
            }
            val juneData = OrderFlowModel(
                serviceItem = serviceItem,
                locationItem = tag,
                dateTimeItem = dateTimeItem
            )
            // The postcode picks the sub-services; the observer gets the assembled order so it can
            // be passed on.
            dashBoardViewModel.fetchSubServices(juneData.serviceItem?.id!!, tag.postcode!!)
                .observe(
                    viewLifecycleOwner,
                    getSubServiceExistObserver(juneData)
                )
        }
    }

    /**
     * The busy spinner started on confirm is hidden on success and on error. A loading update is
     * only logged.
     */
    private fun getSubServiceExistObserver(orderItem: OrderFlowModel) =
        Observer<Resource<GetSubServicesResponse>> {
            when (it.status) {
                RequestStatus.SUCCESS -> {
                    handleOrderResponse(it.data!!, orderItem)
                }
                RequestStatus.ERROR -> {
                    handleSubServicesError(it.message!!)
                }
                RequestStatus.LOADING -> {
                    Timber.d("Loading")
                }
            }
        }

    /**
     * Attaches the fetched sub-services to the order and pushes the sub-service list screen. This
     * happens only when the parent is OrderFlowContainerFragment; otherwise only the spinner is
     * hidden.
     */
    private fun handleOrderResponse(
        data: GetSubServicesResponse,
        orderItem: OrderFlowModel
    ) {
        hideBusyProgress()
        orderItem.serviceItem?.services = data.subServicesList
        val itemLocation = IntArray(2)
        val bundle = Bundle()
        val bottomSubServicesListFragment = BottomSubServicesListFragment()
        // itemLocation is a new, unfilled array, so the value sent as "view_y_location" is 0.
        bundle.putInt("view_y_location", itemLocation[1])
        bundle.putParcelable("order_data", orderItem)
        bottomSubServicesListFragment.arguments = bundle
        val parentFragment = parentFragment
        if (parentFragment is OrderFlowContainerFragment) {
            parentFragment.addScreen(
                bottomSubServicesListFragment,
                addToBackStack = true,
                tag = "BottomSubServicesListFragment",
                hidePre = true
            )
        }
    }

    /**
     * On success, copies of the saved addresses are added after the saved title. A repeated
     * success emission adds them again. Other states are ignored.
     */
    private fun getSavedAddressObserver() = Observer<Resource<AddressLocationResponse>> {
        when (it.status) {
            RequestStatus.SUCCESS -> {
                it.data?.let { response ->
                    response.detailsOfLocation?.forEach { deta ->
                        localLocationList.add(deta.copy())
                        isSaved = true
                    }
                }
                // Refreshes the visible list; the local rows appear only when there are no search
                // results and the text is empty.
                handleSearchResult()
            }
            else -> {}
        }
    }

    private fun hideSelectionComponents() {
        buttonConfirm.visibility = View.GONE
        imageViewHeart.visibility = View.GONE
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The map lives in a child fragment. If it is missing, the cast yields null and onMapReady
        // is never called.
        mapFragment =
            childFragmentManager.findFragmentById(R.id.mMapFragment) as SupportMapFragment?
        mapFragment?.getMapAsync(this)
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(requireActivity())
        editTextSearch.addTextChangedListener(locationSearchWatcher)

        imageViewBack.setOnClickListener {
            hideKeyboard(editTextSearch)
            handleBackPress()
        }

        // ACTION_DOWN plays the list slide-up and shows the result container. Passing the event on
        // to v.onTouchEvent keeps normal focus and cursor handling.
        editTextSearch.setOnTouchListener { v, event ->
            if (event?.action == MotionEvent.ACTION_DOWN) {
                handleAnimations()
            }
            v?.onTouchEvent(event) ?: true
        }

        imageViewHeart.setOnClickListener {
            handleSaveUnSaveAddressClick()
        }
        buttonMapType.visibility = View.GONE
    }

    /**
     * The heart's tag is set only when the address has a postcode, so the postcode !! holds here.
     * Saved state by postcode chooses between remove and add.
     */
    private fun handleSaveUnSaveAddressClick() {
        imageViewHeart?.tag?.let { tag ->
            if (tag is DetailsOfLocationItem) {

                if (jobFlowViewModel.isLocationSaved(tag.postcode!!)) {
                    Timber.d("Location UnSave")
                    jobFlowViewModel.removeSavedLocation(tag)
                        .observe(viewLifecycleOwner, unSaveLocationObserver(tag))
                } else {
                    Timber.d("Location Save")
                    jobFlowViewModel.addInToSavedAddressList(tag)
                        .observe(viewLifecycleOwner, addInToSaveListObserver(tag))
                }
            }
        }
    }

    /**
     * On success the address leaves the view model's local saved list and the icon turns empty.
     * Loading shows the spinner; errors hide it and show the message.
     */
    private fun unSaveLocationObserver(locationDetails: DetailsOfLocationItem) =
        Observer<Resource<BaseResponse>> {
            when (it?.status) {
                RequestStatus.ERROR -> {
                    hideBusyProgress()
                    showError(it.message!!)
                }
                RequestStatus.SUCCESS -> {
                    hideBusyProgress()
                    jobFlowViewModel.removeLocationFromSavedList(locationDetails)
                    imageViewHeart.setImageResource(R.drawable.heart_empty)
                }
                RequestStatus.LOADING -> showBusyProgress()
                else -> {}
            }
        }

    /**
     * Mirror of the unsave observer: on success the address joins the local saved list and the
     * icon turns filled.
     */
    private fun addInToSaveListObserver(locationDetails: DetailsOfLocationItem) =
        Observer<Resource<BaseResponse>> {
            when (it?.status) {
                RequestStatus.ERROR -> {
                    hideBusyProgress()
                    showError(it.message!!)
                }
                RequestStatus.SUCCESS -> {
                    hideBusyProgress()
                    jobFlowViewModel.addIntoLocalSavedList(locationDetails)
                    imageViewHeart.setImageResource(R.drawable.heart_filled)
                }
                RequestStatus.LOADING -> showBusyProgress()
                else -> {}
            }
        }

    /**
     * Handles search responses. On success the results are shown; on error the shown list is
     * cleared; during loading the loader stays visible.
     */
    internal fun getLocationInfoExistObserver() =
        Observer<Resource<GermanLocationResponse>> {
            when (it.status) {
                RequestStatus.SUCCESS -> {
                    handleLocationInfoResponse(it.data!!)
                }
                RequestStatus.ERROR -> {
                    handleError(it.message!!)
                }
                RequestStatus.LOADING -> {
                    progressLoader.visibility = View.VISIBLE
                }

            }
        }


    /**
     * results must be non-null on success. The new results replace the old ones before the list is
     * rebuilt.
     */
    private fun handleLocationInfoResponse(data: GermanLocationResponse) {
        searchResultList.clear()
        searchResultList.addAll(data.results!!)
        progressLoader.visibility = View.GONE
        showHideSearchResultView(true)
        handleSearchResult()
    }

    /**
     * Examples: results present → only results. No results and empty text → local rows. No results
     * and text "xyz" → empty list.
     */
    private fun handleSearchResult() {
        dataModelList.clear()
        dataModelList.addAll(searchResultList)
        if (dataModelList.isEmpty() && StringUtil.isEmpty(lastSearchStr)) {
            dataModelList.addAll(localLocationList)
        }
        locationAdapter.notifyDataSetChanged()
        if (isSaved) {
            Timber.d("chat_plus data for location")
        }
    }

    /**
     * Clears only the shown list. searchResultList and localLocationList stay, so the next
     * handleSearchResult restores rows.
     */
    private fun handleError(message: String) {
        hideBusyProgress()
        progressLoader.visibility = View.GONE
        dataModelList.clear()
        locationAdapter.notifyDataSetChanged()
        showError(message)
    }

    /**
     * Shows the same no-service dialog whatever the error text is.
     */
    private fun handleSubServicesError(message: String) {
        hideBusyProgress()
        UiUtils.showNoServiceDialog(
            requireContext(), getString(R.string.please_call_us),
            UiUtils.serviceNotAvailableText(requireContext())
        )
    }

    /**
     * A success with null data or a null result is ignored. An error clears the list as in search
     * errors.
     */
    private fun getLocationDetailsExistObserver() =
        Observer<Resource<LocationDetailsResponse>> {
            when (it.status) {
                RequestStatus.SUCCESS -> {
                    it.data?.let { response ->
                        response.result?.let { result ->
                            handleLocationDetailsResponse(result)
                        }
                    }
                }
                RequestStatus.ERROR -> {
                    handleError(it.message!!)
                }
                RequestStatus.LOADING -> Timber.d("Loading State")

            }
        }


    private fun handleLocationDetailsResponse(data: DetailsOfLocationItem) {

        showHideSearchResultView(false)
        buttonConfirm.visibility = View.VISIBLE
        buttonConfirm.tag = data
        userAction = USER_ACTION.SELECTED
        // With a null postcode the heart keeps its earlier visibility and icon, and loses its tag.
        imageViewHeart.tag = null
        if (data.postcode != null) {
            imageViewHeart.visibility = View.VISIBLE
            imageViewHeart.tag = data
            val savedDrawable = if (jobFlowViewModel.isLocationSaved(data.postcode!!))
                R.drawable.heart_filled
            else
                R.drawable.heart_empty

            imageViewHeart.setImageResource(savedDrawable)
        }
        setMarker(
            latitude = data.latitude!!.toDouble(),
            longitude = data.longitude!!.toDouble()
        )

    }

    /**
     * Changes visibility only when it differs from the current value. Called on the UI thread,
     * runOnUiThread runs the block at once; with no activity nothing changes.
     */
    private fun showHideSearchResultView(isShow: Boolean) {
        val isVisible = if (isShow) View.VISIBLE else View.GONE
        val visibility = searchResultContainer.visibility
        if (isVisible != visibility) {
            Timber.d("OutsideRunRecyclerViewVisibility,Original:${visibility}, req:${isVisible}")
            activity?.runOnUiThread {
                Timber.d("OutsidePostRecyclerViewVisibility,Original:${visibility}, req:${isVisible}")
                searchResultContainer.visibility = isVisible
            }
        }
    }

    /**
     * Clears the confirm tag while details load. Setting the text happens with the watcher
     * removed, as in handleSavedLocationClick. udprn must be non-null.
     */
    private fun handleAddressSelection(data: LocationHitsItem) {
        editTextSearch.removeTextChangedListener(locationSearchWatcher)
        editTextSearch.setText(data.suggestion)
        hideKeyboard(editTextSearch)
        buttonConfirm.tag = null
        locationViewModel.fetchLocationDetails(data.udprn!!)
            .observe(viewLifecycleOwner, getLocationDetailsExistObserver())
        editTextSearch.addTextChangedListener(locationSearchWatcher)
    }

    /**
     * The slide-up waits 200 ms before starting, and the result container is shown at the same
     * time.
     */
    private fun handleAnimations() {
        val slideUp = AnimationUtils.loadAnimation(
            requireContext(),
            R.anim.anim_bottom_up_search_list
        )
        slideUp.startOffset = 200L
        recyclerViewLocations.startAnimation(slideUp)
        showHideSearchResultView(true)
        recyclerViewLocations.animate()
    }

    /**
     * Recent addresses go in at 1 + i to keep their order after the first title. Example: two
     * addresses land at 1 and 2, and the view-all row moves from 1 to 3.
     */
    private fun getRecentAddressObserver() = Observer<Resource<AddressLocationResponse>> {
        when (it.status) {
            RequestStatus.SUCCESS -> {
                it.data?.let { response ->
                    response.detailsOfLocation?.forEachIndexed { i, deta ->
                        localLocationList.add(1 + i, deta.copy())
                        isSaved = true
                    }
                }
                handleSearchResult()
            }
            else -> {}
        }
    }

    /**
     * pageAppearanceCount comes from the base class. From the second appearance on, confirm is
     * shown again after onUnLoaded hid it.
     */
    override fun onPageVisible() {
        super.onPageVisible()
        if (pageAppearanceCount > 1) {
            buttonConfirm.visibility = View.VISIBLE
        }
    }

    override fun onUnLoaded() {
        super.onUnLoaded()
        buttonConfirm.visibility = View.GONE
    }

    private fun setMarker(latitude: Double, longitude: Double) {
        val latLng = LatLng(latitude, longitude)
        // Zoom 15 centres on the address. The marker replaces any added earlier.
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15.0f))
        mMap.clear()
        mMap.addMarker(
            MarkerOptions().position(latLng).draggable(false)
        )
    }

    private fun requestPermissions() {
        val shouldProvideRationale =
            ActivityCompat.shouldShowRequestPermissionRationale(
                requireActivity(),
                Manifest.permission.ACCESS_COARSE_LOCATION
            )

        if (shouldProvideRationale) {
            startLocationPermissionRequest()
            Timber.d("Displaying permission rationale to provide additional context.")
        } else {
            Timber.d("Requesting permission")
            startLocationPermissionRequest()
        }
    }

    /**
     * Replies with other request codes are ignored. An empty result means the dialog was
     * cancelled. Only the first entry is checked, matching the single permission requested, and a
     * denial does nothing.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (requestCode == REQUEST_PERMISSIONS_REQUEST_CODE) {
            when {
                grantResults.isEmpty() -> {
                    Timber.d("User interaction was cancelled.")
                }
                grantResults[0] == PackageManager.PERMISSION_GRANTED -> {
                    // Permission was granted.
                    getLastLocation()
                }
            }
        }

    }

    private fun checkPermissions(): Boolean {
        return ActivityCompat.checkSelfPermission(
            requireActivity(),
            Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Fragment.requestPermissions sends the reply to this fragment's onRequestPermissionsResult
     * with the same code.
     */
    private fun startLocationPermissionRequest() {
        requestPermissions(
            arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION),
            REQUEST_PERMISSIONS_REQUEST_CODE
        )
    }

    private fun getLastLocation() {
    }

    /**
     * States read by the text watcher: NONE before any input, SEARCHING while typing, SELECTED
     * once an address is shown.
     */
    enum class USER_ACTION {
        NONE,
        SEARCHING,
        SELECTED
    }
}
