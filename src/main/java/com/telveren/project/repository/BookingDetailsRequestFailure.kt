package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.common.TelverenError
import com.telveren.project.models.response.BookingDetailsResponse

/**
 * Executed when booking details request fails
 */
internal class BookingDetailsRequestFailure(
        private val apiListener: ApiListener<BookingDetailsResponse>,
        private val exception: java.lang.Exception) {

    fun run() {
        // Every failure, whatever its cause, reaches the listener as a TelverenError via onFailure.
        apiListener.onFailure(TelverenError(exception))
    }
}
