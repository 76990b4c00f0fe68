/*
 * Holds the job, order, pricing and payment fields of a server response, so they can be filled
 * from JSON and passed between Android components. Gson fills the fields by their SerializedName
 * keys. writeToParcel flattens the values into a Parcel in a fixed order. CREATOR then rebuilds an
 * instance through the Parcel constructor, which reads the values back by position, so the writer
 * and reader share nothing but that order.
 */
package com.telveren.project.models.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable and defaults to null, so keys missing from the JSON leave their field
 * null. couponId is typed Any?, so Gson stores whatever JSON type arrives there.
 */
data class ExtendResult constructor(

	@SerializedName("transaction_cost")
	val transactionCost: Int? = null,

	@SerializedName("job_location_lng")
	val jobLocationLng: Double? = null,

	@SerializedName("discount")
	val discount: Int? = null,

	@SerializedName("exchanged_by")
	val exchangedBy: Int? = null,

	@SerializedName("job_location_lat")
	val jobLocationLat: Double? = null,

	@SerializedName("job_start_time")
	val jobStartTime: Long? = null,

	@SerializedName("discount_rate")
	val discountRate: Int? = null,

	@SerializedName("order_job_status")
	val orderJobStatus: Int? = null,

	@SerializedName("skip_req_days")
	val skipReqDays: Int? = null,

	@SerializedName("job_address")
	val jobAddress: String? = null,

	@SerializedName("telveren_rev")
	val telverenRev: Int? = null,

	@SerializedName("pickup_date")
	val pickupDate: String? = null,

	@SerializedName("coupon_id")
	val couponId: Any? = null,

	@SerializedName("supplier")
	val supplier: Int? = null,

	@SerializedName("service_id")
	val serviceId: Int? = null,

	@SerializedName("permit_cost")
	val permitCost: Int? = null,

	@SerializedName("is_schedule")
	val isSchedule: Int? = null,

	@SerializedName("is_permit")
	val isPermit: Int? = null,

	@SerializedName("supplier_cost")
	val supplierCost: Int? = null,

	@SerializedName("service_rate")
	val serviceRate: Int? = null,

	@SerializedName("extended_job_id")
	val extendedJobId: Int? = null,

	@SerializedName("comments")
	val comments: String? = null,

	@SerializedName("acm_id")
	val acmId: Int? = null,

	@SerializedName("order_serial_number")
	val orderSerialNumber: String? = null,

	@SerializedName("service_name")
	val serviceName: String? = null,

	@SerializedName("job_end_time")
	val jobEndTime: Long? = null,

	@SerializedName("address_id")
	val addressId: Int? = null,

	@SerializedName("inner_service_id")
	val innerServiceId: Int? = null,

	@SerializedName("card_id")
	val cardId: String? = null,

	@SerializedName("is_coupon")
	val isCoupon: Int? = null,

	@SerializedName("payment_type")
	val paymentType: Int? = null,

	@SerializedName("job_id")
	val jobId: Int? = null,

	@SerializedName("driver_user_id")
	val driverUserId: Int? = null,

	@SerializedName("skip_loc_type")
	val skipLocType: Int? = null,

	@SerializedName("customer_user_id")
	val customerUserId: Int? = null,

	@SerializedName("order_id")
	val orderId: Int? = null,

	@SerializedName("status")
	val status: Int? = null,

	@SerializedName("url")
	val url: String? = null,
	@SerializedName("intentId")
	val intentId: String? = null,

	@SerializedName("return_url")
	val returnUrl: String? = null
) : Parcelable {
	// Reads values from the Parcel in sequence and passes them by position to the primary
	// constructor. Any parameter not supplied here keeps its null default. The safe cast as?
	// yields null instead of throwing when a read value has another type.
	constructor(parcel: Parcel) : this(
		parcel.readValue(Int::class.java.classLoader) as? Int,
		parcel.readValue(Double::class.java.classLoader) as? Double,
		parcel.readValue(Int::class.java.classLoader) as? Int,
		parcel.readValue(Int::class.java.classLoader) as? Int,
		parcel.readValue(Double::class.java.classLoader) as? Double,
		parcel.readValue(Long::class.java.classLoader) as? Long,
		parcel.readValue(Int::class.java.classLoader) as? Int,
		parcel.readValue(Int::class.java.classLoader) as? Int,
		parcel.readValue(Int::class.java.classLoader) as? Int,
		parcel.readString(),
		parcel.readValue(Int::class.java.classLoader) as? Int,
		parcel.readValue(Long::class.java.classLoader) as? String) {
	}

	// Values are written in a fixed sequence, because a Parcel has no keys and a reader must take
	// them back in the same order.
	override fun writeToParcel(parcel: Parcel, flags: Int) {
		// writeValue records a type tag before each value, so null survives the round trip. For
		// example, null comes back as null and the Int 5 comes back as an Integer that as? Int
		// accepts.
		parcel.writeValue(transactionCost)
		parcel.writeValue(jobLocationLng)
		parcel.writeValue(discount)
		parcel.writeValue(exchangedBy)
		parcel.writeValue(jobLocationLat)
		// A Long such as 1700000000000 is tagged as a Long, so readValue returns a Long.
		parcel.writeValue(jobStartTime)
		parcel.writeValue(discountRate)
		parcel.writeValue(orderJobStatus)
		parcel.writeValue(skipReqDays)
		// writeString handles a null String itself, without a writeValue type tag.
		parcel.writeString(jobAddress)
		parcel.writeValue(telverenRev)
		parcel.writeValue(pickupDate)
		parcel.writeValue(supplier)
		parcel.writeValue(serviceId)
		parcel.writeValue(permitCost)
		parcel.writeValue(isSchedule)
		parcel.writeValue(isPermit)
		parcel.writeValue(serviceRate)
		parcel.writeValue(extendedJobId)
		parcel.writeString(comments)
		parcel.writeString(orderSerialNumber)
		parcel.writeString(serviceName)
		parcel.writeValue(jobEndTime)
		parcel.writeValue(addressId)
		parcel.writeValue(innerServiceId)
		parcel.writeString(cardId)
		parcel.writeValue(isCoupon)
		parcel.writeValue(paymentType)
		parcel.writeValue(jobId)
		parcel.writeValue(driverUserId)
		parcel.writeValue(skipLocType)
		parcel.writeValue(customerUserId)
		parcel.writeValue(orderId)
		parcel.writeValue(status)
	}

	// Zero means the written data carries no file descriptors.
	override fun describeContents(): Int {
		return 0
	}

	// A companion object named CREATOR is exposed as the static CREATOR field that Android looks
	// up to unparcel this class.
	companion object CREATOR : Parcelable.Creator<ExtendResult> {
		override fun createFromParcel(parcel: Parcel): ExtendResult {
			return ExtendResult(parcel)
		}

		/**
		 * Returns an array of the requested size with every slot null, which the framework fills
		 * afterwards.
		 */
		override fun newArray(size: Int): Array<ExtendResult?> {
			return arrayOfNulls(size)
		}
	}

}
