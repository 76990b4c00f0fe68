/*
 * Lets the user search for an address, pick one, see it marked on a map and save or unsave it as a
 * billing address. Typing in the search field starts a debounced lookup through LocationViewModel,
 * and the results fill the adapter's list. Choosing a hit fetches its details, while choosing a
 * saved item uses its details directly. Either way handleLocationDetailsResponse stores the chosen
 * item in view tags, sets the heart icon and moves the marker. The confirm button then reads
 * imageViewHeart.tag and saves or removes it through JobFlowViewModel, and a successful save
 * broadcasts a local intent and goes back.
 */
package com.telveren.project.ui.home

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

import kotlin.coroutines.CoroutineContext

import kotlinx.android.synthetic.main.fragment_location_search.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.koin.android.viewmodel.ext.android.viewModel

import timber.log.Timber

class AddBillingAddressFragment:BaseChildFragment(), OnMapReadyCallback,
    CoroutineScope {

    /**
     * NONE is the start state, SEARCHING is set on every text change and SELECTED once details are
     * shown. The watcher hides the confirm button and heart only when moving into SEARCHING, so
     * continued typing does not repeat that work.
     */
    enum class USER_ACTION{
        NONE, SEARCHING, SELECTED
    }

    /**
     * Coroutines launched by the search watcher run on the main thread, so after the debounce
     * delay they can read view state and call view models directly.
     */
    override val coroutineContext: CoroutineContext= Dispatchers.Main

    /**
     * Found in onViewCreated. It stays null if the layout has no map fragment, and then no map
     * callbacks or markers happen.
     */
    private var mapFragment: SupportMapFragment?=null
    /**
     * Set only in onMapReady. setMarker checks isInitialized and defers itself until the map
     * exists.
     */
    private lateinit var mMap: GoogleMap
    // The entry point for the Fused Location Provider.
    private lateinit var fusedLocationClient: FusedLocationProviderClient

    /**
     * Passed with the permission request and matched in onRequestPermissionsResult, so results for
     * other requests are ignored.
     */
    private val REQUEST_PERMISSIONS_REQUEST_CODE = 34
    /**
     * Newest text typed. Each debounced coroutine compares it with its own text to drop stale
     * searches, and an empty value lets the local list show when there are no hits.
     */
    var lastSearchStr="";
    /**
     * Same instance that is handed to locationAdapter, so it must be changed in place and followed
     * by notifyDataSetChanged.
     */
    private val dataModelList =  arrayListOf<BaseModel>()
    private  val searchResultList =  arrayListOf<BaseModel>()
    /**
     * Shown in place of results only when the search is empty and there are no hits.
     */
    private val localLocationList =  arrayListOf<BaseModel>()

    private var isSaved=false

    private val locationViewModel:LocationViewModel by viewModel()
    private val jobFlowViewModel:JobFlowViewModel by viewModel()

    private var userAction= USER_ACTION.NONE

    /**
     * The watcher is detached around setText so that filling the field with "line1, line2" does
     * not count as typing and start a new search. The details are already present, so no fetch is
     * made.
     */
    private fun handleSavedLocationClick(data:DetailsOfLocationItem){
        editTextSearch.removeTextChangedListener(locationSearchWatcher)
        val displayText="${data.line1}, ${data.line2}"
        editTextSearch.setText(displayText)
        hideKeyboard(editTextSearch)
        handleLocationDetailsResponse(data)
        editTextSearch.addTextChangedListener(locationSearchWatcher)
    }

    /**
     * Search hits carry only a suggestion and an id, so they need a details fetch. Saved items are
     * already DetailsOfLocationItem and are shown at once. Any other model type is ignored.
     */
    private val locationAdapter=JobFlowAdapter(dataModelList, object :OnClick<BaseModel>{
        override fun onClick(dataModel: BaseModel, pos: Int, tag: String) {
            if(dataModel is LocationHitsItem){
                handleAddressSelection(dataModel)
            }else if(dataModel is DetailsOfLocationItem){
                handleSavedLocationClick(dataModel)
            }
        }
    })

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return  inflater.inflate(R.layout.fragment_location_search, container, false)
    }

    /**
     * Also called from the setMarker fallback when a marker is requested before the map is ready.
     */
    override fun onMapReady(map: GoogleMap) {
        mMap = map
        mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(context, R.raw.google_style))
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val linearLayoutManager=LinearLayoutManager(context)
        recyclerViewLocations.layoutManager=linearLayoutManager
        recyclerViewLocations.adapter=locationAdapter
        buttonConfirm.setOnClickListener {
            handleConfirmLocationClick()
        }
    }

    /**
     * imageViewHeart.tag is set only when the selected address has a postcode, so confirm does
     * nothing for an address without one. The postcode decides the direction: if already saved it
     * is removed, otherwise saved. Each click observes a new LiveData with a new observer.
     */
    private fun handleConfirmLocationClick(){
        val data=imageViewHeart.tag
        if(data is DetailsOfLocationItem){
            val postCode=data.postcode!!
            if(jobFlowViewModel.isLocationSaved(postCode)){
                Timber.d("Location UnSave")
                jobFlowViewModel.removeSavedLocation(data).observe(viewLifecycleOwner, unSaveLocationObserver(data))
            }else{
                Timber.d("Location Save")
                jobFlowViewModel.saveBillingAddress(data).observe(viewLifecycleOwner,addInToSaveListObserver(data))
            }
        }
    }

    private fun hideSelectionComponents(){
        buttonConfirm.visibility=View.GONE
        imageViewHeart.visibility=View.GONE
    }

    /**
     * The watcher is attached here. The swaps in handleSavedLocationClick and
     * handleAddressSelection assume it is attached, because they remove it and add it back.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mapFragment=childFragmentManager.findFragmentById(R.id.mMapFragment) as SupportMapFragment?
        mapFragment?.getMapAsync(this)
        // The fused client must exist before onStart calls getLastLocation.
        fusedLocationClient= LocationServices.getFusedLocationProviderClient(activity!!)
        editTextSearch.addTextChangedListener (locationSearchWatcher)
        imageViewBack.setOnClickListener {
            hideKeyboard(editTextSearch)
            handleBackPress()
        }
        textViewHeading.text=resources.getString(R.string.add_billing)
    }

    /**
     * Builds an observer for one remove request. On success the local saved list is updated and
     * the heart is emptied, and the screen stays open so the user can save again.
     */
    private fun unSaveLocationObserver(locationDetails:DetailsOfLocationItem):Observer<Resource<BaseResponse>>{
        val observer= Observer<Resource<BaseResponse>> {resource->
            when(resource?.status){
                RequestStatus.LOADING->{
                    showBusyProgress()
                }
                RequestStatus.SUCCESS -> {
                    hideBusyProgress()
                    jobFlowViewModel.removeLocationFromSavedList(locationDetails)
                    imageViewHeart.setImageResource(R.drawable.heart_empty)
                }
                RequestStatus.ERROR -> {
                    hideBusyProgress()
                    showError(resource.message!!)
                }
                else -> {}
            }
        }
        return observer
    }

    /**
     * Builds an observer for one save request. On success the address joins the local saved list,
     * then a local broadcast lets any receiver registered for this action string refresh, and only
     * then does the screen go back.
     */
    private fun addInToSaveListObserver(locationItem: DetailsOfLocationItem):Observer<Resource<BaseResponse>>{
        val observer= Observer<Resource<BaseResponse>> {resource->
            when(resource?.status){
                RequestStatus.LOADING->{
                    showBusyProgress()
                }
                RequestStatus.SUCCESS -> {
                    hideBusyProgress()
                    jobFlowViewModel.addIntoLocalSavedList(locationItem)
                    showMessage(resources.getString(R.string.billing_saved))
                    context?.apply {
                        val intent= Intent("celvas.xyz.telveren.customer:addressReceived")
                        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
                    }

                    handleBackPress()
                }
                RequestStatus.ERROR -> {
                    hideBusyProgress()
                    showError(resource.message!!)
                }
                else -> {}
            }
        }
        return observer
    }


    /**
     * A new observer is created for every debounced search. An ERROR without a message, or a
     * SUCCESS without data, throws through the !! operators.
     */
    fun getLocationInfoExistObserver(): Observer<Resource<LocationInfo>> {
        val observer= Observer<Resource<LocationInfo>> {resource->
            when(resource.status){
                RequestStatus.LOADING->{
                    progressLoader.visibility=View.VISIBLE
                }
                RequestStatus.SUCCESS -> handleLocationInfoResponse(resource.data!!)
                RequestStatus.ERROR -> handleError(resource.message!!)
            }
        }

        return observer
    }

    /**
     * Response received in terms of LocationHitsItem, here adding in to searchList
     */
    private fun handleLocationInfoResponse(data:LocationInfo){
        searchResultList.clear()
        // A result with a null hits list throws here. Null entries inside the list are dropped.
        searchResultList.addAll(data.result?.hits!!.filterNotNull())
        progressLoader.visibility=View.GONE
        showHideSearchResultView(true)
        handleSearchResult()
    }

    /**
     * Example: no hits and empty search text shows the local list, while no hits for "abc" leaves
     * the list empty. The adapter is always notified, because the list was cleared first.
     */
    private fun handleSearchResult() {
        dataModelList.clear()
        dataModelList.addAll(searchResultList)
        if(dataModelList.isEmpty() && StringUtil.isEmpty(lastSearchStr)){
            dataModelList.addAll(localLocationList)
        }
        locationAdapter.notifyDataSetChanged()
        if(isSaved){
            Timber.d("chat_plus data for location")
        }
    }

    /**
     * The list is cleared as well as the loaders hidden, so results from an earlier search are not
     * left on screen after a failure.
     */
    private fun handleError(msg:String) {
        hideBusyProgress()
        progressLoader.visibility=View.GONE
        dataModelList.clear()
        locationAdapter.notifyDataSetChanged()
        showError(msg)
    }

    /**
     * A SUCCESS with null data or a null result does nothing, so confirm and the marker stay as
     * they were.
     */
    private fun getLocationDetailsExistObserver(): Observer<Resource<LocationDetailsResponse>> {
        val observer= Observer<Resource<LocationDetailsResponse>> {resource->
            when(resource.status){
                RequestStatus.LOADING->{
                    Timber.d("Loading State")
                }
                RequestStatus.SUCCESS -> {
                    resource.data?.apply {
                        result?.apply {
                            handleLocationDetailsResponse(this)
                        }
                    }
                }
                RequestStatus.ERROR -> {
                    handleError(resource.message!!)
                }
            }
        }
        return observer
    }

    /**
     * Debounce: each change stores the text in lastSearchStr and starts a coroutine that waits
     * DEBOUNCE_DELAY. Example: typing "ab" then "abc" within the delay gives two coroutines. The
     * first sees "abc" ≠ "ab" and skips, and only "abc" is fetched. The view check skips the fetch
     * if the view was destroyed while waiting.
     */
    private val locationSearchWatcher=object :TelverenTextWatcher(){
        override fun afterTextChanged(s: Editable?) {
            val searchStr=s.toString()
            Timber.d("AfterTextChange:$searchStr")
            if(userAction!=USER_ACTION.SEARCHING){
                hideSelectionComponents()
            }
            userAction=USER_ACTION.SEARCHING
            if(!StringUtil.isEqual(searchStr, lastSearchStr)){
                lastSearchStr=searchStr
                launch {
                    kotlinx.coroutines.delay(DEBOUNCE_DELAY)
                    if(lastSearchStr==searchStr && view!=null){
                        locationViewModel.fetchLocation(lastSearchStr).observe(viewLifecycleOwner, getLocationInfoExistObserver())
                    }
                }
            }
            // Runs even when the text did not change, so the loader shows until a response or
            // error hides it.
            progressLoader.visibility=View.VISIBLE
        }
    }

    /**
     * The selected item is kept in both buttonConfirm.tag and imageViewHeart.tag. The heart tag is
     * cleared first, so an address without a postcode cannot leave an earlier address to be
     * confirmed.
     */
    private fun handleLocationDetailsResponse(data:DetailsOfLocationItem){
        showHideSearchResultView(false)
        buttonConfirm.visibility=View.VISIBLE
        buttonConfirm.tag=data
        userAction = USER_ACTION.SELECTED
        imageViewHeart.tag=null
        if(data.postcode!=null){
            imageViewHeart.visibility=View.VISIBLE
            imageViewHeart.tag=data
            val heartDrawable=if(jobFlowViewModel.isLocationSaved(data.postcode)){
                R.drawable.heart_filled
            }else{
                R.drawable.heart_empty
            }
            imageViewHeart.setImageResource(heartDrawable)
        }
        // Latitude and longitude arrive as strings. A null or non-numeric value throws here.
        setMarker(data.latitude?.toDouble()!!, data.longitude?.toDouble()!!)
    }

    /**
     * If onMapReady has not run yet, the marker is placed once the map is ready. The 15.0f zoom
     * is street-level.
     */
    private fun setMarker(latitude:Double, longitude:Double){
        if(!::mMap.isInitialized){
            mapFragment?.getMapAsync { map ->
                onMapReady(map)
                setMarker(latitude, longitude)
            }
            return
        }
        val postOffice = LatLng(latitude, longitude)
        // Old markers are removed, so only the latest address or the current location is marked.
        mMap.clear()
        mMap.addMarker(MarkerOptions().position(postOffice).title(""))
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
            postOffice,15.0f))
    }

    /**
     * Skips the change when the visibility already matches. The update is posted to the UI thread
     * and does not happen if the fragment has no activity.
     */
    private fun showHideSearchResultView(isShow:Boolean){
        val value=if(isShow) View.VISIBLE else View.GONE
        val original=searchResultContainer.visibility
        if(value!=original){
        Timber.d("OutsideRunRecyclerViewVisibility,Original:$original, req:$value")
            this.activity?.runOnUiThread {
                Timber.d("OutsidePostRecyclerViewVisibility,Original:$original, req:$value")
                searchResultContainer.visibility=value
            }

        }



    }

    /**
     * buttonConfirm.tag is cleared until the details arrive. The watcher swap keeps the suggestion
     * text from starting a new search. A hit without a udprn throws.
     */
    private fun handleAddressSelection(data: LocationHitsItem) {
        editTextSearch.removeTextChangedListener(locationSearchWatcher)
        editTextSearch.setText(data.suggestion)
        hideKeyboard(editTextSearch)
        buttonConfirm.tag=null
        locationViewModel.fetchLocationDetails(data.udprn!!).observe(viewLifecycleOwner, getLocationDetailsExistObserver())
        editTextSearch.addTextChangedListener (locationSearchWatcher)
    }

    /**
     * Runs on every start, so the marker moves to the last known location each time the fragment
     * returns, if permission is granted.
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
     * Callers reach this only after checkPermissions succeeds or the permission is granted. A null
     * result, with no cached location, shows a message instead of a marker.
     */
    @SuppressLint("MissingPermission")
    private fun getLastLocation() {
        fusedLocationClient.lastLocation
            .addOnCompleteListener { task ->
                if (task.isSuccessful && task.result != null) {
                    val defaultLocation=task.result!!
                    setMarker(defaultLocation.latitude, defaultLocation.longitude)
                } else {
                    Timber.d("getLastLocation:exception${task.exception}")
                    showMessage(resources.getString(R.string.no_location_detected))
                }
            }
    }

    /**
     * Only coarse location is checked and requested.
     */
    private fun checkPermissions():Boolean{
        val permState=ActivityCompat.checkSelfPermission(activity!!,
            Manifest.permission.ACCESS_COARSE_LOCATION)
        return permState== PackageManager.PERMISSION_GRANTED
    }

    private fun startLocationPermissionRequest() {
        requestPermissions(arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION), REQUEST_PERMISSIONS_REQUEST_CODE)
    }

    /**
     * Both branches start the same request, and only the log line differs.
     */
    private fun requestPermissions() {
        val showRationale=ActivityCompat.shouldShowRequestPermissionRationale(
            activity!!,Manifest.permission.ACCESS_COARSE_LOCATION)
        if(showRationale){
            startLocationPermissionRequest()
            Timber.d("Displaying permission rationale to provide additional context.")
        }else{
            Timber.d("Requesting permission")
            startLocationPermissionRequest()
        }
    }

    /**
     * Only the first result is read. A denial matches no branch and nothing happens.
     */
    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<out String>, grantResults: IntArray) {

        if (requestCode == REQUEST_PERMISSIONS_REQUEST_CODE) {
            when {
                grantResults.isEmpty() -> {
                    // If user interaction was interrupted, the permission request is cancelled and you
                    // receive empty arrays.
                    Timber.d("User interaction was cancelled.")
                }
                grantResults[0] == PackageManager.PERMISSION_GRANTED -> {
                    // Permission was granted.
                    getLastLocation()
                }
            }
        }
    }

    /**
     * pageAppearanceCount comes from BaseChildFragment. A count above 1 shows the confirm button
     * again, which onUnLoaded hides.
     */
    override fun onPageVisible() {
        super.onPageVisible()
        if(pageAppearanceCount>1){
            buttonConfirm.visibility=View.VISIBLE
        }
    }

    override fun onUnLoaded() {
        super.onUnLoaded()
        buttonConfirm.visibility=View.GONE
    }


}
