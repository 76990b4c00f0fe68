/*
 * Maps one coupon record from JSON through Gson. Every property is nullable and defaults to null,
 * so a missing key leaves a gap instead of failing the parse.
 */
package com.telveren.project.models.response

import com.google.gson.annotations.SerializedName

/**
 * The flags such as is_active, is_fixed and is_delete are kept as Int rather than Boolean. Start
 * and end dates arrive as Long values, while save_date stays a String. The media property is typed
 * Any, so Gson fills it with whatever plain map, list, string or number the JSON holds there.
 */
data class CouponResult(
    @SerializedName("end_date") val endDate: Long? = null,
    @SerializedName("is_service_area") val isServiceArea: Int? = null,
    @SerializedName("save_date") val saveDate: String? = null,
    @SerializedName("coupon_code") val couponCode: String? = null,
    @SerializedName("is_active") val isActive: Int? = null,
    @SerializedName("discount") val discount: Int? = null,
    @SerializedName("media") val media: Any? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("is_fixed") val isFixed: Int? = null,
    @SerializedName("is_delete") val isDelete: Int? = null,
    @SerializedName("is_service") val isService: Int? = null,
    @SerializedName("coupon_id") val couponId: Int? = null,
    @SerializedName("max_uses") val maxUses: Int? = null,
    @SerializedName("ful_desc") val fulDesc: String? = null,
    @SerializedName("max_discount") val maxDiscount: Int? = null,
    @SerializedName("short_desc") val shortDesc: String? = null,
    @SerializedName("status") val status: Int? = null,
    @SerializedName("start_date") val startDate: Long? = null
)
