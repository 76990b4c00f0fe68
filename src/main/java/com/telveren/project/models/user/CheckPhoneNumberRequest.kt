/*
 * Request body sending a phone number under mobile and a numeric user_type.
 */
package com.telveren.project.models.user

import com.google.gson.annotations.SerializedName

data class CheckPhoneNumberRequest(

    @SerializedName("mobile")
    val phoneNumber: String,

    @SerializedName("user_type")
    val userType: Int
)
