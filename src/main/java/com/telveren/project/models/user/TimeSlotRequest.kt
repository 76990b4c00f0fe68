package com.telveren.project.models.user

import com.google.gson.annotations.SerializedName

/**
 * Both dates are epoch milliseconds as text: now, and the chosen day.
 */
data class TimeSlotRequest(
    @SerializedName("system_date")
    val systemDate: String,
    @SerializedName("order_date")
    val orderDate: String,
    @SerializedName("user_id")
    val userId: String
)
