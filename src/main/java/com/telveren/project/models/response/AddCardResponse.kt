/*
 * Reply to adding a card: the resulting card under result, plus a numeric code and a description.
 */
package com.telveren.project.models.response

import com.google.gson.annotations.SerializedName

data class AddCardResponse(
    @SerializedName("result")
    val addCardResult: AddCardResult? = null,
    @SerializedName("code")
    val code: Int? = null,
    @SerializedName("description")
    val description: String? = null
)
