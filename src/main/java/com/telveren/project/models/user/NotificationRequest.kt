/*
 * Carries a user id, sent as a string, and a numeric user type.
 */
package com.telveren.project.models.user

import com.google.gson.annotations.SerializedName

data class NotificationRequest(
        @SerializedName("user_id")
        val userId: String? = null,
        @SerializedName("user_type")
        val userType: Int? = null
)
