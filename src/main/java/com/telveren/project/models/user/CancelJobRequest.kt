/*
 * Gson request body for cancelling an appointment; each field is a nullable String defaulting to
 * null and maps to a snake_case JSON key.
 */
package com.telveren.project.models.user

import com.google.gson.annotations.SerializedName

data class CancelJobRequest(
    @SerializedName("cancel_reason")
    val cancelReason: String? = null,

    @SerializedName("user_id")
    val userId: String? = null,

    @SerializedName("type")
    val type: String? = null,

    @SerializedName("appointment_id")
    val appointment_id: String? = null,

    @SerializedName("is_fee")
    val isFee:String?= null
)
