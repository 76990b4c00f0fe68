/*
 * One route of a directions reply; both legs and each leg may be null.
 */
package com.telveren.project.models.response

import com.google.gson.annotations.SerializedName

data class RoutesItem(
    @SerializedName("legs")
    val legs: List<LegsItem?>? = null
)
