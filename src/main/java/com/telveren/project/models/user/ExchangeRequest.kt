/*
 * Holds a job request's fields under snake_case Gson keys: user, job and service ids, a list of
 * job dates, Long start and end times, costs, Int fields for permit, notify, status and payment
 * type, free-text comments, and an optional coupon detail.
 */
package com.telveren.project.models.user

import com.google.gson.annotations.SerializedName
import com.telveren.project.models.orders.CouponDetail

/**
 * Every property defaults to null, so a caller fills in only what it needs; mpayType and
 * couponDetail are var and can be changed after construction, while the rest are fixed. The ids
 * mix types: userId and serviceId are String, jobId is Int.
 */
data class ExchangeRequest(
    @SerializedName("skip_req_days")
    val skipReqDays: Int? = null,
    @SerializedName("user_id")
    val userId: String?= null,
    @SerializedName("job_dates")
    val jobDates: List<Long>? = null,
    @SerializedName("job_id")
    val jobId: Int? = null,
    @SerializedName("service_id")
    val serviceId: String? = null,
    @SerializedName("job_end_time")
    val jobEndTime: Long? = null,
    @SerializedName("service_cost")
    val serviceCost: Double? = null,
    @SerializedName("permit_cost")
    val permitCost: Int? = null,
    @SerializedName("job_start_time")
    val jobStartTime: Long? = null,
    @SerializedName("is_permit")
    val isPermit: Int? = null,
    @SerializedName("is_notify")
    val isNotify: Int? = null,
    @SerializedName("status")
    val status: Int? = null,
    @SerializedName("card_id")
    val cardId: String? = null,
    @SerializedName("payment_type")
    val paymentType: Int? = null,
    @SerializedName("comments")
    val comments: String? = null,
    @SerializedName("purchase_order")
    val purchaseOrder: String? = null,
    @SerializedName("market_pay_type")
    var mpayType: String? = null,
    @SerializedName("coupon_detail")
    var couponDetail: CouponDetail? = null
)
