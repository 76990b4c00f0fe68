package com.telveren.project.models.response

import com.google.gson.annotations.SerializedName
import com.telveren.project.common.BaseModel

/**
 * Response should be received in the following format
 *
 * {
    "country": "GB",
    "square": {
        "northeast": {
            "lng": 0.000017,
            "lat": 0.000027
        },
        "southwest": {
            "lng": 0,
            "lat": 0.000009
        }
    },
    "nearestPlace": "Stoke-On-Trent",
    "coordinates": {
        "lng": 0.00001,
        "lat": 0.00001
    },
    "words": "daring.focus.unfit",
    "language": "en",
    "map": "https://w3w.co/daring.focus.unfit"
    }
 *
 */
data class WhatThreeClickResponse(
        @field:SerializedName("country")
        val country: String? = null,

        @field:SerializedName("square")
        val square: Square? = null,

        @field:SerializedName("nearestPlace")
        val nearestPlace: String? = null,

        @field:SerializedName("coordinates")
        val coordinates: Coordinates? = null,

        @field:SerializedName("words")
        val words: String? = null,

        @field:SerializedName("language")
        val language: String? = null,

        @field:SerializedName("map")
        val map: String? = null,

        ):BaseModel
