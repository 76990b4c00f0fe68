/*
 * Request body carrying one invitation code, written by Gson as "invitation_code".
 */
package com.telveren.project.ui.mutiUser.models

import com.google.gson.annotations.SerializedName

data class CheckInvitationCodeRequest(
    @SerializedName("invitation_code")
    val invitationCode: String? = null
)
