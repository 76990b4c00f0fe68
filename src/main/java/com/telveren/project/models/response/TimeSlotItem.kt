package com.telveren.project.models.response

import com.google.gson.annotations.SerializedName

/**
 * timeSlot is "start-end", e.g. "09:00-13:00".
 */
data class TimeSlotItem(
    @SerializedName("time_slot")
    val timeSlot: String? = null
)
