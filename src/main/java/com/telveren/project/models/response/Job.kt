/*
 * Holds one job record from a server response as a plain value type, so other code can read
 * booking, pricing, location and status details by property. Gson fills each property from the
 * JSON key named in its @SerializedName annotation, so renaming a Kotlin property leaves parsing
 * unchanged, while editing an annotation string changes which key is read. No values are checked
 * or converted here. Amounts such as fee, discount and supplierCost stay as raw strings, so
 * arithmetic needs an explicit parse, and flags such as isPaid or isDelete stay as Int? rather
 * than Boolean.
 */
package com.telveren.project.models.response

import com.google.gson.annotations.SerializedName

/**
 * Every parameter is nullable and defaults to null, which lets Kotlin emit a no-argument
 * constructor on the JVM. Gson can call that constructor, so keys missing from the JSON leave
 * their property null instead of failing. A non-numeric string under a key declared Int? or Long?
 * makes Gson throw a JsonSyntaxException while parsing. Properties typed Any? receive whatever
 * Gson builds for an Object target: a JSON number arrives as Double, so 5 becomes 5.0, text
 * arrives as String and an object as a map. Callers must check the runtime type before using these
 * values. As a data class, equals and hashCode compare every property.
 */
data class Job(
    @SerializedName("destination_lng")
    val destinationLng: Any? = null,
    @SerializedName("sub_customer_user_id")
    val subCustomerUserId: Any? = null,
    @SerializedName("what3word")
    val what3word: Any? = null,
    @SerializedName("fee")
    val fee: String? = null,
    @SerializedName("discount")
    val discount: String? = null,
    @SerializedName("exchanged_by")
    val exchangedBy: Any? = null,
    @SerializedName("job_start_time")
    val jobStartTime: Long? = null,
    @SerializedName("discount_rate")
    val discountRate: String? = null,
    @SerializedName("order_job_status")
    val orderJobStatus: Int? = null,
    @SerializedName("domain_id")
    val domainId: Int? = null,
    @SerializedName("job_address")
    val jobAddress: String? = null,
    @SerializedName("telveren_rev")
    val telverenRev: String? = null,
    @SerializedName("coupon_id")
    val couponId: Int? = null,
    @SerializedName("site_contact_name")
    val siteContactName: Any? = null,
    @SerializedName("supplier")
    val supplier: Int? = null,
    @SerializedName("destination_lat")
    val destinationLat: Any? = null,
    @SerializedName("is_schedule")
    val isSchedule: Int? = null,
    @SerializedName("haulage")
    val haulage: Int? = null,
    @SerializedName("vat_tax")
    val vatTax: Int? = null,
    @SerializedName("extended_job_id")
    val extendedJobId: Int? = null,
    @SerializedName("order_serial_number")
    val orderSerialNumber: String? = null,
    @SerializedName("booked_through_domain")
    val bookedThroughDomain: Any? = null,
    @SerializedName("service_name")
    val serviceName: String? = null,
    @SerializedName("address_id")
    val addressId: Int? = null,
    @SerializedName("inner_service_id")
    val innerServiceId: Int? = null,
    @SerializedName("job_sequence")
    val jobSequence: Int? = null,
    @SerializedName("modified_date")
    val modifiedDate: String? = null,
    @SerializedName("priority")
    val priority: String? = null,
    @SerializedName("card_id")
    val cardId: String? = null,
    @SerializedName("show_on_main_portal")
    val showOnMainPortal: Int? = null,
    @SerializedName("is_coupon")
    val isCoupon: Int? = null,
    @SerializedName("corporate_admin_id")
    val corporateAdminId: Any? = null,
    @SerializedName("payment_type")
    val paymentType: Int? = null,
    @SerializedName("sk_number")
    val skNumber: Any? = null,
    @SerializedName("purchase_order")
    val purchaseOrder: Any? = null,
    @SerializedName("creator_id")
    val creatorId: Any? = null,
    @SerializedName("site_contact_number")
    val siteContactNumber: Any? = null,
    @SerializedName("deposit")
    val deposit: String? = null,
    @SerializedName("skip_loc_type")
    val skipLocType: Int? = null,
    @SerializedName("order_id")
    val orderId: Int? = null,
    @SerializedName("status")
    val status: Int? = null,
    @SerializedName("transaction_cost")
    val transactionCost: String? = null,
    @SerializedName("note")
    val note: Any? = null,
    @SerializedName("save_date")
    val saveDate: String? = null,
    @SerializedName("job_date")
    val jobDate: String? = null,
    @SerializedName("extra_service_price")
    val extraServicePrice: Int? = null,
    @SerializedName("job_location_lng")
    val jobLocationLng: Double? = null,
    @SerializedName("job_location_lat")
    val jobLocationLat: Double? = null,
    @SerializedName("late_cancel_cost")
    val lateCancelCost: Int? = null,
    @SerializedName("skip_req_days")
    val skipReqDays: Int? = null,
    @SerializedName("booked_by")
    val bookedBy: Any? = null,
    @SerializedName("service_id")
    val serviceId: Int? = null,
    @SerializedName("permit_cost")
    val permitCost: String? = null,
    @SerializedName("is_paid")
    val isPaid: Int? = null,
    @SerializedName("is_permit")
    val isPermit: Int? = null,
    @SerializedName("extention_amount")
    val extentionAmount: String? = null,
    @SerializedName("supplier_cost")
    val supplierCost: String? = null,
    @SerializedName("service_rate")
    val serviceRate: String? = null,
    @SerializedName("comments")
    val comments: Any? = null,
    @SerializedName("acm_id")
    val acmId: Any? = null,
    @SerializedName("quantity")
    val quantity: Int? = null,
    @SerializedName("job_end_time")
    val jobEndTime: Long? = null,
    @SerializedName("extra_service_id")
    val extraServiceId: Any? = null,
    @SerializedName("is_delete")
    val isDelete: Int? = null,
    @SerializedName("reminded")
    val reminded: Int? = null,
    @SerializedName("job_id")
    val jobId: Int? = null,
    @SerializedName("driver_user_id")
    val driverUserId: Int? = null,
    @SerializedName("order_source")
    val orderSource: Any? = null,
    @SerializedName("customer_user_id")
    val customerUserId: Int? = null,
    @SerializedName("extention_id")
    val extentionId: Int? = null
)
