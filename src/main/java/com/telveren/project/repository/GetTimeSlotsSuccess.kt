/*
 * Hands a successful time slot response unchanged to the listener's onSuccess on invoke, storing
 * nothing along the way.
 */
package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.models.response.TimeSlotResponse

internal class GetTimeSlotsSuccess (private val apiListener: ApiListener<TimeSlotResponse>, private val timeSlotResponse: TimeSlotResponse){
    operator fun invoke() {
        apiListener.onSuccess(timeSlotResponse)
    }

}
