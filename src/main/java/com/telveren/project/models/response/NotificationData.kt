/*
 * Describes one notification's data about a job, order, appointment and the people on it, filled
 * from JSON through the Gson field names on each property. No logic lives here; code that reads a
 * notification holds this object and checks each field for null. Every property is nullable with a
 * null default, so Gson can build it from a payload that leaves any key out and that property
 * stays null.
 */
package com.telveren.project.models.response

import com.google.gson.annotations.SerializedName

/**
 * Gson puts whatever JSON value it finds into a field typed Any: a number becomes a Double, an
 * object a map and an array a list, so readers must check the runtime type before casting. Int and
 * Long fields need whole numbers, and a fractional value such as 2.5 makes Gson throw while
 * parsing. The "is_" fields are Ints, not Booleans, so callers compare their numeric value.
 */
data class NotificationData(
    @SerializedName("job_id")
    val jobId: Int?=null,
    @SerializedName("appointment_id")
    val appointmentId: Int?=null,
    @SerializedName("driver_user_id")
    val driverUserId: Int?=null,
    @SerializedName("transaction_cost")
    val transactionCost: Int?=null,
    @SerializedName("destination_lng")
    val destinationLng: Double?=null,
    @SerializedName("job_location_lng")
    val jobLocationLng: Double?=null,
    @SerializedName("discount")
    val discount: Int?=null,
    @SerializedName("job_location_lat")
    val jobLocationLat: Double?=null,
    @SerializedName("job_start_time")
    val jobStartTime: Long?=null,
    @SerializedName("discount_rate")
    val discountRate: Int?=null,
    @SerializedName("order_job_status")
    val orderJobStatus: Int?=null,
    @SerializedName("skip_req_days")
    val skipReqDays: Int?=null,
    @SerializedName("job_address")
    val jobAddress: String?=null,
    @SerializedName("telveren_rev")
    val telverenRev: Any?=null,
    @SerializedName("coupon_id")
    val couponId: Any?=null,
    @SerializedName("service_id")
    val serviceId: Int?=null,
    @SerializedName("supplier")
    val supplier: Any?=null,
    @SerializedName("destination_lat")
    val destinationLat: Double?=null,
    @SerializedName("is_schedule")
    val isSchedule: Int?=null,
    @SerializedName("permit_cost")
    val permitCost: Int?=null,
    @SerializedName("is_permit")
    val isPermit: Int?=null,
    @SerializedName("supplier_cost")
    val supplierCost: Any?=null,
    @SerializedName("service_rate")
    val serviceRate: Int?=null,
    @SerializedName("comments")
    val comments: String?=null,
    @SerializedName("acm_id")
    val acmId: Any?=null,
    @SerializedName("order_serial_number")
    val orderSerialNumber: Any?=null,
    @SerializedName("job_dates")
    val jobDates: List<Long>?=null,
    @SerializedName("service_name")
    val serviceName: Any?=null,
    @SerializedName("job_end_time")
    val jobEndTime: Long?=null,
    @SerializedName("card_id")
    val cardId: Any?=null,
    @SerializedName("is_coupon")
    val isCoupon: Int?=null,
    @SerializedName("skip_loc_type")
    val skipLocType: Any?=null,
    @SerializedName("customer_user_id")
    val customerUserId: Int?=null,
    @SerializedName("job_area")
    val jobArea: Any?=null,
    @SerializedName("order_id")
    val orderId: Int?=null,
    @SerializedName("status")
    val status: Int?=null,
    @SerializedName("user_id")
    val userId: Int?=null,
    @SerializedName("last_name")
    val lastName: String?=null,
    @SerializedName("first_name")
    val firstName: String?=null
)
