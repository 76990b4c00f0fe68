package com.telveren.project.models.response

import com.google.gson.annotations.SerializedName

/**
 * result carries the error text, so it is never null.
 */
data class CheckPhoneNumberResponse(
    @SerializedName("result")
    val result: String = "",
    @SerializedName("code")
    val code: Int? = null,
    @SerializedName("description")
    val description: String? = null
)
