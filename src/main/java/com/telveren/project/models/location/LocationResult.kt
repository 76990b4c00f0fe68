/*
 * Wraps the list of hits; the list and each entry in it may be null.
 */
package com.telveren.project.models.location

import com.google.gson.annotations.SerializedName
import com.telveren.project.common.BaseModel

data class LocationResult(

    @SerializedName("hits")
    val hits: List<LocationHitsItem?>? = null
): BaseModel
