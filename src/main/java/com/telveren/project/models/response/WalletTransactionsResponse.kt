package com.telveren.project.models.response

import com.google.gson.annotations.SerializedName

/**
 * Transactions grouped by day.
 */
data class WalletTransactionsResponse(
    @SerializedName("result")
    val walletTransactionResult: List<WalletTransactionsResult>? = null,
    @SerializedName("code")
    val code: Int? = null,
    @SerializedName("description")
    val description: String? = null
)
