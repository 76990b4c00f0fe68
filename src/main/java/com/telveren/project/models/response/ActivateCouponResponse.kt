package com.telveren.project.models.response

import com.google.gson.annotations.SerializedName

/**
 * code 1 means the coupon was rejected (description says why); otherwise result is the promo.
 */
data class ActivateCouponResponse(
    @SerializedName("result")
    val result: PromoItem? = null,
    @SerializedName("code")
    val code: Int? = null,
    @SerializedName("description")
    val description: String? = null
)
