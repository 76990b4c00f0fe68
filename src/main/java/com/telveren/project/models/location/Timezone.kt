/*
 * Gson model of a time zone, giving standard and daylight saving offsets both as strings and in
 * seconds, plus their abbreviations and the zone name; unlike the other location models it does
 * not implement BaseModel.
 */
package com.telveren.project.models.location

import com.google.gson.annotations.SerializedName

data class Timezone(

    @SerializedName("offset_DST")
    val offsetDST: String? = null,

    @SerializedName("offset_DST_seconds")
    val offsetDSTSeconds: Int? = null,

    @SerializedName("offset_STD_seconds")
    val offsetSTDSeconds: Int? = null,

    @SerializedName("name")
    val name: String? = null,

    @SerializedName("abbreviation_DST")
    val abbreviationDST: String? = null,

    @SerializedName("offset_STD")
    val offsetSTD: String? = null,

    @SerializedName("abbreviation_STD")
    val abbreviationSTD: String? = null
)
