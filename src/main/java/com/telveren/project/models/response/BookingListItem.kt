/*
 * Gson fills each field from the key named in its SerializedName. Every field is nullable with a
 * null default, so a missing key stays null. The Parcelize plugin writes the constructor
 * properties into a Parcel when a booking is passed between screens.
 */
package com.telveren.project.models.response

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.telveren.project.common.BaseModel
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

/**
 * One booking in the scheduled and history lists. The constructor order is used positionally by
 * BookingDetailsFragment. orderJobStatus: 1 awaiting approval, 2 accepted, 3 rejected.
 */
@Parcelize
data class BookingListItem(
    @SerializedName("driver_number")
    val driverNumber: String? = null,
    @SerializedName("service_rate")
    val serviceRate: Double? = null,
    @SerializedName("job_address")
    val jobAddress: String? = null,
    @SerializedName("save_date")
    val saveDate: String? = null,
    @SerializedName("appointment_status")
    val appointmentStatus: Int? = null,
    @SerializedName("job_id")
    val jobId: Int? = null,
    @SerializedName("service_name")
    val serviceName: String? = null,
    @SerializedName("job_end_time")
    val jobEndTime: Long? = null,
    @SerializedName("last_name")
    val lastName: String? = null,
    @SerializedName("job_start_time")
    val jobStartTime: Long? = null,
    @SerializedName("first_name")
    val firstName: String? = null,
    @SerializedName("order_job_status")
    val orderJobStatus: Int? = null,
    @SerializedName("parent_service")
    val parentService: Int? = null,
    @SerializedName("postcode")
    val postCode: String? = null,
    @SerializedName("exchanged_by")
    val exchangedBy: String? = null,
    @SerializedName("service_id")
    val serviceId: Int? = null,
    @SerializedName("extra_service_name")
    val extraServiceName: String? = null,
    @SerializedName("quantity")
    val quantity: Int? = null,
    @SerializedName("order_id")
    val orderId: String? = null,
    @SerializedName("comments")
    val comments: String? = null,
    @SerializedName("parent_service_name")
    val parentServiceName: String? = null,
    @SerializedName("serviceCost")
    val serviceCost: Int? = null,
    @SerializedName("purchase_order")
    val purchaseOrder: String? = null,
    @SerializedName("postcode_outward")
    val postCodeOut: String? = null,
    @SerializedName("transaction_cost")
    val transactionCost: Double? = null,
    @SerializedName("supplier_name")
    val supplierName: String? = null,
    @SerializedName("segregated")
    val segregated: Int? = null
) : BaseModel, Parcelable {

    // The signed-in user's role, stamped on each row when a page arrives.
    @IgnoredOnParcel
    private var userType: String? = null

    // userType is IgnoredOnParcel, so a copy restored from a Parcel reads it as null; call this
    // again on that copy if the role is needed. Because the field sits outside the primary
    // constructor, equals, hashCode and copy all ignore it, and copy leaves it null.
    fun setUserType(userType: String) {
        this.userType = userType
    }
}
