/*
 * Body of the sign-up call, which Gson writes using the snake_case key given in each annotation.
 * Every field is nullable and defaults to null, so a caller fills in only what its form collects.
 */
package com.telveren.project.models.user

import com.google.gson.annotations.SerializedName

/**
 * Some Kotlin names differ from their JSON keys: passWord is sent as password and type as
 * user_type, so search by key when matching the backend.
 */
data class SignUpRequest(
    @SerializedName("password")
    val passWord: String? = null,
    @SerializedName("user_name")
    val userName: String? = null,
    @SerializedName("user_type")
    val type: Int? = null,
    @SerializedName("mobile_number")
    val mobileNumber: String? = null,
    @SerializedName("email")
    val email: String? = null,
    @SerializedName("first_name")
    val firstName: String? = null,
    @SerializedName("last_name")
    val lastName: String? = null,
    @SerializedName("is_social_login")
    val isSocialLogin: Boolean? = null,
    @SerializedName("link_type")
    val linkType: Int? = null,
    @SerializedName("referral")
    val referral: String? = null,
    @SerializedName("vat_number")
    val vatNumber: String? = null,
    @SerializedName("main_customer_invite_code")
    val mainCustomerInviteCode: String? = null,
    @SerializedName("cmp_reg_no")
    val cmpRegNo: String? = null,
    @SerializedName("cmp_name")
    val cmpName: String? = null,
    @SerializedName("company_address")
    val companyAddress: String? = null,
    @SerializedName("company_email")
    val companyEmail: String? = null,
    @SerializedName("company_position")
    val companyPosition: String? = null
)
