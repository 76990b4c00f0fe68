/*
 * Address search reply: a list of address rows under result, with a numeric code and description
 * text.
 */
package com.telveren.project.models.response

import com.google.gson.annotations.SerializedName

data class AddressLocationResponse(
    @SerializedName("result")
    val detailsOfLocation: List<DetailsOfLocationItem>? = null,
    @SerializedName("code")
    val code: Int? = null,
    @SerializedName("description")
    val description: String? = null
)
