package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.common.TelverenError
import com.telveren.project.models.response.BookingResponse

/**
 * Wraps the history bookings exception in TelverenError before reporting failure.
 */
suspend fun notifyHistoryBookingFailure(
    apiListener: ApiListener<BookingResponse>, exception: Exception
) {
    apiListener.onFailure(TelverenError(exception))
}
