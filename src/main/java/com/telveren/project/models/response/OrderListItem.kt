package com.telveren.project.models.response

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.telveren.project.common.BaseModel
import kotlinx.parcelize.Parcelize

/**
 * One job in the orders lists. orderJobStatus: 1 awaiting approval, 2 accepted, 3 rejected.
 * orderType is set by the app (1 all, 2 in progress, 3 delivered).
 */
@Parcelize
data class OrderListItem(
    @SerializedName("job_id")
    val jobId: Int? = null,
    @SerializedName("service_id")
    val serviceId: Int? = null,
    @SerializedName("service_name")
    val serviceName: String? = null,
    @SerializedName("parent_service")
    val parentService: Int? = null,
    @SerializedName("parent_service_name")
    val parentServiceName: String? = null,
    @SerializedName("job_address")
    val jobAddress: String? = null,
    @SerializedName("postcode")
    val postCode: String? = null,
    @SerializedName("postcode_outward")
    val postCodeOut: String? = null,
    @SerializedName("service_rate")
    val serviceRate: Double? = null,
    @SerializedName("serviceCost")
    val serviceCost: Int? = null,
    @SerializedName("save_date")
    val saveDate: String? = null,
    @SerializedName("job_start_time")
    val jobStartTime: Long? = null,
    @SerializedName("appointment_status")
    val appointmentStatus: Int? = null,
    @SerializedName("order_job_status")
    val orderJobStatus: Int? = null,
    @SerializedName("exchanged_by")
    val exchangedBy: String? = null,
    @SerializedName("supplier_name")
    val supplierName: String? = null,
    @SerializedName("first_name")
    val firstName: String? = null,
    @SerializedName("last_name")
    val lastName: String? = null,
    @SerializedName("comments")
    val comments: String? = null,
    @SerializedName("purchase_order")
    val purchaseOrder: String? = null,
    @SerializedName("extra_service_name")
    val extraServiceName: String? = null,
    var orderType: Int? = null
) : BaseModel, Parcelable
