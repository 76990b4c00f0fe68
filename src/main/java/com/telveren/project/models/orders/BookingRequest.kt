/*
 * Booking-list request body; only the user ID and skip type may be null.
 */
package com.telveren.project.models.orders

import com.google.gson.annotations.SerializedName

/**
 * The appointmentStatus property is written under the JSON key "job_status".
 */
data class BookingRequest(
    @SerializedName("user_id")
    val userId: String?,

    @SerializedName("role_type")
    val role_type : Int ,

    @SerializedName("skip_type")
    val skipType: Int?,

    @SerializedName("date")
    val date: String,

    @SerializedName("job_status")
    val appointmentStatus: String

)
