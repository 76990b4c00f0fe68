/*
 * Gson model of match ranking: whole-number confidence overall and at city level, plus a match
 * type string.
 */
package com.telveren.project.models.location

import com.google.gson.annotations.SerializedName
import com.telveren.project.common.BaseModel

data class Rank(

    @SerializedName("confidence")
    val confidence: Int? = null,

    @SerializedName("confidence_city_level")
    val confidenceCityLevel: Int? = null,

    @SerializedName("match_type")
    val matchType: String? = null
): BaseModel
