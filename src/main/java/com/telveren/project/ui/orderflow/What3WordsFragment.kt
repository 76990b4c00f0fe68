/*
 * A map screen lets the user pick a what3words location in two ways: by typing a query, which
 * fetches suggestions around the map's last resting centre, or by tapping the map, which looks up
 * the words for the tapped point. onViewCreated attaches the map, the text watcher and the touch
 * and back handlers. onMapReady then installs the tap and camera listeners. onActivityCreated sets
 * up the list adapter and the confirm and map-type buttons. Each LocationViewModel request returns
 * LiveData whose observer toggles the shared progress loader and either refills dataModelList for
 * the adapter, stores what3WordClickResponse, or aligns the grid overlay. A chosen suggestion or a
 * confirmed tap result goes out through selectionListener, followed by handleBackPress.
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
import android.widget.FrameLayout
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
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
import com.google.android.gms.maps.Projection
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polygon
import com.skarp.project.R
import com.telveren.project.base.BaseChildFragment
import com.telveren.project.base.OnClick
import com.telveren.project.base.SelectionListner
import com.telveren.project.common.BaseModel
import com.telveren.project.common.GridView
import com.telveren.project.common.RequestStatus
import com.telveren.project.common.Resource
import com.telveren.project.common.TelverenTextWatcher
import com.telveren.project.constants.AnimTypes
import com.telveren.project.models.response.What3GridResponse
import com.telveren.project.models.response.What3Suggestions
import com.telveren.project.models.response.What3suggestionResponse
import com.telveren.project.models.response.WhatThreeClickResponse
import com.telveren.project.ui.orderflow.adapter.JobFlowAdapter
import com.telveren.project.ui.orderflow.viewholder.What3WordsTitle
import com.telveren.project.ui.orderflow.viewmodels.LocationViewModel
import com.telveren.project.utils.StringUtil

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.koin.android.viewmodel.ext.android.viewModel

import timber.log.Timber

/**
 * The CoroutineScope uses only Dispatchers.Main, so the debounce coroutine in the text watcher can
 * touch views and observe LiveData directly; it checks view != null itself before doing so.
 */
class What3WordsFragment : BaseChildFragment(), OnMapReadyCallback, CoroutineScope {

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    private lateinit var mMap: GoogleMap
    /**
     * Holds the latest typed text; each pending debounce coroutine compares its own text against
     * this to decide whether it is still the newest.
     */
    internal var lastSearchStr = ""
    /**
     * Backing list held by locationAdapter; it is cleared and refilled in place, never reassigned,
     * so the adapter keeps seeing the same list.
     */
    private val dataModelList = arrayListOf<BaseModel>()
    private val searchResultList = arrayListOf<BaseModel>()
    /**
     * Holds only the title row, which is shown initially and whenever a search returns nothing for
     * an empty query.
     */
    private val localLocationList = arrayListOf<BaseModel>()
    internal val locationViewModel: LocationViewModel by viewModel()
    /**
     * Starts as NONE; the first text change in search mode flips it to SEARCHING, and nothing in
     * this class sets it back, so hideSelectionComponents runs only on that first change.
     */
    private var userAction = USER_ACTION.NONE
    /**
     * True from the first touch on the search field until back is pressed in search mode; while
     * false, the text watcher ignores changes, including the words written into the field after a
     * map tap.
     */
    private var isSearch = false
    private var satelliteMap = false
    private var polygon: Polygon? = null
    /**
     * Latest reverse-lookup result from a map tap; the confirm button does nothing until this is
     * non-null.
     */
    private var what3WordClickResponse: WhatThreeClickResponse? = null
    private var isSaved = false
    private var selectionListener: SelectionListner<BaseModel>? = null

    private var mapFragment: SupportMapFragment? = null
    /**
     * Assigned only by the camera idle listener, so it stays uninitialised until the map has come
     * to rest at least once.
     */
    internal lateinit var location: LatLng
    private val defaultLocationRequest = LocationRequest.create()
        .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
    private lateinit var fusedLocationClient: FusedLocationProviderClient

    enum class USER_ACTION { NONE, SEARCHING }

    override fun getAnimTypes(): AnimTypes = AnimTypes.FADED_IN_FADE_OUT
    override fun getAnimDuration(): Long = 300L
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_location_search, container, false)
    }

    /**
     * The watcher acts only in search mode: it hides the selection buttons on the first change,
     * records the new text, schedules a debounced query, and shows the loader.
     */
    private val locationSearchWatcher = object : TelverenTextWatcher() {

        override fun afterTextChanged(editable: Editable?) {
            if (isSearch) {
                val s = editable.toString()
                Timber.d("AfterTextChange:$s")

                if (userAction != USER_ACTION.SEARCHING) {
                    hideSelectionComponents()
                }
                userAction = USER_ACTION.SEARCHING
                // Only a change from the stored text starts a new debounce; repeated callbacks
                // with identical text schedule nothing.
                if (!StringUtil.isEqual(s, lastSearchStr)) {
                    lastSearchStr = s
                    // Debounce: only query when the text has not changed for 300 ms
                    launch {
                        // Example: typing "ab" quickly launches one coroutine for "a" and one for
                        // "ab"; when the "a" coroutine wakes, lastSearchStr is "ab", so it skips,
                        // and only "ab" is queried.
                        delay(DEBOUNCE_DELAY)
                        if (lastSearchStr == s && view != null && ::location.isInitialized) {
                            // location is set only by the camera idle listener in what3words(), so
                            // no query is sent until the map has settled at least once.
                            locationViewModel.fetchWhat3Word(lastSearchStr, location).observe(
                                viewLifecycleOwner,
                                getWhat3SuggestionExistObserver()
                            )
                        }
                    }
                }
                // The loader appears on every change in search mode, even when no query is
                // scheduled; only the result, error or grid handlers hide it again.
                requireView().findViewById<ProgressBar>(R.id.progressLoader).visibility =
                    View.VISIBLE
            }

        }
    }

    /**
     * Runs after getMapAsync completes; mMap is usable only from here on, which is why the
     * map-type button checks isInitialized.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        googleMap.setMapStyle(
            MapStyleOptions.loadRawResourceStyle(
                context, R.raw.google_style
            )
        )
        // Each tap requests the words for the tapped coordinates and places the marker at once,
        // without waiting for the response.
        mMap.setOnMapClickListener {
            // Clearing first removes the previous tap marker, so only one marker is on the map at
            // a time.
            mMap.clear()
            locationViewModel.fetchWhatThreeWordFromClick(
                it.latitude,
                it.longitude
            )
                .observe(viewLifecycleOwner, getWhatThreeClickData())
            setWhatThreeMarker(it.latitude, it.longitude)
        }
        what3words()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewLocations).layoutManager =
            layoutManager

        // The title row goes into localLocationList and is then copied into the adapter's list, so
        // the screen opens with just the title.
        localLocationList.add(What3WordsTitle(getString(R.string.search_three_word)))
        dataModelList.addAll(localLocationList)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewLocations).adapter = locationAdapter
        //Confirm what3word button call click
        (requireView().findViewById<AppCompatButton>(R.id.buttonConfirm)).setOnClickListener {
            what3WordClickResponse?.apply {
                selectionListener?.onSelect(this, "tag")
                handleBackPress()
            }
        }
        requireView().findViewById<AppCompatButton>(R.id.buttonMapType).visibility = View.VISIBLE
        // Toggles between satellite and normal map types, swapping the button icon and recolouring
        // the back arrow and heading to match the map underneath.
        requireView().findViewById<AppCompatButton>(R.id.buttonMapType).setOnClickListener {
            // The button can be pressed before onMapReady has run, so the click is ignored until
            // the map exists.
            if (!::mMap.isInitialized) return@setOnClickListener
            if (!satelliteMap) {
                requireView().findViewById<AppCompatButton>(R.id.buttonMapType)
                    .setBackgroundResource(R.drawable.terrain_map)
                mMap.mapType = GoogleMap.MAP_TYPE_SATELLITE
                satelliteMap = true
                requireView().findViewById<AppCompatImageView>(R.id.imageViewBack)
                    .setImageResource(R.drawable.back_arrow_white)
                requireView().findViewById<AppCompatTextView>(R.id.textViewHeading).setTextColor(
                    ContextCompat.getColor(
                        context!!,
                        R.color.white
                    )
                )

            } else {
                mMap.mapType = GoogleMap.MAP_TYPE_NORMAL
                requireView().findViewById<AppCompatButton>(R.id.buttonMapType)
                    .setBackgroundResource(R.drawable.satelitte_earth)
                satelliteMap = false
                requireView().findViewById<AppCompatImageView>(R.id.imageViewBack)
                    .setImageResource(R.drawable.back_arrow)
                requireView().findViewById<AppCompatTextView>(R.id.textViewHeading).setTextColor(
                    ContextCompat.getColor(
                        context!!,
                        R.color.darker_blue
                    )
                )
            }
        }
    }

    /**
     * Hides the confirm button and the heart icon while the user is typing a search.
     */
    private fun hideSelectionComponents() {
        requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).visibility =
            View.GONE
        requireView().findViewById<AppCompatImageView>(R.id.imageViewHeart).visibility =
            View.GONE

    }

    /**
     * getMapAsync calls onMapReady later, so nothing here may use mMap yet.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mapFragment =
            childFragmentManager.findFragmentById(R.id.mMapFragment) as SupportMapFragment?
        mapFragment?.getMapAsync(this)
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(context!!)
        requireView().findViewById<AppCompatEditText>(R.id.editTextWhat3Search)
            .addTextChangedListener(locationSearchWatcher)

        // Outside search mode the back arrow leaves the screen; in search mode it only closes the
        // search list, restores the pin hint and map-type button, and ends search mode.
        requireView().findViewById<AppCompatImageView>(R.id.imageViewBack).setOnClickListener {
            if (!isSearch) {
                hideKeyboard(requireView().findViewById(R.id.editTextWhat3Search))
                handleBackPress()
            } else {
                handleAnimations(false, R.anim.anim_bottom_down)
                requireView().findViewById<AppCompatEditText>(R.id.editTextWhat3Search).hint =
                    resources.getString(R.string.pin_location)
                hideKeyboard(requireView().findViewById(R.id.editTextWhat3Search))
                requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).visibility = View.GONE
                requireView().findViewById<AppCompatButton>(R.id.buttonMapType).visibility = View.VISIBLE
                isSearch = false
            }
        }

        // A finger-down on the search field enters search mode, swaps in the search hint, hides
        // the map-type button and slides the result list up.
        requireView().findViewById<AppCompatEditText>(R.id.editTextWhat3Search)
            .setOnTouchListener(object :
                View.OnTouchListener {
                override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                    if (event?.action == MotionEvent.ACTION_DOWN) {
                        isSearch = true
                        requireView().findViewById<AppCompatEditText>(R.id.editTextWhat3Search).hint =
                            resources.getString(R.string.what3Hint)
                        requireView().findViewById<AppCompatButton>(R.id.buttonMapType).visibility =
                            View.GONE
                        handleAnimations(true, R.anim.anim_bottom_up_search_list)
                    }
                    // Passing the event on to the field's own onTouchEvent keeps normal focus and
                    // cursor handling; if the view is null, the event is reported as consumed.
                    return view?.onTouchEvent(event) ?: true
                }
            })
        // The shared layout carries two search fields; this screen hides the general one and shows
        // the what3words one with the pin hint.
        requireView().findViewById<AppCompatEditText>(R.id.editTextSearch).visibility = View.GONE
        requireView().findViewById<AppCompatEditText>(R.id.editTextWhat3Search).visibility =
            View.VISIBLE
        requireView().findViewById<AppCompatEditText>(R.id.editTextWhat3Search).hint =
            resources.getString(R.string.pin_location)
    }

    /**
     * Created lazily on first access in onActivityCreated, and bound to dataModelList so that
     * notifyDataSetChanged reflects in-place edits.
     */
    private val locationAdapter: JobFlowAdapter by lazy {
        JobFlowAdapter(dataModelList, object : OnClick<BaseModel> {
            override fun onClick(dataModel: BaseModel, pos: Int, tag: String) {
                // Only suggestion rows react to clicks; the title row falls through and does
                // nothing.
                if (dataModel is What3Suggestions) {
                    selectionListener?.onSelect(dataModel, "tag")
                    hideKeyboard(requireView().findViewById(R.id.editTextWhat3Search))
                    handleBackPress()
                }
            }

        })
    }

    /**
     * Observes location autocomplete API
     */
    internal fun getWhat3SuggestionExistObserver(): Observer<Resource<What3suggestionResponse>> {
        // Maps each request state to a handler; SUCCESS assumes data is present and ERROR assumes
        // a message is present, because both are unwrapped with !!.
        return Observer {
            when (val status = it.status) {
                RequestStatus.SUCCESS -> handleWhat3SuggestionInfoResponse(it.data!!)
                RequestStatus.ERROR -> handleError(it.message!!)
                RequestStatus.LOADING -> requireView().findViewById<ProgressBar>(R.id.progressLoader).visibility =
                    View.VISIBLE
            }
        }
    }

    /**
     * Handles location result
     *
     * @param data the data
     */
    private fun handleWhat3SuggestionInfoResponse(data: What3suggestionResponse) {
        // Replaces the previous suggestions entirely, opens the result container if it is hidden,
        // and rebuilds the adapter list.
        searchResultList.clear()
        searchResultList.addAll(data.suggestions!!)
        requireView().findViewById<ProgressBar>(R.id.progressLoader).visibility = View.GONE
        showHideSearchResultView(true)
        handleSearchResult()
    }

    /**
     * Handles search result received
     */
    private fun handleSearchResult() {
        dataModelList.clear()
        dataModelList.addAll(searchResultList)
        // An empty result list falls back to the title row only when StringUtil.isEmpty reports
        // the query empty; for a non-empty query such as "abc" with no matches, the list stays
        // empty.
        if (dataModelList.isEmpty() && StringUtil.isEmpty(lastSearchStr)) {
            dataModelList.addAll(localLocationList)
        }
        locationAdapter.notifyDataSetChanged()
        if (isSaved) {
            Timber.d("chat_plus data for location")
        }
    }

    /**
     * Handles error received
     *
     * @param message the message
     */
    private fun handleError(message: String) {
        // Unlike a search with no matches, an error clears the list completely, title row
        // included, before showing the message.
        hideBusyProgress()
        requireView().findViewById<ProgressBar>(R.id.progressLoader).visibility = View.GONE
        dataModelList.clear()
        locationAdapter.notifyDataSetChanged()
        showError(message)
    }

    /**
     * Show hide search result view
     *
     * @param isShow
     */
    private fun showHideSearchResultView(isShow: Boolean) {
        // Changes the container's visibility only when it differs from the requested state, and
        // posts the change to the UI thread through the activity; with no activity attached,
        // nothing is posted.
        val targetVisibility = if (isShow) View.VISIBLE else View.GONE
        val visibility = requireView().findViewById<FrameLayout>(R.id.searchResultContainer).visibility
        if (targetVisibility != visibility) {
            Timber.d("OutsideRunRecyclerViewVisibility,Original:$visibility, req:$targetVisibility")
            activity?.runOnUiThread {
                Timber.d("OutsidePostRecyclerViewVisibility,Original:$visibility, req:$targetVisibility")
                requireView().findViewById<FrameLayout>(R.id.searchResultContainer)
                    .visibility = targetVisibility
            }
        }
    }


    /**
     * Handles animations
     *
     * @param isShow true if component to be shown
     * @param animResId
     */
    private fun handleAnimations(isShow: Boolean, animResId: Int) {
        // The animation starts after a 200 ms offset, while the container's visibility is switched
        // immediately.
        val animation = AnimationUtils.loadAnimation(context, animResId)
        animation.startOffset = 200
        requireView().findViewById<RecyclerView>(R.id.recyclerViewLocations)
            .startAnimation(animation)
        showHideSearchResultView(isShow)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewLocations).animate()
    }

    /**
     * Zooms the camera to level 19 on the point and drops the what3words marker there.
     */
    private fun setMarker(latitude: Double, longitude: Double) {
        val position = LatLng(latitude, longitude)
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 19f))
        mMap.addMarker(
            MarkerOptions().position(position).draggable(false)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.what3logo_map))
        )
    }

    /**
     * Adds the marker without moving the camera, so the map stays where the user tapped.
     */
    private fun setWhatThreeMarker(latitude: Double, longitude: Double) {
        val position = LatLng(latitude, longitude)
        mMap.addMarker(
            MarkerOptions().position(position).draggable(false)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.what3logo_map))
        )
    }

    private fun getWhatThreeClickData(): Observer<Resource<WhatThreeClickResponse>> {
        return Observer {
            when (val status = it.status) {
                RequestStatus.SUCCESS -> handleWhatThreeClickData(it.data!!)
                RequestStatus.ERROR -> handleWhatThreeError(it.message!!)
                RequestStatus.LOADING -> requireView().findViewById<ProgressBar>(R.id.progressLoader).visibility =
                    View.VISIBLE
            }
        }
    }

    /**
     * A successful tap lookup shows the confirm button, writes the words into the search field and
     * keeps the response for confirmation.
     */
    private fun handleWhatThreeClickData(data: WhatThreeClickResponse) {
        requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).visibility = View.VISIBLE
        requireView().findViewById<ProgressBar>(R.id.progressLoader).visibility = View.GONE
        Timber.d("dataLocation" + data.words)
        requireView().findViewById<AppCompatEditText>(R.id.editTextWhat3Search)
            .setText("${data.words}")
        what3WordClickResponse = data
    }

    /**
     * Calls drawGrid once for each returned line, using that line's start point; every field on
     * the path is unwrapped with !!.
     */
    private fun handleWhat3GridData(data: What3GridResponse) {
        for (index in 0 until data.lines?.size!!) {
            drawGrid(data.lines!![index].start?.lat!!, data.lines!![index].start?.lng!!)
        }
        requireView().findViewById<ProgressBar>(R.id.progressLoader).visibility = View.GONE
        Timber.d("dataLocation" + data)
    }

    /**
     * A failed tap or grid request is only logged and the loader hidden; no message reaches the
     * user, unlike handleError.
     */
    private fun handleWhatThreeError(message: String) {
        Timber.d("what3Error" + message)
        requireView().findViewById<ProgressBar>(R.id.progressLoader).visibility = View.GONE
    }

    private fun getWhat3gRIDData(): Observer<Resource<What3GridResponse>> {
        return Observer {
            when (val status = it.status) {
                RequestStatus.SUCCESS -> handleWhat3GridData(it.data!!)
                RequestStatus.ERROR -> handleWhatThreeError(it.message!!)
                RequestStatus.LOADING -> requireView().findViewById<ProgressBar>(R.id.progressLoader).visibility =
                    View.VISIBLE
            }
        }
    }

    /**
     * Hands the source point, together with the map's current projection and visible region, to
     * the GridView overlay so it can align itself.
     */
    private fun drawGrid(sLat: Double, sLng: Double) {
        val source = LatLng(sLat, sLng)
        val projection: Projection = mMap.projection
        val visibleRegion = projection.visibleRegion
        requireView().findViewById<GridView>(R.id.grid_view)
            .setAlignment(source, projection, visibleRegion)
        polygon?.remove()
    }

    /**
     * On the first appearance pageAppearanceCount is 1 and the confirm button keeps its state; on
     * later returns it is shown again.
     */
    override fun onPageVisible() {
        super.onPageVisible()
        if (pageAppearanceCount > 1) {
            requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).visibility = View.VISIBLE
        }
    }

    override fun onUnLoaded() {
        super.onUnLoaded()
        requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).visibility = View.GONE
    }

    /**
     * Checks coarse location permission on every start and requests it when missing.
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
     * Both branches make the same request; whether a rationale should be shown changes only what
     * is logged.
     */
    private fun requestPermissions() {
        val shouldProvideRationale =
            ActivityCompat.shouldShowRequestPermissionRationale(
                activity!!,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )

        if (shouldProvideRationale) {
            startLocationPermissionRequest()
            Timber.d("Displaying permission rationale to" + " provide additional context.")

        } else {
            Timber.d("Requesting permission")
            startLocationPermissionRequest()
        }
    }

    private fun startLocationPermissionRequest() {
        requestPermissions(
            arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION),
            REQUEST_PERMISSIONS_REQUEST_CODE
        )
    }

    /**
     * An empty grant array means the request was cancelled; only the first result is checked
     * because one permission is requested, and a denial is simply left unhandled.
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

    /**
     * The same code must be passed to requestPermissions and matched in
     * onRequestPermissionsResult.
     */
    private val REQUEST_PERMISSIONS_REQUEST_CODE = 34

    private fun getLastLocation() {
    }

    /**
     * Only ACCESS_COARSE_LOCATION is checked; activity!! throws if the fragment is detached.
     */
    private fun checkPermissions(): Boolean {
        val permissionState =
            ActivityCompat.checkSelfPermission(
                activity!!,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
        return permissionState == PackageManager.PERMISSION_GRANTED
    }


    /**
     * Must be set before the user selects anything, since both selection paths call the listener
     * through a safe call and otherwise drop the selection.
     */
    fun setSelectionListener(selectionListener: SelectionListner<BaseModel>) {
        this.selectionListener = selectionListener

    }

    /**
     * Installs the camera listeners: moving shows or hides the grid by zoom level, and coming to
     * rest records the centre and may fetch grid lines.
     */
    private fun what3words() {
        mMap.setOnCameraMoveListener {
            // At zoom 19 the grid is visible and at 18 it is hidden; on every move it is realigned
            // with a null source point and the current projection.
            if (mMap.cameraPosition.zoom >= 18.5) {

                requireView().findViewById<GridView>(R.id.grid_view).visibility = View.VISIBLE
            } else {
                requireView().findViewById<GridView>(R.id.grid_view).visibility = View.GONE
            }
            requireView().findViewById<GridView>(R.id.grid_view).setAlignment(
                null,
                mMap.projection,
                mMap.projection.visibleRegion
            )
        }

        // Stores the resting centre as location, which enables search queries, and requests grid
        // lines only at zoom 18.5 or above.
        mMap.setOnCameraIdleListener {
            val midPoint: LatLng = mMap.cameraPosition.target
            location = midPoint
            Timber.d("zoomdataout" + mMap.cameraPosition.zoom)
            if (mMap.cameraPosition.zoom >= 18.5) {
                Timber.d("zoomdata" + mMap.cameraPosition.zoom)
                locationViewModel.fetchWhatGrid(midPoint)
                    .observe(viewLifecycleOwner, getWhat3gRIDData())
            }

        }
    }

}
