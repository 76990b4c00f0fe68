package com.telveren.project.models.response

import com.google.gson.annotations.SerializedName
import com.telveren.project.common.BaseModel

/**
 * transactionType: 0 money in, 1 money out.
 */
data class WalletTransactionsItem(
    @SerializedName("amount")
    val amount: String? = null,
    @SerializedName("description")
    val description: String? = null,
    @SerializedName("service_name")
    val serviceName: String? = null,
    @SerializedName("transaction_type")
    val transactionType: Int? = null
) : BaseModel
