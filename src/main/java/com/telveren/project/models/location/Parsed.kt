/*
 * Gson model of a parsed query, mapping the snake_case expected_type key onto expectedType.
 */
package com.telveren.project.models.location

import com.google.gson.annotations.SerializedName
import com.telveren.project.common.BaseModel

data class Parsed(

    @SerializedName("postcode")
    val postcode: String? = null,

    @SerializedName("expected_type")
    val expectedType: String? = null
): BaseModel
