package com.telveren.project.models.response

import com.google.gson.annotations.SerializedName
import com.telveren.project.common.BaseModel

/**
 * A single suggestion entry.
 *
 * Response should be received in the following format
 *  "rank": 1,
        "language": "en",
        "distanceToFocusKm": 0.012,
        "nearestPlace": "Stoke-On-Trent",
        "country": "GB",
        "words": "skiers.cooper.hint"
 */
data class What3Suggestions(

    @field:SerializedName("country")
    val country: String? = null,

    @field:SerializedName("nearestPlace")
    val nearestPlace: String? = null,

    @field:SerializedName("words")
    val words: String? = null,

    @field:SerializedName("rank")
    val rank: Int? = null,

    @field:SerializedName("language")
    val language: String? = null,

    @field:SerializedName("distanceToFocusKm")
    val distanceToFocusKm: String? = null

):BaseModel
