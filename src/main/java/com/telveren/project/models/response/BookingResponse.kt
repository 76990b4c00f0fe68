/*
 * Wraps a booking reply: a single booking object under "result", plus a numeric code and a
 * description.
 */
package com.telveren.project.models.response

import com.google.gson.annotations.SerializedName

data class BookingResponse(
    @SerializedName("result") val bookingResult: BookingResult? = null,
    @SerializedName("code") val code: Int? = null,
    @SerializedName("description") val description: String? = null
)
