/*
 * Wraps a card reply made of a status code, description text and the card's details.
 */
package com.telveren.project.models.response

import com.google.gson.annotations.SerializedName

/**
 * The JSON key result is read into defaultCardResult as an AddCardResult.
 */
data class DefaultCardResponse(
    @SerializedName("result") val defaultCardResult: AddCardResult? = null,
    @SerializedName("code") val code: Int? = null,
    @SerializedName("description") val description: String? = null
)
