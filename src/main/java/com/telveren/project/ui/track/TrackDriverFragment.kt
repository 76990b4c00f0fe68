/*
 * Shows a driver's live position and the driving route from the driver to a job on a Google map.
 * Once the map is ready, the job's ids and coordinates are read from the fragment arguments and
 * tracking starts on TrackDriverViewModel. Each driver location it delivers triggers a directions
 * request on DashBoardViewModel, from the driver to the job. Each route result clears the map and
 * redraws the route lines, a truck marker turned toward the job, a destination marker and the
 * arrival estimate. Tracking is cancelled when the view is destroyed.
 */
package com.telveren.project.ui.track

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.lifecycle.Observer
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.maps.android.PolyUtil
import com.google.maps.android.SphericalUtil
import com.skarp.project.R
import com.telveren.project.base.BaseFragment
import com.telveren.project.common.RequestStatus
import com.telveren.project.common.Resource
import com.telveren.project.constants.AnimTypes
import com.telveren.project.models.response.BookingDetailsItem
import com.telveren.project.models.response.RoutPathResponse
import com.telveren.project.models.response.TrackDriverResponse
import com.telveren.project.ui.home.viewmodels.DashBoardViewModel
import com.telveren.project.utils.CommonUtil
import org.koin.android.viewmodel.ext.android.viewModel
import timber.log.Timber

/**
 * Receives the map through OnMapReadyCallback, and nothing is tracked until onMapReady runs.
 */
class TrackDriverFragment : BaseFragment(), OnMapReadyCallback {
    private val driverViewModel by viewModel<DashBoardViewModel>()
    private val trackDriverViewModel by viewModel<TrackDriverViewModel>()
    private var mapFragment: SupportMapFragment? = null
    private lateinit var mMap: GoogleMap
    /**
     * Holds one list of decoded points per step of the last drawn route, and is emptied at the
     * start of each redraw.
     */
    private val path: MutableList<List<LatLng>> = ArrayList()
    /**
     * Replaced by a new instance on each redraw, so points from an earlier route never carry over.
     */
    private var polylineOptions: PolylineOptions = PolylineOptions()
    /**
     * Keeps the polylines added to the map so they can be removed before a redraw or when the
     * update-location text is tapped.
     */
    private var polyLineList: MutableList<Polyline> = ArrayList()
    /**
     * Heading in degrees from calculateBearing, used as the truck marker's rotation.
     */
    private var bearing: Float? = null
    private var truckMarker: Marker? = null
    private var destinationMarker: Marker? = null
    /**
     * Both ends are set on each driver location, and drawPath reads them with !!, so a route must
     * never be drawn before a location has arrived.
     */
    private var latLngDestination: LatLng? = null
    private var latLngOrigin: LatLng? = null
    private var jobData: BookingDetailsItem? = null
    private var jobId: Int = 0
    private var driverId: Int = 0
    /**
     * These stay 0.0 when the fragment has no arguments.
     */
    private var jobLocationLat: Double = 0.0
    private var jobLocationLong: Double = 0.0

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_track_driver, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // getMapAsync later calls onMapReady, which is where tracking begins, so no request is
        // made before the map exists.
        mapFragment =
            childFragmentManager.findFragmentById(R.id.mMapFragment) as SupportMapFragment?
        mapFragment?.getMapAsync(this)
        requireView().findViewById<AppCompatImageView>(R.id.imageViewBack).setOnClickListener {
            handleBackPress()
        }
        // A tap removes only the route lines, and the markers stay until the next route result
        // redraws everything.
        requireView().findViewById<AppCompatTextView>(R.id.textViewUpdateLocation)
            .setOnClickListener {
                polyLineList.forEach {
                    it.remove()
                }
            }
    }

    override fun getAnimTypes() = AnimTypes.FADED_IN_FADE_OUT
    override fun getAnimDuration(): Long = 300L

    /**
     * LOADING shows the busy indicator and the other two states hide it; data on SUCCESS and
     * message on ERROR are assumed non-null.
     */
    private fun getPathObserver() = Observer<Resource<RoutPathResponse>> {
        when (it.status) {
            RequestStatus.SUCCESS -> {
                hideBusyProgress()
                handlePathSuccess(it.data!!)
            }
            RequestStatus.ERROR -> {
                hideBusyProgress()
                showError(it.message!!)
            }
            RequestStatus.LOADING -> showBusyProgress()
        }
    }

    private fun handlePathSuccess(paths: RoutPathResponse) {
        drawPath(paths)
        Timber.d("paths=$paths")
    }

    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(context, R.raw.google_style))
        val bundle = arguments
        if (bundle != null) {
            // Requires a "COLLECT_DATA" parcelable with non-null jobId, driverId, latitude and
            // longitude, and any null one throws through !!.
            jobData = bundle.getParcelable("COLLECT_DATA")
            jobId = jobData?.jobId!!
            driverId = jobData?.driverId!!
            jobLocationLat = jobData?.latitude!!.toDouble()
            jobLocationLong = jobData?.longitude!!.toDouble()
        }
        //Subscribing to get the driver data...
        trackDriverViewModel.trackDriverLiveData.observe(
            viewLifecycleOwner,
            getDriverLocationObserver()
        )
        // The observer is tied to viewLifecycleOwner and registered before the request starts, so
        // it is in place for the first update and stops when the view goes.
        trackDriverViewModel.trackDriverLocation(
            jobId, driverId
        )
    }

    override fun onDestroyView() {
        // Cancelling before super stops further location updates from starting route requests for
        // a view that is being destroyed.
        trackDriverViewModel.cancelTrack()
        super.onDestroyView()
    }

    private fun getDriverLocationObserver() = Observer<Resource<TrackDriverResponse>> {
        when (it.status) {
            RequestStatus.SUCCESS -> {
                hideBusyProgress()
                handleDriverLocationSuccess(it.data!!)
            }
            RequestStatus.ERROR -> {
                hideBusyProgress()
                showError(it.message!!)
            }
            RequestStatus.LOADING -> showBusyProgress()
        }
    }

    /**
     * Each new driver position refreshes both LatLng ends and then observes the directions
     * LiveData for that pair, so every location update leads to a fresh route draw.
     */
    private fun handleDriverLocationSuccess(trackDriverResponse: TrackDriverResponse) {
        val driverLat = trackDriverResponse.result?.location?.lat
        val driverLng = trackDriverResponse.result?.location?.lng
        latLngOrigin = LatLng(driverLat!!, driverLng!!.toDouble())
        latLngDestination = LatLng(jobLocationLat, jobLocationLong)
        val origin = CommonUtil.getStartLocationString(driverLat, driverLng)
        // The destination text takes the longitude straight from jobData, while the latitude is
        // the converted jobLocationLat.
        val destination = CommonUtil.getDestinationString(
            jobLocationLat,
            jobData?.longitude!!
        )
        //subscribe to the path/polyline/root...
        driverViewModel.getDirectionPath(
            origin,
            destination
        ).observe(
            viewLifecycleOwner,
            getPathObserver()
        )
        Timber.d("paths=$trackDriverResponse")
    }

    private fun drawPath(paths: RoutPathResponse) {
        //Start End Marker
        val truckIcon: BitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.track_truck)
        val destinationIcon: BitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.location_icon)

        val routes = paths.routes
        // Null or empty routes skip all drawing and show the no-routes message instead.
        if (!routes.isNullOrEmpty()) {
            //Remove Previous Path
            polyLineList.forEach { polyLine ->
                polyLine.isVisible = false
                polyLine.remove()
            }
            polyLineList.clear()
            path.clear()
            // clear removes every polyline and marker from the map, so the redraw starts from an
            // empty map.
            mMap.clear()
            polylineOptions = PolylineOptions()
            // Only the first route and its first leg are used.
            var root_item = routes[0]
            var leg_item = root_item?.legs!![0]
            val steps = leg_item?.steps
            var step_size = steps?.size!!
            var a = 0

            // PolyUtil.decode turns each step's encoded polyline string into its list of points.
            while (a < step_size) {//Add Path (List of MLatLan)
                val polyLine_point = steps!![a].polyline?.points
                val list: MutableList<LatLng> = PolyUtil.decode(polyLine_point)
                path.add(list)
                a++
            }

            a = 0
            val pathSize = path.size
            while (a < pathSize) {//Add a Polyline
                // Because the same options object is reused with addAll, polyline n holds the
                // points of steps 0 through n. For three steps this gives lines over step 0, steps
                // 0–1 and steps 0–2, all in the same blue at width 6.
                val polyLine = mMap.addPolyline(
                    polylineOptions
                        .addAll(path[a])
                        .color(Color.parseColor("#29AAE2"))
                        .width(6f)
                )
                polyLineList.add(polyLine)
                a++
            }

            // The bearing points straight from the driver to the job, not along the road.
            bearing = calculateBearing(
                latLngOrigin!!.latitude,
                latLngOrigin!!.longitude,
                latLngDestination!!.latitude,
                latLngDestination!!.longitude
            )
            Timber.d("Calculated Bearing:$bearing ")
            truckMarker?.remove()

            // The centre anchor makes the rotation turn the truck icon about its middle, over the
            // driver's position.
            truckMarker = mMap.addMarker(
                MarkerOptions()
                    .position(latLngOrigin!!)
                    .title("London")
                    .icon(truckIcon)
                    .anchor(0.5f, 0.5f)
                    .rotation(bearing!!)
            )

            destinationMarker?.remove()
            val builder = LatLngBounds.Builder()
            builder.include(latLngOrigin)
            builder.include(latLngDestination)
            val bounds: LatLngBounds = builder.build()
            // Fits both the driver and the job on screen with 100 px padding, and moves the camera
            // without animation.
            val cu: CameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 100)
            mMap.moveCamera(cu)

            destinationMarker = mMap.addMarker(
                MarkerOptions()
                    .position(latLngDestination!!)
                    .title("")
                    .icon(destinationIcon)
            )
        } else {
            val noRoutFound = resources.getString(R.string.no_routs_found)
            showError(noRoutFound)
        }

        // The arrival card is shown after every route result. It gets the first leg's duration
        // text when a route exists, and otherwise the unable-to-track message together with an
        // error.
        requireView().findViewById<CardView>(R.id.cardArrival).visibility = View.VISIBLE
        if (paths.routes.isNullOrEmpty().not()) {
            requireView().findViewById<AppCompatTextView>(R.id.textViewArrival).text =
                paths.routes[0]?.legs!![0]?.duration?.text
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.textViewArrival).text =
                getString(R.string.unable_track_driver)
            showError(getString(R.string.unable_track_driver))
        }
    }

    /**
     * computeHeading gives degrees clockwise from north, in the range -180 to 180. For example,
     * from (0,0) to (0,1) it returns 90, due east, so the truck faces right.
     */
    private fun calculateBearing(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Float {
        val startPoint = LatLng(lat1, lng1)//origin
        val endPoint = LatLng(lat2, lng2)//destination
        //Bearing/heading
        return SphericalUtil.computeHeading(startPoint, endPoint).toFloat()

    }

}
