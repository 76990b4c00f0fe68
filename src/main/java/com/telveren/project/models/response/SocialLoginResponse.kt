package com.telveren.project.models.response

import com.google.gson.annotations.SerializedName
import com.telveren.project.models.user.LoginRespUser

/**
 * facebookResponse is not in the reply: the app sets it to the profile it signed in with.
 */
data class SocialLoginResponse(
    @SerializedName("result")
    val socialResponse: LoginRespUser? = null,
    @SerializedName("code")
    val code: Int? = null,
    @SerializedName("description")
    val description: String? = null,
    var facebookResponse: FacebookResponse? = null
)
