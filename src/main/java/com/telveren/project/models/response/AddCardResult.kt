package com.telveren.project.models.response

import com.google.gson.annotations.SerializedName
import com.telveren.project.common.BaseModel

/**
 * The card just added, or the default card.
 */
data class AddCardResult(
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("card")
    val addCardDetails: CardDetails? = null
) : BaseModel
