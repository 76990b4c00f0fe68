/*
 * One directions step; only its polyline is read from the JSON.
 */
package com.telveren.project.models.response

import com.google.gson.annotations.SerializedName

data class StepsItem(
    @SerializedName("polyline")
    val polyline: Polyline? = null
)
