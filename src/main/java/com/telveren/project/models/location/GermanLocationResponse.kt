package com.telveren.project.models.location

import com.google.gson.annotations.SerializedName

/**
 * German address autocomplete reply; results is the list of matches.
 */
data class GermanLocationResponse(
    @SerializedName("results")
    val results: List<GermanResultsItem>? = null
)
