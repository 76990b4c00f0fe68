package com.telveren.project.models.orders

import com.google.gson.annotations.SerializedName

/**
 * Wallet top-up request: amount is sent as a string, and any unset field defaults to null.
 */
data class RechargeWalletRequest(
    @field:SerializedName("amount")
    val amount: String? = null,
    @field:SerializedName("user_id")
    val userId: String? = null,
    @field:SerializedName("card_id")
    val cardId: String? = null
)
