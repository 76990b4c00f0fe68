/*
 * Gson request body carrying an optional job ID as a string.
 */
package com.telveren.project.models.orders

import com.google.gson.annotations.SerializedName

data class BookingDetailsRequest(
     @SerializedName("job_id") val jobId : String? = null
)
