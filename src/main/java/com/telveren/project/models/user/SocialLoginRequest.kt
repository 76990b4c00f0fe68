package com.telveren.project.models.user

import com.google.gson.annotations.SerializedName

/**
 * linkedType: 1 Facebook, 2 Google.
 */
data class SocialLoginRequest(
    @SerializedName("social_id")
    val socialId: String,
    @SerializedName("link_type")
    val linkedType: Int
)
