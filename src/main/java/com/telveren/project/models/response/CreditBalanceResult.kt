/*
 * Carries a credit balance whose amounts are kept as strings rather than numbers.
 */
package com.telveren.project.models.response

import com.google.gson.annotations.SerializedName
import com.telveren.project.common.BaseModel

/**
 * usedBalance has no SerializedName, so Gson can only match it under its own field name.
 */
data class CreditBalanceResult(
    @SerializedName("given_amount") val givenAmount: String? = null,
    @SerializedName("current_balance") var currentBalance: String? = null,
    var usedBalance: String? = null
) : BaseModel
