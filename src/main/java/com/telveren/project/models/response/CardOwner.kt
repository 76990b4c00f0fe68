/*
 * Card owner; only the name is read from the reply.
 */
package com.telveren.project.models.response

import com.google.gson.annotations.SerializedName

data class CardOwner(
    @SerializedName("name")
    val name: String? = null
)
