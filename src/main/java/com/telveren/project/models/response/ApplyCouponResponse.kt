/*
 * Wraps a coupon-apply reply: the coupon data under "result", plus a numeric code and a
 * description.
 */
package com.telveren.project.models.response

import com.google.gson.annotations.SerializedName

data class ApplyCouponResponse(
    @SerializedName("result") val couponResult: CouponResult? = null,
    @SerializedName("code") val code: Int? = null,
    @SerializedName("description") val description: String? = null
)
