/*
 * Passes the driver-tracking response unchanged to the listener's onSuccess, with no preference
 * writes or other side effects.
 */
package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.models.response.TrackDriverResponse

fun handleDriverLocationSuccess(
    apiListener: ApiListener<TrackDriverResponse>,
    trackDriverResponse: TrackDriverResponse
) {
    apiListener.onSuccess(trackDriverResponse)
}
