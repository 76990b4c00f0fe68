/*
 * Gson model of the promotions reply; the JSON key result is read into promoList, next to code and
 * description.
 */
package com.telveren.project.models.response

import com.google.gson.annotations.SerializedName

data class PromosResponse(
    @SerializedName("result")
    val promoList: List<PromoItem>? = null,
    @SerializedName("code")
    val code: Int? = null,
    @SerializedName("description")
    val description: String? = null
)
