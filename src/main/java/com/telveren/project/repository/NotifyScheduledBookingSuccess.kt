/*
 * Hands the scheduled bookings response to the listener's success callback as received, with no
 * checks.
 */
package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.models.response.BookingResponse

suspend fun notifyScheduledBookingSuccess(
    apiListener: ApiListener<BookingResponse>, bookingResponse: BookingResponse
) {
    apiListener.onSuccess(bookingResponse)
}
