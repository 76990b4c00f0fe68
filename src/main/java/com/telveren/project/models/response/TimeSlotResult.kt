/*
 * Holds the time_slots list, which is null when the key is missing.
 */
package com.telveren.project.models.response

import com.google.gson.annotations.SerializedName

data class TimeSlotResult(
    @SerializedName("time_slots")
    val timeSlots: List<TimeSlotItem>? = null
)
