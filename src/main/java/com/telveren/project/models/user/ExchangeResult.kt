/*
 * Holds one JSON object read by Gson, which maps each snake_case key named in @SerializedName onto
 * a camelCase Kotlin property. The class has no logic of its own beyond what a data class
 * generates, so callers parse the JSON into it and then read its fields.
 */
package com.telveren.project.models.user

import com.google.gson.annotations.SerializedName

/**
 * Every parameter defaults to null, so Kotlin also emits a no-argument constructor that Gson can
 * call, and any key missing from the JSON leaves its property null instead of failing. The Any?
 * properties take whatever shape the JSON holds: Gson turns a number into a Double, text into a
 * String and an object into a map, so callers must check the type before use. Properties typed Int
 * fail to parse if the JSON gives a fractional number such as 1.5.
 */
data class ExchangeResult(
    @SerializedName("transaction_cost") val transactionCost: Int? = null,
    @SerializedName("job_location_lng") val jobLocationLng: Double? = null,
    @SerializedName("discount") val discount: Int? = null,
    @SerializedName("exchanged_by") val exchangedBy: Int? = null,
    @SerializedName("job_location_lat") val jobLocationLat: Double? = null,
    @SerializedName("job_start_time") val jobStartTime: Long? = null,
    @SerializedName("discount_rate") val discountRate: Int? = null,
    @SerializedName("order_job_status") val orderJobStatus: Int? = null,
    @SerializedName("skip_req_days") val skipReqDays: Int? = null,
    @SerializedName("job_address") val jobAddress: String? = null,
    @SerializedName("telveren_rev") val telverenRev: Any? = null,
    @SerializedName("coupon_id") val couponId: Any? = null,
    @SerializedName("supplier") val supplier: Int? = null,
    @SerializedName("service_id") val serviceId: Int? = null,
    @SerializedName("permit_cost") val permitCost: Int? = null,
    @SerializedName("is_schedule") val isSchedule: Int? = null,
    @SerializedName("is_permit") val isPermit: Int? = null,
    @SerializedName("supplier_cost") val supplierCost: Any? = null,
    @SerializedName("service_rate") val serviceRate: Int? = null,
    @SerializedName("comments") val comments: String? = null,
    @SerializedName("acm_id") val acmId: Any? = null,
    @SerializedName("order_serial_number") val orderSerialNumber: String? = null,
    @SerializedName("job_end_time") val jobEndTime: Long? = null,
    @SerializedName("address_id") val addressId: Int? = null,
    @SerializedName("card_id") val cardId: String? = null,
    @SerializedName("is_coupon") val isCoupon: Int? = null,
    @SerializedName("payment_type") val paymentType: Int? = null,
    @SerializedName("job_id") val jobId: Int? = null,
    @SerializedName("driver_user_id") val driverUserId: Int? = null,
    @SerializedName("skip_loc_type") val skipLocType: Int? = null,
    @SerializedName("customer_user_id") val customerUserId: Int? = null,
    @SerializedName("order_id") val orderId: Int? = null,
    @SerializedName("status") val status: Int? = null,
    @SerializedName("url") val url: String? = null,
    @SerializedName("intentId") val intentId: String? = null,
    @SerializedName("return_url") val returnUrl: String? = null
)
