/*
 * Lets the user find an address by typing or by tapping a recent or saved location, see it on a
 * map, save or unsave it, and confirm it to continue the order flow. Typing passes through a
 * debounced text watcher that queries locationViewModel, and the hits replace the list. When there
 * are no hits and the query is empty, the local list of headings plus recent and saved addresses
 * is shown instead. Picking a hit fetches its details, while picking a saved address uses it
 * directly. Both paths end in handleLocationDetailsResponse, which tags the confirm and heart
 * views with the chosen item and moves the marker. On confirm, the fragment fetches sub-services
 * for that postcode and pushes BottomSubServicesListFragment with the built OrderFlowModel.
 */
package com.telveren.project.ui.orderflow

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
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
import com.telveren.project.models.location.LocationDetailsResponse
import com.telveren.project.models.location.LocationHitsItem
import com.telveren.project.models.location.LocationInfo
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

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.koin.android.viewmodel.ext.android.viewModel

import timber.log.Timber

/**
 * Milliseconds the text watcher waits before deciding whether a query is still current.
 */
const val DEBOUNCE_DELAY = 300L

class LocationSearchFragment : BaseChildFragment(), OnMapReadyCallback, CoroutineScope {
    override fun getAnimTypes(): AnimTypes {
        return AnimTypes.FADED_IN_FADE_OUT
    }

    override fun onPageVisible() {
        super.onPageVisible()
        // On a later appearance the confirm button is shown again, undoing onUnLoaded, which hides
        // it when the page leaves.
        if (pageAppearanceCount > 1) {
            requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).visibility = View.VISIBLE
        }
    }

    /**
     * Set only in onMapReady; setMarker depends on it.
     */
    private lateinit var mMap: GoogleMap
    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        mMap.setMapStyle(
            MapStyleOptions.loadRawResourceStyle(
                context, R.raw.google_style
            )
        )
    }

    private var mapFragment: SupportMapFragment? = null
    private var fusedLocationClient: FusedLocationProviderClient? = null

    /**
     * serviceItem is rebuilt from subItem on confirm; subItem comes from the "service_item"
     * argument; dateTimeItem stays as built here.
     */
    private var serviceItem = ServicesItem()
    private var subItem = SubItem()
    private var dateTimeItem = DateTimeItem("", "")

    /**
     * NONE at start, SEARCHING after any text change, SELECTED once a location's details are
     * shown. The watcher hides the confirm and heart views only on the first change after leaving
     * SEARCHING.
     */
    enum class USER_ACTION {
        NONE, SEARCHING, SELECTED
    }

    internal val locationViewModel: LocationViewModel by viewModel()
    private val jobFlowViewModel: JobFlowViewModel by viewModel()
    private val dashBoardViewModel: DashBoardViewModel by viewModel()

    /**
     * dataModelList is the adapter's backing list. searchResultList holds the latest hits.
     * localLocationList holds the headings plus the recent and saved addresses.
     */
    private val dataModelList = ArrayList<BaseModel>()
    private val searchResultList = ArrayList<BaseModel>()
    private val localLocationList = ArrayList<BaseModel>()

    private val defaultLocationRequest = LocationRequest.create().apply {
        priority = LocationRequest.PRIORITY_HIGH_ACCURACY
    }

    /**
     * Latest typed text. Each delayed search compares its own text with this value and runs only
     * if they still match. handleSearchResult also reads it to decide whether to fall back to
     * localLocationList.
     */
    internal var lastSearchStr: String = ""
    private var userAction = USER_ACTION.NONE

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_location_search, container, false)

    /**
     * The same code is checked in onRequestPermissionsResult to recognise this request's result.
     */
    private val REQUEST_PERMISSIONS_REQUEST_CODE = 34

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val layoutManager = LinearLayoutManager(context)
        // The "service_item" argument is asserted non-null, so opening this fragment without it
        // throws.
        arguments?.getParcelable<SubItem>("service_item")!!.apply {
            subItem = this
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerViewLocations).layoutManager =
            layoutManager

        // Initial order is [recent title, view-all row, saved title]. Recent addresses are later
        // inserted from index 1 and saved ones appended, giving for example [recent title, R0, R1,
        // view-all, saved title, S0] whichever response arrives first.
        localLocationList.add(
            LocationTitle(
                this@LocationSearchFragment.getString(
                    R.string.recent_locations ),
                ContextCompat.getColor(requireContext(), R.color.grey_c7)
            )
        )

        localLocationList.add(
            ViewAllRecentLocation(
                getString(
                    R.string.view_all_recent_location
                )
            )
        )

        localLocationList.add(
            LocationTitle(
                getString(
                    R.string.saved_locations
                ),
                ContextCompat.getColor(requireContext(), R.color.dark_grey_51)
            )
        )

        // Shown until a search or address response rebuilds the list.
        dataModelList.addAll(localLocationList)

        jobFlowViewModel.fetchSavedAddress()
        // The recent-saved list feeds getSavedAddressObserver, which appends to the saved section;
        // the recent-visited list feeds the observer that inserts into the recent section.
        jobFlowViewModel.fetchRecentSavedAddress()
            .observe(viewLifecycleOwner, getSavedAddressObserver())
        jobFlowViewModel.fetchRecentVisitedAddress()
            .observe(viewLifecycleOwner, getRecentAddressObserver())
        requireView().findViewById<RecyclerView>(R.id.recyclerViewLocations).adapter =
            locationAdapter

        // The tag is set by handleLocationDetailsResponse and cleared in handleAddressSelection
        // while details load. Until a DetailsOfLocationItem is attached, a tap does nothing.
        requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).setOnClickListener {
            val itemData = it.tag
            if (itemData is DetailsOfLocationItem) {
                handleConfirmLocationClick(itemData)
            }
        }
    }

    private fun handleConfirmLocationClick(dataModel: DetailsOfLocationItem) {
        // Without arguments the tap does nothing.
        if (arguments != null) {
            showBusyProgress()
            serviceItem = ServicesItem(
                subItem.fullUrl,
                subItem.serviceName,
                subItem.serviceId,
                subItem.description
            )

            val orderFlowModel =
                OrderFlowModel(serviceItem, dataModel, dateTimeItem)
            // The service id and postcode are asserted non-null; a location without a postcode
            // throws here.
            dashBoardViewModel.fetchSubServices(
                orderFlowModel.serviceItem?.id!!,
                dataModel.postcode!!
            )
                .observe(viewLifecycleOwner, getSubServiceExistObserver(orderFlowModel))
        }
    }

    private fun getSubServiceExistObserver(orderItem: OrderFlowModel): Observer<Resource<GetSubServicesResponse>> {
        return Observer {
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
    }

    private fun handleOrderResponse(
        data: GetSubServicesResponse,
        orderItem: OrderFlowModel
    ) {
        hideBusyProgress()
        // The fetched sub-services are stored on the order's service item before it is passed to
        // the next screen.
        orderItem.serviceItem?.services = data.subServicesList

        val locations = IntArray(2)
        val subServicesListFragment = BottomSubServicesListFragment()
        val bundle = Bundle()
        bundle.putInt("view_y_location", locations[1])
        // The next screen receives the whole order under "order_data".
        bundle.putParcelable("order_data", orderItem)
        subServicesListFragment.arguments = bundle
        (parentFragment as? OrderFlowContainerFragment)?.addScreen(
            subServicesListFragment,
            true,
            "BottomSubServicesListFragment",
            true
        )
    }

    private var isSaved = false

    /**
     * Each change records the text in lastSearchStr and launches a coroutine that waits
     * DEBOUNCE_DELAY and then queries only if lastSearchStr is unchanged. For example, typing "ab"
     * then "abc" within 300 ms makes the "ab" coroutine find "abc" and skip, so only "abc" is
     * queried.
     */
    private val searchLocationTextWatcher = object : TelverenTextWatcher() {
        override fun afterTextChanged(s: Editable?) {
            val searchText = s.toString()
            Timber.d("AfterTextChange:" + searchText)
            if (userAction != USER_ACTION.SEARCHING) {
                hideSelectionComponents()
            }
            userAction = USER_ACTION.SEARCHING
            // If the text equals the last one, no new query starts, but the loader below is still
            // shown.
            if ((!StringUtil.isEqual(
                    searchText,
                    lastSearchStr
                ))
            ) {
                lastSearchStr = searchText
                // Debounce: only search if the text is unchanged after the delay
                launch {
                    delay(DEBOUNCE_DELAY)
                    if (lastSearchStr == searchText) {
                        locationViewModel.fetchLocation(lastSearchStr)
                            .observe(
                                viewLifecycleOwner,
                                getLocationInfoExistObserver()
                            )
                    }
                }
            }

            // The loader is hidden again by handleLocationInfoResponse or handleError.
            requireView().findViewById<ProgressBar>(R.id.progressLoader).visibility = View.VISIBLE
        }
    }

    /**
     * Parent of all coroutines launched from this fragment; it is replaced in onDestroyView.
     */
    private var job = Job()

    /**
     * The context uses Dispatchers.Main, so launched coroutines resume on the main thread. That
     * lets them touch views and call LiveData.observe.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    override fun onDestroyView() {
        // Cancelling stops pending delayed searches, which would otherwise read viewLifecycleOwner
        // after the view is gone and throw. A fresh Job is needed because children of a cancelled
        // Job are cancelled at once, so a recreated view could never search again.
        job.cancel()
        job = Job()
        super.onDestroyView()
    }

    private fun hideSelectionComponents() {
        requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).visibility = View.GONE
        requireView().findViewById<AppCompatImageView>(R.id.imageViewHeart).visibility = View.GONE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The map is a child fragment in the layout; getMapAsync calls onMapReady later, once the
        // map is available.
        mapFragment =
            childFragmentManager.findFragmentById(R.id.mMapFragment) as SupportMapFragment?
        mapFragment?.getMapAsync(this)
        fusedLocationClient =
            LocationServices.getFusedLocationProviderClient(requireActivity())
        requireView().findViewById<AppCompatEditText>(R.id.editTextSearch)
            .addTextChangedListener(searchLocationTextWatcher)

        requireView().findViewById<AppCompatImageView>(R.id.imageViewBack).setOnClickListener {
            hideKeyboard(
                requireView().findViewById<AppCompatEditText>(
                    R.id.editTextSearch
                )
            )
            handleBackPress()
        }

        // ACTION_DOWN starts the list animation and shows the result container. The event is still
        // passed to the view's own onTouchEvent, so focus and cursor handling work as usual.
        requireView().findViewById<AppCompatEditText>(R.id.editTextSearch).setOnTouchListener { view, motionEvent ->
            if (motionEvent?.action == MotionEvent.ACTION_DOWN) {
                handleAnimations()
            }
            return@setOnTouchListener view?.onTouchEvent(motionEvent) ?: true
        }

        requireView().findViewById<AppCompatImageView>(R.id.imageViewHeart).setOnClickListener {
            handleSaveUnSaveAddressClick()
        }
        requireView().findViewById<AppCompatButton>(R.id.buttonMapType).visibility = View.GONE
    }

    private fun handleSaveUnSaveAddressClick() {
        // The heart's tag is set only when the chosen location has a postcode. Saved state is
        // looked up by that postcode to choose between unsave and save.
        val itemLocation = requireView().findViewById<AppCompatImageView>(
            R.id.imageViewHeart
        ).tag
        if (itemLocation is DetailsOfLocationItem) {
            if (jobFlowViewModel.isLocationSaved(
                    itemLocation.postcode!!
                )
            ) {
                Timber.d("Location UnSave")
                jobFlowViewModel.removeSavedLocation(itemLocation).observe(
                    viewLifecycleOwner,
                    unSaveLocationObserver(itemLocation)
                )
            } else {
                Timber.d("Location Save")
                jobFlowViewModel.addInToSavedAddressList(itemLocation).observe(
                    viewLifecycleOwner,
                    addInToSaveListObserver(itemLocation)
                )
            }
        }
    }

    /**
     * On success the location leaves the view model's local saved list and the heart is shown
     * empty. LOADING shows the busy indicator, and a null resource falls to the empty else branch.
     */
    private fun unSaveLocationObserver(locationDetails: DetailsOfLocationItem): Observer<Resource<BaseResponse>> {
        return Observer {
            when (it?.status) {
                RequestStatus.SUCCESS -> {
                    hideBusyProgress()
                    jobFlowViewModel.removeLocationFromSavedList(
                        locationDetails
                    )
                    requireView().findViewById<AppCompatImageView>(
                        R.id.imageViewHeart
                    )
                        .setImageResource(R.drawable.heart_empty)
                }
                RequestStatus.ERROR -> {
                    hideBusyProgress()
                    showError(it.message!!)
                }
                RequestStatus.LOADING -> {
                    showBusyProgress()
                }
                else -> {}
            }
        }
    }

    /**
     * Mirror of unSaveLocationObserver: on success the location is added to the local saved list
     * and the heart is shown filled.
     */
    private fun addInToSaveListObserver(locationItem: DetailsOfLocationItem): Observer<Resource<BaseResponse>> {
        return Observer {
            when (it?.status) {
                RequestStatus.SUCCESS -> {
                    hideBusyProgress()
                    jobFlowViewModel.addIntoLocalSavedList(locationItem)
                    requireView().findViewById<AppCompatImageView>(
                        R.id.imageViewHeart
                    )
                        .setImageResource(R.drawable.heart_filled)
                }
                RequestStatus.ERROR -> {
                    hideBusyProgress()
                    showError(it.message!!)
                }
                RequestStatus.LOADING -> {
                    showBusyProgress()
                }
                else -> {}
            }
        }
    }

    private fun getSavedAddressObserver(): Observer<Resource<AddressLocationResponse>> {
        return Observer {
            when (it.status) {
                RequestStatus.SUCCESS -> {
                    // Each saved address is copied and appended after the saved title, then the
                    // list is rebuilt.
                    it.data?.detailsOfLocation?.forEach { locationItem ->
                        localLocationList.add(locationItem.copy())
                        isSaved = true
                    }
                    handleSearchResult()
                }
                else -> {}
            }
        }
    }

    private fun getRecentAddressObserver(): Observer<Resource<AddressLocationResponse>> {
        return Observer {
            when (it.status) {
                RequestStatus.SUCCESS -> {
                    // Recent addresses are inserted from index 1, right after the recent title and
                    // before the view-all row, keeping their response order.
                    it.data?.detailsOfLocation?.forEachIndexed { i, locationItem ->
                        localLocationList.add(1 + i, locationItem.copy())
                        isSaved = true
                    }
                    handleSearchResult()
                }
                else -> {}
            }
        }
    }

    /**
     * Search hits arrive as LocationHitsItem and need a details fetch. Recent and saved entries
     * are already DetailsOfLocationItem and are shown directly. Headings and the view-all row are
     * ignored.
     */
    private val locationAdapter = JobFlowAdapter(
        dataModelList,
        object : OnClick<BaseModel> {
            override fun onClick(dataModel: BaseModel, pos: Int, tag: String) {
                if (dataModel is LocationHitsItem) {
                    handleAddressSelection(dataModel)
                } else if (dataModel is DetailsOfLocationItem) {
                    handleSavedLocationClick(dataModel)
                }
            }
        }
    )

    private fun handleSavedLocationClick(dataModel: DetailsOfLocationItem) {
        // The watcher is detached around setText so the filled-in address neither starts a search
        // nor hides the selection views. It is attached again at the end.
        requireView().findViewById<AppCompatEditText>(R.id.editTextSearch)
            .removeTextChangedListener(
                searchLocationTextWatcher
            )
        val line1 = dataModel.line1
        val line2 = dataModel.line2
        // Line1 "A" with line2 "B" gives "A, B"; a null or empty line2 gives just "A".
        val addressStr = if (!line2.isNullOrEmpty()) {
            "${line1}, ${dataModel.line2}"
        } else {
            line1
        }
        requireView().findViewById<AppCompatEditText>(R.id.editTextSearch)
            .setText(addressStr)

        hideKeyboard(requireView().findViewById<AppCompatEditText>(R.id.editTextSearch))

        handleLocationDetailsResponse(
            dataModel
        )

        requireView().findViewById<AppCompatEditText>(R.id.editTextSearch)
            .addTextChangedListener(
                searchLocationTextWatcher
            )
    }

    private fun handleAddressSelection(dataModel: LocationHitsItem) {
        requireView().findViewById<AppCompatEditText>(R.id.editTextSearch)
            .removeTextChangedListener(
                searchLocationTextWatcher
            )
        requireView().findViewById<AppCompatEditText>(R.id.editTextSearch)
            .setText(dataModel.suggestion)

        hideKeyboard(requireView().findViewById<AppCompatEditText>(R.id.editTextSearch))

        requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).tag =
            null
        // udprn is asserted non-null; the details response is handled in
        // getLocationDetailsExistObserver.
        locationViewModel.fetchLocationDetails(dataModel.udprn!!)
            .observe(viewLifecycleOwner, getLocationDetailsExistObserver())

        requireView().findViewById<AppCompatEditText>(R.id.editTextSearch)
            .addTextChangedListener(
                searchLocationTextWatcher
            )
    }

    /**
     * internal so code in the same module can observe search results with it.
     */
    internal fun getLocationInfoExistObserver(): Observer<Resource<LocationInfo>> {
        return Observer {
            when (it.status) {
                RequestStatus.SUCCESS -> {
                    handleLocationInfoResponse(it.data!!)
                }

                RequestStatus.ERROR -> {
                    handleError(it.message!!)
                }

                RequestStatus.LOADING -> {
                    requireView().findViewById<ProgressBar>(R.id.progressLoader).visibility = View.VISIBLE
                }
            }
        }
    }

    private fun getLocationDetailsExistObserver(): Observer<Resource<LocationDetailsResponse>> {
        return Observer {
            when (it.status) {
                RequestStatus.SUCCESS -> {
                    // A success with no result leaves the screen unchanged.
                    it.data?.result?.let { result -> handleLocationDetailsResponse(result) }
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

    private fun handleAnimations() {
        val animation = AnimationUtils.loadAnimation(
            context,
            R.anim.anim_bottom_up_search_list
        )
        // Delays the slide-up animation by 200 ms after the touch.
        animation.startOffset = 200
        requireView().findViewById<RecyclerView>(R.id.recyclerViewLocations)
            .startAnimation(animation)
        showHideSearchResultView(true)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewLocations).animate()
    }

    private fun handleLocationDetailsResponse(data: DetailsOfLocationItem) {
        // Hides the result list so the map and confirm button are visible.
        showHideSearchResultView(false)
        requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).visibility = View.VISIBLE
        requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).tag =
            data
        userAction = USER_ACTION.SELECTED
        // The heart appears only when there is a postcode, because saved state is looked up by
        // postcode. Without one, the heart is hidden and its tag cleared.
        if (data.postcode != null) {
            requireView().findViewById<AppCompatImageView>(R.id.imageViewHeart).visibility = View.VISIBLE
            requireView().findViewById<AppCompatImageView>(R.id.imageViewHeart).tag =
                data
            requireView().findViewById<AppCompatImageView>(R.id.imageViewHeart)
                .setImageResource(
                    if (jobFlowViewModel.isLocationSaved(data.postcode!!)) {
                        R.drawable.heart_filled
                    } else {
                        R.drawable.heart_empty
                    }
                )
        } else {
            requireView().findViewById<AppCompatImageView>(R.id.imageViewHeart).visibility = View.GONE
            requireView().findViewById<AppCompatImageView>(R.id.imageViewHeart).tag = null
        }
        // Latitude and longitude are converted from strings, so a null or non-numeric value throws
        // here.
        setMarker(data.latitude!!.toDouble(), data.longitude!!.toDouble())
    }

    private fun handleLocationInfoResponse(data: LocationInfo) {
        searchResultList.clear()
        // hits is asserted non-null; null entries among the hits are dropped.
        searchResultList.addAll(data.result?.hits!!.filterNotNull())
        // The loader is hidden here on success and in handleError on failure.
        requireView().findViewById<ProgressBar>(R.id.progressLoader).visibility = View.GONE
        showHideSearchResultView(true)
        handleSearchResult()
    }

    private fun handleError(message: String) {
        hideBusyProgress()
        requireView().findViewById<ProgressBar>(R.id.progressLoader).visibility = View.GONE
        // Only the displayed list is emptied; searchResultList and localLocationList keep their
        // contents for the next rebuild.
        dataModelList.clear()
        locationAdapter.notifyDataSetChanged()
        showError(message)
    }

    private fun handleSubServicesError(message: String) {
        hideBusyProgress()
        // The error message is not shown; a no-service dialog is displayed instead.
        UiUtils.showNoServiceDialog(
            requireContext(), getString(R.string.please_call_us),
            UiUtils.serviceNotAvailableText(requireContext())
        )
    }

    private fun handleSearchResult() {
        dataModelList.clear()
        dataModelList.addAll(searchResultList)
        // Local entries appear only when there are no hits and the query is empty. A query with
        // zero hits leaves the list empty.
        if ((dataModelList.isEmpty() && StringUtil.isEmpty(lastSearchStr))) {
            dataModelList.addAll(localLocationList)
        }
        locationAdapter.notifyDataSetChanged()
        if (isSaved) {
            Timber.d("chat_plus data for location")
        }
    }

    private fun showHideSearchResultView(isShow: Boolean) {
        val desiredVisibility = if (isShow) View.VISIBLE else View.GONE
        val originalVisibility =
            requireView().findViewById<FrameLayout>(R.id.searchResultContainer).visibility

        // Visibility changes only when it differs. The change goes through runOnUiThread, so
        // nothing happens if the fragment is detached from its activity.
        if (desiredVisibility != originalVisibility) {
            Timber.d("OutsideRunRecyclerViewVisibility,Original:${originalVisibility}, req:$desiredVisibility")
            activity?.runOnUiThread {
                Timber.d("OutsidePostRecyclerViewVisibility,Original:${originalVisibility}, req:$desiredVisibility")
                requireView().findViewById<FrameLayout>(R.id.searchResultContainer).visibility =
                    desiredVisibility
            }
        }
    }

    private var currentMarker: Marker? = null

    private fun setMarker(latitude: Double, longitude: Double) {
        val latLong = LatLng(
            latitude, longitude
        )
        // mMap is lateinit, so this throws if called before onMapReady. Each call replaces the
        // previous marker with a new one.
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLong, 15f))
        currentMarker?.remove()
        currentMarker = mMap.addMarker(
            MarkerOptions().position(latLong).draggable(false)
        )
    }

    private fun requestPermissions() {
        val shouldProvideRationale = ActivityCompat.shouldShowRequestPermissionRationale(
            requireActivity(), Manifest.permission.ACCESS_COARSE_LOCATION
        )

        if (shouldProvideRationale) {
            startLocationPermissionRequest()
            Timber.d(
                "Displaying permission rationale to provide additional context."
            )
        } else {
            Timber.d("Requesting permission")
            startLocationPermissionRequest()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        // Results for other request codes are ignored. An empty result means the request was
        // cancelled, and a denial takes no action.
        if (requestCode == REQUEST_PERMISSIONS_REQUEST_CODE) {
            when {
                grantResults.isEmpty() -> {
                    Timber.d("User interaction was cancelled.")
                }

                grantResults[0] == PackageManager.PERMISSION_GRANTED -> {
                    getLastLocation()
                }
            }
        }
    }

    private fun checkPermissions(): Boolean {
        val permissionState = ActivityCompat.checkSelfPermission(
            requireActivity(), Manifest.permission.ACCESS_COARSE_LOCATION
        )
        // Checks only coarse location, the same permission that startLocationPermissionRequest
        // asks for.
        return permissionState == PackageManager.PERMISSION_GRANTED
    }

    @SuppressLint("MissingPermission")
    private fun getLastLocation() {

    }

    private fun startLocationPermissionRequest() {
        // The fragment's own requestPermissions routes the result to onRequestPermissionsResult
        // here.
        requestPermissions(
            arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION), REQUEST_PERMISSIONS_REQUEST_CODE
        )
    }

    override fun getAnimDuration(): Long {
        return 300
    }

    override fun onUnLoaded() {
        super.onUnLoaded()
        // Paired with onPageVisible, which shows the button again on a later appearance.
        requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).visibility = View.GONE
    }
}
