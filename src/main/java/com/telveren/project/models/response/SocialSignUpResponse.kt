/*
 * Gson model of the social sign-up reply; result is the same LoginRespUser type that login
 * returns, beside code and description.
 */
package com.telveren.project.models.response

import com.google.gson.annotations.SerializedName
import com.telveren.project.models.user.LoginRespUser

data class SocialSignUpResponse(
    @SerializedName("result")
    val result: LoginRespUser? = null,
    @SerializedName("code")
    val code: Int? = null,
    @SerializedName("description")
    val description: String? = null
)
