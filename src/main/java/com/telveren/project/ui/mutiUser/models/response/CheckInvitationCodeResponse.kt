package com.telveren.project.ui.mutiUser.models.response

import com.google.gson.annotations.SerializedName

/**
 * data (JSON "result") names the mobile number the invitation was sent to; newRegistration is 1
 * for a new user.
 */
data class CheckInvitationCodeResponse(
    @SerializedName("result")
    val data: InvitationData? = null,
    @SerializedName("code")
    val code: Int? = null,
    @SerializedName("description")
    val description: String? = null
)
