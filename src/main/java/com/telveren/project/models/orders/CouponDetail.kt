/*
 * Gson model for coupon data from the server; every field is nullable, so absent keys stay null.
 */
package com.telveren.project.models.orders

import com.google.gson.annotations.SerializedName
import com.telveren.project.common.BaseModel

/**
 * Implements BaseModel; the coupon flag is an integer, and discounts and rates are doubles.
 */
data class CouponDetail(
    @SerializedName("is_coupon")
    val isCoupon : Int? = null,
    @SerializedName("coupon_id")
    val couponId : Int? = null,
    @SerializedName("discount")
    val discount : Double? = null,
    @SerializedName("discount_rate")
    val discountRate : Double? = null,
    @SerializedName("service_rate")
    val serviceRate : Double? = null

): BaseModel
