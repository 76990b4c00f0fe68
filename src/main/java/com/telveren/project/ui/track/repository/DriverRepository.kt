/*
 * Declares the data source contract for tracking a driver's location and fetching a route path.
 */
package com.telveren.project.ui.track.repository

import com.telveren.project.common.Resource
import com.telveren.project.models.response.RoutPathResponse
import com.telveren.project.models.response.TrackDriverResponse
import kotlinx.coroutines.flow.Flow

// Interface representing a repository for fetching driver locations and route paths
interface DriverRepository {
    /**
     * Returns a flow of tracking results for the given job and driver; pollDelay is 10000 when
     * omitted.
     */
    suspend fun getDriverLocation(
        jobId: Int,
        driverId: Int,
        pollDelay: Long = 10000
    ): Flow<Resource<TrackDriverResponse>>
    /**
     * Gives back a single Resource rather than a flow.
     */
    suspend fun getPath(startLoc: String, destinationLoc: String): Resource<RoutPathResponse>
    fun cancelAllRequest()
}
