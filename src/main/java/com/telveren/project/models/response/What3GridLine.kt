package com.telveren.project.models.response

import com.google.gson.annotations.SerializedName

/**
 * Only the start point of each line is used to draw the grid.
 */
data class What3GridLine(
    @SerializedName("start")
    val start: Coordinates? = null
)
