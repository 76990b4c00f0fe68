package com.telveren.project.models.response

import com.google.gson.annotations.SerializedName

/**
 * what3words grid section: each line runs from start to end.
 */
data class What3GridResponse(
    @SerializedName("lines")
    val lines: List<What3GridLine>? = null
)
