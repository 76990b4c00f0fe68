/*
 * Gson model of the time slot reply; result is read into timeSlotResult, whose list holds the
 * offered slots.
 */
package com.telveren.project.models.response

import com.google.gson.annotations.SerializedName

data class TimeSlotResponse(
    @SerializedName("result")
    val timeSlotResult: TimeSlotResult? = null,
    @SerializedName("code")
    val code: Int? = null,
    @SerializedName("description")
    val description: String? = null
)
