/*
 * Reply listing saved cards; the list is a MutableList, so entries can be changed in place.
 */
package com.telveren.project.models.response

import com.google.gson.annotations.SerializedName

data class GetCardListResponse(
    @SerializedName("result")
    val cardList: MutableList<CardList>? = null,
    @SerializedName("code")
    val code: Int? = null,
    @SerializedName("description")
    val description: String? = null
)
