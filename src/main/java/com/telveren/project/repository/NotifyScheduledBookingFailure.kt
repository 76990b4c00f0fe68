package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.common.TelverenError
import com.telveren.project.models.response.BookingResponse

/**
 * Wraps the scheduled bookings exception in TelverenError before reporting failure.
 */
suspend fun notifyScheduledBookingFailure(
    apiListener: ApiListener<BookingResponse>, exception: Exception
) {
    apiListener.onFailure(TelverenError(exception))
}
