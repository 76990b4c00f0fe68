/*
 * Gson maps a credit request reply onto nullable properties, with the result as plain text plus a
 * numeric code and description.
 */
package com.telveren.project.models.user

import com.google.gson.annotations.SerializedName

data class CreditRequestResponse (
    @SerializedName("result")
        val result: String? = null,

    @SerializedName("code")
        val code: Int? = null,

    @SerializedName("description")
        val description: String? = null
)
