package com.telveren.project.models.location

import com.google.gson.annotations.SerializedName
import com.telveren.project.common.BaseModel

/**
 * formatted is the whole address as one line; lat and lon place it on the map.
 */
data class GermanResultsItem(
    @SerializedName("formatted")
    val formatted: String? = null,
    @SerializedName("county")
    val county: String? = null,
    @SerializedName("postcode")
    val postcode: String? = null,
    @SerializedName("lat")
    val lat: Double? = null,
    @SerializedName("lon")
    val lon: Double? = null
) : BaseModel
