package com.telveren.project.models.location

import com.google.gson.annotations.SerializedName
import com.telveren.project.models.response.DetailsOfLocationItem

/**
 * Address look-up reply: code 2000 (or 404) is success, message explains an error.
 */
data class LocationDetailsResponse(
    @SerializedName("result")
    val result: DetailsOfLocationItem? = null,
    @SerializedName("code")
    val code: Int? = null,
    @SerializedName("message")
    val message: String? = null
)
