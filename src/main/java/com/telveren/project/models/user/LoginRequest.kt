/*
 * Login body in which the user name and user type are required, while the password may be null.
 */
package com.telveren.project.models.user

import com.google.gson.annotations.SerializedName

data class LoginRequest(
    @SerializedName("password") val password: String?,
    @SerializedName("user_name") val userName: String,
    @SerializedName("user_type") val userType: Int
)
