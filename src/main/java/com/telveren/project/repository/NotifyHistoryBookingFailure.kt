package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.common.TelverenError
import com.telveren.project.models.response.BookingResponse

/**
 * Wraps the history bookings exception in TelverenError before reporting failure.
 */
suspend fun notifyHistoryBookingFailure(
    historyResponse: ApiListener<BookingResponse>, exception: Exception
) {
    historyResponse.onFailure(TelverenError(exception))
}
