/*
 * Wraps a booking-details reply: a "result" list of booking items, plus a numeric code and a
 * description.
 */
package com.telveren.project.models.response

import com.google.gson.annotations.SerializedName

data class BookingDetailsResponse(
    @SerializedName("result") val result: List<BookingDetailsItem>? = null,
    @SerializedName("code") val code: Int? = null,
    @SerializedName("description") val description: String? = null
)
