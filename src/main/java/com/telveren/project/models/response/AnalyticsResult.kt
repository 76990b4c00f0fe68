/*
 * Carries the analytics result: an integer total cost and the list of items read from the "data"
 * key.
 */
package com.telveren.project.models.response

import com.google.gson.annotations.SerializedName
import com.telveren.project.common.BaseModel

data class AnalyticsResult (

    @SerializedName("total_cost") val totalCost: Int? = null,
    @SerializedName("data") val data: List<AnalyticsItem>? = null

): BaseModel
