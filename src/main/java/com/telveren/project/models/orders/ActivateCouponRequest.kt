package com.telveren.project.models.orders

import com.google.gson.annotations.SerializedName

/// Activate Coupon Request
data class ActivateCouponRequest(
    /// Coupon Code, 'String'
    @SerializedName("coupon_code")
    val couponCode: String? = null,
    /// User ID
    @SerializedName("user_id")
    val userId: String? = null
)
