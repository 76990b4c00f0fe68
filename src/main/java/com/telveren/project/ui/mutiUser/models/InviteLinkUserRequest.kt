/*
 * Request body pairing a String user id, an Int role id and a mobile number, each defaulting to
 * null.
 */
package com.telveren.project.ui.mutiUser.models

import com.google.gson.annotations.SerializedName

data class InviteLinkUserRequest(
    @SerializedName("user_id")
    val userId: String? = null,
    @SerializedName("role_id")
    val roleId: Int? = null,
    @SerializedName("mobile_number")
    val mobileNumber: String? = null,
)
