/*
 * Turns a job id and driver id into a location request, then collects the repository's flow of
 * tracking results in viewModelScope and publishes each one to trackDriverLiveData. The launched
 * coroutine is kept in trackJob so that cancelTrack can stop the latest collection.
 */
package com.telveren.project.ui.track

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.telveren.project.base.BaseViewModel
import com.telveren.project.common.Resource
import com.telveren.project.koin.TelverenPreference
import com.telveren.project.models.orders.DriverLocationRequest
import com.telveren.project.models.response.TrackDriverResponse
import com.telveren.project.repository.DashBoardRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch

class TrackDriverViewModel(
    private val dashBoardRepository: DashBoardRepository,
    private val telverenPref: TelverenPreference
) : BaseViewModel<TrackDriverResponse>() {
    var trackJob: Job? = null
    /**
     * Starts as loading with no data, so observers see a loading state before the first result
     * arrives.
     */
    val trackDriverLiveData: MutableLiveData<Resource<TrackDriverResponse>> = MutableLiveData(Resource.loading(null))

    fun trackDriverLocation(jobId: Int?, driverId: Int?) {
        // Both ids must be non-null: the !! operator throws NullPointerException on null before
        // any request is made.
        val driverLocationRequest = DriverLocationRequest(driverId!!.toString(), jobId!!.toString())
        // debounce(1000) passes a result on only once 1000 ms go by with no newer one, so a burst
        // of updates ends in just its last value.
        trackJob = viewModelScope.launch {
            dashBoardRepository.trackDriverLocationRequest(driverLocationRequest)
                .debounce(1000)
                .collect {
                    trackDriverLiveData.value = it
                }
        }
    }

    fun cancelTrack() {
        trackJob?.cancel()
    }
}
