/*
 * Hands the history bookings response to the listener's success callback as received, with no
 * checks.
 */
package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.models.response.BookingResponse

suspend fun notifyHistoryBookingSuccess(
    apiListener: ApiListener<BookingResponse>, bookingResponse: BookingResponse
) {
    apiListener.onSuccess(bookingResponse)
}
