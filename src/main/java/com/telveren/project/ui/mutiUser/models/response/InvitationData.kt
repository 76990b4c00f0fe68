/*
 * The invited mobile number and new_registration flag, read from a response's "result" object.
 */
package com.telveren.project.ui.mutiUser.models.response

import com.google.gson.annotations.SerializedName

data class InvitationData(
    @SerializedName("mobile_number")
    val mobileNumber: String? = null,
    @SerializedName("new_registration")
    val newRegistration: Int? = null
)
