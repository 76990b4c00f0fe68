/*
 * One leg of a Directions route: its list of steps and its travel duration.
 */
package com.telveren.project.models.response

import com.google.gson.annotations.SerializedName

data class LegsItem(
    @SerializedName("steps")
    val steps: List<StepsItem>? = null,
    @SerializedName("duration")
    val duration: Duration? = null
)
