/*
 * Request body with an email and a user type, both required and non-null.
 */
package com.telveren.project.models.user

import com.google.gson.annotations.SerializedName

data class ForgotPasswordRequest(
        @SerializedName("email") val email: String,
        @SerializedName("user_type") val userType: Int
)
