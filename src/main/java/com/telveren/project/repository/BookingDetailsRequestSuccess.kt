/*
 * Holds a booking details listener and the response fetched for it, and run passes that response
 * unchanged to the listener's onSuccess.
 */
package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.models.response.BookingDetailsResponse

/**
 * Executed when fetch booking details successful
 */
internal class BookingDetailsRequestSuccess(
        private val apiListener: ApiListener<BookingDetailsResponse>,
        private val bookingDetailsResponse: BookingDetailsResponse) {

    fun run() {
        apiListener.onSuccess(bookingDetailsResponse)
    }
}
