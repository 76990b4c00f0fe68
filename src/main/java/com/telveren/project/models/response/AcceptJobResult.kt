/*
 * Accepted-job payload: order and coupon ids, a job count, the JobsItem list, and cost and
 * discount held as strings.
 */
package com.telveren.project.models.response

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.telveren.project.common.BaseModel
import kotlinx.parcelize.Parcelize

/**
 * Every field is nullable with a null default, so any key missing from the JSON leaves its field
 * null.
 */
@Parcelize
data class AcceptJobResult(

	@field:SerializedName("total_jobs")
	val totalJobs: Int? = null,

	@field:SerializedName("coupon_id")
	val couponId: Int? = null,

	@field:SerializedName("total_cost")
	val totalCost: String? = null,

	@field:SerializedName("jobs")
	val jobs: List<JobsItem>? = null,

	@field:SerializedName("discount")
	val discount: String? = null,

	@field:SerializedName("order_id")
	val orderId: Int? = null
): BaseModel, Parcelable
