/*
 * Gson model of the driver tracking reply; result holds the driver location, beside code and
 * description.
 */
package com.telveren.project.models.response

import com.google.gson.annotations.SerializedName

data class TrackDriverResponse(
    @SerializedName("result")
    val result: TrackDriverResult? = null,
    @SerializedName("code")
    val code: Int? = null,
    @SerializedName("description")
    val description: String? = null
)
