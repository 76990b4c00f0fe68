/*
 * Holds a longitude and latitude pair read from the lng and lat keys; either stays null when its
 * key is missing.
 */
package com.telveren.project.models.response

import com.google.gson.annotations.SerializedName

data class Coordinates(
    @SerializedName("lng") val lng: Double? = null,
    @SerializedName("lat") val lat: Double? = null
)
