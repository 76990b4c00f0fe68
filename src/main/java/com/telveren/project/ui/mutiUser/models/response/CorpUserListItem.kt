package com.telveren.project.ui.mutiUser.models.response

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.telveren.project.common.BaseModel
import kotlinx.parcelize.Parcelize

/**
 * One company user; title is the name of the user's role, siteAddress is "" when none is assigned.
 */
@Parcelize
data class CorpUserListItem(
    @SerializedName("user_id")
    val userId: Int? = null,
    @SerializedName("first_name")
    val firstName: String? = null,
    @SerializedName("last_name")
    val lastName: String? = null,
    @SerializedName("mobile_number")
    val mobileNumber: String? = null,
    @SerializedName("email")
    val email: String? = null,
    @SerializedName("title")
    val title: String? = null,
    @SerializedName("role_id")
    val roleId: Int? = null,
    @SerializedName("site_address")
    val siteAddress: String? = null,
    @SerializedName("active_orders")
    val activeOrders: Int? = null,
    @SerializedName("purchase_orders")
    val purchaseOrders: List<PurchaseOrdersItem>? = null
) : BaseModel, Parcelable
