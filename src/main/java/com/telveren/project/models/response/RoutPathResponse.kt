package com.telveren.project.models.response

import com.google.gson.annotations.SerializedName

/**
 * Directions reply: routes[0].legs[0] gives the steps to draw and the travel time. routes is
 * empty, not null, when the key is missing.
 */
data class RoutPathResponse(
    @SerializedName("routes")
    val routes: List<RoutesItem?> = emptyList()
)
