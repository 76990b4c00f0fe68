package com.telveren.project.models.response

import com.google.gson.annotations.SerializedName

/**
 * The driver's last known position.
 */
data class TrackDriverResult(
    @SerializedName("location")
    val location: Coordinates? = null
)
