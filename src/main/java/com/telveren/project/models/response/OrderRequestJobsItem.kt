/*
 * Gson model for one job in an order-request result, holding service, address, cost and start and
 * end times as nullable fields; OrderRequestResult keeps a list of these.
 */
package com.telveren.project.models.response

import com.google.gson.annotations.SerializedName
import com.telveren.project.common.BaseModel

data class OrderRequestJobsItem (
	@SerializedName("skip_req_days")
		val skipReqDays: Int? = null,
		@SerializedName("job_address")
		val jobAddress: String? = null,
		@SerializedName("service_type")
		val serviceType: Int? = null,
		@SerializedName("job_id")
		val jobId: Int? = null,
		@SerializedName("service_name")
		val serviceName: String? = null,
		@SerializedName("job_end_time")
		val jobEndTime: Long? = null,
		@SerializedName("service_id")
		val serviceId: Int? = null,
		@SerializedName("service_cost")
		val serviceCost: Float? = null,
		@SerializedName("skip_loc_type")
		val skipLocType: Int? = null,
		@SerializedName("job_start_time")
		val jobStartTime: Long? = null,
        val quantity: Long? = 2
		) : BaseModel
