/*
 * Top-level Gson model of a location lookup reply, carrying a status code, a message and the
 * LocationResult with its hits.
 */
package com.telveren.project.models.location

import com.google.gson.annotations.SerializedName
import com.telveren.project.common.BaseModel

data class LocationInfo(

    @SerializedName("result")
    val result: LocationResult? = null,

    @SerializedName("code")
    val code: Int? = null,

    @SerializedName("message")
    val message: String? = null
): BaseModel
