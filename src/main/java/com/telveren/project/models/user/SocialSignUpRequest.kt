package com.telveren.project.models.user

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Positional order is used by the sign-up screens; the OTP and password screens get it in a Bundle.
 */
@Parcelize
data class SocialSignUpRequest(
    @SerializedName("social_id")
    val socialId: String?,
    @SerializedName("mobile_number")
    val mobileNumber: String,
    @SerializedName("user_type")
    val type: Int,
    @SerializedName("link_type")
    val linkType: Int?,
    @SerializedName("email")
    val email: String,
    @SerializedName("first_name")
    val firstName: String,
    @SerializedName("last_name")
    val lastName: String,
    @SerializedName("is_social_login")
    val isSocialLogin: Boolean,
    @SerializedName("country_id")
    val countryId: Int,
    @SerializedName("password")
    val passWord: String,
    @SerializedName("referral")
    val referral: String?,
    @SerializedName("vat_number")
    val vatNumber: String?
) : Parcelable
