/*
 * Body of the company update; Gson writes each field under its cmp_ key. All values, cmpPositionId
 * included, are nullable strings that default to null, so callers pass only what they set.
 */
package com.telveren.project.models.user

import com.google.gson.annotations.SerializedName

data class UpdateCompanyRequest(
    @SerializedName("cmp_owner_email_id")
    val cmpOwnerEmailId: String? = null,
    @SerializedName("cmp_name")
    val cmpName: String? = null,
    @SerializedName("cmp_owner_address")
    val cmpOwnerAddress: String? = null,
    @SerializedName("cmp_owner_contact_no")
    val cmpOwnerContactNo: String? = null,
    @SerializedName("cmp_reg_no")
    val cmpRegNo: String? = null,
    @SerializedName("cmp_position_id")
    val cmpPositionId: String? = null,
    @SerializedName("cmp_vat_no")
    val cmpVatNo: String? = null
)
