/*
 * Lets the user find an address by typing, picking a suggestion or a saved entry, shows the chosen
 * place on a map, and saves or unsaves it. Text typed into editTextSearch goes through
 * locationSearchWatcher, which waits DEBOUNCE_DELAY and asks LocationViewModel for suggestions.
 * locationInfoExistObserver then copies them into dataModelList for the adapter. Both kinds of
 * pick end in handleLocationDetailsResponse, which stores the item in the buttonConfirm and
 * imageViewHeart tags and places the marker. Tapping confirm reads the heart tag and asks
 * JobFlowViewModel to add or remove the saved location.
 */
package com.telveren.project.ui.sidemenu

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.app.ActivityCompat
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.gms.location.FusedLocationProviderClient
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
import com.telveren.project.models.location.LocationDetailsResponse
import com.telveren.project.models.location.LocationHitsItem
import com.telveren.project.models.location.LocationInfo
import com.telveren.project.models.response.BaseResponse
import com.telveren.project.models.response.DetailsOfLocationItem
import com.telveren.project.ui.orderflow.DEBOUNCE_DELAY
import com.telveren.project.ui.orderflow.adapter.JobFlowAdapter
import com.telveren.project.ui.orderflow.viewmodels.JobFlowViewModel
import com.telveren.project.ui.orderflow.viewmodels.LocationViewModel
import com.telveren.project.utils.StringUtil

import kotlinx.android.synthetic.main.fragment_location_search.*

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.koin.android.viewmodel.ext.android.getViewModel

import timber.log.Timber

import kotlin.coroutines.CoroutineContext

/**
 * Being its own CoroutineScope lets the search watcher call launch directly, with coroutineContext
 * below as the context.
 */
class AddNewSavedLocationFragment : BaseChildFragment(), OnMapReadyCallback, CoroutineScope {

    /**
     * A SupervisorJob keeps one failed child from cancelling the scope. onDestroyView cancels only
     * its children, so the scope can still launch if the view is created again.
     */
    private val job = SupervisorJob()
    /**
     * Every launched coroutine runs on the main thread, so code resumed after delay may touch
     * views directly.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job
    private var isSaved = false
    private lateinit var mMap: GoogleMap
    /**
     * Only the latest position survives here; onMapReady consumes it and sets it back to null.
     */
    private var pendingLatLng: LatLng? = null
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    private var mapFragment: SupportMapFragment? = null
    /**
     * Matched in onRequestPermissionsResult to recognise the reply to
     * startLocationPermissionRequest.
     */
    private val REQUEST_PERMISSIONS_REQUEST_CODE = 34
    /**
     * Text of the most recent search. The debounce check compares against it after the delay, and
     * handleSearchResult uses it to decide whether to show the fallback list.
     */
    var lastSearchStr = ""
    /**
     * The adapter holds this same list instance, so it is always changed in place and followed by
     * notifyDataSetChanged.
     */
    private val dataModelList = ArrayList<BaseModel>()
    private val searchResultList = ArrayList<BaseModel>()
    /**
     * Shown instead of results only when a search returns nothing and the search text is empty.
     */
    private val localLocationList = ArrayList<BaseModel>()
    private val jobFlowViewModel by lazy { getViewModel<JobFlowViewModel>() }
    /**
     * Moves to SEARCHING on typing and to SELECTED once details are shown. The watcher hides
     * confirm and heart only on the first keystroke after a non-searching state.
     */
    private var userAction = USER_ACTION.NONE

    /**
     * Clicks are routed by item type: suggestions go to handleAddressSelection, saved entries to
     * handleSavedLocationClick, and any other type is ignored.
     */
    private val locationAdapter =
        JobFlowAdapter(dataModelList, object : OnClick<BaseModel> {
            override fun onClick(dataModel: BaseModel, pos: Int, tag: String) {
                when (dataModel) {
                    is LocationHitsItem -> {
                        handleAddressSelection(dataModel)
                    }
                    is DetailsOfLocationItem -> {
                        handleSavedLocationClick(dataModel)
                    }
                }
            }
        })

    /**
     * The watcher is detached around setText so that filling the field, for example with "line1,
     * line2", neither starts a search nor hides the selection just made.
     */
    private fun handleSavedLocationClick(dataModel: DetailsOfLocationItem) {
        editTextSearch.removeTextChangedListener(locationSearchWatcher)
        val location = dataModel.line1 + ", " + dataModel.line2
        editTextSearch.setText(location)
        hideKeyboard(editTextSearch)
        handleLocationDetailsResponse(dataModel)
        editTextSearch.addTextChangedListener(locationSearchWatcher)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_location_search, container, false)
    }

    override fun onDestroyView() {
        // Stops debounced searches still waiting on delay, so they cannot touch views that no
        // longer exist.
        job.cancelChildren()
        super.onDestroyView()
    }

    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap

        // Customise the styling of the base map using a JSON object defined
        // in a raw resource file.
        mMap.setMapStyle(
            MapStyleOptions.loadRawResourceStyle(
                context, R.raw.google_style
            )
        )
        // Applies a marker that setMarker stored before the map existed.
        pendingLatLng?.let { setMarker(it.latitude, it.longitude) }
        pendingLatLng = null
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val layoutManager = LinearLayoutManager(context)
        recyclerViewLocations.layoutManager = layoutManager
        recyclerViewLocations.adapter = locationAdapter

        buttonConfirm.setOnClickListener {
            handleConfirmLocationClick()
        }
    }

    private fun handleConfirmLocationClick() {
        // The heart tag is set only for details with a postcode, so with no tag there is nothing
        // to save and the tap is ignored.
        val locationDetails: DetailsOfLocationItem = imageViewHeart.tag as? DetailsOfLocationItem ?: return
        val postCode = locationDetails.postcode!!
        // The saved state at tap time decides the direction: saved entries are removed, others
        // added.
        val isAlreadySaved = jobFlowViewModel.isLocationSaved(postCode)

        if (isAlreadySaved) {
            Timber.d("Location UnSave")
            jobFlowViewModel.removeSavedLocation(locationDetails).observe(viewLifecycleOwner, unSaveLocationObserver(locationDetails))
        } else {
            Timber.d("Location Save")
            jobFlowViewModel.addInToSavedAddressList(locationDetails).observe(viewLifecycleOwner, addInToSaveListObserver(locationDetails))
        }

    }

    private fun hideSelectionComponents() {
        buttonConfirm.visibility = View.GONE
        imageViewHeart.visibility = View.GONE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // getMapAsync leads to onMapReady; until then setMarker only stores the position.
        mapFragment = childFragmentManager.findFragmentById(R.id.mMapFragment) as SupportMapFragment?
        mapFragment?.getMapAsync(this)
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity!!)
        // Saved addresses are requested again each time the view is created.
        jobFlowViewModel.fetchSavedAddress()
        editTextSearch.addTextChangedListener(locationSearchWatcher)
        imageViewBack.setOnClickListener {
            hideKeyboard(editTextSearch)
            handleBackPress()
        }
    }

    /**
     * On success the entry leaves the local saved list and the heart empties, but the screen stays
     * open.
     */
    private fun unSaveLocationObserver(locationDetails: DetailsOfLocationItem): Observer<Resource<BaseResponse>> {
        return Observer {
            when (it?.status) {
                RequestStatus.LOADING -> {
                    showBusyProgress()
                }
                RequestStatus.SUCCESS -> {
                    hideBusyProgress()
                    jobFlowViewModel.removeLocationFromSavedList(locationDetails)
                    imageViewHeart.setImageResource(R.drawable.heart_empty)
                }
                RequestStatus.ERROR -> {
                    hideBusyProgress()
                    showError(it.message!!)
                }
                else -> {
                    //Do Nothing
                }
            }
        }
    }

    /**
     * On success the entry joins the local saved list, the heart fills, a message shows, a local
     * broadcast is sent, and the screen is left via handleBackPress.
     */
    private fun addInToSaveListObserver(locationItem: DetailsOfLocationItem): Observer<Resource<BaseResponse>> {
        return Observer {
            when (it?.status) {
                RequestStatus.LOADING -> {
                    showBusyProgress()
                }
                RequestStatus.SUCCESS -> {
                    hideBusyProgress()
                    jobFlowViewModel.addIntoLocalSavedList(locationItem)
                    imageViewHeart.setImageResource(R.drawable.heart_filled)
                    val message = resources.getString(R.string.location_succesfully_saved)
                    showMessage(message)
                    // Sent only while the fragment still has a context.
                    context?.let { LocalBroadcastManager.getInstance(it).sendBroadcast(Intent("celvas.xyz.telveren.customer:addressReceived")) }
                    handleBackPress()
                }
                RequestStatus.ERROR -> {
                    hideBusyProgress()
                    showError(it.message!!)
                }
                else -> {
                    //Do Nothing
                }
            }
        }
    }

    /**
     * The getter builds a new Observer on every access, so each fetch observation gets its own
     * instance.
     */
    private val locationInfoExistObserver: Observer<Resource<LocationInfo>>
        get() = Observer {
            when (it.status) {

                RequestStatus.LOADING -> {
                    progressLoader.visibility = View.VISIBLE
                }

                RequestStatus.SUCCESS -> {
                    handleLocationInfoResponse(it.data!!)
                }

                RequestStatus.ERROR -> {
                    handleError(it.message!!)
                }

                else -> {
                    //Do Nothing
                }
            }
        }

    private fun handleLocationInfoResponse(data: LocationInfo) {
        searchResultList.clear()
        // Needs both result and hits to be non-null; null entries inside hits are dropped.
        searchResultList.addAll(data.result?.hits!!.filterNotNull())
        progressLoader.visibility = View.GONE
        showHideSearchResultView(true)
        handleSearchResult()
    }

    /**
     * Example: an empty search returning no hits shows localLocationList, while a search for "ab"
     * with no hits shows an empty list.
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
     * Hides both spinners and empties the visible list, so stale results never sit next to an
     * error.
     */
    private fun handleError(message: String) {
        hideBusyProgress()
        progressLoader.visibility = View.GONE
        dataModelList.clear()
        locationAdapter.notifyDataSetChanged()
        showError(message)
    }

    /**
     * A success whose data or result is null is ignored and leaves the screen unchanged.
     */
    private val locationDetailsExistObserver: Observer<Resource<LocationDetailsResponse>>
        get() = Observer {
            when (it.status) {

                RequestStatus.LOADING -> {
                    Timber.d("Loading State")
                }

                RequestStatus.SUCCESS -> {
                    it.data?.result?.let { locationDetails ->
                        handleLocationDetailsResponse(locationDetails)
                    }
                }

                RequestStatus.ERROR -> {
                    handleError(it.message!!)
                }

                else -> {
                    //Do Nothing
                }
            }
        }

    /**
     * Reached both from fetched details and from a saved entry clicked in the list.
     */
    private fun handleLocationDetailsResponse(data: DetailsOfLocationItem) {
        showHideSearchResultView(false)
        buttonConfirm.visibility = View.VISIBLE
        buttonConfirm.tag = data
        userAction = USER_ACTION.SELECTED
        // Cleared first so that an item without a postcode cannot leave an earlier item's tag
        // behind for confirm to save.
        imageViewHeart.tag = null
        val postCode = data.postcode
        if (postCode != null) {
            imageViewHeart.visibility = View.VISIBLE
            imageViewHeart.tag = data
            val isAlreadySaved = jobFlowViewModel.isLocationSaved(postCode)
            imageViewHeart.setImageResource(if (isAlreadySaved) R.drawable.heart_filled else R.drawable.heart_empty)
        }
        // Latitude and longitude are parsed as doubles, and a null value throws here.
        setMarker(data.latitude?.toDouble()!!, data.longitude?.toDouble()!!)
    }

    /**
     * Before onMapReady has run, the position is kept and the marker is added once the map is
     * ready. Each call replaces the earlier marker.
     */
    private fun setMarker(latitude: Double, longitude: Double) {
        val latLng = LatLng(latitude, longitude)
        if (!::mMap.isInitialized) {
            pendingLatLng = latLng
            return
        }
        mMap.clear()
        mMap.addMarker(MarkerOptions().position(latLng).title(""))
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15f))
    }

    private fun showHideSearchResultView(isShow: Boolean) {
        val visibility = if (isShow) View.VISIBLE else View.GONE
        val currentVisibility = searchResultContainer.visibility
        // Nothing is posted when the visibility already matches.
        if (visibility != currentVisibility) {
            Timber.d("OutsideRunRecyclerViewVisibility,Original:$currentVisibility, req:$visibility")
            // Activity.runOnUiThread runs at once on the main thread and posts otherwise; with no
            // activity the change is skipped.
            activity?.runOnUiThread {
                Timber.d("OutsidePostRecyclerViewVisibility,Original:$currentVisibility, req:$visibility")
                searchResultContainer.visibility = visibility
            }
        }
    }

    private fun handleAddressSelection(data: LocationHitsItem) {
        editTextSearch.removeTextChangedListener(locationSearchWatcher)
        editTextSearch.setText(data.suggestion)
        hideKeyboard(editTextSearch)
        // Cleared until the details arrive through locationDetailsExistObserver.
        buttonConfirm.tag = null
        // The details lookup is keyed by udprn, which must be non-null.
        locationViewModel.fetchLocationDetails(data.udprn!!).observe(
            viewLifecycleOwner, locationDetailsExistObserver
        )

        editTextSearch.addTextChangedListener(locationSearchWatcher)
    }

    enum class USER_ACTION {NONE, SEARCHING, SELECTED}

    /**
     * Runs on every start: either asks for coarse location permission or centres the map on the
     * last known location.
     */
    override fun onStart() {
        super.onStart()
        if (!checkPermissions()) {
            requestPermissions()
        } else {
            getLastLocation()
        }
    }

    /**
     * Called only after the permission check or a granted permission result.
     */
    @SuppressLint("MissingPermission")
    private fun getLastLocation() {
        fusedLocationClient.lastLocation
            .addOnCompleteListener {
                // The last location can be null even on success, for example when no fix is
                // cached; the user is then shown a message.
                if (it.isSuccessful && it.result != null) {
                    val mLastLocation = it.result
                    setMarker(mLastLocation!!.latitude, mLastLocation.longitude)
                } else {
                    Timber.d("getLastLocation:exception" + it.exception)
                    val message = resources.getString(R.string.no_location_detected)
                    showMessage(message)
                }
            }
    }

    /**
     * Only coarse location is checked, matching the single permission requested.
     */
    private fun checkPermissions(): Boolean {
        val permissionState = ActivityCompat.checkSelfPermission(
            activity!!,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
        return permissionState == PackageManager.PERMISSION_GRANTED
    }

    private fun startLocationPermissionRequest() {
        requestPermissions(
            arrayOf(
                Manifest.permission.ACCESS_COARSE_LOCATION
            ),
            REQUEST_PERMISSIONS_REQUEST_CODE
        )
    }

    private fun requestPermissions() {
        val shouldProvideRationale: Boolean =
            ActivityCompat.shouldShowRequestPermissionRationale(
                activity!!,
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
     * Only the first grant result is read, because just one permission is requested. A denial does
     * nothing.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        when (requestCode) {

            REQUEST_PERMISSIONS_REQUEST_CODE -> when {
                grantResults.isEmpty() -> {
                    Timber.d("User interaction was cancelled.")
                }
                (grantResults[0] == PackageManager.PERMISSION_GRANTED) -> {
                    getLastLocation()
                }
            }
        }

    }

    override fun onPageVisible() {
        super.onPageVisible()
        // The confirm button is shown again only when pageAppearanceCount is above 1.
        if (pageAppearanceCount>1){
            buttonConfirm.visibility = View.VISIBLE
        }
    }

    override fun onUnLoaded() {
        super.onUnLoaded()
        buttonConfirm.visibility = View.GONE
    }

    /**
     * Lazy, so the view model is first fetched when a search or detail lookup uses it.
     */
    private val locationViewModel by lazy { getViewModel<LocationViewModel>() }

    /**
     * Example: typing "ab" then "abc" within DEBOUNCE_DELAY starts two coroutines. After the delay
     * the first finds lastSearchStr is "abc", not "ab", and does nothing, so only "abc" is
     * fetched.
     */
    private val locationSearchWatcher = object : TelverenTextWatcher() {
        override fun afterTextChanged(editable: Editable?) {
            val textToSearch: String = editable.toString()
            Timber.d("AfterTextChange:$textToSearch")
            if (userAction != USER_ACTION.SEARCHING) {
                hideSelectionComponents()
            }
            userAction = USER_ACTION.SEARCHING

            // Text equal to the last search, such as when a programmatic setText repeats it,
            // starts no new search.
            if (!StringUtil.isEqual(textToSearch, lastSearchStr)) {
                lastSearchStr = textToSearch
                launch {
                    // Debounce: only search if the text is unchanged after the delay
                    delay(DEBOUNCE_DELAY)
                    if (lastSearchStr == textToSearch) {
                        locationViewModel.fetchLocation(lastSearchStr)
                            .observe(viewLifecycleOwner, locationInfoExistObserver)
                    }
                }
                // Shown when a search is launched. The search result or an error hides it again.
                progressLoader.visibility = View.VISIBLE
            }
        }
    }
}
