/*
 * Request body naming the user and the card source to remove; both fields default to null.
 */
package com.telveren.project.models.user

import com.google.gson.annotations.SerializedName

data class RemoveCardRequest(
    @SerializedName("user_id")
    val userId: String? = null,
    @SerializedName("source_id")
    val sourceId: String? = null
)
