package com.telveren.project.models.response

import com.google.gson.annotations.SerializedName

/**
 * One page of bookings; nextPageUrl is empty or null on the last page.
 */
data class BookingResult(
    @SerializedName("data")
    val bookingList: List<BookingListItem>? = null,
    @SerializedName("next_page_url")
    val nextPageUrl: String? = null
)
