package com.telveren.project.models.response

import com.google.gson.annotations.SerializedName
import com.telveren.project.common.BaseModel

/**
 * A saved payment card. isDefault is 1 for the default card; selectionStatus is set by the app.
 */
data class CardList(
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("card")
    val card: CardDetails? = null,
    @SerializedName("owner")
    val owner: CardOwner? = null,
    @SerializedName("is_default")
    var isDefault: Int? = null,
    var selectionStatus: Boolean? = false
) : BaseModel
