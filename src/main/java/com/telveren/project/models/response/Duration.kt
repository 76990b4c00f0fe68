package com.telveren.project.models.response

import com.google.gson.annotations.SerializedName

/**
 * text is the readable travel time, e.g. "12 mins".
 */
data class Duration(
    @SerializedName("text")
    val text: String? = null
)
