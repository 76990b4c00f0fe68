/*
 * Holds the udprn string that LocationHitsItem nests under its urls key.
 */
package com.telveren.project.models.location

import com.google.gson.annotations.SerializedName
import com.telveren.project.common.BaseModel

data class Urls(
    @SerializedName("udprn")
    val udprn: String? = null
): BaseModel
