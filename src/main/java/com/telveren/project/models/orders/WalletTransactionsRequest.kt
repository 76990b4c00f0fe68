package com.telveren.project.models.orders

import com.google.gson.annotations.SerializedName

/**
 * date and balance are the chosen filter indexes; type is the 1-based position of the service
 * filter (0 = all).
 */
data class WalletTransactionsRequest(
    @SerializedName("date_filter")
    val date: Int,
    @SerializedName("balance_filter")
    val balance: Int,
    @SerializedName("user_id")
    val userId: String,
    @SerializedName("start_date")
    val fromDate: String,
    @SerializedName("end_date")
    val toDate: String,
    @SerializedName("type")
    val type: Int
)
