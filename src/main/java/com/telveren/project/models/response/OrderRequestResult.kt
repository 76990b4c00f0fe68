/*
 * Gson model for the body of an order-request reply: coupon, total cost, discount, order id,
 * payment links and intent id, plus the list of job items.
 */
package com.telveren.project.models.response

import com.google.gson.annotations.SerializedName
import com.telveren.project.common.BaseModel

/**
 * Both the jobs list and each entry in it may be null, so callers need to check at both levels.
 */
data class OrderRequestResult (

	@SerializedName("coupon_id")
	val couponId: Float? = null,
	@SerializedName("total_cost")
	val totalCost: Float? = null,
	@SerializedName("jobs")
	val jobs: List<OrderRequestJobsItem?>? = null,
	@SerializedName("discount")
	val discount: Float? = null,
	@SerializedName("order_id")
	val orderId: Int? = null,
	@SerializedName("url")
	val url: String? = null,
		@SerializedName("intentId")
		val intentId: String? = null,
		@SerializedName("return_url")
		val returnUrl: String? = null
	) : BaseModel
