package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.common.TelverenError
import com.telveren.project.models.response.TimeSlotResponse

/**
 * Reports a failed time slot request to the listener as a TelverenError.
 */
internal class GetTimeSlotsFailure (private val apiListener: ApiListener<TimeSlotResponse>, private val exception: Exception){
    operator fun invoke() {
        apiListener.onFailure(TelverenError(exception))
    }
}
