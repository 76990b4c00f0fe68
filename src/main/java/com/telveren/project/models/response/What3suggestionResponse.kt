package com.telveren.project.models.response

import com.google.gson.annotations.SerializedName
import com.telveren.project.common.BaseModel

/**
 * List of suggestions.
 *
 * Response should be received in the following format
 *
 * {
 * "suggestions": [
 *     {
        "rank": 1,
        "language": "en",
        "distanceToFocusKm": 0.012,
        "nearestPlace": "Stoke-On-Trent",
        "country": "GB",
        "words": "skiers.cooper.hint"
    }
    ],
 *}
 */
data class What3suggestionResponse(

    @field:SerializedName("suggestions")
    val suggestions: List<What3Suggestions>? = null

):BaseModel
