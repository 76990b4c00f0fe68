/*
 * Lets the user search for an address, pick a match or a saved location, see it on the map, save
 * or unsave it, and confirm it to load the sub-services of the chosen service. Typed text goes
 * through a debounced watcher to locationViewModel, whose hits replace the shared list the adapter
 * shows. A tapped hit is first resolved to full details by udprn, while a saved item is used as it
 * is. Both paths end in handleLocationDetailsResponse, which tags the confirm button and heart
 * with the details. Confirm then reads that tag, builds an OrderFlowModel and, once sub-services
 * arrive, asks the parent container to show the next screen.
 */
package com.telveren.project.ui.orderflow

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar

import androidx.core.app.ActivityCompat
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
import com.telveren.project.models.DateTimeItem
import com.telveren.project.models.OrderFlowModel
import com.telveren.project.models.location.LocationDetailsResponse
import com.telveren.project.models.location.LocationHitsItem
import com.telveren.project.models.location.LocationInfo
import com.telveren.project.models.response.BaseResponse
import com.telveren.project.models.response.DetailsOfLocationItem
import com.telveren.project.models.response.GetSubServicesResponse
import com.telveren.project.models.response.ServicesItem
import com.telveren.project.models.response.SubItem
import com.telveren.project.ui.home.viewmodels.DashBoardViewModel
import com.telveren.project.ui.orderflow.adapter.JobFlowAdapter
import com.telveren.project.ui.orderflow.viewmodels.JobFlowViewModel
import com.telveren.project.ui.orderflow.viewmodels.LocationViewModel
import com.telveren.project.utils.StringUtil
import com.telveren.project.utils.UiUtils

import kotlin.coroutines.CoroutineContext

import kotlinx.android.synthetic.main.fragment_location_search.*
import kotlinx.android.synthetic.main.fragment_location_search.view.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.koin.android.viewmodel.ext.android.getViewModel

import timber.log.Timber

/**
 * Being its own CoroutineScope on Dispatchers.Main lets the debounced search coroutines read
 * fields and touch views without switching threads.
 */
class FirstOrderLocationFragment : BaseChildFragment(), OnMapReadyCallback, CoroutineScope {
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main
    /**
     * Set in onViewCreated from the host activity.
     */
    private var fusedLocationClient: FusedLocationProviderClient? = null
    /**
     * Assigned only in onMapReady, so setMarker throws UninitializedPropertyAccessException if
     * details arrive before the map is ready.
     */
    private lateinit var mMap: GoogleMap
    private var mapFragment: SupportMapFragment? = null
    private var isSaved: Boolean = false
    /**
     * Replaced in onActivityCreated by the "service_item" argument; confirm copies its fields into
     * a ServicesItem.
     */
    private var subItem: SubItem = SubItem()
    private var serviceItem: ServicesItem = ServicesItem()
    /**
     * NONE until the first edit, SEARCHING while typing, SELECTED once details are shown; the
     * watcher hides the confirm button and heart only when entering SEARCHING from another state.
     */
    private var userAction = USER_ACTION.NONE

    private val defaultLocationRequest = LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
    /**
     * Matched in onRequestPermissionsResult to recognise the answer to this fragment's own
     * request.
     */
    private val REQUEST_PERMISSIONS_REQUEST_CODE = 34
    /**
     * Last query sent; used both to skip repeated identical text and to drop debounced requests
     * that a newer keystroke has overtaken.
     */
    internal var lastSearchStr: String = ""
    /**
     * The adapter holds this exact list, so it is cleared and refilled in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private val dataModelList = ArrayList<BaseModel>()
    /**
     * Non-null hits of the latest search response.
     */
    private val searchResultList = ArrayList<BaseModel>()
    /**
     * Shown only when a search returns nothing and the query is empty by StringUtil.isEmpty.
     */
    private val localLocationList = ArrayList<BaseModel>()

    /**
     * Empty date and time carried into the OrderFlowModel built on confirm.
     */
    private var dateTimeItem = DateTimeItem("","")

    /**
     * Resolved lazily through Koin on first use, after the fragment is attached.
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
    /**
     * Routes row clicks by model type: a search hit needs a details fetch, a saved location
     * already has its details, and any other type is ignored.
     */
    private val locationAdapter = JobFlowAdapter(dataModelList,
            object : OnClick<BaseModel> {
                override fun onClick(dataModel: BaseModel, pos: Int, tag: String) {
                    if (dataModel is LocationHitsItem) {
                        handleAddressSelection(dataModel)
                    }else if (dataModel is DetailsOfLocationItem){
                        handleSavedLocationClick(dataModel)
                    }
                }
            }
    )

    /**
     * The watcher is detached while the address is written into the box, so the programmatic text
     * does not start a search or hide the confirm button, then reattached at the end.
     */
    private fun handleSavedLocationClick(dataModel: DetailsOfLocationItem) {
        requireView().editTextSearch.removeTextChangedListener(locationSearchWatcher)

        val address = dataModel.line1 + ", " +dataModel.line2
        requireView().editTextSearch.setText(address)
        hideKeyboard(requireView().editTextSearch)
        handleLocationDetailsResponse(dataModel)
        requireView().editTextSearch.addTextChangedListener(locationSearchWatcher)
    }

    /**
     * Each edit hides the selection controls, shows the spinner and schedules a search that only
     * runs if the text is still the same after the delay.
     */
    private val locationSearchWatcher: TelverenTextWatcher = object : TelverenTextWatcher() {
        override fun afterTextChanged(editable: Editable?) {
            val str = editable.toString()
            Timber.d("AfterTextChange:" + str)
            if (userAction != USER_ACTION.SEARCHING) {
                //Start searching
                hideSelectionComponents()
            }
            userAction = USER_ACTION.SEARCHING
            if (!StringUtil.isEqual(str, lastSearchStr)) {
                //Search to show location
                lastSearchStr = str
                // Example: typing "ab" then "abc" within DEBOUNCE_DELAY starts two coroutines;
                // when the first wakes, lastSearchStr is "abc", not "ab", so only the second sends
                // a request.
                launch {
                    delay(DEBOUNCE_DELAY)
                    //Request only if the text has not changed during the delay
                    if (lastSearchStr == str) {
                        // The coroutine is not tied to the view lifecycle, so it checks for a view
                        // before touching viewLifecycleOwner, which throws when no view exists.
                        view?.let {
                            // Each query returns its own LiveData, observed until the view is
                            // destroyed.
                            locationViewModel.fetchLocation(lastSearchStr).observe(viewLifecycleOwner,
                                    getLocationInfoExistObserver())
                        }
                    }
                }
            }
            // Hidden again by handleLocationInfoResponse or handleError.
            requireView().findViewById<ProgressBar>(R.id.progressLoader).visibility = View.VISIBLE
        }
    }

    private fun hideSelectionComponents() {
        buttonConfirm.visibility = View.GONE
        imageViewHeart.visibility = View.GONE
    }

    enum class USER_ACTION {
        NONE,
        SEARCHING,
        SELECTED
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_location_search, container, false)
    }

    /**
     * Stores the map and applies the raw style resource; markers can only be drawn after this
     * runs.
     */
    @SuppressLint("MissingPermission")
    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(context, R.raw.google_style))
    }

    /**
     * A missing "service_item" argument throws here. The confirm listener does nothing while the
     * button carries no DetailsOfLocationItem tag.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val layoutManager = LinearLayoutManager(context)
        subItem = arguments?.getParcelable<SubItem>("service_item")!!
        requireView().recyclerViewLocations.layoutManager = layoutManager
        requireView().recyclerViewLocations.adapter = locationAdapter

        requireView().buttonConfirm.setOnClickListener {
            // The tag is set by handleLocationDetailsResponse and cleared by
            // handleAddressSelection until details arrive, so a click in between is ignored.
            val locationDetails =  it.tag as? DetailsOfLocationItem ?: return@setOnClickListener
            handleConfirmLocationClick(locationDetails)
        }
    }

    /**
     * Runs only when arguments exist. Sub-services are fetched by service id and postcode, both
     * asserted non-null, so an item without either throws before any request.
     */
    private fun handleConfirmLocationClick(locationDetails: DetailsOfLocationItem) {
        arguments?.let {
            showBusyProgress()
            serviceItem = ServicesItem(subItem.fullUrl,subItem.serviceName,subItem.serviceId,subItem.description)
            val orderItem = OrderFlowModel(serviceItem, locationDetails, dateTimeItem
            )
            dashBoardViewModel.fetchSubServices(orderItem.serviceItem?.id!!, locationDetails.postcode!!)
                    .observe(viewLifecycleOwner, getSubServiceExistObserver(orderItem))
        }
    }

    /**
     * The map loads asynchronously; the search watcher is attached here once the view exists.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mapFragment = childFragmentManager.findFragmentById(R.id.mMapFragment) as SupportMapFragment?
        mapFragment?.getMapAsync(this)
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity!!)

        requireView().editTextSearch.addTextChangedListener(locationSearchWatcher)

        requireView().imageViewBack.setOnClickListener {
            hideKeyboard(requireView().editTextSearch)
            handleBackPress()
        }

        requireView().imageViewHeart.setOnClickListener {
            handleSaveUnSaveAddressClick()
        }
    }

    /**
     * The heart tag is set only for details with a postcode, so the postcode assertion holds for
     * any tag it finds; the saved state looked up by that postcode decides whether to remove or
     * add.
     */
    private fun handleSaveUnSaveAddressClick() {
        val tag = imageViewHeart.tag
        if (tag is DetailsOfLocationItem){
            if (jobFlowViewModel.isLocationSaved(tag.postcode!!)){
                /** Location saved */
                Timber.d("Location UnSave")
                jobFlowViewModel.removeSavedLocation(tag).observe(viewLifecycleOwner,unSaveLocationObserver(tag))
            }else{
                /** Location not saved */
                Timber.d("Location Save")
                jobFlowViewModel.addInToSavedAddressList(tag).observe(viewLifecycleOwner, addInToSaveListObserver(tag))
            }
        }
    }

    /**
     * The local saved list and the heart icon change only on SUCCESS, so a failed request leaves
     * both matching the previous state.
     */
    private fun unSaveLocationObserver(locationDetails: DetailsOfLocationItem): Observer<Resource<BaseResponse>> {
        return Observer {
            when (it?.status){
                RequestStatus.LOADING -> showBusyProgress()

                RequestStatus.SUCCESS -> {
                    hideBusyProgress()
                    jobFlowViewModel.removeLocationFromSavedList(locationDetails)
                    imageViewHeart.setImageResource(R.drawable.heart_empty)
                }
                RequestStatus.ERROR -> {
                    hideBusyProgress()
                    showError(it.message!!)
                }
                else -> {}
            }
        }
    }

    private fun addInToSaveListObserver(locationItem: DetailsOfLocationItem): Observer<Resource<BaseResponse>> {
        return Observer {
            when (it?.status){
                RequestStatus.LOADING -> showBusyProgress()

                RequestStatus.SUCCESS -> {
                    hideBusyProgress()
                    jobFlowViewModel.addIntoLocalSavedList(locationItem)
                    imageViewHeart.setImageResource(R.drawable.heart_filled)
                }
                RequestStatus.ERROR -> {
                    hideBusyProgress()
                    showError(it.message!!)
                }
                else -> {}
            }
        }
    }

    /**
     * Drives the search results: LOADING keeps the spinner up, SUCCESS replaces the list, ERROR
     * clears it and shows the no-service dialog.
     */
    internal fun getLocationInfoExistObserver(): Observer<Resource<LocationInfo>> {
        return Observer {
            when (it.status) {
                RequestStatus.LOADING -> {
                    requireView().findViewById<ProgressBar>(R.id.progressLoader).visibility = View.VISIBLE
                }
                RequestStatus.SUCCESS -> {
                    handleLocationInfoResponse(it.data!!)
                }
                RequestStatus.ERROR -> {
                    handleError(it.message!!)
                }
            }
        }
    }

    /**
     * A response with null result or hits throws; null entries inside hits are dropped.
     */
    private fun handleLocationInfoResponse(data: LocationInfo) {
        searchResultList.clear()
        searchResultList.addAll(data.result?.hits!!.filterNotNull())
        requireView().findViewById<ProgressBar>(R.id.progressLoader).visibility = View.GONE
        showHideSearchResultView(true)
        handleSearchResult()
    }

    /**
     * Example: clearing the box so the search returns no hits for an empty query fills the list
     * from localLocationList instead of leaving it blank.
     */
    private fun handleSearchResult() {
        dataModelList.clear()
        dataModelList.addAll(searchResultList)
        if (dataModelList.isEmpty() && StringUtil.isEmpty(lastSearchStr)){
            dataModelList.addAll(localLocationList)
        }
        locationAdapter.notifyDataSetChanged()
        if (isSaved) {
            Timber.d("chat_plus data for location")
        }
    }

    /**
     * Shared by the search, details and sub-service observers: stops both spinners, empties the
     * visible list and shows the call-us dialog.
     */
    private fun handleError(message: String) {
        hideBusyProgress()
        requireView().findViewById<ProgressBar>(R.id.progressLoader).visibility = View.GONE
        dataModelList.clear()
        locationAdapter.notifyDataSetChanged()
        UiUtils.showNoServiceDialog(context!!, getString(R.string.please_call_us),
                UiUtils.serviceNotAvailableText(context!!))
    }

    /**
     * A SUCCESS without a result is ignored, leaving the confirm button untagged.
     */
    private fun getLocationDetailsExistObserver(): Observer<Resource<LocationDetailsResponse>> {
        return Observer {
            when (it.status) {
                RequestStatus.LOADING -> {
                    Timber.d("Loading State")
                }
                RequestStatus.SUCCESS -> {
                    it.data?.result?.let { it1 -> handleLocationDetailsResponse(it1) }
                }
                RequestStatus.ERROR -> {
                    handleError(it.message!!)
                }
            }
        }
    }

    /**
     * Common end of both selection paths: hides the results, arms the confirm button with the
     * details and marks the state SELECTED.
     */
    private fun handleLocationDetailsResponse(data: DetailsOfLocationItem) {
        showHideSearchResultView(false)
        requireView().buttonConfirm.visibility = View.VISIBLE
        requireView().buttonConfirm.tag = data
        userAction = USER_ACTION.SELECTED

        // Cleared first so a location without a postcode never keeps the previous item's tag for
        // the save toggle.
        imageViewHeart.tag = null
        if (data.postcode != null) {
            imageViewHeart.visibility = View.VISIBLE
            imageViewHeart.tag = data
            val id = if (jobFlowViewModel.isLocationSaved(data.postcode!!)) {
                R.drawable.heart_filled
            } else {
                R.drawable.heart_empty
            }
            imageViewHeart.setImageResource(id)
        }
        // A missing latitude or longitude throws here, after the buttons have already been
        // updated.
        val latitude = data.latitude?.toDouble()!!
        val longitude = data.longitude?.toDouble()!!
        setMarker(latitude, longitude)
    }

    /**
     * Clearing the map first keeps a single marker; the camera animates to zoom level 15 on it.
     */
    private fun setMarker(latitude: Double, longitude: Double) {
        val lng = LatLng(latitude, longitude)
        mMap.clear()
        mMap.addMarker(MarkerOptions()
                .position(lng)
                .title(""))
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(lng, 15f))
    }

    /**
     * The container is changed only when its visibility differs from the requested one; the change
     * is posted through the activity, so nothing happens once the fragment is detached.
     */
    private fun showHideSearchResultView(isShow: Boolean) {
        val vis = if (isShow) {
            View.VISIBLE
        } else {
            View.GONE
        }
        val originalVisibility = requireView().findViewById<FrameLayout>(R.id.searchResultContainer).visibility
        if (vis != originalVisibility) {
            Timber.d("OutsideRunRecyclerViewVisibility,Original:" + originalVisibility + ", req:" + vis)
            activity?.runOnUiThread {
                Timber.d("OutsidePostRecyclerViewVisibility,Original:" + originalVisibility + ", req:" + vis)
                requireView().findViewById<FrameLayout>(R.id.searchResultContainer).visibility = vis
            }
        }
    }

    /**
     * The confirm tag is cleared until the details for this udprn arrive; a hit without a udprn
     * throws.
     */
    private fun handleAddressSelection(data: LocationHitsItem) {
        requireView().editTextSearch.removeTextChangedListener(locationSearchWatcher)
        //Get Location details
        requireView().editTextSearch.setText(data.suggestion)
        hideKeyboard(requireView().editTextSearch)

        requireView().buttonConfirm.tag = null
        locationViewModel.fetchLocationDetails(data.udprn!!)
                .observe(viewLifecycleOwner, getLocationDetailsExistObserver())

        requireView().editTextSearch.addTextChangedListener(locationSearchWatcher)
    }

    /**
     * On SUCCESS hands the sub-services and the pending order to handleSubServiceResponse; LOADING
     * is only logged.
     */
    private fun getSubServiceExistObserver(orderItem: OrderFlowModel): Observer<Resource<GetSubServicesResponse>> {
        return Observer {
            when (it.status) {
                RequestStatus.LOADING -> Timber.d("Loading")
                RequestStatus.SUCCESS -> {
                    handleSubServiceResponse(it.data!!, orderItem)
                }
                RequestStatus.ERROR -> {
                    handleError(it.message!!)
                }
            }
        }
    }

    /**
     * The sub-services are stored on the order's service item before it is passed on. The location
     * array is never filled, so "view_y_location" is always 0. The next screen is added only when
     * the parent is an OrderFlowContainerFragment; otherwise the spinner just stops.
     */
    private fun handleSubServiceResponse(data: GetSubServicesResponse, orderItem: OrderFlowModel) {
        hideBusyProgress()
        orderItem.serviceItem?.services = data.subServicesList
        val location = IntArray(2)
        val fragment = BottomSubServicesListFragment()
        val args = Bundle()
        args.putInt("view_y_location", location[1])
        args.putParcelable("order_data", orderItem)
        fragment.arguments = args
        if (parentFragment is OrderFlowContainerFragment) {
            val parentFragment = parentFragment as OrderFlowContainerFragment
            parentFragment.addScreen(fragment, true, BottomSubServicesListFragment::class.java.simpleName, true)
        }
    }


     /**
      * Checks coarse location only.
      */
     private fun checkPermissions(): Boolean {
        val permissionState = ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.ACCESS_COARSE_LOCATION)
        return permissionState == PackageManager.PERMISSION_GRANTED
    }

    private fun startLocationPermissionRequest() {
        requestPermissions(arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION), REQUEST_PERMISSIONS_REQUEST_CODE)
    }

    /**
     * Both branches make the same request; only the log message differs.
     */
    private fun requestPermissions() {
        val shouldProvideRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity!!, Manifest.permission.ACCESS_COARSE_LOCATION)
        if (shouldProvideRationale) {
            startLocationPermissionRequest()
            Timber.d("Displaying permission rationale to provide additional context.")
        } else {
            Timber.d("Requesting permission")
            startLocationPermissionRequest()
        }
    }

    /**
     * Only the first result is read; a denial leaves nothing to do.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == REQUEST_PERMISSIONS_REQUEST_CODE) {
            when {
                grantResults.isEmpty() -> Timber.d("User interaction was cancelled.")
                grantResults[0] == PackageManager.PERMISSION_GRANTED -> getLastLocation()
            }
        }
    }

    /**
     * pageAppearanceCount above 1 means the page is shown again, so the confirm button reappears
     * for the location already chosen.
     */
    protected override fun onPageVisible() {
        super.onPageVisible()
        if (pageAppearanceCount > 1) {
            buttonConfirm?.visibility = View.VISIBLE
        }
    }

    /**
     * The view check avoids touching the button after the view is gone.
     */
    override fun onUnLoaded() {
        super.onUnLoaded()
        if (view != null) {
            buttonConfirm?.visibility = View.GONE
        }
    }
    private fun getLastLocation() {
    }

}
