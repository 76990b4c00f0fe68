package com.telveren.project.models.response

import com.google.gson.annotations.SerializedName

/**
 * Bounds of a what3words square.
 */
data class Square(
    @SerializedName("northeast")
    val northeast: Coordinates? = null,
    @SerializedName("southwest")
    val southwest: Coordinates? = null
)
