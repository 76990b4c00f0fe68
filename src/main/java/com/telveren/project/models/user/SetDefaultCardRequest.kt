/*
 * Request body naming the user and the card to make default; both fields default to null.
 */
package com.telveren.project.models.user

import com.google.gson.annotations.SerializedName

data class SetDefaultCardRequest(
    @SerializedName("user_id")
    val userId: String? = null,
    @SerializedName("card_id")
    val cardId: String? = null
)
