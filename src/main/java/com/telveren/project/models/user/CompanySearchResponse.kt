/*
 * Gson maps a search reply's result, code and description keys onto properties that are all
 * nullable.
 */
package com.telveren.project.models.user

import com.google.gson.annotations.SerializedName

data class CompanySearchResponse (
    @SerializedName("result")
        val result: Result? = null,

    @SerializedName("code")
        val code: Int? = null,

    @SerializedName("description")
        val description: String? = null
)
