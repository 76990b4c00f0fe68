/*
 * Gson model of one location search hit: the suggestion text, a numeric udprn and a nested Urls
 * object.
 */
package com.telveren.project.models.location

import com.google.gson.annotations.SerializedName
import com.telveren.project.common.BaseModel

data class LocationHitsItem(
    @SerializedName("urls")
    val urls: Urls? = null,

    @SerializedName("udprn")
    val udprn: Int? = null,

    @SerializedName("suggestion")
    val suggestion: String? = null,
    val type: Int? = 1
): BaseModel
