/*
 * Holds one order request that Gson maps to and from JSON, with each property bound to its
 * snake_case key through an annotation on its backing field, which is what Gson reads by
 * reflection. Every property is nullable and defaults to null, so a caller sets only the keys it
 * needs.
 */
package com.telveren.project.models.orders

import com.google.gson.annotations.SerializedName
import com.telveren.project.common.BaseModel
import com.telveren.project.models.response.DetailsOfLocationItem

/**
 * The var properties can be filled in after construction, but the val ones (comments, acmId,
 * payment_type, purchaseOrder) can only be set through the constructor or copy().
 */
data class OrderRequest(


    @field:SerializedName("comments")
    val comments: String? = null,

    @field:SerializedName("acm_id")
    val acmId: String? = null,

    @field:SerializedName("jobs")
    var jobs: Int? = null,

    @field:SerializedName("services")
    var services: List<OrderServicesItem>? = null,

    @field:SerializedName("coupon_detail")
    var couponDetail: CouponDetail? = null,

    @field:SerializedName("customer_user_id")
    var customerUserId: String? = null,

    @field:SerializedName("address_data")
    var addressData: DetailsOfLocationItem? = null,

    @field:SerializedName("card_id")
    var cardId: String? = null,

    @field:SerializedName("payment_type")
    val payment_type: Int? = null,

    @field:SerializedName("purchase_order")
    val purchaseOrder: String? = null,

    @field:SerializedName("what3word")
    var what3Word: String? = null,

    @field:SerializedName("site_contact_number")
    var siteContact: String? = null,

    @field:SerializedName("market_pay_type")
    var mpayType: String? = null,

    @field:SerializedName("files")
    var documentList: List<String>? = null,

    @field:SerializedName("is_license")
    var isLicense:Int? = null

) : BaseModel
