package com.telveren.project.models.response

import com.google.gson.annotations.SerializedName

/**
 * One day's transactions; date is "yyyy-MM-dd".
 */
data class WalletTransactionsResult(
    @SerializedName("date")
    val date: String? = null,
    @SerializedName("item")
    val item: List<WalletTransactionsItem>? = null
)
