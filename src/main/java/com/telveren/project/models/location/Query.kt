/*
 * Pairs the raw query text with its Parsed breakdown; every field is nullable and defaults to
 * null.
 */
package com.telveren.project.models.location

import com.google.gson.annotations.SerializedName
import com.telveren.project.common.BaseModel

data class Query(

    @SerializedName("parsed")
    val parsed: Parsed? = null,

    @SerializedName("text")
    val text: String? = null
): BaseModel
