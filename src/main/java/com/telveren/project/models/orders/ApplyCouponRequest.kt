/*
 * Coupon request body whose fields all default to null, so any subset can be supplied.
 */
package com.telveren.project.models.orders

import com.google.gson.annotations.SerializedName

/**
 * Service IDs serialize as a JSON array under "service_ids".
 */
data class ApplyCouponRequest(
    @SerializedName("user_id")
    val userId :String? = null,

    @SerializedName("service_area")
    val serviceArea:String? = null,
    @SerializedName("service_ids")
    val serviceIds :List<String>? = null
)
