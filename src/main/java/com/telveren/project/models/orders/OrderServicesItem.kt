/*
 * Describes one service line of an order as Gson reads it from JSON. Each property takes its value
 * from the key named in its SerializedName. The @field target puts that annotation on the backing
 * field, which is what Gson inspects. Every property is nullable with a null default, so a key
 * missing from the payload leaves that property null instead of failing the parse.
 */
package com.telveren.project.models.orders

import com.google.gson.annotations.SerializedName
import com.telveren.project.common.BaseModel

/**
 * Because every constructor parameter has a default, Kotlin also emits a no-argument constructor.
 * Money values come in mixed types (Double, Int and String), so callers must convert them before
 * combining. jobAddress is the only var, so it alone can be reassigned after parsing.
 */
data class OrderServicesItem(

    @field:SerializedName("service_cost")
    val serviceCost: Double? = null,

    @field:SerializedName("job_dates")
    val jobDates: List<Long>? = null,

    @field:SerializedName("service_name")
    val serviceName: String? = null,

    @field:SerializedName("job_end_time")
    val jobEndTime: Long? = null,

    @field:SerializedName("job_start_time")
    val jobStartTime: Long? = null,

    @field:SerializedName("skip_req_days")
    val skipReqDays: Int? = null,

    @field:SerializedName("job_address")
    var jobAddress: String? = null,

    @field:SerializedName("service_type")
    val serviceType: Int? = null,

    @field:SerializedName("job_id")
    val jobId: String? = null,

    @field:SerializedName("service_id")
    val serviceId: Int? = null,

    @field:SerializedName("skip_loc_type")
    val skipLocType: String? = null,

    @field:SerializedName("permit_cost")
    val permitCost: Int? = null,

    @field:SerializedName("is_schedule")
    val isSchedule: Int? = null,

    @field:SerializedName("job_area")
    val jobArea: String? = null,

    @field:SerializedName("is_permit")
    val isPermit: Int? = null,

    @field:SerializedName("status")
    val status: Int? = null,

    @field:SerializedName("telverenRev")
    val telverenRev: String? = null,

    @field:SerializedName("supplier")
    val supplier: String? = null,

    @field:SerializedName("supplier_cost")
    val supplierCost: String? = null,

    @field:SerializedName("haulage")
    val haulage: String? = null,

    @field:SerializedName("quantity")
    val quantity: Int? = null,

    @field:SerializedName("extra_service_id")
    val extraServiceId: Int? = null,

    @field:SerializedName("extra_service_price")
    val extraServicePrice: Int? = null,

    @field:SerializedName("deposit")
    val deposit: Int? = null,

    @field:SerializedName("inner_service_id")
    val innerServiceId: String? = null,

    @field:SerializedName("fee")
    val fee: String? = null

) : BaseModel
