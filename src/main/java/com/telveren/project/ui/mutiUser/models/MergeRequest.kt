/*
 * Request body sending an invitation code and a user name under snake_case JSON keys.
 */
package com.telveren.project.ui.mutiUser.models

import com.google.gson.annotations.SerializedName

data class MergeRequest(
    @SerializedName("invitation_code")
    val invitationCode: String? = null,
    @SerializedName("user_name")
    val userName: String? = null
)
